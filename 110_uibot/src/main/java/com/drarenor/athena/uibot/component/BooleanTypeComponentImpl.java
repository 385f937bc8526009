/*
 * Supplies checkbox widgets for boolean metadata fields. initDemoComponent builds a sample boolean
 * field, appends it to the caller's response list and hands it to the inherited createComponent.
 * The three overridden builders each produce a standalone CHECKBOX piece keyed by the field name.
 * The edit form component and the grid display column differ only in the disabled flag, and the
 * grid editor carries no header name.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service("booleanTypeComponent")
public class BooleanTypeComponentImpl extends AbstractComponentService implements ComponentService {
    /**
     * Every widget built here uses this one type string, so the form, the display column and the
     * grid editor all get the same control type.
     */
    private static final String COLUMN_EDITOR_COMPONENT_TYPE = "CHECKBOX";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("boolean");
        metadataField.setName("booleanTypeComponent");
        metadataField.setDescription("布尔组件");
        metadataField.setDataType("boolean");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // Called after the type setters, so the field it receives already has fieldType and
        // dataType set to boolean.
        metadataField.setTagDefinitions(DefaultTagUtils.createDataTypeTagDefinitions(metadataField));
        responseFields.add(metadataField);
        // No tag definition is passed, so the choice of builder is left to the inherited
        // createComponent; the same field object also reaches the caller through responseFields.
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent=new CommonComponent();
        // A fresh random id on each call means two builds of the same field never share an id.
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        commonComponent.setSchema(metadataField.getName());
        commonComponent.setHeaderName(metadataField.getDescription());
        return commonComponent;
    }

    @Override
    public AbstractComponent createShowGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent=new CommonComponent();
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        commonComponent.setSchema(metadataField.getName());
        // The display column is locked without consulting canEdit, unlike the edit form built
        // above.
        commonComponent.setDisabled(true);
        commonComponent.setHeaderName(metadataField.getDescription());
        return commonComponent;
    }

    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The grid editor sets only id, schema and type, with no header name.
        GridColumnDef gridColumnDef=new GridColumnDef();
        gridColumnDef.setId(UUID.randomUUID().toString());
        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        return gridColumnDef;
    }
}
