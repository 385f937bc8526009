/*
 * Spring service that delegates tag interpretation to NavigateTaskComponentImpl.initComponent, so
 * the component it returns, or null, is whatever that factory builds from the field, tag and build
 * context.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.NavigateTaskComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("navigateTaskInterpreter")
public class NavigateTaskInterpreter implements TagInterpreter {

    public final static String BEAN_NAME = "navigateTaskInterpreter";

    @Autowired
    private NavigateTaskComponentImpl navigateTaskComponent;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return navigateTaskComponent.initComponent(metadataField, tagDefinition, buildContext);
    }
}
