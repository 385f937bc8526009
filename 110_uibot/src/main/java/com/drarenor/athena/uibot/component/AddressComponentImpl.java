/*
 * Address component service. In forms it creates a CommonComponent of type ADDRESS keyed by the
 * field name; under table parents the inherited grid-column logic applies. initDemoComponent
 * builds a sample editable string field, appends it to the caller's response list and builds the
 * component from that field.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 地址组件
 */
@Service("addressComponent")
public class AddressComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * Used both as the component type and as the tag type of the demo field.
     */
    private static final String EDIT_FORM_TYPE = "ADDRESS";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // 设置一个stringPrecisionMetadataField
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("addressComponent");
        metadataField.setDescription("地址组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        // The demo field's precision has length 200.
        precision.setLength(200);
        metadataField.setPrecision(precision);
        metadataField.setTagDefinitions(DefaultTagUtils.createDefinitionByType(EDIT_FORM_TYPE, metadataField.getDescription(),
                "addressTagInterpreter"));
        // The caller's list is changed, and the field is added before the component is built.
        responseFields.add(metadataField);
        // Calls the four-argument createComponent overload, not the three-argument one above,
        // passing null for its two middle arguments.
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent = new CommonComponent();
        // metadataField must be non-null here. Id and schema both equal the field name, for
        // example "addressComponent" for the demo field.
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(EDIT_FORM_TYPE);
        commonComponent.setLabel(metadataField.getDescription());
        commonComponent.setSchema(metadataField.getName());
        return commonComponent;
    }
}
