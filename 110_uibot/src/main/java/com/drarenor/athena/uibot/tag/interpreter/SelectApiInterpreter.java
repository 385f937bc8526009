/*
 * Spring service that builds a select component for a tagged field using the SelectComponentImpl
 * bean named selectComponent, the same qualified bean that SelectInterpreter injects.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.SelectComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service()
public class SelectApiInterpreter implements TagInterpreter {

    @Autowired
    @Qualifier("selectComponent")
    SelectComponentImpl componentFactory;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        AbstractComponent object = componentFactory.createComponent(metadataField,tagDefinition,buildContext);
        return object;

    }
}
