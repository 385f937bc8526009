/*
 * Spring service registered as "typeNumberTagInterpreter". It builds the number-type component for
 * a field and tag definition through NumberTypeComponentImpl and returns the result unchanged.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.NumberTypeComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *
 * @Description 输入框解析
 */
@Service("typeNumberTagInterpreter")
public class TypeNumberTagInterpreter implements TagInterpreter{

    @Autowired
    NumberTypeComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The factory result, null included, is returned without further checks.
        AbstractComponent object = componentFactory.createComponent(metadataField,tagDefinition, buildContext);
        return object;
    }
}
