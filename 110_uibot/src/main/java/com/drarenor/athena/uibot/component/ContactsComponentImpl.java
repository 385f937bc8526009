/*
 * Builds the contact component. The demo step registers a scalar string response field and hands
 * it to the inherited createComponent. createEditFormComponent maps a field to a CONTACT common
 * component keyed by the field name.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("contactsComponent")
public class ContactsComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String SHOW_FORM_TYPE = "CONTACT";

    private static final String EDIT_FORM_TYPE = "CONTACT";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext,String path, List<MetadataField> responseFields){
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("contactsComponent");
        metadataField.setDescription("联系人组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // The demo field is appended to the caller's list, so responseFields grows by one on each
        // call.
        responseFields.add(metadataField);

        return createComponent(metadataField,null,null,buildContext);
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent = new CommonComponent();
        // Id and schema both come from the field name, so the name must be set, and two fields
        // with the same name produce the same id.
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(EDIT_FORM_TYPE);
        commonComponent.setSchema(metadataField.getName());
        // The header is cleared to null and the description goes into the label instead, so the
        // field's description travels only as the label.
        commonComponent.setHeaderName(null);
        commonComponent.setLabel(metadataField.getDescription());
        return commonComponent;
    }

}
