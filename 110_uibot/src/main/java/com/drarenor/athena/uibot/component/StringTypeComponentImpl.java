/*
 * Builds the single-line text input widget for a metadata field in three variants, each overriding
 * an inherited hook: an editable form component, a read-only grid column, and a grid column
 * carrying an INPUT editor. The form and editor variants read the execute context's page code,
 * which may be absent. A "condition-detail" page turns on focus display for the form, and a
 * "basic-data" page hides the editor icon. Both editable variants take their trim setting from
 * TagUtil.tagInputEnableTrim on the field. The demo entry point appends a synthetic string field
 * to the caller's list before building from it.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 普通string文本编辑控件
 */
@Service("stringTypeComponent")
public class StringTypeComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * The type string given to the form component, the grid editor and the editing grid column.
     */
    private static final String COMPONENT_TYPE = "INPUT";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path,
                                               List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("stringTypeComponent");
        metadataField.setDescription("文本编辑组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);


        // Mutates the caller's list before the component is built.
        responseFields.add(metadataField);

        return createComponent(metadataField,null,null,buildContext);
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField,
                                                     TagDefinition tagDefinition,
                                                     BuildContext buildContext) {
        CommonComponent commonComponent = new CommonComponent();
        // Id and schema both come from the field name, so two fields with the same name in one
        // form get the same id.
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(COMPONENT_TYPE);
        commonComponent.setSchema(metadataField.getName());
        commonComponent.setHeaderName(metadataField.getDescription());
        commonComponent.setEditable(true);
        commonComponent.setSortable(Boolean.TRUE);
        commonComponent.setFilterable(Boolean.TRUE);
        commonComponent.setRowGroupable(Boolean.TRUE);
        // 单据详情页渲染为代办事由
        commonComponent.setIsFocusDisplay(
                buildContext.getExecuteContext() != null && StringUtils.equals("condition-detail",buildContext.getExecuteContext().getPageCode())
        );
        // The focus flag set above is false rather than an exception when there is no execute
        // context, because && stops before getPageCode is called.
        commonComponent.setEnableTrim(TagUtil.tagInputEnableTrim(metadataField));
        return commonComponent;
    }

    @Override
    public AbstractComponent createShowGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        //展示并没有特殊配置,不需要使用column-editor
        GridColumnDef gridColumnDef = new GridColumnDef();
        // Only the three grid flags are set here; schema, header and type are not set on this
        // read-only column.
        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);

        return gridColumnDef;
    }

    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField,
                                                    TagDefinition tagDefinition,
                                                    BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();
        CommonComponent girdColumnEditor = new CommonComponent();
        // A fresh random UUID is made per call, so repeated builds of the same field give editors
        // with different ids, and only the schema ties the editor to the field.
        girdColumnEditor.setId(UUID.randomUUID().toString());
        girdColumnEditor.setSchema(metadataField.getName());
        girdColumnEditor.setType(COMPONENT_TYPE);
        // 基础资料页不显示图标
        girdColumnEditor.setShowIcon(buildContext.getExecuteContext() == null
                || !"basic-data".equals(buildContext.getExecuteContext().getPageCode()));
        // The editor attached here keeps its icon whenever there is no execute context; only a
        // present context whose page code is "basic-data" turns the icon off.
        gridColumnDef.setEditor(girdColumnEditor);
        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        // The column repeats the editor's INPUT type, whereas the read-only column carries no
        // type.
        gridColumnDef.setType(COMPONENT_TYPE);
        gridColumnDef.setEnableTrim(TagUtil.tagInputEnableTrim(metadataField));
        return gridColumnDef;
    }

}
