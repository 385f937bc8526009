/*
 * Builds a page that shows the error message of a failed API execution instead of query results.
 * BuildDataSource runs no query. It fills the page data with task data, title content, an empty
 * prompt and the error message taken from the BPM data's exception map, then returns an empty
 * result set. BuildLayout replaces the whole layout with a header, title, subtitle and a form.
 * That form is built by the component tag interpreter for the object field uiBot__api_execute,
 * whose only sub-field is error_message. Only the submit actions are kept.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.TaskData;
import com.drarenor.athena.uibot.domain.TemplateContentData;
import com.drarenor.athena.uibot.interpreter.ComponentTagInterpreter;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * API 执行异常提示页面
 *
 */
@Service
public class ApiExecuteErrorPageTemplate extends CommonStandardPerformerGeneralPageTemplate {

    @Autowired
    @Qualifier("componentTagInterpreter")
    private ComponentTagInterpreter componentTagInterpreter;

    @Resource
    MessageUtils messageUtils;


    @Override
    public String supportKey() {
        // Lower-casing gives "webplatform-business-error-performer".
        return StringUtils.lowerCase("webPlatform-BUSINESS-ERROR-PERFORMER");
    }

    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        Map<String, Object> pageData = dynamicForm.getPageData();
        // Creates the map when absent and reads it back, so later puts go into the map the form
        // holds.
        if (null == pageData) {
            dynamicForm.setPageData(new HashMap<>());
            pageData = dynamicForm.getPageData();
        }

        TaskData taskData = createTaskData(executeContext, pageDefine, null);
        pageData.put("uiBot__activity", taskData);

        TemplateContentData templateContentData = new TemplateContentData();
        String contentTitle = taskData.getName();
        // A blank task name leaves the title and subtitle unset.
        if (StringUtils.isNotBlank(contentTitle)) {
            templateContentData.setTitle(contentTitle);
            templateContentData.setSubTitle(contentTitle);
        }
        pageData.put("uiBot__content", templateContentData);
        pageData.put("uiBot__prompt_message", "");

        // 回填接口执行的错误消息
        TaskWithBacklogData taskWithBacklogData = executeContext.getTaskWithBacklogData();
        String errorMsg = getApiExecuteErrorMsg(taskWithBacklogData);
        Map<String, Object> errorMsgContent = new HashMap<>();
        // The key matches the sub-field name used in createDisplayErrorMessageForm, which is how
        // the form field binds to the message.
        errorMsgContent.put("error_message", errorMsg);
        pageData.put("uiBot__api_execute", errorMsgContent);

        // Adds the parent's fixed parameters after this template's own keys are set.
        super.appendFixedParameters(pageData, pageDefine);

        // No query is run; BuildLayout receives this empty set.
        return QueryResultSet.empty();
    }

    private String getApiExecuteErrorMsg(TaskWithBacklogData taskWithBacklogData) {
        // Any missing step yields an empty string. Example: bpmData {"exception": {"errorMessage":
        // "timeout"}} gives "timeout". The exception value is cast to a map without a check.
        return Optional.ofNullable(taskWithBacklogData)
                .map(TaskWithBacklogData::getBpmData)
                .map(m -> m.get("exception"))
                .map(m -> (Map<String, Object>) m)
                .map(m -> m.get("errorMessage"))
                .map(Object::toString)
                .orElse("");
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine pageDefine, List<TaskPageDefine> pageDefines, DynamicForm dynamicForm) {
        // 页头、标题、副标题及错误信息表单
        List<AbstractComponent> layout = new ArrayList<>();
        // The parent's layout is not built; the layout is only these four components, in this
        // order.
        layout.add(createHeadArea());
        layout.add(createContentTitle());
        layout.add(createContentSubtitle());
        layout.add(createDisplayErrorMessageForm(executeContext, pageDefine, dynamicForm));
        dynamicForm.setLayout(layout);
        dynamicForm.setFinished(pageDefine.getFinished());
        dynamicForm.setFinishedTitle(pageDefine.getFinishedTitle());
    }

    private AbstractComponent createDisplayErrorMessageForm(ExecuteContext executeContext, PageDefine pageDefine, DynamicForm dynamicForm) {
        // A single non-array object field, so the error is shown as one form rather than a list.
        MetadataField formField = new MetadataField();
        formField.setName("uiBot__api_execute");
        formField.setDataType("object");
        formField.setArray(false);

        MetadataField subField = new MetadataField();
        subField.setName("error_message");
        subField.setDataType("string");
        String errorMessageTitle = messageUtils.getMessage("uibot.api.execute.error.reason");
        subField.setDescription(errorMessageTitle);
        // The tag definitions are derived from the sub-field's string data type; the localized
        // title becomes its description.
        subField.setTagDefinitions(DefaultTagUtils.createDataTypeTagDefinitions(subField));
        GroupMetadataField groupField = new GroupMetadataField();
        groupField.setMetadataFields(Collections.singletonList(subField));

        BuildContext buildContext = new BuildContext();
        buildContext.setExecuteContext(executeContext);
        buildContext.setPageDefine(pageDefine);
        buildContext.setDynamicForm(dynamicForm);
        // The sub-field is passed as the only field of a single group, with null as the last
        // argument.
        return componentTagInterpreter.componentInterpreter(formField, Collections.singletonList(groupField), buildContext, null);
    }

    @Override
    protected void BuildActions(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        // 保留提交按钮
        dynamicForm.setActions(pageDefine.getSubmitActions());
    }

}
