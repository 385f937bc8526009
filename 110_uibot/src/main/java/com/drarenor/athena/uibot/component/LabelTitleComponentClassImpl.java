/*
 * Builds a grey-background LABEL component bound to a fixed schema key rather than to the incoming
 * field. The demo creates an editable 200-length string field, appends it to responseFields and
 * builds it through the inherited createComponent. initComponent reads none of its arguments: each
 * call returns a new CommonComponent with a random UUID id, the type LABEL, the schema
 * labelTitleComponentClassValue and the class name background-grey.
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
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service(value = "labelTitleComponentClass")
public class LabelTitleComponentClassImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "LABEL";
    /**
     * The schema is constant, so every component from this service binds to the same key, whatever
     * field it was built for.
     */
    private static final String SCHEMA = "labelTitleComponentClassValue";
    private static final String CLASS_NAME = "background-grey";

    /**
     * 生成示例组件
     *
     * @param buildContext   构造上下文
     * @param path           节点路径
     * @param responseFields 字段信息
     * @return 生成示例组件
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        // The demo field's name is never used by initComponent, which ignores the field it is
        // given.
        metadataField.setName("labelTitleComponentClass");
        metadataField.setDescription("组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        precision.setLength(200);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);
        return this.createComponent(metadataField, null, null, buildContext);
    }

    /**
     * 生成组件类型
     *
     * @param metadataField 元数据字段信息
     * @param tagDefinition 标签定义
     * @param buildContext  构造参数
     * @return 组件类型
     */
    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent = new CommonComponent();
        // Because the schema is fixed, this random UUID is the only value that differs between two
        // components built by this method.
        commonComponent.setId(UUID.randomUUID().toString());
        commonComponent.setType(COMPONENT_TYPE);
        commonComponent.setSchema(SCHEMA);
        commonComponent.setClassName(CLASS_NAME);
        return commonComponent;
    }
}
