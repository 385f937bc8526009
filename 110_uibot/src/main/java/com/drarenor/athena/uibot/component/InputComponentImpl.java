/*
 * Builds INPUT text-box components from metadata fields. The demo field is a 200-length string
 * whose data-type tag definitions are derived from the field itself, before it is appended to
 * responseFields and passed to createComponent. initComponent copies the name and description into
 * id, schema and header, and turns on sorting, filtering and grouping. It takes focus display from
 * the page code, trimming from the field's tags and a fixed width from the parent component type.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.InputComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;
import com.drarenor.athena.uibot.util.TagUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * @Description 文本框组件
 */
@Service(value = "inputComponent")
public class InputComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "INPUT";


    /**
     * 生成示例组件
     *
     * @param buildContext   构造上下文
     * @param path           节点路径
     * @param responseFields 字段信息
     *
     * @return 生成示例组件
     */
    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("inputComponent");
        metadataField.setDescription("输入框组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // The precision length of 200 is set before the data-type tags are created from this same
        // field, so the tag helper receives the field with its precision already in place.
        Precision precision = new Precision();
        precision.setLength(200);
        metadataField.setPrecision(precision);
        metadataField.setTagDefinitions(DefaultTagUtils.createDataTypeTagDefinitions(metadataField));
        responseFields.add(metadataField);
        return this.createComponent(metadataField, null, null, buildContext);
    }


    /**
     * 生成组件类型
     *
     * @param metadataField 元数据字段信息
     * @param tagDefinition 标签定义
     * @param buildContext 构造参数
     *
     * @return 组件类型
     */
    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        InputComponent inputComponent = new InputComponent();
        // Id and schema both reuse the field name, so two fields with the same name give
        // components with the same id.
        inputComponent.setId(metadataField.getName());
        inputComponent.setType(COMPONENT_TYPE);
        inputComponent.setSchema(metadataField.getName());
        inputComponent.setHeaderName(metadataField.getDescription());
        inputComponent.setSortable(Boolean.TRUE);
        inputComponent.setFilterable(Boolean.TRUE);
        inputComponent.setRowGroupable(Boolean.TRUE);
        // Focus display is true only when the page code is exactly "condition-detail". This line
        // reads the execute context without a null check, so the build context must carry one.
        inputComponent.setIsFocusDisplay(StringUtils.equals("condition-detail", buildContext.getExecuteContext().getPageCode()));
        // Whether input is trimmed is decided from the field's tags by TagUtil rather than set to
        // a fixed value.
        inputComponent.setEnableTrim(TagUtil.tagInputEnableTrim(metadataField));
        // The width of 150 applies when the parent type is "TABLE" or "BASE_DATA_MANAGER_TABLE".
        // For any other parent type, including none, the width is left unset.
        if(StringUtils.isNotBlank(buildContext.getParentComponentType()) && "TABLE".equals(buildContext.getParentComponentType()) || "BASE_DATA_MANAGER_TABLE".equals(buildContext.getParentComponentType())){
            inputComponent.setWidth(150);
        }
        return inputComponent;
    }
}
