/*
 * Builds WBS components. The demo method creates an editable object-array field named WBS, appends
 * it to the caller's response list and passes it to the inherited createComponent. initComponent
 * turns the field into a WbsComponent with a random id, the field name as its schema and the WBS
 * type.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.WbsComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * WBS组件生成实现
 */
@Service("wbsComponent")
public class WbsComponentImpl extends AbstractTopComponentService implements ComponentService {
    /**
     * Serves as both the demo field's name and the component type.
     */
    private static final String TYPE_NAME = "WBS";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path,List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName(TYPE_NAME);
        metadataField.setDescription("时间区间控件");
        metadataField.setDataType("object");
        metadataField.setArray(true);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);

        responseFields.add(metadataField);
        return createComponent(metadataField,null,null,buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // The field must not be null, because its name is read directly for the schema. A new
        // random id is assigned on every call.
        WbsComponent wbsComponent = new WbsComponent();
        wbsComponent.setId(UUID.randomUUID().toString());
        wbsComponent.setSchema(metadataField.getName());
        wbsComponent.setType(TYPE_NAME);
        return wbsComponent;
    }
}
