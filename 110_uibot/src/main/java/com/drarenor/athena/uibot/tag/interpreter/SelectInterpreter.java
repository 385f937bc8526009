/*
 * Spring service that builds a select component for a tagged field through the SelectComponentImpl
 * bean qualified as selectComponent, returning the factory's result unchanged.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.SelectComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 下拉选项标签解释器
 */
@Service("selectInterpreter")
public class SelectInterpreter implements TagInterpreter {

    public final static String INSTANCE_NAME = "selectInterpreter";

    @Autowired
    @Qualifier("selectComponent")
    private SelectComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return componentFactory.createComponent(metadataField, tagDefinition, buildContext);
    }
}
