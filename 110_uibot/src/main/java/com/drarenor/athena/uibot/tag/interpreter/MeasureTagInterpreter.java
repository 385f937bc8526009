/*
 * Creates the multi-unit measure component for a field by delegating to MeasureComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.MeasureComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *  多单位
 */
@Service("measureTagInterpreter")
public class MeasureTagInterpreter implements TagInterpreter{

    @Autowired
    private MeasureComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition,  BuildContext buildContext){

        // Passes the field, tag and context straight through and returns the factory's result
        // unchanged.
        return componentFactory.createComponent(metadataField,tagDefinition,buildContext);
    }
}
