/*
 * Renders a task progress status field as a fixed-width grid column of type TASK_PROGRESS_STATUS.
 * The column is built from the field's name and description only, whatever the tag definition or
 * build context. The demo entry point appends a synthetic string field to the caller's list and
 * builds from it through the inherited createComponent.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 任务状态进度
 */
@Service("taskProgressStatusComponent")
public class TaskProgressStatusComponentImpl extends AbstractComponentService implements ComponentService {
    private static final String COMPONENT_TYPE = "TASK_PROGRESS_STATUS";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path,
                                               List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        // The name equals COMPONENT_TYPE, so the demo column's schema reads TASK_PROGRESS_STATUS.
        metadataField.setName("TASK_PROGRESS_STATUS");
        metadataField.setDescription("任务状态控件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);

        responseFields.add(metadataField);

        return createComponent(metadataField,null,null,buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setHeaderName(metadataField.getDescription());
        gridColumnDef.setType(COMPONENT_TYPE);
        // Width is fixed at 120 and, unlike the sign-off column, is not copied onto the field's
        // display width.
        gridColumnDef.setWidth(120);
        return gridColumnDef;
    }
}
