/*
 * Builds the multi-field label component for a field by delegating to
 * LabelMultiFieldComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.LabelMultiFieldComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 多字段
 */
@Service("labelMultiFieldInterpreter")
public class LabelMultiFieldInterpreter implements TagInterpreter{
    @Autowired
    LabelMultiFieldComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){

        // The three arguments go through unchanged, and the factory's result is returned without a
        // cast or a check.
        return componentFactory.createComponent(metadataField, tagDefinition, buildContext);

    }
}
