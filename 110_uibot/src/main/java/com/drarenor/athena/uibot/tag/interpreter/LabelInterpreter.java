/*
 * Creates a plain label title component for a field by delegating to LabelTitleComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.LabelTitleComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.LabelTitleComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 标签
 */
@Service("labelInterpreter")
public class LabelInterpreter implements TagInterpreter{
    @Autowired
    LabelTitleComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){
        // Downcast to LabelTitleComponent before it is returned as AbstractComponent. A different
        // non-null result type from the factory ends in ClassCastException, and null is returned
        // as is.
        LabelTitleComponent labelTitleComponent = (LabelTitleComponent)componentFactory.createComponent(metadataField, tagDefinition, buildContext);
        return labelTitleComponent;
    }
}
