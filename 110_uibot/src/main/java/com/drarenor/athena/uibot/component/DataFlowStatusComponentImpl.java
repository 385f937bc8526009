/*
 * Builds the data-flow-status component. The demo step registers an object-array field with no
 * sub-fields and default tag definitions naming the dataFlowStatusInterpreter, then passes it to
 * the inherited createComponent. initComponent maps a field to a DATA_FLOW_STATUS common component
 * that is sortable, filterable and row-groupable.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * 数据流转状态组件
 */

@Component("dataFlowStatusComponent")
public class DataFlowStatusComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String COMPONENT_TYPE = "DATA_FLOW_STATUS";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        //初始化一个虚拟的返回字段
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName("dataFlowStatusComponent");
        metadataField.setDescription("数据流转状态组件");
        metadataField.setDataType("object");
        metadataField.setArray(true);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        // This is an empty list rather than null, so code reading the sub-fields can iterate
        // without a null check.
        metadataField.setSubFields(new ArrayList<>());
        // Tags are built from the component type, the description set just above and the
        // interpreter name, so the description must be set before this call.
        metadataField.setTagDefinitions(DefaultTagUtils.createDefinitionByType(COMPONENT_TYPE, metadataField.getDescription(), "dataFlowStatusInterpreter"));
        responseFields.add(metadataField);

        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(COMPONENT_TYPE);
        commonComponent.setSchema(metadataField.getName());
        commonComponent.setHeaderName(metadataField.getDescription());
        // Sorting, filtering and row grouping are switched on unconditionally, whatever the field
        // or context.
        commonComponent.setSortable(Boolean.TRUE);
        commonComponent.setFilterable(Boolean.TRUE);
        commonComponent.setRowGroupable(Boolean.TRUE);

        return commonComponent;
    }

}
