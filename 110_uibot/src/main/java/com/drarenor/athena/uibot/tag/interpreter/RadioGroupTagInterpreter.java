/*
 * Spring service that creates a radio-group component for a tagged field by forwarding the field,
 * tag definition and build context to RadioGroupComponentImpl.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.RadioGroupComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("radioGroupTagInterpreter")
public class RadioGroupTagInterpreter implements TagInterpreter{

    @Autowired
    RadioGroupComponentImpl componentFactory;

    /**
     * No defaults or checks are applied here; the factory's component is returned directly.
     */
    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return componentFactory.createComponent(metadataField,tagDefinition,buildContext);
    }

}
