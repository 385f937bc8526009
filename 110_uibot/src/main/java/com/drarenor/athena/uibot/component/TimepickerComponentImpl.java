/*
 * Builds time-picker components from metadata fields. The form editor is a date-picker object
 * whose type is TIMEPICKER. Grid display columns and grid editors come from one shared builder,
 * which attaches an in-cell editor only when the field is editable. The demo method makes a date
 * field, appends it to the caller's response list and passes it, with no tag definition, to the
 * inherited four-argument createComponent.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.DatepickerComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 时间-组件生成
 */
@Service("timepickerComponent")
public class TimepickerComponentImpl extends AbstractComponentService implements ComponentService {
    /**
     * Type code written onto the form control, onto editable grid columns and onto their in-cell
     * editors.
     */
    private static final String COMPONENT_TYPE = "TIMEPICKER";

    /**
     * 初始化时间控件示例
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path,List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("date");
        metadataField.setName("timepickerComponent");
        metadataField.setDescription("时间控件");
        metadataField.setDataType("date");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // The tag-definition helper is called only after the field's types, name and path are set,
        // so it receives the completed field.
        metadataField.setTagDefinitions(DefaultTagUtils.createDataTypeTagDefinitions(metadataField));

        // This changes the caller's list, so the demo field is returned to the caller along with
        // the component.
        responseFields.add(metadataField);

        return createComponent(metadataField,null,null,buildContext);
    }

    /**
     * 初始化时间控件
     */
    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField,TagDefinition tagDefinition,BuildContext buildContext) {
        DatepickerComponent datepickerComponent = new DatepickerComponent();
        // Both the id and the schema come from the field name, so two fields with the same name
        // produce components with the same id.
        datepickerComponent.setId(metadataField.getName());
        datepickerComponent.setType(COMPONENT_TYPE);
        datepickerComponent.setInline(false);
        datepickerComponent.setSchema(metadataField.getName());
        datepickerComponent.setHeaderName(metadataField.getDescription());

        datepickerComponent.setSortable(Boolean.TRUE);
        datepickerComponent.setFilterable(Boolean.TRUE);
        datepickerComponent.setRowGroupable(Boolean.TRUE);

        // With no execute context, focus display is left unset. Otherwise it is true only for the
        // page code "condition-detail"; a page code such as "condition-list" gives false.
        if (buildContext.getExecuteContext() !=null){
            //当是详情页的时候需要聚焦展示
            datepickerComponent.setIsFocusDisplay(StringUtils.equals("condition-detail",buildContext.getExecuteContext().getPageCode()));
        }

        return datepickerComponent;
    }

    /**
     * Display columns and column editors come from the same builder, so a display column of an
     * editable field also carries an editor.
     */
    @Override
    public AbstractComponent createShowGirdColumn(MetadataField metadataField,TagDefinition tagDefinition,BuildContext buildContext) {
        return gridComponent(metadataField);
    }

    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField,TagDefinition tagDefinition,BuildContext buildContext) {
        return gridComponent(metadataField);
    }

    private AbstractComponent gridComponent(MetadataField metadataField) {
        GridColumnDef gridColumnDef = new GridColumnDef();
        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setHeaderName(metadataField.getDescription());
        gridColumnDef.setShowIcon(true);
        // A read-only field gets neither a column type nor an editor, and an editable field gets
        // both. The editor gets a new random UUID on every call, so building the column twice
        // gives two different editor ids.
        if(metadataField.isCanEdit()){
            gridColumnDef.setType(COMPONENT_TYPE);
            CommonComponent girdColumnEditor = new CommonComponent();
            girdColumnEditor.setId(UUID.randomUUID().toString());
            girdColumnEditor.setSchema(metadataField.getName());
            girdColumnEditor.setType(COMPONENT_TYPE);
            gridColumnDef.setEditor(girdColumnEditor);
        }

        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        return gridColumnDef;
    }
}
