/*
 * Builds the countdown component. The demo step registers a scalar string field named COUNT_DOWN
 * on the given path and passes it to the inherited createComponent. initComponent maps any field
 * to a COUNT_DOWN common component.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * 倒计时组件
 */

@Service("countDownComponent")
public class CountDownComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "COUNT_DOWN";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        //初始化一个虚拟的返回字段
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("COUNT_DOWN");
        metadataField.setDescription("倒计时组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // Appends to the caller's list, so the demo field becomes part of the response fields the
        // caller keeps building.
        responseFields.add(metadataField);

        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent = new CommonComponent();
        // Unlike the schema, the id is a fresh random UUID, so building the same field twice
        // yields two different ids. Only the schema links the component back to the field name.
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType(COMPONENT_TYPE);
        commonComponent.setHeaderName(metadataField.getDescription());
        commonComponent.setSchema(metadataField.getName());

        return commonComponent;
    }

}
