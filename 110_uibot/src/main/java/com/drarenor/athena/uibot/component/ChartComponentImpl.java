/*
 * Builds a COMBINATION_CHART component whose group holds one child component per sub-field.
 * initComponent creates the chart with a random id. It then delegates each sub-field to the
 * injected LabelImportantComponentImpl through its createComponent, passing the same tag
 * definition and build context down. The demo path registers an array-of-object sample field and
 * runs it through the inherited createComponent.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.ChartComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("chartComponent")
public class ChartComponentImpl extends AbstractComponentService implements ComponentService {

    private static final String GROUP_NAME = "COMBINATION_CHART";

    @Autowired
    LabelImportantComponentImpl componentFactory;

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("object");
        metadataField.setName(GROUP_NAME);
        metadataField.setDescription("图表组件");
        metadataField.setDataType("object");
        // The sample is marked as an array of objects but sets no sub-fields, so a chart built
        // from it by initComponent has an empty group.
        metadataField.setArray(true);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);

        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        ChartComponent formComponent = new ChartComponent();
        formComponent.setId(UUID.randomUUID().toString());
        formComponent.setSchema(metadataField.getName());
        formComponent.setHeaderName(metadataField.getDescription());
        formComponent.setType(GROUP_NAME);
        List<Object> group = new ArrayList<>();
        // Null or empty sub-fields leave the group as an empty list rather than null.
        if(CollectionUtils.isNotEmpty(metadataField.getSubFields())){
            for (MetadataField field : metadataField.getSubFields()) {
                // Children are added in sub-field order, and each one receives the parent's tag
                // definition unchanged.
                Object label = componentFactory.createComponent(field, tagDefinition, buildContext);
                group.add(label);
            }
        }
        formComponent.setGroup(group);
        return formComponent;

    }

}
