/*
 * Builds an accept/refuse selector for a business operation field. initDemoComponent creates a
 * sample string field, appends it to responseFields and passes it through the inherited
 * createComponent. initComponent turns a field into a fixed SELECT_BUTTON grid column with two
 * options. Option titles come from message lookups, and their values are the fixed codes Y and N.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("businessOperationComponent")
public class BusinessOperationComponentImpl extends AbstractComponentService implements ComponentService{

    /**
     * Type string set on every column built by initComponent.
     */
    private static final String COMPONENT_TYPE="SELECT_BUTTON";
    @Autowired
    private MessageUtils messageUtils;

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("businessOperationComponent");
        metadataField.setDescription("操作组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);
        return createComponent(metadataField,null,null,buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef gridColumnDef=new GridColumnDef();
        gridColumnDef.setSchema(metadataField.getName());
        gridColumnDef.setHeaderName(metadataField.getDescription());
        gridColumnDef.setType(COMPONENT_TYPE);
        // The column is marked fixed on every build, independent of canEdit.
        gridColumnDef.setFix(true);
        List<Map<String,Object>> options=new ArrayList<>();
        Map<String,Object> option1=new HashMap<>();
        // Titles are looked up by message key on each call. The values stay Y for accept and N for
        // refuse, whatever text the lookup returns.
        option1.put("title",messageUtils.getMessage("uibot.component.option.accept"));
        option1.put("value","Y");
        Map<String,Object> option2=new HashMap<>();
        option2.put("title",messageUtils.getMessage("uibot.component.option.refuse"));
        option2.put("value","N");
        // The list order is accept first, then refuse.
        options.add(option1);
        options.add(option2);
        gridColumnDef.setOptions(options);
        // The column starts locked and is unlocked only when the field allows editing. A field
        // with canEdit false therefore stays disabled.
        gridColumnDef.setDisabled(true);
        if(metadataField.isCanEdit()) {
            gridColumnDef.setDisabled(false);
        }
        return gridColumnDef;
    }
}
