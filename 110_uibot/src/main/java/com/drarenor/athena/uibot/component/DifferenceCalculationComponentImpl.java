/*
 * Builds descriptors for a difference-calculation field. Under a blank or FORM parent, the result
 * is a CommonComponent titled by the field description. Under a TABLE parent, a grid column is
 * built from the field's tag definition whose interpreter service is
 * "differenceCalculationInterpreter". Any other parent type yields null. The demo path creates an
 * editable string field, adds it to the response list and runs it through the inherited
 * createComponent without attaching tag definitions.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 差异计算组件
 */
@Service("differenceCalculationComponent")
public class DifferenceCalculationComponentImpl extends AbstractComponentService implements ComponentService {
    private static final String COMPONENT_TYPE_LABEL = "DIFFERENCE_CALCULATION";
    private static final String COMPONENT_DIFFERENCE_CALCULATION = "DIFFERENCE_CALCULATION";
    private static final String PARENT_COMPONENT_TYPE_TABLE = "TABLE";
    private static final String PARENT_COMPONENT_TYPE_FORM = "FORM";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("differenceCalculationComponent");
        metadataField.setDescription("差异组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);
        // The demo field carries no tag definitions, so if it is built under a TABLE parent,
        // gridComponent returns null for it.
        return createComponent(metadataField, null, null, buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // Three outcomes: blank or "FORM" goes to formComponent, "TABLE" goes to gridComponent,
        // and any other non-blank value returns null.
        if (!StringUtils.isBlank(buildContext.getParentComponentType()) && !PARENT_COMPONENT_TYPE_FORM.equals(buildContext.getParentComponentType())) {
            if (PARENT_COMPONENT_TYPE_TABLE.equals(buildContext.getParentComponentType())) {
                return gridComponent(metadataField);
            }
            return null;
        }
        return formComponent(metadataField);
    }

    private AbstractComponent formComponent(MetadataField metadataField) {
        CommonComponent commonComponent = new CommonComponent();
        commonComponent.setId(metadataField.getName());
        commonComponent.setType(COMPONENT_DIFFERENCE_CALCULATION);
        commonComponent.setSchema(metadataField.getName());
        commonComponent.setTitle(metadataField.getDescription());
        return commonComponent;
    }

    private AbstractComponent gridComponent(MetadataField metadataField) {
        // Without tag definitions, no column can be derived, so null is returned.
        if (metadataField.getTagDefinitions() == null) {
            return null;
        }
        // Only the first tag bound to "differenceCalculationInterpreter" is used; any later
        // matching tags are ignored.
        for (TagDefinition tagDefinition : metadataField.getTagDefinitions()) {
            if ("differenceCalculationInterpreter".equals(tagDefinition.getInterpreterServiceName())) {
                GridColumnDef gridColumnDef = new GridColumnDef();
                gridColumnDef.setType(COMPONENT_TYPE_LABEL);
                // The "fields" entry of the tag's extended info is cast unchecked to a list of
                // maps; if it is absent, fields stays null and the schema step below is skipped.
                List<Map<String, Object>> differenceCalculationFields = (List<Map<String, Object>>) tagDefinition.getExtendedInfo().get("fields");
                gridColumnDef.setFields(differenceCalculationFields);
                if (CollectionUtils.isNotEmpty(differenceCalculationFields)&&differenceCalculationFields.size()>0){
                    // The column schema is the first field entry's "schema" value, e.g. fields
                    // [{schema: qty_a}, {schema: qty_b}] give schema "qty_a".
                    gridColumnDef.setSchema(differenceCalculationFields.get(0).get("schema").toString());
                }
                return gridColumnDef;
            }
        }
        return null;
    }
}
