/*
 * Handles submission of merged project work items by splitting one submitted action into one
 * action per work item and sending them together to AtdmService. submit and submitInner check the
 * request, then executeActions finds the data source rows, groups them by the work item each row
 * belongs to, and rebuilds a cloned action for each group through getSubmitAction.
 * submitMergeAction then prepares BPM assist, super admin and agent data for every cloned action,
 * picks the return, cross-withdraw or plain merge endpoint, and closes the completed work items.
 * Print actions skip the merge path, and isMerge decides separately whether a request counts as a
 * merge submission.
 */
package com.drarenor.athena.atmc.action;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.backlog.service.BacklogAuthorityService;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.common.service.backlog.BacklogActionCreateService;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.application.dto.response.action.SubmitExecuteContext;
import com.drarenor.athena.atmc.http.domain.action.SubmitType;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogStateBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.util.SubmitActionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SubmitProjectActionService extends SubmitActionParentService {

    /**
     * Both loggers are bound to this class, so lines written through log and logger land in the
     * same log category.
     */
    private static final Logger log = LoggerFactory.getLogger(SubmitProjectActionService.class);

    private static final Logger logger = LoggerFactory.getLogger(SubmitProjectActionService.class);


    @Autowired
    private AtdmService atdmService;

    @Autowired
    private AglieService uiBotService;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private CloseBacklogService closeBacklogService;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private BacklogActionCreateService backlogActionCreateService;

    @Autowired
    private PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    private BacklogAuthorityService backlogAuthorityService;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;


    /**
     * 提交工作事项
     */
    public Map submit(SubmitActionDTO submitAction , AuthoredUser user) {
        // Delegates directly, so the checks in submitInner apply to every call through this entry
        // point.
        return submitInner(submitAction, user);
    }

    /**
     * 校验提交参数后执行提交
     */
    @Override
    public Map submitInner(SubmitActionDTO submitAction , AuthoredUser user) {
        // Both checks run before executeActions, which reads the action's submit type and the
        // first key of data without null guards.
        SubmitAction action = submitAction.getAction();
        if(action == null) {
            throw new IllegalArgumentException("submitAction.getAction");
        }
        Map data = submitAction.getData();
        if(data == null || data.size() == 0) {
            throw new IllegalArgumentException("submitAction.getData");
        }
        return executeActions(submitAction, user);
    }

    @Override
    protected Map executeActions(SubmitActionDTO submitAction, AuthoredUser user){
        SubmitAction action = submitAction.getAction();
        Map data = submitAction.getData();

        // A withdraw action is checked against the whole data map before any rows are picked out,
        // so a withdraw that is not supported fails before any grouping or remote call.
        if (SubmitActionUtil.isTaskWithdrawAction(submitAction.getAction())) {
            checkTaskSupportWithdraw(submitAction.getData(), submitAction.getAction());
        }

        Object dataSourceObj = null;
        String dataSourceName = null;
        SubmitType submitType = action.getSubmitType();
        // With no submit type the first key in the map's iteration order names the data source, so
        // a data map with several keys gives a result that depends on the map's key order.
        if (submitType == null) {
            //未传submitType时，取data中第一个key为dataSourceName
            dataSourceName = data.keySet().toArray()[0].toString();
        } else {
            dataSourceName = submitType.getSchema();
        }
        if(dataSourceName == null) {
            throw new IllegalArgumentException("submitAction.getData");
        }
        // The value may be a single row map or a list of rows; a single map is wrapped so the
        // steps below always work on a list.
        dataSourceObj = data.get(dataSourceName);
        List<Map> dataSourceList = new ArrayList<>();
        if(dataSourceObj instanceof Map) {
            dataSourceList.add((Map) dataSourceObj);
        } else {
            dataSourceList = (List<Map>) dataSourceObj;
        }
        boolean isMerge = true;
        // isMerge is a local constant true here, so this check always runs: a missing or empty row
        // list under dataSourceName raises the business error with that name.
        if(isMerge && CollectionUtils.isEmpty(dataSourceList)) {
            throw ErrorCodeEnum.SUBMIT_GET_DATA_BY_DATASOURCENAME.getBusinessExceptionWithArgs(dataSourceName);
        }
        // bpm打印功能
        if ("ATMC_PRINT".equals(submitAction.getAction().getCategory())) {
            return this.submitPrintAction(submitAction);
        }
        //判断是否是合并任务
        if (isMerge && dataSourceList.get(0).containsKey("activity__backLog__data")){
            // Rows are grouped by their work item map value, which makes each group key a map. For
            // example 5 rows spread over 2 work items give 2 groups and therefore 2 cloned
            // actions.
            Map<Object, List<Map>> group = dataSourceList.stream().collect(Collectors.groupingBy(map -> map.get("activity__backLog__data")));
            // The cross-withdraw and return checks see the grouped rows, so they run once per work
            // item rather than once per row.
            checkTaskSupportCrossBkWithdraw(group, submitAction.getAction());
            checkTaskSupportReturn(group, submitAction.getAction(), dataSourceName);
            log.info("Task is Merge Task with size:{}",group.size());
            List<SubmitActionDTO> mergeActionList = new ArrayList<>();
            for (Map.Entry<Object, List<Map>> groupItem : group.entrySet()) {
                SubmitActionDTO newSubmitAction = this.getSubmitAction(user, submitAction, (Map) groupItem.getKey(), groupItem.getValue() , dataSourceName);
                mergeActionList.add(newSubmitAction);
            }

            log.info("[atmc-mergeSubmitAction] data：{}", JsonUtils.objectToString(mergeActionList));
            // The operation event is sent before the remote submit, so it is emitted even if the
            // submit then fails.
            sendTaskOperationEvent(mergeActionList,user);

            try {
                Map result = this.submitMergeAction(mergeActionList, user);
                return result;
            } catch (Exception e) {
                // The failure event records the exception, and the exception is rethrown so the
                // caller still sees it.
                sendSubmitTaskFailEvent(user,mergeActionList,e);
                throw e;
            } finally {
                log.info("submit merge task over");
            }
        }
        return null;
    }

    private Map submitPrintAction(SubmitActionDTO submitAction) {
        return atdmService.submitTask(submitAction);
    }

    /**
     * 把单个工作事项抽出来作为一个action重新提交
     */
    private SubmitActionDTO getSubmitAction(AuthoredUser user, SubmitActionDTO oldSubmitAction, Map backlog, List<Map> submitData , String dataSourceName) {
        // The JSON round trip gives each group its own SubmitActionDTO, so changing the data,
        // action or execute context of one clone does not touch the request or the other groups.
        String json = JsonUtils.objectToString(oldSubmitAction);
        SubmitActionDTO cloneSubmitAction = JsonUtils.jsonToObject(json, SubmitActionDTO.class);
        Map data = cloneSubmitAction.getData();
        // Replaces the full row list with only this work item's rows under the same data source
        // name.
        data.put(dataSourceName , submitData);
        SubmitAction action = cloneSubmitAction.getAction();
        SubmitExecuteContext executeContext = action.getExecuteContext();
        if (backlog.containsKey("backlogId")) {
            executeContext.setBacklogId(MapUtils.getLong(backlog, "backlogId"));
        }
        Map actionBpmData = null;
        // BPM data and business unit are reloaded for the work item only when the incoming context
        // already carries them, so contexts without those fields stay without them.
        if (null != executeContext.getBacklogId() && null != executeContext.getBpmData()) {
            actionBpmData = this.queryBpmDataByWorkItemId(executeContext.getBacklogId());
        }
        Map businessUnit = null;
        if (null != executeContext.getBacklogId() && null != executeContext.getBusinessUnit()) {
            businessUnit = this.getBusinessUnitByWorkItemId(executeContext.getBacklogId());
        }
        if (backlog.containsKey("processSerialNumber")) {
            executeContext.setProcessSerialNumber(backlog.get("processSerialNumber").toString());
        }
        // Runs after the backlog id and process serial number are set on the context, so the BPM
        // parameters are built from the per work item values.
        updateBpmActionParas(action, backlog, actionBpmData, businessUnit);
        String tmProjectId = executeContext.getTmProjectId();
        String tmActivityId = executeContext.getTmActivityId();
        // The group key must carry backlogId, because it is parsed here with no containsKey check.
        updateCheckCompleteAction(action, tmProjectId, tmActivityId , Long.parseLong(backlog.get("backlogId").toString()) , user);
        setPtmData(cloneSubmitAction);
        return cloneSubmitAction;
    }

    /**
     * 执行合并项目的提交逻辑
     */
    public Map submitMergeAction(List<SubmitActionDTO> mergeActionList, AuthoredUser user) {
        // The id, execute context and endpoint choice all come from the first cloned action; the
        // clones share these values because they were copied from one request.
        SubmitAction action = mergeActionList.get(0).getAction();
        String actionId = null;
        if (action.getId() != null) {
            actionId = action.getId();
        }
        // The id field wins, and actionId is used only when id is null or empty.
        if (StringUtils.isEmpty(actionId) && action.getActionId() != null) {
            actionId = action.getActionId();
        }
        SubmitExecuteContext executeContext = action.getExecuteContext();
        // The submit permission for the project card is checked once, before any BPM data is
        // changed or sent.
        if (executeContext.getProjectCardId() != null) {
            Long projectCardId = executeContext.getProjectCardId();
            this.backlogAuthorityService.validatePtmProjectSubmitIdentity(user, projectCardId);
        }
        //更新bpm协办参数
        for (SubmitActionDTO taskAction : mergeActionList) {
            this.updateBpmAssistInfo(taskAction.getAction(), user);
            this.updateBpmSuperAdminInfo(taskAction.getAction(), user);
            //更新bpm流程转办经办人agent数据
            this.updateAgent(taskAction.getAction(), user);
        }
        LogDto logDto = new LogDto("合并提交开始，backlogId：" + executeContext.getBacklogId(),user.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDto.toString());
        List<Map> resultList = null;
        // A return action goes to the return endpoint, a cross work item withdraw goes to the
        // cross endpoint, and every other action goes to the plain merge endpoint.
        if (SubmitActionUtil.isTaskReturnAction(action)) {
            resultList = atdmService.submitReturnTask(mergeActionList);
        } else if (SubmitActionUtil.isTaskCrossBkWithdrawAction(action)) {
            resultList = atdmService.submitMergeTaskCrossBk(mergeActionList);
        } else {
            resultList = atdmService.submitMergeTask(mergeActionList);
        }

        LogDto logDtoEnd = new LogDto("合并提交结束，backlogId：" + executeContext.getBacklogId(), user.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDtoEnd.toString());

        for (Map executeResult : resultList) {
            // Each result must hold an extendResult map with a backlogId, which names the work
            // item to close.
            Map<String, Object> extendResult = (Map) executeResult.get("extendResult");
            Long workitemId = Long.valueOf(String.valueOf(extendResult.get("backlogId")));
            // Work items of the data uniformity type are closed even when the action itself does
            // not ask for closing.
            Boolean abnormalNeedClosed = executeContext.getTaskType() != null && GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(executeContext.getTaskType());
            // Closing happens only for a result marked completed, when the task is not a solve
            // task and an action id is known; a result with no completed flag is skipped.
            if (!executeContext.isSolveTask() &&
                    executeResult.containsKey("completed") && Boolean.parseBoolean(executeResult.get("completed").toString()) && actionId != null
                    && (action.needCloseTask() || abnormalNeedClosed)) {
                try {
                    CloseBacklogActionDTO closeActionDTO = CloseBacklogActionDTO.builder().id(workitemId)
                            .actionId(actionId).build();
                    //关闭工作事项
                    closeBacklogService.closeAndSetActionId(closeActionDTO);
                } catch (Exception e) {
                    // A failed close is only logged, so the other work items are still processed
                    // and the submit result is still returned.
                    logger.warn(e.getMessage(), e);
                }
            }
        }
        // Only the first result is returned to the caller; the other results are used just for
        // closing work items.
        return resultList.get(0);
    }
    /**
     * 根据backLogId判断是否为bpm协办，是则将必要参数写入PTM
     *
     * @param action submitAction.action
     * @param user   当前操作人
     */
    private void updateBpmAssistInfo(SubmitAction action, AuthoredUser user) {
        if (action.getExecuteContext() == null) {
            logger.info("submit action info not exist executeContext node");
            return;
        }
        SubmitExecuteContext context = action.getExecuteContext();
        if (context.getBacklogId() == null) {
            logger.info("submit action info not exist backlogId in executeContext node");
            return;
        }
        // A positive abnormal work item id takes the place of the backlog id when looking up the
        // performer and type.
        long backLogId = context.getBacklogId();
        if (context.getAbnormalWorkitemId() != null && context.getAbnormalWorkitemId() > 0L) {
            backLogId = context.getAbnormalWorkitemId();
        }
        boolean isAssistProxy = false;
        String performerId = "";
        PtmBacklog ptmBacklog = this.ptmBacklogTransformService.getPtmBacklogPerformerAndType(backLogId);
        //type为1时为协办工作事项
        if (ptmBacklog == null || !Objects.equals(ptmBacklog.getType(), Integer.valueOf(1))) {
            return;
        }
        //是否代办处理：工作事项经办人不是当前人员，且当前人员为其代理人
        if (!ptmBacklog.getPerformerId().equals(user.getUserId()) && this.backlogAuthorityService.isProxy(user, ptmBacklog.getPerformerId())) {
            isAssistProxy = true;
            performerId = ptmBacklog.getPerformerId();
        }
        //是协办将参数写入bpmDataForTM
        this.updateBpmAssistParams(action, user, isAssistProxy, performerId);
    }

    /**
     * 校验工作事项是否已关闭，已关闭则抛出异常
     */
    private void checkBacklogClosed(Long backLogId) throws BusinessException {
        List<Long> backlogIdList = new ArrayList<>();
        backlogIdList.add(backLogId);
        // An empty state list is treated as not closed; if any returned state is closed, the
        // BACKLOG_CLOSED error is thrown.
        List<BacklogStateBO> backlogStateList = ptmBacklogTransformService.isBacklogClosed(backlogIdList);
        if (CollectionUtils.isEmpty(backlogStateList)) {
            return;
        }
        Optional<BacklogStateBO> closedBacklogOptional = backlogStateList.stream()
                .filter(BacklogStateBO::getClosed)
                .findAny();
        if (closedBacklogOptional.isPresent()) {
            throw ErrorCodeEnum.BACKLOG_CLOSED.getBusinessException();
        }
    }

    private void updateCheckCompleteAction(SubmitAction action, String tmProjectId, String tmActivityId , Long workItemId , AuthoredUser user) {
        // Runs only when the action already has a check-complete action; in that case it is
        // replaced by the one from the matching action on the project page.
        if (action.getCheckCompleteAction() != null) {
            // The work item's edit actions are passed in as activity data, so the page submit
            // actions are worked out for this specific work item.
            Map<String ,Object> activityData = backlogActionCreateService.getEditActions(user, workItemId, false);
            List<Map> submitActions = uiBotService.getProjectPageSubmitActions(tmProjectId, tmActivityId, activityData, action.getExecuteContext().getPageCode());
            if (CollectionUtils.isEmpty(submitActions)) {
                // An empty page action list raises a business error instead of keeping the
                // incoming check-complete action.
                throw ErrorCodeEnum.CHECK_COMPLETE_ACTION_EMPTY.getBusinessExceptionWithArgs(action);
            }
            String id = null;
            if(action.getId() != null) {
                id = action.getId();
            } else if(action.getActionId() != null) {
                id = action.getActionId();
            }
            for (Map submitAction : submitActions) {
                String actionId = null;
                // Page actions are matched by id first and by actionId second, the same order used
                // for the submitted action; the first match wins, and with no match the action is
                // left as it is.
                if(submitAction.containsKey("id") && submitAction.get("id") != null) {
                    actionId = submitAction.get("id").toString();
                } else if(submitAction.containsKey("actionId") && submitAction.get("actionId") != null) {
                    actionId = submitAction.get("actionId").toString();
                }
                if (Objects.equals(id, actionId)) {
                    action.setCheckCompleteAction((Map)submitAction.get("checkCompleteAction"));
                    return;
                }
            }
        }
    }

    public Map queryBpmDataByWorkItemId(Long workItemId) {
        return this.ptmTransformService.getBpmDataByWorkItemId(workItemId);
    }

    public Map getBusinessUnitByWorkItemId(Long workItemId) {
        return ptmTransformService.getBusinessUnitByWorkItemId(workItemId);
    }


    /**
     * Returns false unless the action is a task engine action or contains PTM data, and the
     * context has a backlog id, project id and activity id; it then returns true if the work item
     * itself is merged, and otherwise if the task card activity for that project is configured as
     * merged.
     */
    public boolean isMerge(SubmitActionDTO submitAction) {
        SubmitAction action = submitAction.getAction();
        if (action == null) {
            return false;
        }
        if (!action.isTaskEngin()) {
            //如果不是任务的action，判断是否包含PTM
            if (!action.isContainsPTM()) {
                return false;
            }
        }
        SubmitExecuteContext executeContext = action.getExecuteContext();
        if (executeContext == null || executeContext.getBacklogId() == null) {
            return false;
        }
        if (null == executeContext.getTmProjectId() || null == executeContext.getTmActivityId()) {
            return false;
        }
        //如果是合并任务
        Long workItemId = executeContext.getBacklogId();
        if (ptmTransformService.isMerge(workItemId)) {
            return true;
        }
        //判断任务项目中是否是合并项目。
        String tmProjectId = executeContext.getTmProjectId();
        String tmActivityId = executeContext.getTmActivityId();
        // The theme map lookup is done only when the work item is not already known to be merged;
        // a null response or a merge flag that is not TRUE counts as not merged.
        TmActivityResponseDTO resonse = themeMapService.getActivityAction(tmProjectId, tmActivityId, TmPageName.TASK_CARD_NAME.getValue());
        if (resonse == null) {
            return false;
        }
        if (Objects.equals(Boolean.TRUE, resonse.getMerge())) {
            return true;
        }
        return false;
    }



}
