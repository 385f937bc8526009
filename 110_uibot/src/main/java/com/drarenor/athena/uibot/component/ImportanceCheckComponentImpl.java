/*
 * Builds the IMPORTANCE_CHECK component for a boolean metadata field in three shapes: a demo, an
 * edit-form component and a grid column definition. initDemoComponent creates a boolean field at
 * the given path, appends it to the caller's responseFields list and passes it to the inherited
 * createComponent with no tag definition. The edit-form component reuses the field name as both id
 * and schema. The grid editor gets a fresh random id on each call, so two editors built from the
 * same field never share an id.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class ImportanceCheckComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * Type string set on both the edit-form component and the grid column editor.
     */
    private static final String COMPONENT_TYPE = "IMPORTANCE_CHECK";
    private static final String FORM_SHOW_TYPE = "LABEL";

    /**
     * 生成示例组件
     *
     * @param buildContext  构造上下文
     * @param path          节点路径
     * @param responseFields 字段信息
     *
     * @return 生成示例组件
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // The demo field is named after the component type and marked editable and non-array. The
        // caller sees it because it is appended to responseFields before the component is built.
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("boolean");
        metadataField.setName(COMPONENT_TYPE);
        metadataField.setDescription("是否重要组件");
        metadataField.setDataType("boolean");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);
        return this.createComponent(metadataField, null, null, buildContext);
    }

    /**
     * 生成编辑表单组件
     *
     * @param metadataField 元数据字段信息
     * @param tagDefinition 标签定义
     * @param buildContext 构造参数
     *
     * @return 编辑表单组件
     */
    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Id and schema both come from the field name, and the header text comes from its
        // description. No tag or context data is read.
        CommonComponent component = new CommonComponent();
        component.setId(metadataField.getName());
        component.setType(COMPONENT_TYPE);
        component.setSchema(metadataField.getName());
        component.setHeaderName(metadataField.getDescription());
        return component;
    }

    /**
     * 生成grid列编辑器
     * @param metadataField 元数据字段信息
     * @param tagDefinition 标签定义
     * @param buildContext 构造参数
     * @return grid列编辑器
     */
    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The editor is placed inside a column definition with sorting, filtering and row grouping
        // switched on. The column definition is returned, not the bare editor.
        CommonComponent girdColumnEditor = getGirdColumnEditor(metadataField, buildContext);
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setEditor(girdColumnEditor);
        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        return gridColumnDef;
    }

    private CommonComponent getGirdColumnEditor(MetadataField metadataField, BuildContext buildContext) {
        CommonComponent girdColumnEditor = new CommonComponent();
        girdColumnEditor.setId(UUID.randomUUID().toString());
        girdColumnEditor.setSchema(metadataField.getName());
        girdColumnEditor.setType(COMPONENT_TYPE);
        // showIcon is set only when both the build context and its execute context exist;
        // otherwise it keeps the CommonComponent default. Example: page code "basic-data" gives
        // showIcon false, and any other code, including null, gives true.
        if (buildContext != null && buildContext.getExecuteContext() != null) {
            girdColumnEditor.setShowIcon("basic-data".equals(buildContext.getExecuteContext().getPageCode())?false:true);
        }
        return girdColumnEditor;
    }
}
