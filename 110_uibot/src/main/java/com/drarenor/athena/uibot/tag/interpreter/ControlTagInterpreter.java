/*
 * Passes a field and its tag to the injected ControlComponentImpl factory and returns the result
 * as a grid column definition.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.ControlComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("controlTagInterpreter")
public class ControlTagInterpreter implements TagInterpreter{

    @Autowired
    ControlComponentImpl componentFactory;


    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The cast requires the factory to produce a GridColumnDef here; another type throws
        // ClassCastException, while null passes through unchanged.
        GridColumnDef gridColumnDef = (GridColumnDef) componentFactory.createComponent(metadataField,tagDefinition,buildContext);
        return gridColumnDef;
    }
}
