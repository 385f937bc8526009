/*
 * Creates a hover label component for a field by delegating to HoverLabelComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.HoverLabelComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 预览放大
 */
@Service("hoverLabelInterpreter")
public class HoverLabelInterpreter implements TagInterpreter{

    public static final String INSTANCE_NAME = "hoverLabelInterpreter";

    @Autowired
    private HoverLabelComponentImpl hoverLabelComponent;
    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){
        // Passes all three arguments unchanged and returns the component exactly as created.
        return hoverLabelComponent.createComponent(metadataField, tagDefinition, buildContext);
    }

}
