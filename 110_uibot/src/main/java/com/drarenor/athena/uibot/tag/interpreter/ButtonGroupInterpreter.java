/*
 * Spring component that implements TagInterpreter for button groups. It forwards every call to the
 * privately injected button-group component factory and exposes its bean name as a constant.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.ButtonGroupComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ButtonGroupInterpreter implements TagInterpreter {

    public static final String INSTANCE_NAME = "buttonGroupInterpreter" ;

    @Autowired
    private ButtonGroupComponentImpl buttonGroupComponent;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {

        return buttonGroupComponent.createComponent(metadataField,tagDefinition,buildContext);
    }
}
