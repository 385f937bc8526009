/*
 * Builds the date-range component for forms and grids. The demo step registers an object-array
 * field whose default tags name the dateRangeTagInterpreter and passes it to the inherited
 * createComponent. createEditFormComponent yields a DATE_RANGE form control whose focus display
 * depends on the page code. createGirdColumnEditor wraps a DATE_RANGE editor from
 * getGirdColumnEditor in a sortable, filterable, row-groupable column 180 wide.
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 日期区间组件
 */

@Component
public class DateRangeComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "DATE_RANGE";

    private static final String SHOW_FORM_TYPE = "LABEL";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        //初始化一个虚拟的返回字段
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName("DATE_RANGE");
        metadataField.setDescription("日期区间组件");
        metadataField.setDataType("object");
        metadataField.setArray(true);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // The description is set above first because createDefinitionByType receives it as an
        // argument.
        metadataField.setTagDefinitions(DefaultTagUtils.createDefinitionByType(COMPONENT_TYPE, metadataField.getDescription(), "dateRangeTagInterpreter"));
        responseFields.add(metadataField);
        // Sub-fields are set after the field is added; the list holds the same object, so the
        // empty list is still seen through responseFields.
        metadataField.setSubFields(new ArrayList<>());
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(COMPONENT_TYPE);
        commonComponent.setSchema(metadataField.getName());
        commonComponent.setLabel(metadataField.getDescription());
        commonComponent.setHeaderName(metadataField.getDescription());
        commonComponent.setSortable(Boolean.TRUE);
        commonComponent.setFilterable(Boolean.TRUE);
        commonComponent.setRowGroupable(Boolean.TRUE);
        // Without an execute context, isFocusDisplay is left unset rather than set to false.
        if(buildContext.getExecuteContext()!=null) {
            // StringUtils.equals is null-safe, so a null page code gives false; only the exact
            // page code "condition-detail" turns focus display on.
            commonComponent.setIsFocusDisplay(StringUtils.equals("condition-detail", buildContext.getExecuteContext().getPageCode()));
        }
        return commonComponent;
    }

    @Override
    public AbstractComponent createGirdColumnEditor(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent girdColumnEditor  = getGirdColumnEditor(metadataField,buildContext);

        // The column def itself sets no schema, header or type here; the field name reaches the
        // grid only through the editor's schema.
        GridColumnDef  gridColumnDef = new GridColumnDef();
        gridColumnDef.setEditor(girdColumnEditor);
        gridColumnDef.setSortable(Boolean.TRUE);
        gridColumnDef.setFilterable(Boolean.TRUE);
        gridColumnDef.setRowGroupable(Boolean.TRUE);
        gridColumnDef.setWidth(180);
        return gridColumnDef;
    }

    private CommonComponent getGirdColumnEditor(MetadataField metadataField, BuildContext buildContext){
        CommonComponent girdColumnEditor = new CommonComponent();
        girdColumnEditor.setId(UUID.randomUUID().toString());
        girdColumnEditor.setSchema(metadataField.getName());
        girdColumnEditor.setType(COMPONENT_TYPE);
        // showIcon is false only when a context exists and its page code is "basic-data". For
        // example, no context gives true, and a null page code also gives true because
        // "basic-data".equals(null) is false.
        girdColumnEditor.setShowIcon(buildContext.getExecuteContext() == null
                || !"basic-data".equals(buildContext.getExecuteContext().getPageCode()));

        return girdColumnEditor;
    }


}
