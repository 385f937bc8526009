/*
 * Produces supplier picker components of type BUSINESS_SUPPLIER. initComponent chooses its output
 * from the parent type recorded in BuildContext. Inside a TABLE it returns a grid column whose
 * disabled flag follows canEdit. Anywhere else it returns a CommonComponent whose id, schema,
 * title and header all come from the field. The demo path builds a sample field tagged for
 * businessSupplierInterpreter and runs it through the inherited createComponent.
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

import org.springframework.stereotype.Service;

@Service("businessSupplierComponent")
public class BusinessSupplierComponentImpl extends AbstractComponentService implements ComponentService{

    private static final String COMPONENT_TYPE="BUSINESS_SUPPLIER";

    private static final String PARENT_COMPONENT_TYPE_TABLE="TABLE";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        // The demo field name equals the component type, so in the non-table branch its id and
        // schema both read BUSINESS_SUPPLIER.
        metadataField.setName(COMPONENT_TYPE);
        metadataField.setDescription("供应商组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);
        // The tags are set after the field is added to responseFields. The list holds the same
        // object, so the caller still sees the tags.
        metadataField.setTagDefinitions(DefaultTagUtils.createDefinitionByType(COMPONENT_TYPE,metadataField.getDescription(),"businessSupplierInterpreter"));
        return createComponent(metadataField,null,null,buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Putting the constant first in equals keeps a null parent type from throwing; a null
        // parent type goes to the non-table branch.
        if(PARENT_COMPONENT_TYPE_TABLE.equals(buildContext.getParentComponentType())) {
            GridColumnDef gridColumnDef=new GridColumnDef();
            gridColumnDef.setSchema(metadataField.getName());
            gridColumnDef.setHeaderName(metadataField.getDescription());
            gridColumnDef.setDisabled(true);
            if(metadataField.isCanEdit()) {
                gridColumnDef.setDisabled(false);
            }
            gridColumnDef.setType(COMPONENT_TYPE);
            return gridColumnDef;
        }
        CommonComponent commonComponent=new CommonComponent();
        // The id is the field name rather than a random value, so repeated builds of one field
        // give the same id.
        commonComponent.setId(metadataField.getName());
        commonComponent.setTitle(metadataField.getDescription());
        commonComponent.setType(COMPONENT_TYPE);
        commonComponent.setSchema(metadataField.getName());
        commonComponent.setHeaderName(metadataField.getDescription());
        return commonComponent;
    }
}
