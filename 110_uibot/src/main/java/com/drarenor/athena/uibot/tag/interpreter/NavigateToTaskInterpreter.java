/*
 * Spring service that turns a tagged field into a component through
 * NavigateToTaskComponentImpl.initComponent, adding no logic of its own.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.NavigateToTaskComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("navigateToTaskInterpreter")
public class NavigateToTaskInterpreter implements TagInterpreter {

    @Autowired
    private NavigateToTaskComponentImpl componentService;
    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return componentService.initComponent(metadataField,tagDefinition,buildContext);
    }
}
