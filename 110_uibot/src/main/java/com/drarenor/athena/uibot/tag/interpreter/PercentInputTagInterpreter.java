/*
 * Spring component that hands a tagged field to PercentInputComponentImpl.createComponent and
 * returns the component it builds, with no checks or changes here.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.PercentInputComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("percentInputTagInterpreter")
public class PercentInputTagInterpreter implements TagInterpreter {

    @Autowired
    private PercentInputComponentImpl componentService;

    /**
     * All three arguments reach the factory untouched; a null result goes back to the caller as it
     * is.
     */
    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return componentService.createComponent(metadataField, tagDefinition,buildContext);
    }
}
