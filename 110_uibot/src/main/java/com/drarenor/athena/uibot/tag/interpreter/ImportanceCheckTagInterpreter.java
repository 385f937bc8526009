/*
 * Builds an importance check component for a field by handing the field, tag and context to
 * ImportanceCheckComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.ImportanceCheckComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 重要程度
 */
@Service("importanceCheckTagInterpreter")
public class ImportanceCheckTagInterpreter implements TagInterpreter{
    @Autowired
    private ImportanceCheckComponentImpl componentImpl;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){
       // Has no logic of its own: the result, null or not, is returned as createComponent gives
       // it.
       return componentImpl.createComponent(metadataField,tagDefinition,buildContext);
    }
}
