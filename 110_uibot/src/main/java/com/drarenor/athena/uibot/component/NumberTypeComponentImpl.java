/*
 * Builds the UI descriptions for a numeric field shown as a number-type input box.
 * initDemoComponent makes a sample numeric MetadataField, appends it to the caller's
 * responseFields list and passes it to the inherited createComponent. createEditFormComponent
 * returns an InputComponent keyed by the field name for edit forms. createGirdColumnEditor wraps a
 * new InputComponent in a GridColumnDef for editable grids. Both builders read the field's name,
 * and the trim flag TagUtil derives from the field; the form builder also reads the description
 * and, when present, the build context's page code.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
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
 * The bean name numberTypeComponent is also the string the demo field uses as its name, so the
 * demo form component's id and schema are this same string.
 */
@Service("numberTypeComponent")
public class NumberTypeComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * 编辑表单的组件类型
     */
    private static final String EDIT_FORM_TYPE = "INPUT";
    /**
     * 表格的编辑器类型
     */
    private static final String COLUMN_EDITOR_COMPONENT_TYPE = "INPUT";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // The demo field is built here rather than read from metadata, and it is added to
        // responseFields before the component is created, so every call grows the caller's list by
        // one entry.
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("numeric");
        metadataField.setName("numberTypeComponent");
        metadataField.setDescription("数字输入");
        metadataField.setDataType("numeric");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        // Only the precision length is set on the demo field; no other Precision property is
        // touched.
        precision.setLength(80);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);


        // Both middle arguments are null, so no tag definition reaches the builder chosen by
        // createComponent; the builders in this class never read that argument.
        return createComponent(metadataField, null, null,buildContext);
    }

    /**
     * 编辑表单的组件
     */
    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField,
                                                     TagDefinition tagDefinition,BuildContext buildContext) {
        InputComponent commonComponent = new InputComponent();
        // The id is the field name, so it stays the same across builds, unlike the random UUID the
        // grid editor gets.
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(EDIT_FORM_TYPE);
        commonComponent.setSchema(metadataField.getName());

        // Marks the input as numeric; the component type itself stays the generic INPUT.
        commonComponent.setInputType("number");

        commonComponent.setHeaderName(metadataField.getDescription());
        commonComponent.setEditable(true);

        commonComponent.setSortable(Boolean.TRUE);
        commonComponent.setFilterable(Boolean.TRUE);
        commonComponent.setRowGroupable(Boolean.TRUE);
        // The null check keeps a context without an execute context from throwing; in that case
        // isFocusDisplay is not set at all. StringUtils.equals returns false on a null page code,
        // so page code condition-detail gives true and any other value, null included, gives
        // false.
        if(buildContext.getExecuteContext() != null) {
            commonComponent.setIsFocusDisplay(StringUtils.equals("condition-detail",
                    buildContext.getExecuteContext().getPageCode()));
        }
        // The trim setting comes from the field's own tags through TagUtil, and the grid editor
        // below uses the same call.
        commonComponent.setEnableTrim(TagUtil.tagInputEnableTrim(metadataField));
        return commonComponent;
    }

    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition,
                                                    BuildContext buildContext) {


        InputComponent inputComponent = new InputComponent();
        // A new random UUID is drawn on every call, so two builds of the same column never share
        // an editor id.
        inputComponent.setId(UUID.randomUUID().toString());
        inputComponent.setSchema(metadataField.getName());
        inputComponent.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        inputComponent.setInputType("number");
        inputComponent.setEditable(true);
        inputComponent.setShowIcon(true);

        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setEditor(inputComponent);
        // showIcon is set on both the editor and the wrapping column definition.
        gridColumnDef.setShowIcon(true);
        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        gridColumnDef.setWidth(160);
        gridColumnDef.setEnableTrim(TagUtil.tagInputEnableTrim(metadataField));
        return gridColumnDef;
    }

}
