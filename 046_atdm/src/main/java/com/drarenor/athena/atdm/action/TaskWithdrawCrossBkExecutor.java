/*
 * Carries out a cross-BK task withdrawal action. It works out who performs the withdrawal, sends
 * the matching withdrawal requests to the PTM gateway, and gets back the affected work items. For
 * each returned item that is not yet closed, it asks the UiBot gateway for page definitions and
 * resubmits one submit action through ActionExecuteService. execute runs these steps in a fixed
 * order: parse the performer id and type, withdraw, then follow up. The withdrawn work-item list
 * is the only data handed from the withdrawal step to the follow-up step.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWithdrawCrossBkReqDTO;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWorkItemDTO;
import com.drarenor.athena.atdm.action.gateway.PtmService;
import com.drarenor.athena.atdm.action.gateway.UiBotService;
import com.drarenor.athena.atdm.activity.service.BpmServiceInvokeType;
import com.drarenor.athena.atdm.datasource.domain.ActionServiceId;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.drarenor.athena.atdm.util.TrackingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

/**
 * The bean name and the order value of 102 identify and rank this executor among the other
 * ActionExecutor beans Spring manages.
 */
@Order(value= 102)
@Service(value = "uibot_task_withdraw_cross_bk")
public class TaskWithdrawCrossBkExecutor implements ActionExecutor {

    private static final Logger log = LoggerFactory.getLogger(TaskWithdrawCrossBkExecutor.class);

    @Autowired
    private PtmService ptmService;
    @Autowired
    private UiBotService uiBotService;
    @Autowired
    private ActionExecuteService actionExecuteService;
    @Autowired
    private TrackingUtil trackingUtil;
    /**
     * Work items whose state is this value or higher count as closed and get no follow-up, so a
     * state of 2 is kept while 3 or 4 is dropped.
     */
    private static final int STATE_CLOSE = 3;

    @Override
    public String supportKey() {
        // The key is "TaskEngine:" followed by the name of the TaskWithdrawCrossBk invoke type.
        return "TaskEngine:" + BpmServiceInvokeType.TaskWithdrawCrossBk.getName();
    }

    @Override
    public boolean hasActionMetadata() {
        return false;
    }

    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult executeResult, SubmitAction submitAction, Map<String, Object> dataSourceSet) {
        LogDto logDto = new LogDto("[ptm-task-crossbk-withdraw] 入参：" + JsonUtils.objectToString(submitAction));
        log.info(logDto.toString());
        AuthoredUser user = executeContext.getAuthoredUser();
        // 解析执行人&执行人类型
        String performerId = parsePerformerId(submitAction.getParas(), user);
        // The page code is passed in because the "project-detail" page forces its own performer
        // type, whatever the action params say.
        Integer performerType = parsePerformerType(submitAction.getParas(), executeContext.getPageCode());
        // ptm-task-withdraw
        List<PtmWorkItemDTO> withdrawReqDTOList = executeRelativeTaskWithdrawCrossBk(performerId, performerType, submitAction);
        // 确认相关任务 关闭状态
        checkRelativeTaskCompleted(user, withdrawReqDTOList);
        return ExecuteResult.ok();
    }

    private void checkRelativeTaskCompleted(AuthoredUser user, List<PtmWorkItemDTO> needParseRelativeTaskList){
        if (CollectionUtils.isEmpty(needParseRelativeTaskList)) {
            return;
        }
        // 过滤掉已经关闭的
        needParseRelativeTaskList = needParseRelativeTaskList.stream()
                .filter(ptmWorkItemDTO -> STATE_CLOSE > ptmWorkItemDTO.getState())
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(needParseRelativeTaskList)) {
            return;
        }
        // The returned map is keyed by work item id, and each value holds the raw page definition
        // maps for that item.
        Map<Long, List<Map>> workItemPageDefineMap = uiBotService.queryTaskCrossBkWithdrawPageDefine(needParseRelativeTaskList);
        if (MapUtils.isEmpty(workItemPageDefineMap)) {
            return;
        }
        for (Map.Entry<Long, List<Map>> workItemPageDefine : workItemPageDefineMap.entrySet()) {
            Long workItemId = workItemPageDefine.getKey();
            List<Map> pageDefines = workItemPageDefine.getValue();
            if (CollectionUtils.isEmpty(pageDefines)) {
                // 忽略当前流程执行
                continue;
            }
            SubmitAction dispatchAction = null;
            SubmitExecuteContext pageExecuteContext = null;
            // Each valid definition overwrites pageExecuteContext, and each one with submit
            // actions overwrites dispatchAction. The last one wins, so definitions A (with
            // actions) then B (without) give A's action with B's context.
            for (Map pageDefine: pageDefines) {
                if (null == pageDefine || null == pageDefine.get("executeContext") || null == pageDefine.get("dataSourceSet")) {
                    log.error("[ptm-task-crossbk-withdraw{}] 未能成功解析出页签定义", workItemId);
                    continue;
                }
                SubmitExecuteContext executeContext = convertJson(pageDefine.get("executeContext"), SubmitExecuteContext.class);
                // The current caller replaces any deserialized user before the tenant fallback
                // reads the tenant from it.
                executeContext.setAuthoredUser(user);
                if (StringUtils.isBlank(executeContext.getTenantId())){
                    executeContext.setTenantId(executeContext.getAuthoredUser().getTenantId());
                }
                pageExecuteContext = executeContext;
                if (null != pageDefine.get("submitActions") && CollectionUtils.isNotEmpty((List) pageDefine.get("submitActions"))) {
                    // Only the first submit action of a definition is used, converted through a
                    // JSON round trip into a typed SubmitAction.
                    dispatchAction = JsonUtils.jsonToObject(JsonUtils.objectToString(((List<?>) pageDefine.get("submitActions")).get(0)), SubmitAction.class);
                }
            }
            if (null != dispatchAction) {
                // The action's own context takes precedence. The fallback is never null here,
                // because dispatchAction is only set inside a definition that also produced a
                // context.
                SubmitExecuteContext submitContext = null != dispatchAction.getExecuteContext() ? dispatchAction.getExecuteContext() : pageExecuteContext;
                // 补全执行上下文的用户与租户
                if (null == submitContext.getAuthoredUser()){
                    submitContext.setAuthoredUser(user);
                }
                if (StringUtils.isBlank(submitContext.getTenantId())){
                    submitContext.setTenantId(user.getTenantId());
                }
                // The resubmitted action gets a new, empty dataSourceSet rather than the one
                // passed into execute.
                actionExecuteService.submit(submitContext, dispatchAction, new HashMap<>());
            }
        }
    }

    private Integer parsePerformerType(Map<String, Object> actionParas, String pageCode){
        // Returns 999 for the project-detail page, 0 when the params or the performerType key are
        // missing, and otherwise the parsed value, e.g. "2" becomes 2.
        if ("project-detail".equals(pageCode)) {
            return 999;
        }
        if (MapUtils.isEmpty(actionParas)) {
            return 0;
        }
        String AGENT_PERFORMER_TYPE = "performerType";
        Object performerType = actionParas.get(AGENT_PERFORMER_TYPE);
        if (null == performerType) {
            return 0;
        }
        // A value that is not numeric makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(performerType.toString());
    }

    private String parsePerformerId(Map<String, Object> actionParas, AuthoredUser user){
        // Falls back to the submitting user's id unless agentPerformerId is present in the params.
        if (MapUtils.isEmpty(actionParas)) {
            return user.getUserId();
        }
        String AGENT_PERFORMER_ID = "agentPerformerId";
        Object performerId = actionParas.get(AGENT_PERFORMER_ID);
        if (null == performerId) {
            return user.getUserId();
        }
        return performerId.toString();
    }

    /**
     * ptm任务撤回
     * @param performerId
     * @param performerType
     * @param uiBotTaskWithdrawData
     */
    private List<PtmWorkItemDTO> executeRelativeTaskWithdrawCrossBk(String performerId, Integer performerType, SubmitAction uiBotTaskWithdrawData) {
        Map<String, Object> rowParas = uiBotTaskWithdrawData.getParas();
        ActionServiceId serviceId = uiBotTaskWithdrawData.getServiceId() == null ? ActionServiceId.empty() : uiBotTaskWithdrawData.getServiceId();

        List<PtmWorkItemDTO> uiBotTaskCrossBkWithdrawReqDTOList = new ArrayList<>();
        if (MapUtils.isEmpty(rowParas) || null == rowParas.get("params") || StringUtils.isEmpty(serviceId.getServiceUri())) {
            return uiBotTaskCrossBkWithdrawReqDTOList;
        }
        // 匹配当前的单体业务id 实际撤回
        String workitemId = String.valueOf(rowParas.get("workitemId"));
        // The "params" entry goes through a JSON round trip to become typed request DTOs, whatever
        // shape it arrived in.
        List<PtmWithdrawCrossBkReqDTO> retrieveReqDTOList = JsonUtils.jsonToListObject(JsonUtils.objectToString(rowParas.get("params")), PtmWithdrawCrossBkReqDTO.class);
        if (StringUtils.isEmpty(workitemId) || CollectionUtils.isEmpty(retrieveReqDTOList)){
            return uiBotTaskCrossBkWithdrawReqDTOList;
        }
        retrieveReqDTOList = retrieveReqDTOList.stream()
                .filter(ptmWithdrawCrossBkReqDTO -> workitemId.equals(ptmWithdrawCrossBkReqDTO.getWorkitemId()))
                .collect(Collectors.toList());
        // The filtered list is written back into the action's own params map, so after this call
        // the caller's submitAction holds only the requests for this work item.
        rowParas.put("params", retrieveReqDTOList);
        // Every remaining request is stamped with the resolved performer and a fixed comment
        // before it is sent.
        retrieveReqDTOList.forEach((PtmWithdrawCrossBkReqDTO withdrawReqDTO) -> {
            withdrawReqDTO.setPerformerId(performerId);
            withdrawReqDTO.setPerformerType(performerType);
            withdrawReqDTO.setComment("数据撤回");
        });
        LogDto logDto = new LogDto("[ptm-task-withdraw-{}] atdm访问PTM执行任务撤回, 请求参数:" + JsonUtils.objectToString(retrieveReqDTOList));
        log.info(logDto.toString());
        List<PtmWorkItemDTO> ptmWorkItemDTOS = ptmService.executeRelativeTaskWithdrawCrossBk(retrieveReqDTOList, serviceId.getServiceUri());
        //打点上报
        if (CollectionUtils.isNotEmpty(ptmWorkItemDTOS)) {
            // Task definition codes are joined with commas for the tracking report, so items with
            // codes A and B report "A,B".
            String code = ptmWorkItemDTOS.stream().map(PtmWorkItemDTO::getTaskDefCode).collect(Collectors.joining(","));
            trackingUtil.reportUserTrack("task",code,"跨BK撤回");
        }
        return ptmWorkItemDTOS;
    }

    /**
     * Converts by serializing to JSON and parsing back into the target class, which turns
     * map-shaped page data into typed objects.
     */
    private <T> T convertJson(Object param, Class<T> clz){
        return JsonUtils.jsonToObject(JsonUtils.objectToString(param), clz);
    }
}
