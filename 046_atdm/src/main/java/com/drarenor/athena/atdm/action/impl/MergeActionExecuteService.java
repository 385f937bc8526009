/*
 * Submits several tasks together and runs each mergeable action only once across them.
 * executeMergeActionWapper first walks every task's action tree to collect actions that
 * ActionExecuteService says support merged data, then picks the first one seen per actionId as
 * that id's representative. Each task is then submitted with its own execute context, and each
 * representative is submitted once more with the first task's data. executeMergeAction handles
 * retries from a stored JSON list, and logRecord posts the retry input to an async event bus.
 */
package com.drarenor.athena.atdm.action.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atdm.action.ActionExecuteService;
import com.drarenor.athena.atdm.activity.domain.MergeSubmitActionDTO;
import com.drarenor.athena.atdm.activity.domain.SubmitActionDTO;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.drarenor.athena.atdm.log.LogRecordDTO;
import com.drarenor.athena.atdm.log.LogRecordEvent;
import com.google.common.eventbus.AsyncEventBus;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import javax.servlet.http.HttpServletRequest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 合并任务提交: 每个任务各自提交其动作，支持合并数据的动作按actionId合并后只执行一次
 */
@Slf4j
@Service
public class MergeActionExecuteService {

    @Autowired
    private ActionExecuteService actionExecuteService;

    @Autowired
    private AsyncEventBus asyncEventBus;

    /**
     * Assumes a non-empty list: the merge phase reads the first element, so an empty list throws
     * IndexOutOfBoundsException.
     */
    public ResponseEntity<?> executeMergeActionWapper(HttpServletRequest request, List<SubmitActionDTO> submitActionList) {
        List<SubmitAction> mergeDataActions = new ArrayList<>();
        for (SubmitActionDTO submitActionDTO : submitActionList) {
            findSupportSubmitMergeDataActions(mergeDataActions, submitActionDTO.getAction());
        }
        // A LinkedHashMap keeps first-seen order, so the merged submits run in the order their
        // actions were found.
        Map<String, SubmitAction> firstActions = new LinkedHashMap<>();
        for (SubmitAction submitAction : mergeDataActions) {
            firstActions.putIfAbsent(submitAction.getActionId(), submitAction);
            // Every collected action, including the first, points to its representative. For
            // example, if tasks A and B both hold action X, the map becomes {X: A's X} and both
            // copies of X reference A's X.
            submitAction.setMergeDataAction(firstActions.get(submitAction.getActionId()));
        }

        List<ExecuteResult> resultList = new ArrayList<>();
        for (SubmitActionDTO submitActionDTO : submitActionList) {
            SubmitAction taskAction = submitActionDTO.getAction();
            SubmitExecuteContext executeContext = taskAction.getExecuteContext();
            // A context is created from the request when the action has none; otherwise the
            // request is appended to the existing context.
            if (executeContext == null) {
                executeContext = SubmitExecuteContext.createByHttpRequest(request);
                taskAction.setExecuteContext(executeContext);
            } else {
                executeContext.appendHttpRequest(request);
            }
            // The operating user is set per task before submit, so each task runs as its own
            // operator.
            executeContext.setOperateAuthoredUser(submitActionDTO.getOperateAuthoredUser());
            ExecuteResult executeResult = actionExecuteService.submit(executeContext, taskAction, submitActionDTO.getData());
            Map<String, Object> extendResult = new HashMap<>();
            extendResult.put("backlogId", executeContext.getBacklogId());
            // The backlog id in the extended result lets callers match each result to its task;
            // resultList keeps the input order.
            executeResult.setExtendResult(extendResult);
            resultList.add(executeResult);
        }

        // Every merged submit uses the first task's data, whatever task the representative came
        // from.
        Map<String, Object> startData = submitActionList.get(0).getData();
        for (SubmitAction mergeAction : firstActions.values()) {
            // Clearing attach actions mutates the representative, so this run submits only the
            // merged action and not its attachments.
            mergeAction.setAttachActions(null);
            // The merged results are discarded; only the per-task results are returned.
            actionExecuteService.submit(mergeAction.getExecuteContext(), mergeAction, startData);
        }
        return ResponseEntityWrapper.wrapperOk(resultList);
    }

    /**
     * 重试: actionMerge为当初提交的任务列表(json)
     */
    public ResponseEntity<?> executeMergeAction(HttpServletRequest request, MergeSubmitActionDTO mergeSubmitAction) {
        // A direct list takes priority; the JSON in actionMerge is parsed only when the list is
        // empty and actionMerge is non-null.
        List<SubmitActionDTO> submitActionList = mergeSubmitAction.getSubmitActionList();
        if (CollectionUtils.isEmpty(submitActionList) && mergeSubmitAction.getActionMerge() != null) {
            submitActionList = JsonUtils.jsonToListObject(mergeSubmitAction.getActionMerge(), SubmitActionDTO.class);
        }
        if (CollectionUtils.isEmpty(submitActionList)) {
            // Rejects empty input before the wrapper would fail on the first element.
            throw new IllegalArgumentException("submitActionList为null或为空");
        }
        return executeMergeActionWapper(request, submitActionList);
    }

    /**
     * Logs the retry request as serialized input, creation time and a fixed retry URL, with no
     * authored user. Any exception is caught and logged, so logging never fails the caller.
     */
    public void logRecord(HttpServletRequest request, MergeSubmitActionDTO mergeSubmitAction) {
        try {
            LogRecordDTO logRecordDTO = new LogRecordDTO();
            logRecordDTO.setInputValue(JsonUtils.objectToString(mergeSubmitAction));
            logRecordDTO.setCreateTime(new Date());
            logRecordDTO.setUrl("/api/atdm/v1/action/submit/mergeTaskRetry");
            asyncEventBus.post(new LogRecordEvent(request, logRecordDTO, null));
        } catch (Exception e) {
            log.error("记录日志EventBus任务异常：{}", e.getMessage());
        }
    }

    /**
     * Depth-first pre-order: a parent is added before its attach actions, which fixes the order in
     * which first occurrences are found.
     */
    private void findSupportSubmitMergeDataActions(List<SubmitAction> list, SubmitAction taskAction) {
        if (actionExecuteService.isSupportSubmitMergeData(taskAction)) {
            list.add(taskAction);
        }
        if (CollectionUtils.isNotEmpty(taskAction.getAttachActions())) {
            for (SubmitAction attachAction : taskAction.getAttachActions()) {
                findSupportSubmitMergeDataActions(list, attachAction);
            }
        }
    }
}
