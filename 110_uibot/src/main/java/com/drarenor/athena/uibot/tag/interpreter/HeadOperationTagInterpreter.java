/*
 * Turns a field and its tag into a head operation component by delegating to
 * HeadOperationComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.HeadOperationComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("headOperationTagInterpreter")
public class HeadOperationTagInterpreter implements TagInterpreter {
    @Autowired
    private HeadOperationComponentImpl headOperationComponent;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext){

        // Arguments go through unchanged, and whatever createComponent returns, including null, is
        // the result with no further checks.
        return headOperationComponent.createComponent(metadataField, tagDefinition, buildContext);
    }
}
