/*
 * Produces the input-with-window component for a field and leaves all the work to
 * InputWithWindowComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.InputWithWindowComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 文本框联合查询
 */
@Component("inputWithWindowTagInterpreter")
public class InputWithWindowTagInterpreter implements TagInterpreter {

    @Resource
    private InputWithWindowComponentImpl inputWithWindowComponentImpl;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Returns the created component without changes.
        return inputWithWindowComponentImpl.createComponent(metadataField, tagDefinition, buildContext);
    }

}
