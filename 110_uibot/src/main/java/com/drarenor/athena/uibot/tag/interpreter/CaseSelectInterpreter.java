/*
 * Spring service that implements TagInterpreter for case-select fields. It delegates to the
 * injected case-select component factory.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.CaseSelectComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CaseSelectInterpreter implements TagInterpreter{

    @Autowired
    CaseSelectComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The factory's component, or null, is returned without casting or changes.
        AbstractComponent component = componentFactory.createComponent(metadataField, tagDefinition, buildContext);
        return component;
    }

}
