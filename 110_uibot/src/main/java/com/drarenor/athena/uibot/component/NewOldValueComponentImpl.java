/*
 * Builds the NEW_OLD_COMPONENT column for a field whose sub-fields hold its values, for both grid
 * and edit-form use, by overriding those two builders rather than initComponent. Both builders
 * start with an empty column list, take the header from the field description, bind the schema to
 * the first sub-field and size the column to the widest sub-field.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component("newOldValueComponent")
public class NewOldValueComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "NEW_OLD_COMPONENT";

    /**
     * Appends a sample string field named after the component type to the caller's list and hands
     * it, with no tag, to the inherited createComponent.
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path,List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName(COMPONENT_TYPE);
        metadataField.setDescription("新旧值组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision=new Precision();
        precision.setLength(80);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);


        return createComponent(metadataField, null, null,buildContext);
    }

    @Override
    public AbstractComponent createGirdColumn(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef component = new GridColumnDef();
        component.setColumns(new ArrayList<>());
        component.setHeaderName(metadataField.getDescription());
        component.setType(COMPONENT_TYPE);
        // Grid columns are filterable; the edit-form variant leaves this unset.
        component.setFilterable(Boolean.TRUE);
        // The width is the largest sub-field display width: widths 12, 30 and 20 give 30. With no
        // sub-fields the width stays 0 and the schema is never set.
        int maxWidth = 0;
        if(CollectionUtils.isNotEmpty(metadataField.getSubFields())) {
            component.setSchema(metadataField.getSubFields().get(0).getName());
            for (MetadataField subField : metadataField.getSubFields()) {
                if (subField.getDisplayWidth() > maxWidth) {
                    maxWidth = subField.getDisplayWidth();
                }
            }
        }
        component.setWidth(maxWidth);

        return component;
    }

    @Override
    public AbstractComponent createEditFormComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef component = new GridColumnDef();
        component.setColumns(new ArrayList<>());
        component.setHeaderName(metadataField.getDescription());
        component.setType(COMPONENT_TYPE);

        // Same width rule as the grid column, and an empty or null sub-field list has the same
        // effect: width 0 and no schema.
        int maxWidth = 0;

        if(CollectionUtils.isNotEmpty(metadataField.getSubFields())){
            component.setSchema(metadataField.getSubFields().get(0).getName());
            for (MetadataField subField : metadataField.getSubFields()) {
                if(subField.getDisplayWidth()>maxWidth){
                    maxWidth = subField.getDisplayWidth();
                }
            }
        }

        component.setWidth(maxWidth);

        return component;
    }

}
