/*
 * Builds a title-style LABEL component from a metadata field. The demo field is an editable
 * 200-length string that is appended to responseFields and then built through the inherited
 * createComponent, without data-type tags. initComponent returns a LabelTitleComponent whose id
 * and schema are the field name and whose title and header are both the field description. The tag
 * definition and build context are not read.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.LabelTitleComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;

import org.springframework.stereotype.Service;

@Service(value = "labelTitleComponent")
public class LabelTitleComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "LABEL";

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
        metadataField.setName("labelTitleComponent");
        metadataField.setDescription("组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // The precision length of 200 is the only constraint placed on the demo field.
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
        LabelTitleComponent labelTitleComponent = new LabelTitleComponent();
        // Id and schema both reuse the field name, so a field name that repeats within one build
        // gives duplicate ids.
        labelTitleComponent.setId(metadataField.getName());
        labelTitleComponent.setType(COMPONENT_TYPE);
        labelTitleComponent.setSchema(metadataField.getName());
        labelTitleComponent.setTitle(metadataField.getDescription());
        labelTitleComponent.setHeaderName(metadataField.getDescription());
        return labelTitleComponent;
    }

}
