/*
 * Builds the employee select component through EocUserSelectComponentImpl and then sets its
 * disabled and editable flags from the field's canEdit, replacing whatever the factory set.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.EocUserSelectComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as employeeSelectInterpreter rather than after the class name, so lookups must use
 * that name.
 */
@Component("employeeSelectInterpreter")
public class EocUserSelectInterpreter implements TagInterpreter {

    @Autowired private EocUserSelectComponentImpl eocUserSelectComponent;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        AbstractComponent abstractComponent = eocUserSelectComponent.createComponent(metadataField,tagDefinition,buildContext);
        handleMetaFields(metadataField, abstractComponent);
        return abstractComponent;
    }

    private void handleMetaFields(MetadataField metadataField, AbstractComponent abstractComponent) {
        // BooleanUtils.isTrue treats anything but true as false, so the component is editable only
        // for a true canEdit; otherwise it is disabled and read-only, and the two flags always
        // stay opposite.
        if (BooleanUtils.isTrue(metadataField.isCanEdit())) {
            abstractComponent.setDisabled(false);
            abstractComponent.setEditable(true);
        } else {
            abstractComponent.setDisabled(true);
            abstractComponent.setEditable(false);
        }
    }

}
