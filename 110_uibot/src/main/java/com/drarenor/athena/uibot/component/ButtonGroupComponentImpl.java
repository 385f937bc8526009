/*
 * Builds a BUTTON_GROUP grid column that holds a row's operation buttons. The demo path creates a
 * sample field and fills its operations from an embedded JSON list of two buttons: a row delete
 * with a confirmation prompt and a page-opening maintain action. It then runs the field through
 * the inherited createComponent. initComponent copies the field's operations into the column under
 * the fixed schema btn_operations. It sizes the column from the button titles through
 * getButtonGroupFieldWidth.
 */
package com.drarenor.athena.uibot.component;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.component.api.ComponentService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class ButtonGroupComponentImpl extends AbstractComponentService implements ComponentService {

    /**
     * This string is public so code outside this class can match on the type. It is also the demo
     * field name and the applyToField value in the demo JSON, so those must change together.
     */
    public static final String COMPONENT_TYPE="BUTTON_GROUP";

    @Override
    public AbstractComponent initDemoComponent(BuildContext buildContext, String path, List<MetadataField> responseFields) {
        MetadataField metadataField = new MetadataField();
        metadataField.setFieldType("string");
        metadataField.setName(COMPONENT_TYPE);
        metadataField.setDescription("操作组件");
        metadataField.setDataType("string");
        metadataField.setArray(false);
        metadataField.setCanEdit(true);
        metadataField.setPath(path);
        responseFields.add(metadataField);
        // Both operations attach to rows of project_template_info. The delete asks for
        // confirmation, with name and number placeholders filled from the row, before it submits.
        String json = "[{\"title\":\"删除\",\"type\":\"delete-row-submit\",\"description\":\"删除\",\"operate\":\"delete-row\",\"operateTarget\":\"row\",\"attach\":{\"target\":\"project_template_info\",\"mode\":\"row\",\"applyToField\":\"BUTTON_GROUP\"},\"position\":\"right\",\"icon\":\"remove\",\"submitAction\":{\"title\":\"删除\",\"actionId\":\"esp_project.template.info.delete\",\"actionType\":\"basic-data-delete\",\"category\":\"ESP\",\"serviceId\":{\"tenant_id\":\"E10ATHENA\",\"prod\":\"PCC\",\"hostAcct\":\"athena\",\"name\":\"project.template.info.delete\"},\"actionParams\":[{\"name\":\"project_template_info.project_template_no\",\"type\":\"ACTIVE_ROW\",\"value\":\"project_template_info.project_template_no\",\"required\":false}],\"trackCode\":\"SUBMIT\",\"defaultAction\":false,\"executeContext\":{\"locale\":\"zh_CN\",\"clientAgent\":\"webplatform\",\"tmActivityId\":\"projectTemplate\",\"pageCode\":\"basic-data\",\"pattern\":\"DATA_ENTRY\",\"category\":\"DOUBLE-DOCUMENT\"},\"submitType\":{\"isBatch\":true,\"schema\":\"project_template_info\"},\"attachActions\":[{\"title\":\"删除回收站数据\",\"actionId\":\"recycle.save\",\"category\":\"RECYCLE\",\"serviceId\":{\"tenant_id\":\"E10ATHENA\",\"hostAcct\":\"athena\"},\"trackCode\":\"SUBMIT\",\"defaultAction\":false,\"attachActions\":[]}]},\"pageCode\":\"basic-data\",\"confirm\":{\"enable\":true,\"title\":\"\",\"content\":\"是否删除[${project_template_name}|${project_template_no}]\"}},{\"title\":\"维护\",\"type\":\"openpage\",\"description\":\"维护\",\"operate\":\"openpage\",\"attach\":{\"target\":\"project_template_info\",\"mode\":\"row\",\"applyToField\":\"BUTTON_GROUP\"},\"position\":\"right\",\"icon\":\"remove\",\"openWindowDefine\":{\"title\":\"维护\",\"getDataActions\":[{\"defaultShow\":false,\"submitType\":{\"isBatch\":false}}],\"selectedFirstRow\":true,\"multipleSelect\":false,\"buttons\":[],\"submitActions\":[],\"isCustomize\":true,\"supportBatch\":false},\"pageCode\":\"basic-data\"}]";
        // The TypeReference lets Jackson keep OperationDTO as the element type instead of
        // producing plain maps.
        List<OperationDTO> operations = JsonUtils.jsonToObject(json, new TypeReference<List<OperationDTO>>() {});
        metadataField.setOperations(operations);

        return createComponent(metadataField,null,null,buildContext);
    }

    @Override
    public AbstractComponent initComponent(MetadataField metadataField, TagDefinition tagDefinition, BuildContext buildContext) {
        GridColumnDef component = new GridColumnDef();
        component.setType(COMPONENT_TYPE);
        component.setHeaderName(metadataField.getDescription());
        // The schema is fixed to btn_operations rather than taken from the field name, so every
        // button group column binds to the same key.
        component.setSchema("btn_operations");
        component.setOperations(metadataField.getOperations());

        // The width is set only when it is positive. With no titled buttons the computed width is
        // 0 and the column's width is left unset.
        int width = getButtonGroupFieldWidth(metadataField.getOperations());
        if(width > 0){
            component.setWidth(width);
        }
        return component;
    }

    /**
     * 将每个按钮单独计算宽度，然后相加。
     * 按钮：title不超过2个字时，宽度为70px；
     * 如果按钮：title超过2个字，宽度为110px。
     */
    int getButtonGroupFieldWidth(List<OperationDTO> operations) {
        // A null or empty list gives 0, which initComponent treats as no width.
        if(CollectionUtils.isEmpty(operations)){
            return 0;
        }
        int width = 0;
        for (OperationDTO operationDTO : operations) {
            // A button with a blank title adds 0px to the sum.
            if(StringUtils.isBlank(operationDTO.getTitle())){
                continue;
            }
            String title = operationDTO.getTitle();
            // Length counts UTF-16 chars, so a two-character Chinese title counts as 2. The demo's
            // two-character titles give 70 + 70 = 140px, and a three-character title would add
            // 110px instead of 70.
            int wordsNum = title.length();

            width += (wordsNum > 2 ? 110 : 70);
        }
        return width;
    }
}
