/*
 * Supplies header-scoped ("head") grid columns. createShowGirdColumn gives a plain display column,
 * and createGirdColumnEditor gives a column with an INPUT editor; both are sortable, filterable
 * and row-groupable. createEditFormComponent returns null, so no form component is produced.
 * initDemoComponent makes a sample string field, appends it to the response fields and passes it
 * to the inherited createComponent.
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

import org.springframework.stereotype.Service;

@Service("headOperationComponent")
public class HeadOperationComponentImpl extends AbstractComponentService implements ComponentService {
    private static final String COLUMN_EDITOR_COMPONENT_TYPE = "INPUT";


    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("headOperationComponent");
        metadataField.setDescription("文本编辑组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        return null;
    }

    @Override
    public AbstractComponent createShowGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();

        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        gridColumnDef.setScope("head");
        return gridColumnDef;
    }

    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();

        CommonComponent girdColumnEditor = new CommonComponent();
        girdColumnEditor.setId(UUID.randomUUID().toString());
        girdColumnEditor.setSchema(metadataField.getName());
        girdColumnEditor.setType(COLUMN_EDITOR_COMPONENT_TYPE);

        // The editor hides its icon only when the page code is exactly "basic-data"; any other
        // code, null included, shows it.
        girdColumnEditor.setShowIcon(!"basic-data".equals(buildContext.getExecuteContext().getPageCode()));

        gridColumnDef.setEditor(girdColumnEditor);

        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        gridColumnDef.setType(COLUMN_EDITOR_COMPONENT_TYPE);
        gridColumnDef.setScope("head");

        // Whether input is trimmed is decided by TagUtil from the field's metadata.
        gridColumnDef.setEnableTrim(TagUtil.tagInputEnableTrim(metadataField));
        return gridColumnDef;
    }
}
