/*
 * Builds AMOUNT components that display several fields merged into one cell. The edit form
 * component is a bare CommonComponent. The show overload fills an existing GridColumnDef in place.
 * The column editor wraps an AMOUNT_INPUT CommonComponent in a new GridColumnDef of width 180.
 * Show-field lists come from setShowField, which reads them from tag definitions interpreted by
 * mergeFieldDisplayInterpreter.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.GridColumnShowField;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * 多字段显示组件
 */
@Service("mergeFieldDisplayComponent")
public class MergeFieldDisplayComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String EDIT_FORM_TYPE = "AMOUNT";
    private static final String COLUMN_SHOW_COMPONENT_TYPE = "AMOUNT";
    private static final String COLUMN_EDITOR_COMPONENT_TYPE = "AMOUNT_INPUT";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // No demo is offered; callers receive null.
        return null;
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent component = new CommonComponent();
        component.setId(metadataField.getName());
        component.setType(EDIT_FORM_TYPE);
        component.setSchema(metadataField.getName());
        component.setHeaderName(metadataField.getDescription());
        return component;
    }

    /**
     * This overload takes the column to fill instead of creating one. It sets the show type and
     * the parsed show fields on the given GridColumnDef and returns nothing.
     */
    public void createShowGirdColumn(GridColumnDef girdColumnDef, MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        girdColumnDef.setType(COLUMN_SHOW_COMPONENT_TYPE);
        setShowField(girdColumnDef, metadataField);
    }

    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent editComponent = new CommonComponent();
        // A random id keeps each editor distinct when several columns share a field name.
        editComponent.setId(UUID.randomUUID().toString());
        editComponent.setSchema(metadataField.getName());
        editComponent.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        this.setShowField(editComponent, metadataField);
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setEditor(editComponent);
        gridColumnDef.setWidth(180);
        return gridColumnDef;
    }

    /**
     * 设置显示字段 设置第一层的显示字段
     */
    private void setShowField(Object girdColumnDef, MetadataField metadataField) {
        // A field without tag definitions leaves the target untouched.
        if (metadataField.getTagDefinitions() == null) {
            return;
        }
        for (TagDefinition tagDefinition : metadataField.getTagDefinitions()) {
            if ("mergeFieldDisplayInterpreter".equals(tagDefinition.getInterpreterServiceName())) {
                // The showFields value is written to JSON and read back, so loose maps in extended
                // info become typed GridColumnShowField objects. If several tags use this
                // interpreter, each one overwrites the previous list, so the last one wins.
                List<GridColumnShowField> gridColumnShowFields = JsonUtils.jsonToObject(
                        JsonUtils.objectToString(tagDefinition.getExtendedInfo().get("showFields")),
                        new TypeReference<List<GridColumnShowField>>() {
                        });
                // Only a GridColumnDef target receives the list; an object of any other type
                // passes through unchanged.
                if (girdColumnDef instanceof GridColumnDef) {
                    ((GridColumnDef) girdColumnDef).setShowFields(gridColumnShowFields);
                }
            }
        }
    }
}
