/*
 * Builds the time range widget for a metadata field in two variants: an editable form component
 * and a grid column that wraps a TIME_RANGE editor, each using the field name as schema. Both
 * tolerate a build context without an execute context. In that case the form leaves focus display
 * unset and the editor keeps its icon. The demo entry point creates a time-typed field and gives
 * it default TIME_RANGE tag definitions bound to "timeRangeTagInterpreter". It then appends the
 * field to the caller's list and builds from it.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * No explicit bean name is given, so Spring registers the class under the default name derived
 * from the class name, timeRangeComponentImpl.
 */
@Component
public class TimeRangeComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "TIME_RANGE";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {

        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("time");
        metadataField.setName(COMPONENT_TYPE);
        metadataField.setDescription("时间区间控件");
        metadataField.setDataType("time");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // Tag definitions are set before the field is added and passed to the inherited
        // createComponent, so the field carries them when it is built.
        metadataField.setTagDefinitions(DefaultTagUtils.createDefinitionByType(COMPONENT_TYPE, metadataField.getDescription(),
                "timeRangeTagInterpreter"));
        responseFields.add(metadataField);

        return createComponent(metadataField,null,null,buildContext);
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent = new CommonComponent();
        // Id and schema both take the field name; label and header both take the description.
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(COMPONENT_TYPE);
        commonComponent.setSchema(metadataField.getName());
        commonComponent.setLabel(metadataField.getDescription());
        commonComponent.setHeaderName(metadataField.getDescription());
        commonComponent.setSortable(Boolean.TRUE);
        commonComponent.setFilterable(Boolean.TRUE);
        commonComponent.setRowGroupable(Boolean.TRUE);
        // The execute context may be null here; the grid editor below also allows for a null
        // execute context.
        if (buildContext.getExecuteContext() != null) {
            // 单据详情页渲染为代办事由
            commonComponent.setIsFocusDisplay(
                    StringUtils.equals("condition-detail", buildContext.getExecuteContext().getPageCode())
            );
        }
        // With no execute context, focus display stays at whatever CommonComponent holds by
        // default.
        return commonComponent;
    }

    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The editor carries type and schema, while the wrapping column gets only the grid flags
        // and has no type, schema or header of its own.
        CommonComponent girdColumnEditor = getGirdColumnEditor(metadataField, buildContext);
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setEditor(girdColumnEditor);
        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        return gridColumnDef;
    }

    /**
     * Accepts a null execute context; the icon is hidden only on the basic-data page.
     */
    private CommonComponent getGirdColumnEditor(MetadataField metadataField, BuildContext buildContext) {
        CommonComponent girdColumnEditor = new CommonComponent();
        // A random id is made per call, so each build yields a distinct editor id while the schema
        // stays the field name.
        girdColumnEditor.setId(UUID.randomUUID().toString());
        girdColumnEditor.setSchema(metadataField.getName());
        girdColumnEditor.setType(COMPONENT_TYPE);
        girdColumnEditor.setShowIcon(buildContext.getExecuteContext() == null
                || !"basic-data".equals(buildContext.getExecuteContext().getPageCode()));
        return girdColumnEditor;
    }
}
