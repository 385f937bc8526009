/*
 * Builds percent-input components of type PERCENT_INPUT. The demo field, named PERCENT_INPUT, is
 * appended to the caller's list and then passed to the inherited createComponent. Both the edit
 * form and the read-only grid column come back as a GridColumnDef with the field name as schema
 * and the description as header. The edit form is editable; the read-only column is not editable
 * and is 80 wide. The editable grid column wraps a CommonComponent editor, also of type
 * PERCENT_INPUT, in an 80-wide column.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class PercentInputComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * 展示表单的组件类型
     */
    private static final String SHOW_FORM_TYPE = "PERCENT_INPUT";

    /**
     * 编辑表单的组件类型
     */
    private static final String EDIT_FORM_TYPE = "PERCENT_INPUT";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // Each call appends one demo field to responseFields before its component is built, so
        // repeated calls add duplicate entries.
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("numeric");
        metadataField.setName("PERCENT_INPUT");
        metadataField.setDescription("百分比组件");
        metadataField.setDataType("numeric");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        precision.setLength(80);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);


        return createComponent(metadataField, null, null,buildContext);
    }

    /**
     * 编辑表单的组件
     */
    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField,
                                                     TagDefinition tagDefinition,BuildContext buildContext) {
        // The edit form is returned as a GridColumnDef rather than a form component. No id is set,
        // unlike the forms in the other builders, which use the field name.
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setHeaderName(metadataField.getDescription());
        gridColumnDef.setType(EDIT_FORM_TYPE);
        gridColumnDef.setEditable(true);
        return gridColumnDef;
    }

    /**
     * 展示表格
     */
    @Override
    public AbstractComponent createShowGirdColumn(MetadataField metadataField,
                                                  TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setHeaderName(metadataField.getDescription());
        gridColumnDef.setType(SHOW_FORM_TYPE);
        gridColumnDef.setEditable(false);
        // The read-only column is a fixed 80 wide, the same as the editable grid column below.
        gridColumnDef.setWidth(80);
        return gridColumnDef;
    }

    /**
     * 编辑表格
     */
    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition,
                                                    BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();

        CommonComponent girdColumnEditor = new CommonComponent();
        // Every call gives the editor a fresh random id.
        girdColumnEditor.setId(UUID.randomUUID().toString());
        girdColumnEditor.setSchema(metadataField.getName());
        // The editor reuses EDIT_FORM_TYPE, so the form and the grid editor share the
        // PERCENT_INPUT type.
        girdColumnEditor.setType(EDIT_FORM_TYPE);
        gridColumnDef.setEditor(girdColumnEditor);

        gridColumnDef.setWidth(80);
        return gridColumnDef;
    }

}
