/*
 * Builds the current-account component. The demo step registers a numeric scalar field with a
 * precision and passes it to the inherited createComponent. initComponent maps a field to a
 * CURRENT_ACCOUNT common component with a fixed width.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 当前登录用户
 */

@Component
public class CurrentAccountComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "CURRENT_ACCOUNT";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        //初始化一个虚拟的返回字段
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("numeric");
        metadataField.setName("CURRENT_ACCOUNT");
        metadataField.setDescription("当前登录用户组件");
        metadataField.setDataType("numeric");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);//数字类型增加precision
        // Length 20 and place 5 are fixed for the demo field, independent of the path or context.
        Precision precision = new Precision();
        precision.setLength(20);
        precision.setPlace(5);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);

        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent component = new CommonComponent();
        // Id and schema both equal the field name, so two fields with the same name collide on id.
        component.setId(metadataField.getName());
        component.setType(COMPONENT_TYPE);
        component.setSchema(metadataField.getName());
        component.setHeaderName(metadataField.getDescription());
        // Width is fixed at 160, whatever the field's precision or description.
        component.setWidth(160);

        return component;
    }

}
