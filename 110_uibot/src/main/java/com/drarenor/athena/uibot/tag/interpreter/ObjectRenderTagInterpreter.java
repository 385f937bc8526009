/*
 * Spring component that builds an object-render component for a tagged field by calling
 * ObjectRenderComponentImpl.createComponent with the field, tag and build context.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.ObjectRenderComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("objectRenderTagInterpreter")
public class ObjectRenderTagInterpreter implements TagInterpreter {

    @Autowired
    private ObjectRenderComponentImpl componentImpl;

    /**
     * Uses createComponent rather than initComponent, and returns the factory's result as it is,
     * null included, with no checks here.
     */
    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return componentImpl.createComponent(metadataField, tagDefinition, buildContext);
    }
}
