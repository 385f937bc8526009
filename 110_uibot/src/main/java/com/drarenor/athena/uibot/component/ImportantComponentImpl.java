/*
 * Supplies the COllAPSE_AND_EXPAND component, built as an ImportantComponent with a random id and
 * an empty group list. The demo path creates a string field named after the type, appends it to
 * responseFields and builds it through the inherited createComponent. initComponent does not read
 * the field, the tag or the context.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.ImportantComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class ImportantComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "COllAPSE_AND_EXPAND";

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
        metadataField.setName(COMPONENT_TYPE);
        metadataField.setDescription("展开收起组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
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
        ImportantComponent importantComponent = new ImportantComponent();
        // A new random UUID is generated on each call, so ids differ even when two components come
        // from the same field.
        importantComponent.setId(UUID.randomUUID().toString());
        importantComponent.setType(COMPONENT_TYPE);
        // A fresh empty list is attached so the group is never null and each component instance
        // gets its own list to fill.
        List<Object> group = new ArrayList<>();
        importantComponent.setGroup(group);
        return importantComponent;
    }


}
