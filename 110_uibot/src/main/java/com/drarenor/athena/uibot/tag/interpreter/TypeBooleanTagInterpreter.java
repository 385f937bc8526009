/*
 * Spring service registered as "typeBooleanTagInterpreter". It builds the boolean-type component
 * for a field and tag definition through BooleanTypeComponentImpl and returns the result
 * unchanged.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.BooleanTypeComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *
 * @Description 布尔型组件生成
 */
@Service("typeBooleanTagInterpreter")
public class TypeBooleanTagInterpreter implements TagInterpreter{

    @Autowired
    BooleanTypeComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // No post-processing happens here; a null from the factory reaches the caller as null.
        AbstractComponent object = componentFactory.createComponent(metadataField,tagDefinition, buildContext);
        return object;
    }
}
