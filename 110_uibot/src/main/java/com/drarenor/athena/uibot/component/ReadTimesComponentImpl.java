/*
 * Builds a read-times display component: a CommonComponent of type "READ_TIMES" whose id and
 * schema are both the field name. The demo method creates a sample string field and attaches
 * data-type tag definitions from DefaultTagUtils. It then appends the field to the caller's
 * response list and hands it to the inherited createComponent without an explicit tag definition.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 已读组件
 */
@Service("readtimescomponent")
public class ReadTimesComponentImpl extends AbstractComponentService implements ComponentService {

    // 组件类型
    private static final String COMPONENT_TYPE = "READ_TIMES";

    /**
     * 初始化带响应示例
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        // 构建元数据字段
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        // 名称
        metadataField.setName("readtimescomponent");
        // 描述
        metadataField.setDescription("已读组件");
        // 数据类型
        metadataField.setDataType("string");
        // 是否是数组
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        precision.setLength(80);
        metadataField.setPrecision(precision);
        // Tag definitions are attached to the field itself, while the createComponent call below
        // passes null in the tag definition position.
        List<TagDefinition> tagDefinitions = DefaultTagUtils.createDataTypeTagDefinitions(metadataField);
        metadataField.setTagDefinitions(tagDefinitions);
        // The caller's list gains the demo field, so it must be modifiable.
        responseFields.add(metadataField);
        return createComponent(metadataField, null, null, buildContext);
    }

    /**
     * The tag definition and build context arguments are not read; only the field name shapes the
     * component.
     */
    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // 组件
        CommonComponent radioComponent = new CommonComponent();

        // The id is the field name rather than a random UUID, so two fields with the same name
        // give components with the same id.
        radioComponent.setId(metadataField.getName());
        // 类型
        radioComponent.setType(COMPONENT_TYPE);
        // schema
        radioComponent.setSchema(metadataField.getName());

        return radioComponent;
    }
}
