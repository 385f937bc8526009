/*
 * Builds the NAVIGATE_TO_TASK table-cell component, whose id and schema both equal the field name
 * and whose task id and link are read from two fixed schema keys. initDemoComponent appends a
 * sample field named after the type to the caller's list and passes it, with no tag, to the
 * inherited createComponent.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.NavigateToTaskComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 通知串任务组件
 */
@Service
public class NavigateToTaskComponentImpl extends AbstractComponentService implements ComponentService {
    private static final String TYPE = "NAVIGATE_TO_TASK";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName(TYPE);
        metadataField.setDescription("串任务组件2");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        Precision precision=new Precision();
        precision.setLength(80);
        metadataField.setPrecision(precision);
        responseFields.add(metadataField);

        return createComponent(metadataField, null, null,buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // tagDefinition is never read, so a null tag such as the demo's is not dereferenced here.
        NavigateToTaskComponent component = new NavigateToTaskComponent();
        component.setId(metadataField.getName());
        component.setSchema(metadataField.getName());
        component.setHeaderName(metadataField.getDescription());
        component.setType(TYPE);
        component.setWidth(32);

        // These schema keys are the same for every field, unlike id and schema, which follow the
        // field name.
        component.setTaskIdSchema("uibot__initiateActivityId");

        component.setLinkSchema("uibot__link");

        return component;
    }
}
