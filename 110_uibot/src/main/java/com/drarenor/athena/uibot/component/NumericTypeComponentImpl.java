/*
 * Builds the UI descriptions for a generic numeric field. The generated demo field is named
 * numericTypeComponent and is appended to the caller's list before it goes to the inherited
 * createComponent. The edit form gets a plain CommonComponent of type INPUT keyed by the field
 * name, with no numeric input type of its own. The read-only grid column is a fixed INPUT column
 * that reads none of its arguments. The editable grid column wraps an InputComponent with input
 * type number. The form and the editable grid column both take their trim setting from TagUtil for
 * the field. The form's focus flag is always set, and it is false when the build context carries
 * no execute context.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.InputComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 数字输入框
 */
@Service("numericTypeComponent")
public class NumericTypeComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * 展示表单的组件类型
     */
    private static final String SHOW_FORM_TYPE = "INPUT";
    /**
     * 编辑表单的组件类型
     */
    private static final String EDIT_FORM_TYPE = "INPUT";
    /**
     * 表格的编辑器类型
     */
    private static final String COLUMN_EDITOR_COMPONENT_TYPE = "INPUT";

    /**
     * Appends one demo field to responseFields on each call and then builds its component through
     * the inherited dispatch, passing no tag definition.
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("numeric");
        metadataField.setName("numericTypeComponent");
        metadataField.setDescription("numeric组件");
        metadataField.setDataType("numeric");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        // Only the length of the precision is set here.
        precision.setLength(80);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);


        return createComponent(metadataField, null, null, buildContext);
    }

    /**
     * 编辑表单的组件
     */
    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Unlike the grid editor below, this form component sets no input type. The number input
        // type appears only in the grid editor.
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(EDIT_FORM_TYPE);
        commonComponent.setSchema(metadataField.getName());
        commonComponent.setHeaderName(metadataField.getDescription());
        commonComponent.setEditable(true);
        commonComponent.setSortable(Boolean.TRUE);
        commonComponent.setFilterable(Boolean.TRUE);
        commonComponent.setRowGroupable(Boolean.TRUE);
        // Focus display is set only when the build context carries an execute context.
        commonComponent.setIsFocusDisplay(buildContext.getExecuteContext() != null
                && StringUtils.equals("condition-detail", buildContext.getExecuteContext().getPageCode()));
        // The trim flag is derived from the field by TagUtil, the same way as in the grid editor.
        commonComponent.setEnableTrim(TagUtil.tagInputEnableTrim(metadataField));
        return commonComponent;
    }


    /**
     * 展示表格
     */
    @Override
    public AbstractComponent createShowGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The column reads none of the method's arguments, so every call returns the same
        // read-only INPUT column, with no schema or header of its own.
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setType(SHOW_FORM_TYPE);
        gridColumnDef.setEditable(false);
        return gridColumnDef;
    }

    /**
     * 编辑表格
     */
    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();

        // The editor is filled in and then attached to the column definition, which holds the
        // editor object itself and not a copy.
        InputComponent inputComponent = new InputComponent();
        // A random UUID is drawn per call, so editor ids differ between builds even for the same
        // field.
        inputComponent.setId(UUID.randomUUID().toString());
        inputComponent.setSchema(metadataField.getName());
        inputComponent.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        inputComponent.setInputType("number");
        inputComponent.setShowIcon(true);
        gridColumnDef.setEditor(inputComponent);
        gridColumnDef.setShowIcon(true);
        // Sets a fixed column width of 160; the column is also marked sortable, filterable and
        // groupable.
        gridColumnDef.setWidth(160);
        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        gridColumnDef.setEnableTrim(TagUtil.tagInputEnableTrim(metadataField));
        return gridColumnDef;
    }

}
