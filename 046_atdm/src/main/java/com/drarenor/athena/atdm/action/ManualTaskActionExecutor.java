/*
 * Runs the manual-task actions: it checks and splits submissions before execution, then creates,
 * updates, edits or deletes tasks through atmcService. preExecute checks team membership through
 * atmcService and drops executors outside the team. When more than one executor is left, it turns
 * "data" into a list with one record per executor. execute picks a path by action id. Each path
 * builds a state-change payload (data, state, subState, sourceType, actionId, team and member
 * fields) and sends it with atmcService.manualTaskStateChanged. Records may arrive as one map or
 * as a list under "data", and task names may come from a ${...} expression that is resolved
 * against the flattened submitted data.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atdm.action.dto.ManualTaskConsistencyResp;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * 作用：为所有人工任务类型流程 提供 前置 与 后置处理的工具
 */
@Slf4j
@Order(0)
@Service("ManualTaskActionExecutor")
public class ManualTaskActionExecutor implements ActionExecutor {

    /**
     * Has no value separator, so ${a:b} is looked up under the whole name "a:b". The resolver
     * below returns "" instead of null, so every placeholder gets a value.
     */
    private static final PropertyPlaceholderHelper PLACEHOLDER_HELPER = new PropertyPlaceholderHelper("${", "}", null, true);

    /**
     * These are the action ids that execute dispatches on; each one is also written into its
     * payload as actionId.
     */
    private static final String ACTION_SUBMIT = "uibot_manual.task.submit";
    private static final String ACTION_DELETE = "uibot_manual.task.delete";
    private static final String ACTION_EDIT = "uibot_manual.task.edit";

    /**
     * These are payload codes. State 3 goes with subState 10 when a task is submitted, or edited
     * or created with executeState "1", and with subState 9999 when it is deleted; an open task is
     * state 1, subState 0.
     */
    private static final int SOURCE_TYPE_MANUAL = 1;
    private static final int STATE_CLOSE = 3;
    private static final int SUB_STATE_DELETE = 9999;

    /**
     * preExecute only changes data for these action types; any other action passes through
     * untouched.
     */
    private static final List<String> MANUAL_TASK_ACTION_TYPE_LIST = Arrays.asList("manual-task-submit", "manual-task-edit", "manual-task-delete");

    @Autowired
    private AtmcService atmcService;

    @Autowired
    private MessageUtils messageUtils;

    @Override
    public String supportKey() {
        return "MANUAL_TASK:";
    }

    /**
     * 前置处理：校验数据的一致性、拆分多个处理人
     *
     * @param executeContext
     * @param action
     * @param data
     */
    public void preExecute(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {
        // Each guard returns without changing anything. Past them, data.data must be a Map and
        // executorList a list of string maps, or the casts fail.
        if (null == action || !MANUAL_TASK_ACTION_TYPE_LIST.contains(action.getActionType())) {
            return;
        }
        if (MapUtils.isEmpty(data) || null == data.get("data")) {
            return;
        }
        Map<String, Object> submitData = (Map<String, Object>) data.get("data");
        if (MapUtils.isEmpty(submitData) || null == submitData.get("executorList")) {
            return;
        }
        // The consistency check runs before the split, so executors outside the team are removed
        // first; it throws a business error if the work item is not in the team.
        List<Map<String, String>> executorList = (List<Map<String, String>>) submitData.get("executorList");
        //检验一致性
        checkManualTaskConsistency(executorList, submitData, executeContext.getBacklogId());
        if (null == executorList) {
            return;
        }
        // With one executor, its fields are merged into the submit map in place. Example:
        // executorList [{executorUserId:u1}] gives data.data = {..., executorUserId:u1} with
        // executorList removed. An empty list matches neither branch, so executorList stays in the
        // map.
        if (1 == executorList.size()) {
            submitData.remove("executorList");
            submitData.putAll(executorList.get(0));
        } else if (2 <= executorList.size()) {
            // With two or more executors, data.data is replaced by a list holding one copy of the
            // shared fields per executor; eachRecord and createManualTask later detect this list
            // form.
            List<Map<String, Object>> newSubmitData = new ArrayList<>();
            for (Map<String, String> executor : executorList) {
                Map<String, Object> subData = new HashMap<>();
                subData.putAll(submitData);
                subData.remove("executorList");
                // Runs after the shared fields are copied, so an executor's value wins when a key
                // clashes.
                subData.putAll(executor);
                newSubmitData.add(subData);
            }
            data.put("data",newSubmitData);
        }
    }

    /**
     * 校验人工任务数据一致性，并移除不属于团队的处理人
     *
     * @param executorList
     * @param submitData
     * @param backlogId
     */
    private void checkManualTaskConsistency(List<Map<String, String>> executorList, Map<String, Object> submitData, Long backlogId) {
        String executorUserId = "executorUserId";
        Long teamId = null;
        try {
            // A missing or non-numeric teamId fails here and skips the whole check, leaving
            // executorList unfiltered.
            teamId = Long.valueOf(submitData.get("teamId").toString());
        } catch (Exception e) {
            log.info(" no teamId");
            return;
        }
        // One fresh lookup decides both whether the work item still belongs to the team and which
        // executors may stay.
        ManualTaskConsistencyResp freshData = atmcService.checkConsistency(teamId, backlogId);
        if (!freshData.getItemBelongsToTeam()) {
            throw BusinessException.create(ErrorCodeEnum.BUSINESS_600_0004.getErrCode(), messageUtils.getMessage("manual.task.invalid.data"));
        }
        // Filters the caller's list in place, so it must be mutable; an executor is kept only if
        // its executorUserId is among the team's member user ids.
        executorList.removeIf(e -> !freshData.getTeamMemberUserIds().contains(e.get(executorUserId)));
    }

    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult,
                                 SubmitAction action, Map<String, Object> data) {
        // Data may hold at most two top-level entries: "data" plus at most one other, such as the
        // parent response list read when creating tasks.
        if (null != data && data.size() > 2) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0013.getErrCode(), messageUtils.getMessage("exception.calendar.activity.data.error"));
        }
        if (StringUtils.equals(ACTION_SUBMIT, action.getActionId())) {
            // The branch depends on the backlogId from the action's own execute context, not the
            // executeContext argument. With a backlogId the existing task is updated; without one
            // a new task is created.
            Optional<Long> backlogIdOpt = Optional.ofNullable(action.getExecuteContext()).map(SubmitExecuteContext::getBacklogId);
            if (backlogIdOpt.isPresent()) {
                updateManualTask(executeContext, action, data);
            } else {
                // 建立人工任务，需要传入data以取得自定义任务名称表达式的参数
                createManualTask(executeContext, action, data);
            }
        } else if (StringUtils.equals(ACTION_EDIT, action.getActionId())) {
            // 编辑人工任务
            editManualTask(executeContext, action, data);
        } else if (StringUtils.equals(ACTION_DELETE, action.getActionId())) {
            // 更新人工任务状态为删除
            deleteManualTask(executeContext, action, data);
        } else {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0014.getErrCode(), "");
        }


        // With a parent result, data is merged into its requestData and data, and a bare ok result
        // is returned. Without one, data becomes this result's payload. Both paths cast data to
        // HashMap.
        if (parentExecuteResult != null) {
            // 将结果合并到父级执行结果
            if (parentExecuteResult.getRequestData() == null) {
                parentExecuteResult.setRequestData((HashMap) data);
            } else {
                parentExecuteResult.getRequestData().putAll((HashMap) data);
            }
            if (parentExecuteResult.getData() == null) {
                parentExecuteResult.setData((HashMap) data);
            } else {
                parentExecuteResult.getData().putAll((HashMap) data);
            }
            return ExecuteResult.ok();
        }
        ExecuteResult result = ExecuteResult.withData((HashMap) data);
        if (result.getRequestData() == null) {
            result.setRequestData((HashMap) data);
        } else {
            result.getRequestData().putAll((HashMap) data);
        }
        return result;

    }

    private void editManualTask(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {
        // When data.data is a list (from the split in preExecute), this recurses once per record
        // and returns; the code below handles one record.
        if (eachRecord(data, singleData -> editManualTask(executeContext, action, singleData))) {
            return;
        }
        // A blank result keeps the submitted taskName.
        String customTaskName = parseCustomTaskName(executeContext.getParentAction(), data);
        // Returns data.data itself with the other top-level entries added, so the caller's record
        // is changed too.
        Map<String, Object> submitDataMap = mergeActionResult(data);
        if (StringUtils.isNotBlank(customTaskName)) {
            submitDataMap.put("taskName", customTaskName);
        }
        //将结束时间映射为计划结束时间
        submitDataMap.put("_planEndTime", submitDataMap.get("endTime"));
        //将任务id放到实例化任务id字段
        submitDataMap.put("tmActivityId", submitDataMap.get("taskId"));

        Map<String, Object> json = new HashMap<>();
        json.put("data", submitDataMap);
        json.put("createTime", submitDataMap.get("startTime"));
        Object executeState = submitDataMap.get("executeState");
        // executeState is compared as text, so 1 and "1" both close the task; anything else, null
        // included, leaves it open.
        if (null != executeState && Objects.equals("1", String.valueOf(executeState))) {
            json.put("state", STATE_CLOSE);
            json.put("subState", 10);
        } else {
            json.put("state", 1);
            json.put("subState", 0);
        }
        json.put("sourceType", SOURCE_TYPE_MANUAL);
        json.put("actionId", ACTION_EDIT);
        json.put("teamId", submitDataMap.get("teamId"));
        // action.getExecuteContext() must be non-null here; its backlogId names the work item
        // being edited.
        json.put("workItemId", action.getExecuteContext().getBacklogId());
        json.put("memberUserId", submitDataMap.get("executorUserId"));
        json.put("memberUserName", submitDataMap.get("executorUserName"));
        atmcService.manualTaskStateChanged(Collections.singletonList(json));
    }

    /**
     * Delete has no list fan-out and no custom name, so data.data must be a single map here.
     */
    private void deleteManualTask(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {
        Map<String, Object> submitDataMap = mergeActionResult(data);
        Map<String, Object> json = new HashMap<>();
        json.put("data", submitDataMap);
        json.put("state", STATE_CLOSE);
        json.put("subState", SUB_STATE_DELETE);
        json.put("sourceType", SOURCE_TYPE_MANUAL);
        json.put("actionId", ACTION_DELETE);
        json.put("teamId", submitDataMap.get("teamId"));
        json.put("workItemId", action.getExecuteContext().getBacklogId());
        json.put("memberUserId", submitDataMap.get("executorUserId"));
        json.put("memberUserName", submitDataMap.get("executorUserName"));
        atmcService.manualTaskStateChanged(Collections.singletonList(json));
    }

    /**
     * Unlike edit, update always sends the closed state, state 3 with subState 10, whatever
     * executeState is.
     */
    private void updateManualTask(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {
        if (eachRecord(data, singleData -> updateManualTask(executeContext, action, singleData))) {
            return;
        }
        String customTaskName = parseCustomTaskName(executeContext.getParentAction(), data);
        Map<String, Object> submitDataMap = mergeActionResult(data);
        if (StringUtils.isNotBlank(customTaskName)) {
            submitDataMap.put("taskName", customTaskName);
        }
        Map<String, Object> json = new HashMap<>();
        json.put("data", submitDataMap);
        json.put("state", STATE_CLOSE);
        json.put("subState", 10);
        json.put("sourceType", SOURCE_TYPE_MANUAL);
        json.put("actionId", ACTION_SUBMIT);
        json.put("teamId", submitDataMap.get("teamId"));
        json.put("workItemId", action.getExecuteContext().getBacklogId());
        json.put("memberUserId", submitDataMap.get("executorUserId"));
        json.put("memberUserName", submitDataMap.get("executorUserName"));
        atmcService.manualTaskStateChanged(Collections.singletonList(json));
    }

    /**
     * Returns false when data.data is not a list, so the caller treats the data as one record.
     * Otherwise each record gets a shallow copy of data with "data" replaced by that record.
     * Example: {data:[r1,r2], x:1} runs the task on {data:r1, x:1} and then on {data:r2, x:1}.
     */
    private boolean eachRecord(Map<String, Object> data, Consumer<Map<String, Object>> task) {
        if (!(data.get("data") instanceof List)) {
            return false;
        }
        for (Map<String, Object> record : (List<Map<String, Object>>) data.get("data")) {
            Map<String, Object> singleData = new HashMap<>(data);
            singleData.put("data", record);
            task.accept(singleData);
        }
        return true;
    }

    /**
     * Copies every top-level entry except "data" into the inner map, overwriting keys of the same
     * name, and returns that same map. Example: {data:{a:1}, b:2} turns the inner map into {a:1,
     * b:2}.
     */
    private Map<String, Object> mergeActionResult(Map<String, Object> data) {
        Map<String, Object> submitDataMap = (Map<String, Object>) data.get("data");
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (!"data".equals(entry.getKey())) {
                submitDataMap.put(entry.getKey(), entry.getValue());
            }
        }

        return submitDataMap;
    }

    private String parseCustomTaskName(SubmitAction parentAction, Map<String, Object> data) {
        // Takes calendarTaskNameExpression from the parent action's extendParas; a missing parent,
        // missing extendParas or missing key all give "".
        String taskNameExpression = (String) Optional.ofNullable(parentAction)
                .map(SubmitAction::getExtendParas)
                .map(extendParas -> extendParas.get("calendarTaskNameExpression"))
                .orElse("");
        if (StringUtils.isBlank(taskNameExpression)) {
            return "";
        }

        // Each placeholder is looked up by dotted path, first in the flattened record and then in
        // the other top-level entries; null or blank values fall through to "". Example:
        // "${name}-${plan.code}" with {data:{name:"A"}, plan:[{code:"X"}]} gives "A-X".
        return PLACEHOLDER_HELPER.replacePlaceholders(taskNameExpression, (placeholderName) -> {
            if (StringUtils.isBlank(placeholderName)) {
                return "";
            }
            Map<String, Object> requestPlanMap = new HashMap<>();
            // The record is flattened again for every placeholder.
            flatData(requestPlanMap, data.get("data"), "");
            Object placeholderValue = requestPlanMap.get(placeholderName);
            String finalValue = String.valueOf(placeholderValue);
            if (null != placeholderValue &&
                    StringUtils.isNotBlank(finalValue)) {
                return finalValue;
            }
            Map<String, Object> responseMap = new HashMap<>(data);
            responseMap.remove("data");
            Map<String, Object> responsePlanMap = new HashMap<>();
            flatData(responsePlanMap, responseMap, "");
            placeholderValue = responsePlanMap.get(placeholderName);
            finalValue = String.valueOf(placeholderValue);
            if (null != placeholderValue &&
                    StringUtils.isNotBlank(finalValue)) {
                return String.valueOf(placeholderValue);
            }
            return "";
        });
    }

    /**
     * Flattens nested data into dotted-path keys for scalar leaves. Collections and arrays add
     * only their first non-null element under the same prefix, so keys never hold indexes, and
     * null leaves are not stored. Example: {p:[{c:1}]} gives p.c=1.
     */
    private void flatData(Map<String, Object> planMap, Object data, String keyPrefix) {
        // 空值無法向下取值直接 return
        if (null == data) {
            return;
        }

        if (data instanceof Map) {
            // 字典項的部份尋找下一層
            Map dataMap = (Map) data;
            Set<Map.Entry> entrySet = dataMap.entrySet();
            for (Map.Entry entry : entrySet) {
                // Top-level keys carry no prefix, so "a" stays "a" and its child "b" becomes
                // "a.b".
                String path = StringUtils.isNotBlank(keyPrefix) ? keyPrefix + "." + String.valueOf(entry.getKey()) : String.valueOf(entry.getKey());
                flatData(planMap, entry.getValue(), path);
            }
        } else if (data instanceof Collection) {
            // 可迭代物件時，只取第一筆非空資料
            Collection collection = (Collection) data;
            if (CollectionUtils.isNotEmpty(collection)) {
                for (Object element : collection) {
                    if (null != element) {
                        flatData(planMap, element, keyPrefix);
                        break;
                    }
                }
            }
        } else if (data.getClass().isArray()) {
            // 陣列時，只取第一筆非空資料
            Object[] array = (Object[]) data;
            if (ArrayUtils.isNotEmpty(array)) {
                for (Object element : array) {
                    if (null != element) {
                        flatData(planMap, element, keyPrefix);
                        break;
                    }
                }
            }
        } else {
            // 其它狀況為純量 保存K V
            planMap.put(keyPrefix, data);
        }

    }

    /**
     * 建立人工任务
     *
     * @param executeContext
     * @param action
     * @param data
     */
    private void createManualTask(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {
        // In list form, one payload is built per record and all of them go to the gateway in a
        // single call.
        if (data.get("data") instanceof List) {
            String parentRespDataKey = null;
            Map<String, Map<String, Object>> parentRespDataMap = new HashMap<>();
            // Indexes the parent response entries by executor_no, so each record can be joined
            // with the entry whose executor_no equals its executorEmpId.
            parentRespDataKey = flatParentRespByExecutorNo(data, parentRespDataMap);
            List<Map<String, Object>> manualTaskDataList = (List<Map<String, Object>>) data.get("data");
            List<Map<String, Object>> manualTaskList = new ArrayList<>();
            for (Map<String, Object> manualTaskData : manualTaskDataList) {
                Map<String, Object> tmpSubmitAndParentRespData = new HashMap<>();
                tmpSubmitAndParentRespData.put("data", manualTaskData);
                // In list form every record needs an executorEmpId; a missing one fails on
                // toString.
                String executorEmpId = manualTaskData.get("executorEmpId").toString();
                if (StringUtils.isNotBlank(parentRespDataKey)) {
                    // Attaches only that executor's entry, as a one-element list under the
                    // original key, so the name resolver reads it as it would read the full list.
                    // With no matching entry the list holds null, which flatData skips.
                    tmpSubmitAndParentRespData.put(parentRespDataKey, Collections.singletonList(parentRespDataMap.get(executorEmpId)));
                }
                Map<String, Object> manualTask = createManualTaskData(executeContext, action, tmpSubmitAndParentRespData);
                manualTaskList.add(manualTask);
            }
            atmcService.manualTaskStateChanged(manualTaskList).getResponse();
        } else {
            Map<String, Object> manualTask = createManualTaskData(executeContext, action, data);
            // In single form the response is cast to Long and stored as backlogId in
            // manualTask.data. That map is data.data itself, so the caller's data carries the new
            // id.
            Long backlogId = (Long) atmcService.manualTaskStateChanged(Collections.singletonList(manualTask)).getResponse();
            ((Map<String, Object>) manualTask.get("data")).put("backlogId", backlogId);
        }
    }

    private String flatParentRespByExecutorNo(Map<String, Object> data, Map<String, Map<String, Object>> parentRespDataMap) {
        // Returns null when data holds only "data"; otherwise returns the key of the last other
        // entry. Each such entry must be a list whose entries all carry executor_no; if two
        // entries share an executor_no, the later one wins.
        if (data.size() <= 1) {
            return null;
        }
        String parentRespDataKey = null;
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (StringUtils.equals(entry.getKey(), "data")) {
                continue;
            }
            parentRespDataKey = entry.getKey();
            if (!(entry.getValue() instanceof List)) {
                // parent response data must be a list
                throw BusinessException.create(ErrorCodeEnum.NUM_500_0015.getErrCode(), messageUtils.getMessage("exception.create.calendar.activity.api.result"));
            }
            List<Map<String, Object>> parentRespDataList = (List<Map<String, Object>>) entry.getValue();
            if (CollectionUtils.isNotEmpty(parentRespDataList)) {
                for (Map<String, Object> parentRespData : parentRespDataList) {
                    if (null == parentRespData.get("executor_no")) {
                        // every parent response entry must carry executor_no
                        String errMsg = messageUtils.getMessage("manual.task.not.support.multi.executor");
                        throw BusinessException.create(ErrorCodeEnum.BUSINESS_600_0001.getErrCode(), errMsg);
                    }
                    parentRespDataMap.put(parentRespData.get("executor_no").toString(), parentRespData);
                }
            }
        }
        return parentRespDataKey;
    }

    /**
     * Builds one create payload without sending it. It carries no workItemId, and its state
     * follows executeState as in edit.
     */
    private Map<String, Object> createManualTaskData(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {
        String customTaskName = parseCustomTaskName(executeContext.getParentAction(), data);
        Map<String, Object> submitDataMap = mergeActionResult(data);
        // Keeps the submitted taskName as tmActivityName before a custom name may replace
        // taskName.
        submitDataMap.put("tmActivityName", submitDataMap.get("taskName"));
        if (StringUtils.isNotBlank(customTaskName)) {
            submitDataMap.put("taskName", customTaskName);
        }
        //将结束时间映射为计划结束时间
        submitDataMap.put("_planEndTime", submitDataMap.get("endTime"));
        //将新建任务id放到实例化任务id字段
        submitDataMap.put("tmActivityId", submitDataMap.get("taskId"));

        Map<String, Object> json = new HashMap<>();
        json.put("data", submitDataMap);
        json.put("createTime", submitDataMap.get("startTime"));
        Object executeState = submitDataMap.get("executeState");
        if (null != executeState && Objects.equals("1", String.valueOf(executeState))) {
            json.put("state", STATE_CLOSE);
            json.put("subState", 10);
        } else {
            json.put("state", 1);
            json.put("subState", 0);
        }
        json.put("sourceType", SOURCE_TYPE_MANUAL);
        json.put("actionId", ACTION_SUBMIT);
        json.put("teamId", submitDataMap.get("teamId"));
        json.put("memberUserId", submitDataMap.get("executorUserId"));
        json.put("memberUserName", submitDataMap.get("executorUserName"));
        return json;
    }


}
