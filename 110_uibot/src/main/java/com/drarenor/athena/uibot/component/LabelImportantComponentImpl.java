/*
 * Builds a LABEL component flagged as important. It uses LabelTitleComponent so the field
 * description appears as both the title and the header. The demo field is an editable 200-length
 * string with data-type tags derived from it, and it is appended to responseFields before the
 * inherited createComponent builds it. initComponent reads only the metadata field, and its output
 * differs from the plain title label service only by the important flag.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.LabelTitleComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.List;

import org.springframework.stereotype.Service;

@Service(value = "labelImportantComponent")
public class LabelImportantComponentImpl extends AbstractComponentService implements ComponentService {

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
        metadataField.setName("labelImportantComponent");
        metadataField.setDescription("文本组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        precision.setLength(200);
        metadataField.setPrecision(precision);
        // Tag definitions are derived after the precision is attached, so they see the finished
        // demo field.
        metadataField.setTagDefinitions(DefaultTagUtils.createDataTypeTagDefinitions(metadataField));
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
        // Id and schema reuse the field name, so two fields with the same name give components
        // with the same id.
        labelTitleComponent.setId(metadataField.getName());
        labelTitleComponent.setType(COMPONENT_TYPE);
        labelTitleComponent.setSchema(metadataField.getName());
        labelTitleComponent.setTitle(metadataField.getDescription());
        labelTitleComponent.setHeaderName(metadataField.getDescription());
        // The important flag is the only value here that does not come from the field, and it is
        // set on every component this method builds.
        labelTitleComponent.setImportant(true);
        return labelTitleComponent;
    }

}
