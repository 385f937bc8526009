/*
 * Builds components of type OBJECT for object-valued fields and has no demo sample. The edit form
 * gets a CommonComponent whose id and schema are the field name and whose header is its
 * description. The editable grid column wraps a CommonComponent editor with a random id in a
 * GridColumnDef 200 wide. Whether the editor shows its icon depends on the execute context's page
 * code.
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

/**
 * 对象渲染组件
 */
@Component
public class ObjectRenderComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * 编辑表单的组件类型
     */
    private static final String EDIT_FORM_TYPE = "OBJECT";

    /**
     * 表格的编辑器类型
     */
    private static final String COLUMN_EDITOR_COMPONENT_TYPE = "OBJECT";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // No demo field is produced, so responseFields is left unchanged and the caller gets null.
        return null;
    }

    /**
     * 编辑表单的组件
     */
    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(EDIT_FORM_TYPE);
        commonComponent.setSchema(metadataField.getName());
        commonComponent.setHeaderName(metadataField.getDescription());
        return commonComponent;
    }


    /**
     * 编辑表格
     */
    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();

        CommonComponent girdColumnEditor = new CommonComponent();
        girdColumnEditor.setId(UUID.randomUUID().toString());
        // The width is set on the column definition, not on the editor.
        gridColumnDef.setWidth(200);
        girdColumnEditor.setSchema(metadataField.getName());
        girdColumnEditor.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        // The execute context is read without a null check, so callers must supply one here. The
        // icon is hidden only when the page code equals basic-data; any other code, null included,
        // shows it.
        girdColumnEditor.setShowIcon(!"basic-data".equals(buildContext.getExecuteContext().getPageCode()));
        gridColumnDef.setEditor(girdColumnEditor);

        return gridColumnDef;
    }

}
