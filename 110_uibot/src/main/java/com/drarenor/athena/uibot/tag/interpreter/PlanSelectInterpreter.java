/*
 * Spring service that builds a plan-select component for a tagged field through
 * PlanSelectComponentImpl.createComponent and returns it unchanged.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.PlanSelectComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * With no explicit name, Spring registers this bean as planSelectInterpreter.
 */
@Service
public class PlanSelectInterpreter implements TagInterpreter{

    @Autowired
    PlanSelectComponentImpl componentFactory;


    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The result, null included, is returned just as the factory built it.
        AbstractComponent object = componentFactory.createComponent(metadataField, tagDefinition, buildContext);
        return object;
    }
}
