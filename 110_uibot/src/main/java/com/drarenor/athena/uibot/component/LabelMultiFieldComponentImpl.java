/*
 * Chooses how a multi-field label is rendered, based on the parent component type recorded in the
 * build context. Inside a form, or with no parent type, formComponent builds an editable LABEL
 * CommonComponent, or a LabelTitleComponent for a read-only field. Inside a table, gridComponent
 * looks for a tag handled by labelMultiFieldInterpreter and copies its configured field list into
 * a MULTI_FIELD_LABEL column definition. Any other parent type, and a table field without that
 * tag, gives null, so callers must accept a missing component.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CommonComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.LabelTitleComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.metadata.domain.Precision;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("labelMultiFieldComponent")
public class LabelMultiFieldComponentImpl extends AbstractComponentService implements ComponentService {
    //label组件
    private static final String COMPONENT_TYPE_LABEL = "LABEL";
    //多字段label组件
    private static final String COMPONENT_MULTI_FIELD_LABEL = "MULTI_FIELD_LABEL";

    /**
     * Parent types are compared with the build context's parent component type using exact,
     * case-sensitive matching.
     */
    private static final String PARENT_COMPONENT_TYPE_TABLE = "TABLE";
    private static final String PARENT_COMPONENT_TYPE_FORM = "FORM";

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
        // The demo field carries precision but no tag definitions. If it is built under a table
        // parent, gridComponent finds no tag list and returns null.
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName("labelMultiFieldComponent");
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

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        // A blank parent type counts as a form. Example: parent "FORM" or "" goes to
        // formComponent, "TABLE" goes to gridComponent, and "BASE_DATA_MANAGER_TABLE" falls
        // through to null.
        if (StringUtils.isBlank(buildContext.getParentComponentType()) || PARENT_COMPONENT_TYPE_FORM.equals(buildContext.getParentComponentType())) {
            return formComponent(metadataField, buildContext.getExecuteContext());
        } else if (PARENT_COMPONENT_TYPE_TABLE.equals(buildContext.getParentComponentType())) {
            return gridComponent(metadataField);
        } else {
            // Unsupported parent types produce no component at all rather than a fallback label.
            return null;
        }
    }


    /**
     * 表单中组件生成
     * @param metadataField 元数据字段信息
     * @param executeContext 执行上下文
     * @return 可编辑时为label组件，否则为标题label组件
     */
    private AbstractComponent formComponent(MetadataField metadataField, ExecuteContext executeContext) {
        // The field's canEdit flag picks the shape. True gives a label with a header and focus
        // display. False gives a title label whose title and description both hold the field
        // description.
        if (metadataField.isCanEdit()) {
            CommonComponent commonComponent = new CommonComponent();
            commonComponent.setId(metadataField.getName());
            commonComponent.setType(COMPONENT_TYPE_LABEL);
            commonComponent.setSchema(metadataField.getName());
            commonComponent.setHeaderName(metadataField.getDescription());
            // Focus display is on only for the "condition-detail" page; without an execute
            // context it is off.
            commonComponent.setIsFocusDisplay(executeContext != null && StringUtils.equals("condition-detail", executeContext.getPageCode()));

            return commonComponent;
        } else {
            LabelTitleComponent labelTitleComponent = new LabelTitleComponent();
            labelTitleComponent.setId(metadataField.getName());
            labelTitleComponent.setType(COMPONENT_TYPE_LABEL);
            labelTitleComponent.setSchema(metadataField.getName());
            labelTitleComponent.setTitle(metadataField.getDescription());
            labelTitleComponent.setDescription(metadataField.getDescription());
            return labelTitleComponent;
        }


    }

    /**
     * 表格中组件生成
     * @param metadataField 元数据字段信息
     * @return 多字段label列定义，无匹配标签时为null
     */
    private AbstractComponent gridComponent(MetadataField metadataField) {
        // A missing tag list gives no column definition. An empty list also ends in null, after
        // the loop finds nothing.
        if (metadataField.getTagDefinitions() == null) {
            return null;
        }
        // Only the first tag whose interpreter service name is labelMultiFieldInterpreter is used;
        // any later matching tags are ignored.
        for (TagDefinition tagDefinition : metadataField.getTagDefinitions()) {
            if ("labelMultiFieldInterpreter".equals(tagDefinition.getInterpreterServiceName())) {
                GridColumnDef gridColumnDef = new GridColumnDef();
                gridColumnDef.setType(COMPONENT_MULTI_FIELD_LABEL);
                // The "fields" entry of the tag's extended info is cast, unchecked, to a list of
                // maps and handed to the column as its field list.
                List<Map<String, Object>> differenceCalculationFields = (List<Map<String, Object>>)tagDefinition.getExtendedInfo().get("fields");
                gridColumnDef.setFields(differenceCalculationFields);
                return gridColumnDef;
            }
        }
        return null;
    }

}
