/*
 * Builds the LINE_TABLE component, a one-column table over an array-of-objects field.
 * initDemoComponent assembles a sample array field with one string subfield, appends it to the
 * caller's responseFields list and passes it to the inherited createComponent. initComponent turns
 * a field into a LineTableComponent: its id and schema are the field name, its vertical flag comes
 * from the tag definitions, and its single column is bound to the first subfield.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.LineTableComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 一行表格组件
 */
@Service("lineTableComponent")
public class LineTableComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * Type code written on every component this class builds; it is also the last segment of the
     * demo subfield path.
     */
    private static final String COMPONENT_TYPE = "LINE_TABLE";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName("lineTableComponent");
        metadataField.setDescription("一行表格组件");
        metadataField.setDataType("object");
        // The demo field is an editable array of objects with a precision length of 200; its one
        // string subfield is attached below.
        metadataField.setArray(true);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        precision.setLength(200);
        metadataField.setPrecision(precision);
        // The field is added to responseFields before its subfield list is filled. The list holds
        // the same object, so the caller still sees the subfield added afterwards.
        responseFields.add(metadataField);
        metadataField.setSubFields(new ArrayList<>());
        MetadataField metadataField1 = new MetadataField();
        metadataField1.setFieldType("string");
        metadataField1.setName("lineTableComponent-subfield");
        metadataField1.setDataType("string");
        metadataField1.setDescription("f1");
        metadataField1.setArray(false);
        metadataField1.setCanEdit(true);
        // The subfield path is the parent path plus the type code, so path "data" gives
        // "data.LINE_TABLE".
        metadataField1.setPath(path + "." + COMPONENT_TYPE);
        metadataField.getSubFields().add(metadataField1);
        AbstractComponent component = this.createComponent(metadataField, null, null, buildContext);
        return component;
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext context) {
        LineTableComponent lineTableComponent = new LineTableComponent();
        lineTableComponent.setId(metadataField.getName());
        lineTableComponent.setType(COMPONENT_TYPE);
        lineTableComponent.setSchema(metadataField.getName());
        //以下是三个设置纵向布局字段
        lineTableComponent.setVertical(false);
        // Any tag definition passed in turns vertical on, whatever its code. The field's own tags
        // are scanned for the code "line-table-vertical" only when none is passed. One match is
        // enough, and later non-matching tags never reset the flag.
        if (tagDefinition != null) {
            lineTableComponent.setVertical(true);
        } else if (CollectionUtils.isNotEmpty(metadataField.getTagDefinitions())) {
            for (TagDefinition tagDefinitionItem : metadataField.getTagDefinitions()) {
                if ("line-table-vertical".equals(tagDefinitionItem.getCode())) {
                    lineTableComponent.setVertical(true);
                }
            }
        }

        List<GridColumnDef> columnDefs = new ArrayList<>();
        GridColumnDef columnDef = new GridColumnDef();
        // The field must have at least one subfield, because an empty list throws
        // IndexOutOfBoundsException. Only the first subfield becomes a column, even when more
        // exist.
        MetadataField subFiled = metadataField.getSubFields().get(0);
        columnDef.setSchema(subFiled.getName());
        columnDefs.add(columnDef);
        lineTableComponent.setColumnDefs(columnDefs);
        return lineTableComponent;
    }
}
