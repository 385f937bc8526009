/*
 * Creates a multiple select component for a field by delegating to MultipleSelectComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.MultipleSelectComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("multipleSelectInterpreter")
public class MultipleSelectInterpreter implements TagInterpreter {
    public static final String INSTANCE_NAME = "multipleSelectInterpreter";

    @Autowired
    private MultipleSelectComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){
        // Returns the factory's component unchanged.
        return componentFactory.createComponent(metadataField,tagDefinition,buildContext);
    }
}
