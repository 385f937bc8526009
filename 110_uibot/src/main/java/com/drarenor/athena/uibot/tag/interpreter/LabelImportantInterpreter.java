/*
 * Creates the label component for the important tag through LabelImportantComponentImpl. It is
 * registered under the bean name importantTagInterpreter rather than a name derived from the
 * class.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.LabelImportantComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.LabelTitleComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 重要标签
 */
@Service("importantTagInterpreter")
public class LabelImportantInterpreter implements TagInterpreter{
    @Autowired
    LabelImportantComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){
        // The cast expects a LabelTitleComponent. Any other non-null type from the factory raises
        // ClassCastException, while null passes through.
        LabelTitleComponent labelTitleComponent = (LabelTitleComponent)componentFactory.createComponent(metadataField, tagDefinition, buildContext);
        return labelTitleComponent;
    }
}
