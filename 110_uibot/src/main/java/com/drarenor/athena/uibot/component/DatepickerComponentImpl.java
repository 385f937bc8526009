/*
 * Builds the UI descriptor for a date field, choosing between a form-style descriptor and a grid
 * column based on the parent component type in the build context. initDemoComponent creates an
 * editable sample date field, appends it to the caller's response field list and attaches
 * data-type tag definitions. It then passes the field through the inherited createComponent so it
 * follows the normal build path. initComponent sends fields under a non-blank, non-FORM parent to
 * gridComponent and all others to formComponent. In a form, read-only fields become label-title
 * descriptors instead of date pickers.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.DatepickerComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.LabelTitleComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 日期组件
 */
@Service("datepickerComponent")
public class DatepickerComponentImpl extends AbstractComponentService implements ComponentService {
    /**
     * COMPONENT_TYPE is used only for the grid column's editor, and COMPONENT_LABEL_TYPE for the
     * form, label and grid-column descriptors; both hold the same text, so changing one alone
     * splits the editor type from the column type.
     */
    private static final String COMPONENT_TYPE = "DATEPICKER";
    private static final String COMPONENT_LABEL_TYPE = "DATEPICKER";
    private static final String PARENT_COMPONENT_TYPE_FORM = "FORM";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("date");
        metadataField.setName("datepickerComponent");
        metadataField.setDescription("日期组件");
        metadataField.setDataType("date");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // The field goes into responseFields before its tags are set; the list holds the same
        // object, so the tag definitions set on the next line are still visible through the list.
        responseFields.add(metadataField);
        metadataField.setTagDefinitions(DefaultTagUtils.createDataTypeTagDefinitions(metadataField));
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // For example, a parent type of "TABLE" gives a grid column, while "FORM", null or a blank
        // string falls through to the form branch.
        if (!StringUtils.isBlank(buildContext.getParentComponentType()) && !PARENT_COMPONENT_TYPE_FORM.equals(buildContext.getParentComponentType())) {
            return gridComponent(metadataField);
        }
        return formComponent(metadataField, buildContext.getExecuteContext());
    }

    private AbstractComponent formComponent(MetadataField metadataField, ExecuteContext executeContext) {
        if (metadataField.isCanEdit()) {
            DatepickerComponent datepickerComponent = new DatepickerComponent();
            datepickerComponent.setId(metadataField.getName());
            datepickerComponent.setType(COMPONENT_LABEL_TYPE);
            datepickerComponent.setInline(false);
            datepickerComponent.setSchema(metadataField.getName());
            datepickerComponent.setHeaderName(metadataField.getDescription());
            datepickerComponent.setSortable(Boolean.TRUE);
            datepickerComponent.setFilterable(Boolean.TRUE);
            datepickerComponent.setRowGroupable(Boolean.TRUE);
            // Focus display is on only for the "condition-detail" page code; a null execute
            // context yields false instead of failing.
            datepickerComponent.setIsFocusDisplay(executeContext != null && StringUtils.equals("condition-detail",executeContext.getPageCode()));
            return datepickerComponent;
        } else {
            // A read-only field is shown as a label whose title and header name both come from the
            // field description.
            LabelTitleComponent labelTitleComponent = new LabelTitleComponent();
            labelTitleComponent.setId(metadataField.getName());
            labelTitleComponent.setType(COMPONENT_LABEL_TYPE);
            labelTitleComponent.setSchema(metadataField.getName());
            labelTitleComponent.setTitle(metadataField.getDescription());
            labelTitleComponent.setHeaderName(metadataField.getDescription());
            labelTitleComponent.setSortable(Boolean.TRUE);
            labelTitleComponent.setFilterable(Boolean.TRUE);
            labelTitleComponent.setRowGroupable(Boolean.TRUE);
            return labelTitleComponent;
        }
    }

    private AbstractComponent gridComponent(MetadataField metadataField) {
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setHeaderName(metadataField.getDescription());
        gridColumnDef.setShowIcon(true);
        gridColumnDef.setType(COMPONENT_LABEL_TYPE);
        if (metadataField.isCanEdit()) {
            CommonComponent girdColumnEditor = new CommonComponent();
            // The editor id is a fresh random UUID, so building the same field twice gives two
            // different editor ids.
            girdColumnEditor.setId(UUID.randomUUID().toString());
            girdColumnEditor.setSchema(metadataField.getName());
            girdColumnEditor.setType(COMPONENT_TYPE);
            gridColumnDef.setEditor(girdColumnEditor);
        }
        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        // Grid columns get a fixed width of 150 whether or not they carry an editor.
        gridColumnDef.setWidth(150);
        return gridColumnDef;
    }
}
