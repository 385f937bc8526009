/*
 * Builds a text-area style component that uses the type string INPUT for both the edit form and
 * the grid column. createEditFormComponent returns an InputWithWindowFormComponent.
 * createGirdColumnEditor wraps an InputWithWindowComponent as the editor of a GridColumnDef and
 * repeats the show-input, sorting, filtering and grouping flags on the column itself. The demo
 * field is a 200-length string that is appended to responseFields and built through the inherited
 * createComponent; unlike the plain input, it gets no tag definitions.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.InputWithWindowComponent;
import com.drarenor.athena.uibot.component.domain.InputWithWindowFormComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * 文字域组件
 */
@Component
public class InputWithWindowComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * All three type constants hold the same value. The public one can be referenced from other
     * classes; the other two are used only here.
     */
    public static final String INPUT_AUTO_COMPLETE_COMPONENT_TYPE = "INPUT";
    private static final String EDIT_FORM_TYPE = "INPUT";
    private static final String COLUMN_EDITOR_COMPONENT_TYPE = "INPUT";

    /**
     * 生成示例组件
     *
     * @param buildContext   构造上下文
     * @param path           节点路径
     * @param responseFields 字段信息
     * @return 生成示例组件
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // The demo field is named "INPUT", the same text as the type string, and is marked
        // editable and non-array.
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("INPUT");
        metadataField.setDescription("文字域组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        precision.setLength(200);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);
        return this.createComponent(metadataField, null, null, buildContext);
    }

    /**
     * 生成表单组件
     *
     * @param metadataField 元数据字段信息
     * @param tagDefinition 标签定义
     * @param buildContext 构造参数
     * @return 表单组件
     */
    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Id and schema both come from the field name, and the header comes from its description.
        // The input box is always shown, and the tag and context arguments are not read.
        InputWithWindowFormComponent component = new InputWithWindowFormComponent();
        component.setId(metadataField.getName());
        component.setType(EDIT_FORM_TYPE);
        component.setSchema(metadataField.getName());
        component.setHeaderName(metadataField.getDescription());
        component.setShowInput(true);
        component.setSortable(Boolean.TRUE);
        component.setFilterable(Boolean.TRUE);
        component.setRowGroupable(Boolean.TRUE);
        return component;
    }

    /**
     * 生成Grid列编辑器
     * @param metadataField 元数据字段信息
     * @param tagDefinition 标签定义
     * @param buildContext 构造参数
     * @return Grid列编辑器
     */
    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();
        if(CollectionUtils.isNotEmpty(metadataField.getOperations())){
        }
        // The editor carries the same id, schema, header and flags as the form component, but it
        // is a different class, InputWithWindowComponent.
        InputWithWindowComponent component = new InputWithWindowComponent();
        component.setId(metadataField.getName());
        component.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        component.setSchema(metadataField.getName());
        component.setHeaderName(metadataField.getDescription());
        component.setShowInput(true);
        component.setSortable(Boolean.TRUE);
        component.setFilterable(Boolean.TRUE);
        component.setRowGroupable(Boolean.TRUE);
        gridColumnDef.setEditor(component);
        // The column repeats the editor's show-input, sorting, filtering and grouping flags and
        // adds showIcon, so both the column and its editor carry these settings.
        gridColumnDef.setShowIcon(true);
        gridColumnDef.setShowInput(true);
        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        return gridColumnDef;
    }

}
