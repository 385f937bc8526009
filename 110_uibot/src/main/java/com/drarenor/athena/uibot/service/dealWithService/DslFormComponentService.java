/*
 * Prepares a form component for rendering: it may flag the first query result as single-record
 * data, fills the form's allFields from the action's metadata or from its grouped components,
 * retypes attachment fields to object, and then drops hidden fields from the group. allFields is
 * built before hidden fields are removed, so hidden fields still appear in allFields.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.AllFields;
import com.drarenor.athena.uibot.component.domain.FormAttachmentComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.domain.BuildContext;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.logging.log4j.util.Strings;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DslFormComponentService {

    @Autowired
    public DslAllFieldsService dslAllFieldsService;

    public void getFormComponent(BuildContext buildContext , String actionId ,FormComponent formComponent){

        // The first result is flagged only when a result set exists with no page data and at least
        // one query result; getQueryResults() must be non-null here because size() is called on
        // it.
        if(buildContext.getQueryResultSet() != null &&
                MapUtils.isEmpty(buildContext.getQueryResultSet().getPageData())
                && buildContext.getQueryResultSet().getQueryResults().size()>0){
            // 将第一个查询结果标记为单笔数据
            buildContext.getQueryResultSet().getQueryResults().get(0).setSingle(true);
        }
        List<AllFields> allFields =new ArrayList<>();
        List<String> attachmentFields = new ArrayList<>();
        // With an action id, fields come from the action's metadata for the form schema.
        // Attachment groups are collected first so that their fields can be retyped once the list
        // is filled.
        if(Strings.isNotBlank(actionId)) {
            formComponent.getGroup().stream().forEach(group -> {
                if (group instanceof FormAttachmentComponent) {
                    attachmentFields.add(group.getSchema());
                }
            });
            dslAllFieldsService.bulidAllFieldsByActionId(buildContext, actionId, allFields,formComponent.getSchema());
            // 把附档字段的数据类型修复为object类型
            if (CollectionUtils.isNotEmpty(allFields)) {
                allFields.forEach(field -> {
                    if (attachmentFields.contains(field.getName())) {
                        field.setDataType("object");
                    }
                });
            }
        }else {
            // 遍历 group中的组件，进行 allFields 的填充
            formComponent.getGroup().forEach(group -> dslAllFieldsService.buildAllFields(allFields,group));
        }
        formComponent.setAllFields(allFields);

        if(CollectionUtils.isNotEmpty(formComponent.getHideFields())){
            // The group keeps its order, and any component whose schema is listed in hideFields is
            // dropped.
            List<AbstractComponent> groupNew = formComponent.getGroup().stream().filter(field -> !formComponent.getHideFields().contains(field.getSchema())).collect(Collectors.toList());
            formComponent.setGroup(groupNew);
        }

    }
}
