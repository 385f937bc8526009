/*
 * Builds the multi-EOC select component for a field through MultiEocSelectComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.MultiEocSelectComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 多EOC选择
 */
@Service("multiEocSelectTagInterpreter")
public class MultiEocSelectTagInterpreter implements TagInterpreter{
    @Autowired
    private MultiEocSelectComponentImpl componentImpl;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){
       // All three arguments go through unchanged, and the returned component, possibly null, is
       // passed back as is.
       return componentImpl.createComponent(metadataField,tagDefinition,buildContext);
    }
}
