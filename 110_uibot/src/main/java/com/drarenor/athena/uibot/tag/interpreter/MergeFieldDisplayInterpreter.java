/*
 * Creates a merged multi-field display component by delegating to MergeFieldDisplayComponentImpl.
 * Since @Service gives no name, Spring registers it under the default bean name
 * mergeFieldDisplayInterpreter.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.MergeFieldDisplayComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 多字段显示
 */
@Service
public class MergeFieldDisplayInterpreter implements TagInterpreter{

    @Autowired
    MergeFieldDisplayComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){
        // The component is returned exactly as created.
        AbstractComponent object = componentFactory.createComponent(metadataField, tagDefinition, buildContext);
        return object;
    }
}
