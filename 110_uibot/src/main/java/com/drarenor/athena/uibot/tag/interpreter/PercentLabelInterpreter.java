/*
 * Spring service that produces a grid column definition for a tagged field by asking
 * PercentLabelComponentImpl to create the component.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.PercentLabelComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PercentLabelInterpreter implements TagInterpreter {

    @Autowired
    PercentLabelComponentImpl componentFactory;


    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The cast requires the factory to return a GridColumnDef; another component type throws
        // ClassCastException here, while null passes through.
        GridColumnDef gridColumnDef = (GridColumnDef) componentFactory.createComponent(metadataField, tagDefinition, buildContext);
        return gridColumnDef;
    }

}
