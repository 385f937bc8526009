/*
 * Produces plain LABEL components, one CommonComponent per metadata field. The demo builds an
 * editable 200-length string field, derives its data-type tag definitions from that field, appends
 * it to responseFields and then builds it through the inherited createComponent. initComponent
 * uses only the field: its name becomes the id and schema, its description becomes the header, and
 * sorting, filtering and grouping are switched on.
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

@Service(value = "labelComponent")
public class LabelComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * Several label services in this package use this same type string. They are told apart by
     * bean name and by the component class they build.
     */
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
        metadataField.setName("labelComponent");
        metadataField.setDescription("文本组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision = new Precision();
        precision.setLength(200);
        metadataField.setPrecision(precision);
        // Tags are created after precision is set, so they are built from the completed field.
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
        // The tag definition and build context are ignored, so the same field always gives the
        // same id, schema and header.
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(COMPONENT_TYPE);
        commonComponent.setSchema(metadataField.getName());
        commonComponent.setHeaderName(metadataField.getDescription());
        commonComponent.setSortable(Boolean.TRUE);
        commonComponent.setFilterable(Boolean.TRUE);
        commonComponent.setRowGroupable(Boolean.TRUE);
        return commonComponent;
    }

}
