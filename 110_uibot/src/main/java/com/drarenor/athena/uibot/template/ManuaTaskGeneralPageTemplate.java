/*
 * Builds the dynamic form for a manually created task page. It assembles data sources, layout,
 * page data and submit actions, then moves the actions off the form onto the first
 * ManualTaskComponent so that component carries them. createManualTaskPage merges query results
 * into existing page data, while createEmptyPage and createPage build a fresh page from default
 * ManualTaskData or from the first task's bpmData. BuildActions and composeSubmitActions decide
 * which submit, edit and delete actions appear; edit and delete are wired only for the task's
 * creator while its backlog is unfinished or was last finished by an edit. setFinishedInfo marks a
 * page finished and picks a localized title from the backlog's finished action id and the
 * executeState value, and in each page builder BuilderUtils.BuildVariables is called after layout
 * and actions are set.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.SubmitExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.builder.BuilderUtils;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.component.domain.ManualTaskComponent;
import com.drarenor.athena.uibot.domain.ActionParameterMapping;
import com.drarenor.athena.uibot.domain.ActionServiceId;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.ManualTaskData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskExecuteLog;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.util.CommonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 人工任务拟制页面模板
 */
@Service("manuaTaskGeneralPageTemplate")
public class ManuaTaskGeneralPageTemplate extends GeneralPageTemplate<PageDefine> {

    private static final String SUPPORT_KEY = "manua-task-general-page-template";
    /**
     * Localized titles stored as JSON keyed by locale and resolved through
     * CommonUtil.getMessageWithLanguage in setFinishedInfo; this one is used for executeState 0 or
     * when executeState is absent or blank.
     */
    private static final String CALENDAR_UNEXECUTED_FINISHED_TITLE = "{\"zh_CN\":\"未执行\",\"zh_TW\":\"未執行\",\"en_US\":\"Unexecuted\"}";
    private static final String CALENDAR_COMPLETED_FINISHED_TITLE = "{\"zh_CN\":\"已执行\",\"zh_TW\":\"已執行\",\"en_US\":\"executed\"}";
    private static final String CALENDAR_DELETE_FINISHED_TITLE = "{\"zh_CN\":\"已删除\",\"zh_TW\":\"已刪除\",\"en_US\":\"Delete\"}";
    /**
     * Also the actionId written by buildUiBotEditAction; a backlog whose finishedActionId equals
     * it still counts as open for edit and delete, and setFinishedInfo marks it finished only when
     * executeState is 1.
     */
    private static final String MANUAL_TASK_EDIT_ACTION_ID = "uibot_manual.task.edit";

    /**
     * 支持的标识
     */
    @Override
    public String supportKey() {
        return SUPPORT_KEY;
    }

    /**
     * Expects a non-null layout on form whose first entry, when present, is a ManualTaskComponent,
     * because BuildLayoutManualTask casts it; the same form instance is mutated and returned.
     */
    public DynamicForm createManualTaskPage(ExecuteContext executeContext, PageDefine pageDefine, DynamicForm form) {
        //构造数据源
        QueryResultSet resultSet = BuildDataSource(executeContext, pageDefine, form);
        //构造布局
        BuildLayoutManualTask(executeContext, resultSet, pageDefine, form);

        //构造数据
        if (resultSet != null && resultSet.getMainQueryResult() != null && StringUtils.hasText(resultSet.getMainQueryResult().getDataSourceName())) {
            // Only keys already present in the existing data object are overwritten, and keys
            // found only in the query result are dropped. Example: data {a:1, b:2} with result
            // {b:5, c:7} gives {a:1, b:5}.
            Map<String, Object> result = resultSet.getPageData();
            if (null!=form.getPageData() && null!=form.getPageData().get("data")){
                JSONObject jsonObject = JSONObject.fromObject(form.getPageData().get("data"));
                for (String key : result.keySet()) {
                    if (jsonObject.containsKey(key)){
                        jsonObject.put(key,result.get(key));
                    }
                }
                // taskName copies tmActivityName from the merged data, so it is null when that key
                // is absent.
                jsonObject.put("taskName", jsonObject.get("tmActivityName"));
                // The data entry is replaced by the json-lib JSONObject, not the map it was built
                // from.
                form.getPageData().put("data",jsonObject);
            }

            //获取当前为第几页
            form.setPageDataIndex(resultSet.getPageDataIndex());
            form.setPageDataKeys(resultSet.getPageDataKeys());
            // Page count is the number of rows in the main query result; without a named main data
            // source the else branch sets it to 0.
            form.setPageCountSize(resultSet.getMainQueryResult().size());
        } else {
            form.setPageCountSize(0);
        }
        //拟制动作
        BuildActions(executeContext, pageDefine, form);
        //键值变量映射
        BuilderUtils.BuildVariables(form);

        // Actions move from the form onto the ManualTaskComponent and are cleared on the form; if
        // the first layout entry is another component type they stay on the form.
        if (CollectionUtils.isNotEmpty(form.getLayout())) {
            Object layoutObj = form.getLayout().get(0);
            if (layoutObj instanceof ManualTaskComponent) {
                ManualTaskComponent manualTaskComponent = (ManualTaskComponent) layoutObj;
                if (null != manualTaskComponent) {
                    manualTaskComponent.setActions(form.getActions());
                    form.setActions(null);
                }
            }
        }

        return form;
    }

    @Override
    protected void BuildActions(ExecuteContext executeContext, PageDefine pageDefine, DynamicForm page) {
        // Starts from the page definition's submit actions when there are any, otherwise from an
        // empty list; composeSubmitActions then adds to or edits whatever list this holds.
        List<SubmitAction> actions = new ArrayList<>();
        if (pageDefine != null && pageDefine.getSubmitActions() != null) {
            actions = pageDefine.getSubmitActions();
        }
        // Covers getSubmitActions returning null, so composeSubmitActions and the page never
        // receive a null list.
        if (null == actions) {
            actions = new ArrayList<>();
        }
        // With a null tmActivityId no ui-bot actions are attached or added, and the defined
        // actions are set on the page as they are.
        if (executeContext.getTmActivityId() != null){
            composeSubmitActions(executeContext, actions);
        }
        page.setActions(actions);
    }

    /**
     * With defined actions, each one of a matching type gets a newly built ui-bot action attached
     * and its parameters prefixed, and other types are left alone. With none, a submit action is
     * added, followed by delete and then edit when the current user created a still-open task,
     * giving one or three actions in that order.
     */
    private void composeSubmitActions(ExecuteContext executeContext, List<SubmitAction> actions) {
        if (CollectionUtils.isNotEmpty(actions)) {
            for (SubmitAction action : actions) {
                if (Objects.equals(action.getActionType(), "manual-task-submit")) {
                    SubmitAction uiBotSubmitAction = buildUiBotSubmitAction(executeContext);
                    // setAttachActions is given a one-element list, so this ui-bot action becomes
                    // the defined action's only attachment.
                    action.setAttachActions(Collections.singletonList(uiBotSubmitAction));
                    regularActionParams(action);
                } else if (Objects.equals(action.getActionType(), "manual-task-edit") && needRenderUiBotManualEditAndDeleteAction(executeContext)) {
                    SubmitAction uiBotEditAction = buildUiBotEditAction(executeContext);
                    action.setAttachActions(Collections.singletonList(uiBotEditAction));
                    regularActionParams(action);
                } else if (Objects.equals(action.getActionType(), "manual-task-delete") && needRenderUiBotManualEditAndDeleteAction(executeContext)) {
                    SubmitAction uiBotDeleteAction = buildUiBotDeleteAction(executeContext);
                    action.setAttachActions(Collections.singletonList(uiBotDeleteAction));
                    regularActionParams(action);
                }
            }
        } else {
            // 需要拼接一个提交按钮
            SubmitAction uiBotSubmitAction = buildUiBotSubmitAction(executeContext);
            actions.add(uiBotSubmitAction);

            if (needRenderUiBotManualEditAndDeleteAction(executeContext)) {
                // 添加删除和编辑按钮
                SubmitAction uiBotManualDeleteAction = buildUiBotDeleteAction(executeContext);
                actions.add(uiBotManualDeleteAction);

                SubmitAction uiBotManualEditAction = buildUiBotEditAction(executeContext);
                actions.add(uiBotManualEditAction);
            }
        }

    }

    /**
     * 原始单据提交动作参数冠以data前缀
     */
    private void regularActionParams(SubmitAction action) {
        // A null or empty parameter list leaves the action unchanged.
        if (CollectionUtils.isEmpty(action.getActionParams())) {
            return;
        }
        for (ActionParameterMapping temPara : action.getActionParams()) {
            // Example: a GET_ACTION_RESPONSE parameter with value amount becomes data.amount, and
            // data.amount stays as it is, so running this twice never doubles the prefix; other
            // types and blank values are untouched.
            if ("GET_ACTION_RESPONSE".equals(temPara.getType()) && StringUtils.hasText(temPara.getValue())) {
                if (!temPara.getValue().startsWith("data.")) {
                    temPara.setValue("data." + temPara.getValue());
                }
            }
        }
    }

    private boolean needRenderUiBotManualEditAndDeleteAction(ExecuteContext executeContext) {
        // Both must hold: the current user is the recorded creator, and the task exists and is not
        // finished by any action other than an edit.
        return this.isManualTaskCreator(executeContext) && this.isManualTaskCreatedAndNotFinished(executeContext);
    }

    private boolean isManualTaskCreatedAndNotFinished(ExecuteContext executeContext) {
        // The finished action id comes from the first backlog of the first task in
        // getTaskWithBacklogDataList, while the existence check below uses the single
        // getTaskWithBacklogData. Example: a finishedActionId of uibot_manual.task.submit returns
        // false, and no finishedActionId returns true.
        Optional<String> finishedActionIdOpt = Optional
                .ofNullable(executeContext.getTaskWithBacklogDataList())
                .map(tasks -> tasks.get(0))
                .map(TaskWithBacklogData::getBacklog)
                .map(backlogList -> backlogList.get(0))
                .map(BacklogData::getFinishedActionId);
        return null != executeContext.getTaskWithBacklogData()
                && (!finishedActionIdOpt.isPresent() || Objects.equals(MANUAL_TASK_EDIT_ACTION_ID, finishedActionIdOpt.get()));
    }

    private boolean isManualTaskCreator(ExecuteContext executeContext) {
        // Missing list or bpmData gives an empty map, so both creator values become null.
        Map<String, Object> bpmData = Optional.ofNullable(executeContext.getTaskWithBacklogDataList())
                .map(taskWithBacklogDataList -> taskWithBacklogDataList.get(0))
                .map(TaskWithBacklogData::getBpmData)
                .orElse(Collections.emptyMap());
        Object creatorUserId = bpmData.get("creatorUserId");
        Object creatorTenantId = bpmData.get("creatorTenantId");
        AuthoredUser authoredUser = executeContext.getAuthoredUser();
        // Creator ids are compared through String.valueOf, so numeric ids match by their text form
        // and a missing key is compared as the text null.
        return Objects.equals(authoredUser.getUserId(), String.valueOf(creatorUserId))
                && Objects.equals(authoredUser.getTenantId(), String.valueOf(creatorTenantId));
    }

    /**
     * 构建ui-bot创建人工待办的编辑按钮
     */
    private SubmitAction buildUiBotEditAction(ExecuteContext executeContext) {
        // The edit, submit and delete builders share one shape; only actionId, actionType, service
        // name, title and defaultAction differ, so a change to any shared field must be made in
        // all three.
        SubmitAction submitAction = new SubmitAction();
        SubmitType submitType = new SubmitType();
        submitType.setSchema("data");
        submitType.setIsBatch(false);
        submitAction.setSubmitType(submitType);
        submitAction.setType("MANUAL_TASK");
        submitAction.setActionId("uibot_manual.task.edit");
        submitAction.setActionType("manual-task-edit");
        ActionServiceId serviceId = new ActionServiceId();
        serviceId.setName("manual.task.edit");
        serviceId.setServiceUri("");
        serviceId.setTenant_id(executeContext.getTenantId());
        serviceId.setHostAcct("athena");
        submitAction.setServiceId(serviceId);
        submitAction.setInvokeType("sync");
        submitAction.setDefaultAction(true);
        submitAction.setActionParams(null);
        submitAction.setCategory("MANUAL_TASK");
        submitAction.setTrackCode("SUBMIT");
        submitAction.setTitle("编辑");
        submitAction.setAttachActions(new ArrayList<>());

        SubmitExecuteContext extContext = new SubmitExecuteContext();
        // An empty tmActivityId falls back to uibotManualTask, the same value setFinishedInfo
        // checks for.
        if (StringUtils.isEmpty(executeContext.getTmActivityId())) {
            extContext.setTmActivityId("uibotManualTask");
        } else {
            extContext.setTmActivityId(executeContext.getTmActivityId());
        }
        extContext.setClientAgent(executeContext.getClientAgent());
        if (executeContext.getTaskWithBacklogData() != null) {
            // Takes the first backlog's id, so when a task is present it is expected to carry at
            // least one backlog.
            extContext.setBacklogId(executeContext.getTaskWithBacklogData().getBacklog().get(0).getBacklogId());
        }
        // bpmData is passed on only when it is non-empty; otherwise extContext keeps its own
        // default.
        if (executeContext.getTaskWithBacklogData() != null && MapUtils.isNotEmpty(executeContext.getTaskWithBacklogData().getBpmData())) {
            extContext.setBpmData(executeContext.getTaskWithBacklogData().getBpmData());
        }
        extContext.setLocale(executeContext.getLocale());
        extContext.setPageCode(executeContext.getPageCode());
        submitAction.setExecuteContext(extContext);

        // When the new action has no extendParas, a map is created and handed to
        // executeExtendParas with the context; dataSource is then set to parentResponse on that
        // map.
        Map extendParas = submitAction.getExtendParas();
        if (null == extendParas) {
            extendParas = new HashMap();
            submitAction.executeExtendParas(extendParas, executeContext);
        }
        extendParas.put("dataSource", "parentResponse");
        return submitAction;
    }

    /**
     * 构建ui-bot创建人工待办的提交按钮
     */
    private SubmitAction buildUiBotSubmitAction(ExecuteContext executeContext) {
        // Submit variant, marked as the default action like edit.
        SubmitAction submitAction = new SubmitAction();
        SubmitType submitType = new SubmitType();
        submitType.setSchema("data");
        submitType.setIsBatch(false);
        submitAction.setSubmitType(submitType);
        submitAction.setType("MANUAL_TASK");
        submitAction.setActionId("uibot_manual.task.submit");
        submitAction.setActionType("manual-task-submit");
        ActionServiceId serviceId = new ActionServiceId();
        serviceId.setName("manual.task.submit");
        serviceId.setServiceUri("");
        serviceId.setTenant_id(executeContext.getTenantId());
        serviceId.setHostAcct("athena");
        submitAction.setServiceId(serviceId);
        submitAction.setInvokeType("sync");
        submitAction.setDefaultAction(true);
        submitAction.setActionParams(null);
        submitAction.setCategory("MANUAL_TASK");
        submitAction.setTrackCode("SUBMIT");
        submitAction.setTitle("提交");
        submitAction.setAttachActions(new ArrayList<>());

        SubmitExecuteContext extContext = new SubmitExecuteContext();
        // Same uibotManualTask fallback as the edit builder.
        if (StringUtils.isEmpty(executeContext.getTmActivityId())) {
            extContext.setTmActivityId("uibotManualTask");
        } else {
            extContext.setTmActivityId(executeContext.getTmActivityId());
        }
        extContext.setClientAgent(executeContext.getClientAgent());
        if (executeContext.getTaskWithBacklogData() != null) {
            extContext.setBacklogId(executeContext.getTaskWithBacklogData().getBacklog().get(0).getBacklogId());
        }
        if (executeContext.getTaskWithBacklogData() != null && MapUtils.isNotEmpty(executeContext.getTaskWithBacklogData().getBpmData())) {
            extContext.setBpmData(executeContext.getTaskWithBacklogData().getBpmData());
        }
        extContext.setLocale(executeContext.getLocale());
        extContext.setPageCode(executeContext.getPageCode());
        submitAction.setExecuteContext(extContext);

        Map extendParas = submitAction.getExtendParas();
        if (null == extendParas) {
            extendParas = new HashMap();
            submitAction.executeExtendParas(extendParas, executeContext);
        }
        extendParas.put("dataSource", "parentResponse");
        return submitAction;
    }

    /**
     * Delete variant; unlike submit and edit it is not marked as the default action.
     */
    private SubmitAction buildUiBotDeleteAction(ExecuteContext executeContext) {
        SubmitAction submitAction = new SubmitAction();
        SubmitType submitType = new SubmitType();
        submitType.setSchema("data");
        submitType.setIsBatch(false);
        submitAction.setSubmitType(submitType);
        submitAction.setType("MANUAL_TASK");
        submitAction.setActionId("uibot_manual.task.delete");
        submitAction.setActionType("manual-task-delete");
        ActionServiceId serviceId = new ActionServiceId();
        serviceId.setName("manual.task.delete");
        serviceId.setServiceUri("");
        serviceId.setTenant_id(executeContext.getTenantId());
        serviceId.setHostAcct("athena");
        submitAction.setServiceId(serviceId);
        submitAction.setInvokeType("sync");
        submitAction.setDefaultAction(false);
        submitAction.setActionParams(null);
        submitAction.setCategory("MANUAL_TASK");
        submitAction.setTrackCode("SUBMIT");
        submitAction.setTitle("删除");
        submitAction.setAttachActions(new ArrayList<>());

        SubmitExecuteContext extContext = new SubmitExecuteContext();
        if (StringUtils.isEmpty(executeContext.getTmActivityId())) {
            extContext.setTmActivityId("uibotManualTask");
        } else {
            extContext.setTmActivityId(executeContext.getTmActivityId());
        }
        extContext.setClientAgent(executeContext.getClientAgent());
        if (executeContext.getTaskWithBacklogData() != null) {
            extContext.setBacklogId(executeContext.getTaskWithBacklogData().getBacklog().get(0).getBacklogId());
        }
        if (executeContext.getTaskWithBacklogData() != null && MapUtils.isNotEmpty(executeContext.getTaskWithBacklogData().getBpmData())) {
            extContext.setBpmData(executeContext.getTaskWithBacklogData().getBpmData());
        }
        extContext.setLocale(executeContext.getLocale());
        extContext.setPageCode(executeContext.getPageCode());
        submitAction.setExecuteContext(extContext);

        Map extendParas = submitAction.getExtendParas();
        if (null == extendParas) {
            extendParas = new HashMap();
            submitAction.executeExtendParas(extendParas, executeContext);
        }
        extendParas.put("dataSource", "parentResponse");
        return submitAction;
    }

    /**
     * 构造内容列表
     */
    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet resultSet, PageDefine pageDefine, List<PageDefine> allPages, DynamicForm dynamicForm) {
        //构造布局
        DynamicForm dynamicFormByTag = pageBuilder.createPage(executeContext, resultSet, pageDefine);
        // Every FormComponent in the generated layout is switched to COLUMN direction before that
        // layout replaces the form's own.
        if (CollectionUtils.isNotEmpty(dynamicFormByTag.getLayout())) {
            for (AbstractComponent component : dynamicFormByTag.getLayout()) {
                if (component instanceof FormComponent) {
                    FormComponent formComponent = (FormComponent) component;
                    formComponent.setDirection("COLUMN");
                }
            }
        }
        // Rules are appended and styles merged, so earlier form rules remain and only same-named
        // style keys are overwritten.
        dynamicForm.setLayout(dynamicFormByTag.getLayout());
        //规则、样式
        dynamicForm.getRules().addAll(dynamicFormByTag.getRules());
        dynamicForm.getStyle().putAll(dynamicFormByTag.getStyle());
    }

    /**
     * Unlike BuildLayout, this keeps an existing layout: its first entry is cast to
     * ManualTaskComponent and holds the generated layout as its original layout. Rule paths get a
     * data. prefix to match the data key under which the task fields sit in page data.
     */
    protected void BuildLayoutManualTask(ExecuteContext executeContext, QueryResultSet resultSet, PageDefine pageDefine, DynamicForm form) {
        //构造布局
        DynamicForm dynamicFormByTag = pageBuilder.createPage(executeContext, resultSet, pageDefine);
        // A non-empty layout must start with a ManualTaskComponent, or the cast throws
        // ClassCastException.
        if (form.getLayout().size() > 0){
            ManualTaskComponent manualTaskComponent = (ManualTaskComponent) form.getLayout().get(0);
            if (CollectionUtils.isNotEmpty(dynamicFormByTag.getLayout())) {
                for (AbstractComponent component : dynamicFormByTag.getLayout()) {
                    if (component instanceof FormComponent) {
                        FormComponent formComponent = (FormComponent) component;
                        formComponent.setDirection("COLUMN");
                    }
                }
            }
            manualTaskComponent.setOriginalLayout(dynamicFormByTag.getLayout());
        }else {
            // With no existing layout, the generated layout components become the new layout.
            List layout = new ArrayList();
            if (dynamicFormByTag.getLayout() != null) {
                layout.addAll(dynamicFormByTag.getLayout());
            }
            form.setLayout(layout);
        }
        //规则、样式
        form.getRules().addAll(regularRulePath(dynamicFormByTag.getRules()));
        // Styles from the generated page overwrite any same-named keys already on the form.
        form.getStyle().putAll(dynamicFormByTag.getStyle());
    }

    /**
     * Returns new maps with the path prefixed and leaves the input rules unchanged; rules that are
     * empty or lack a path key are dropped. Example: {path: amount} becomes {path: data.amount},
     * and unlike regularActionParams a path already starting with data. is prefixed again.
     */
    private Collection regularRulePath(List<Map<String, Object>> rules) {
        List<Map> newRuleList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(rules)) {
            for (Map<String, Object> rule : rules) {
                if (MapUtils.isNotEmpty(rule) && rule.containsKey("path")) {
                    Map newRule = new HashMap(rule);
                    newRule.put("path", "data." + newRule.get("path"));

                    newRuleList.add(newRule);
                }
            }
        }

        return newRuleList;
    }

    /*
    构造空的拟制页面
     */
    public DynamicForm createEmptyPage(ExecuteContext executeContext) {
        // Page data holds a single entry, data, filled from ManualTaskData.iniData.
        DynamicForm page = new DynamicForm();
        page.setExecuteContext(executeContext);
        page.setPageData(new HashMap<>());

        Map pageData = new HashMap();


        ManualTaskData executed = new ManualTaskData();
        pageData.put("data", executed.iniData());
        page.setPageData(pageData);
        // Page count is the size of the page-data map, which here is 1 (the data key), not a row
        // count.
        page.setPageCountSize(page.getPageData().size());

        List layout = new ArrayList();
        ManualTaskComponent manualTaskComponent = new ManualTaskComponent();
        manualTaskComponent.setId(UUID.randomUUID().toString());
        manualTaskComponent.setType("MANUAL_CREATE_TASK");
        manualTaskComponent.setSchema("data");
        // A null page definition means only ui-bot actions are used: with a tmActivityId this
        // gives submit, plus delete and edit when the current user created a still-open task.
        BuildActions(executeContext, null, page);
        if (CollectionUtils.isNotEmpty(page.getActions())) {
            manualTaskComponent.setActions(page.getActions());
            page.setActions(null);
        }
        layout.add(manualTaskComponent);

        page.setLayout(layout);
        //键值变量映射
        BuilderUtils.BuildVariables(page);

        return page;
    }

    /**
     * 构造拟制的页面
     */
    public DynamicForm createPage(ExecuteContext executeContext, ActivityData activityData, DynamicForm page, List<TaskExecuteLog> taskExecuteLogList) {
        // Reads the first task of activityData, so the task list must be non-empty; entries are
        // put into the map returned by that task's getBpmData, which is then stored under data.
        page.setExecuteContext(executeContext);
        page.setPageData(new HashMap<>());

        Map pageData = new HashMap();

        Map<String, Object> bpmData = activityData.getTasks().get(0).getBpmData();
        // taskExecuteLog is added before the map is stored under data, so the page carries the
        // execution log list.
        bpmData.put("taskExecuteLog", taskExecuteLogList);
        pageData.put("data", bpmData);
        // A missing attachment field gets an empty row-data holder with a blank rowDataKey and an
        // empty data list, so both attachment keys are present.
        if (null != bpmData && null == bpmData.get("attachment")) {
            Map<String, Object> attachmentRowData = Maps.newHashMap();
            attachmentRowData.put("rowDataKey", "");
            attachmentRowData.put("data", Collections.emptyList());
            bpmData.put("attachment", attachmentRowData);
        }
        if (null != bpmData && null == bpmData.get("actualAttachment")) {
            Map<String, Object> attachmentRowData = Maps.newHashMap();
            attachmentRowData.put("rowDataKey", "");
            attachmentRowData.put("data", Collections.emptyList());
            bpmData.put("actualAttachment", attachmentRowData);
        }

        // Defaults from ManualTaskData.iniData, turned into a map by a JSON round trip, fill only
        // keys the task data lacks; containsKey is used, so an existing key keeps its value even
        // when that value is null.
        if (null != bpmData) {
            ManualTaskData manualTaskData = new ManualTaskData();
            ManualTaskData emptyTaskData = manualTaskData.iniData();
            Map<String, Object> emptyTaskDataMap = JsonUtils.jsonToObject(JsonUtils.objectToString(emptyTaskData), new TypeReference<Map<String, Object>>() {
            });
            for (Map.Entry<String, Object> entry : emptyTaskDataMap.entrySet()) {
                if (!bpmData.containsKey(entry.getKey())) {
                    bpmData.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // The four flat executor fields are removed and regrouped into a one-element executorList,
        // and a missing or null field becomes an empty string. Example: executorUserId 7 with no
        // executorUserName gives [{executorUserId: "7", executorUserName: "", ...}].
        Map<String, String> executorMap = new HashMap<>();
        Object executorUserId = bpmData.remove("executorUserId");
        executorMap.put("executorUserId", null != executorUserId ? executorUserId.toString() : "");
        Object executorUserName = bpmData.remove("executorUserName");
        executorMap.put("executorUserName", null != executorUserName ? executorUserName.toString() : "");
        Object executorEmpId = bpmData.remove("executorEmpId");
        executorMap.put("executorEmpId", null != executorEmpId ? executorEmpId.toString() : "");
        Object executorEmpName = bpmData.remove("executorEmpName");
        executorMap.put("executorEmpName", null != executorEmpName ? executorEmpName.toString() : "");
        List<Map<String, String>> executorList = Collections.singletonList(executorMap);
        bpmData.put("executorList", executorList);

        page.setPageData(pageData);
        // As in createEmptyPage, this counts page-data keys and is 1.
        page.setPageCountSize(page.getPageData().size());

        // uibot创建且已执行的状态
        this.setFinishedInfo(executeContext, activityData, page);

        ManualTaskComponent manualTaskComponent = new ManualTaskComponent();
        manualTaskComponent.setId(UUID.randomUUID().toString());
        manualTaskComponent.setType("MANUAL_CREATE_TASK");
        manualTaskComponent.setSchema("data");
        BuildActions(executeContext, null, page);
        if (CollectionUtils.isNotEmpty(page.getActions())) {
            manualTaskComponent.setActions(page.getActions());
            page.setActions(null);
        }
        // Appended to whatever layout the passed page already holds, whereas createEmptyPage
        // builds a new layout list.
        page.getLayout().add(manualTaskComponent);

        //键值变量映射
        BuilderUtils.BuildVariables(page);

        return page;
    }

    private void setFinishedInfo(ExecuteContext executeContext, ActivityData activityData, DynamicForm page) {
        // Acts only for tasks whose tmActivityId is uibotManualTask and whose first backlog has a
        // finishedActionId; in every other case the page's finished state is left untouched.
        if (executeContext.getTmActivityId() != null && "uibotManualTask".equals(executeContext.getTmActivityId())) {
            Optional<String> finishedActionIdOpt = Optional
                    .ofNullable(activityData.getTasks())
                    .map(tasks -> tasks.get(0))
                    .map(TaskWithBacklogData::getBacklog)
                    .map(backlogList -> backlogList.get(0))
                    .map(BacklogData::getFinishedActionId);
            if (finishedActionIdOpt.isPresent()) {
                Map<String, Object> bpmData = Optional
                        .ofNullable(activityData.getTasks())
                        .map(tasks -> tasks.get(0))
                        .map(TaskWithBacklogData::getBpmData)
                        .orElse(new HashMap<>());
                Object executeStateObj = bpmData.get("executeState");
                // Last finished by an edit, the task is still open, so it is marked finished only
                // when executeState is 1, with the executed title.
                if (Objects.equals(finishedActionIdOpt.get(), MANUAL_TASK_EDIT_ACTION_ID)) {
                    if (null != executeStateObj && StringUtils.hasText(String.valueOf(executeStateObj))) {
                        // executeState must parse as an int; non-numeric text makes
                        // Integer.parseInt throw NumberFormatException.
                        int executeState = Integer.parseInt(executeStateObj.toString());
                        if (1 == executeState) {
                            page.setFinished(true);
                            page.setFinishedTitle(CommonUtil.getMessageWithLanguage(CALENDAR_COMPLETED_FINISHED_TITLE));
                        }
                    }
                } else {
                    // Any other finished action always marks the page finished; the title follows
                    // executeState: 2 gives deleted, 1 executed, 0 or missing unexecuted, and any
                    // other number leaves the title unset.
                    page.setFinished(true);
                    if (null != executeStateObj && StringUtils.hasText(String.valueOf(executeStateObj))) {
                        int executeState = Integer.parseInt(executeStateObj.toString());
                        if (2 == executeState) {
                            page.setFinishedTitle(CommonUtil.getMessageWithLanguage(CALENDAR_DELETE_FINISHED_TITLE));
                        } else if (1 == executeState) {
                            page.setFinishedTitle(CommonUtil.getMessageWithLanguage(CALENDAR_COMPLETED_FINISHED_TITLE));
                        } else if (0 == executeState) {
                            page.setFinishedTitle(CommonUtil.getMessageWithLanguage(CALENDAR_UNEXECUTED_FINISHED_TITLE));
                        }
                    } else {
                        page.setFinishedTitle(CommonUtil.getMessageWithLanguage(CALENDAR_UNEXECUTED_FINISHED_TITLE));
                    }
                }
            }
        }
    }
}
