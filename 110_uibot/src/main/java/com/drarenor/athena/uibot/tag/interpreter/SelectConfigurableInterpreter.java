/*
 * Spring service that delegates tag interpretation to
 * SelectConfigurableComponentImpl.createComponent and returns the built component unchanged.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.SelectConfigurableComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SelectConfigurableInterpreter implements TagInterpreter{

    @Autowired
    SelectConfigurableComponentImpl selectConfigurableComponent;

    /**
     * The field, tag definition and build context go to the factory untouched, and its result,
     * null included, is returned directly.
     */
    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return selectConfigurableComponent.createComponent(metadataField,tagDefinition,buildContext);
    }
}
