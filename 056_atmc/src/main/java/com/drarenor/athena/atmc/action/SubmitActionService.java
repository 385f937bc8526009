/*
 * Submits a task action to the ATDM service, either as a single request or as one request per
 * backlog when the task is a merged one. executeActions picks the data source out of the submitted
 * data and asks isMerge whether merging applies. For merged tasks it groups rows by their
 * "activity__backLog__data" value and builds a cloned SubmitActionDTO per group through
 * getSubmitAction. Both paths send an operation event before submitting, and a failure event plus
 * a rethrow on any exception. submitAction and submitMergeAction resolve the real backlog id,
 * check the submitter and the closed state, enrich the action, call ATDM, and close the backlog
 * when the result reports completion.
 */
package com.drarenor.athena.atmc.action;

import cn.hutool.core.lang.Tuple;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.backlog.service.BacklogAuthorityService;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.common.service.backlog.BacklogActionCreateService;
import com.drarenor.athena.atmc.common.service.ptm.PtmBacklogTransformService;
import com.drarenor.athena.atmc.common.util.PatternCategoryUtil;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.application.dto.response.action.SubmitExecuteContext;
import com.drarenor.athena.atmc.http.domain.action.SubmitType;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.iam.RoleService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmDataState;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.util.SubmitActionUtil;
import com.google.common.collect.Maps;
import com.galritor.agile.framework.core.config.JaProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring service whose public entry is submit, which hands the request and user to the inherited
 * submitInner; executeActions is the overridden hook that does the work.
 */
@Service
public class SubmitActionService extends SubmitActionParentService {
    /**
     * log and logger write to the same category; logger carries the close-failure warnings and the
     * assist-check messages.
     */
    private final static Logger log = LoggerFactory.getLogger(SubmitActionService.class);
    private final static Logger logger = LoggerFactory.getLogger(SubmitActionService.class);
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

    @Autowired
    private RoleService roleService;

    public Map submit(SubmitActionDTO submitAction, AuthoredUser user) {

        return this.submitInner(submitAction,user);
    }

    @Override
    protected Map executeActions(SubmitActionDTO submitAction, AuthoredUser user) {
        SubmitAction action = submitAction.getAction();
        Map data = submitAction.getData();
        // The withdraw check runs before any data parsing, so an unsupported withdraw fails before
        // merge detection or any event is sent.
        if (SubmitActionUtil.isTaskWithdrawAction(submitAction.getAction())) {
            checkTaskSupportWithdraw(submitAction.getData(), submitAction.getAction());
        }

        Object dataSourceObj = null;
        String dataSourceName = null;
        // data中只会有一个，取出此dataSourceName作为提交数据的名称
        SubmitType submitType = action.getSubmitType();
        // Without a submitType the first key of data names the data source; an empty data map
        // makes toArray()[0] throw ArrayIndexOutOfBoundsException.
        if (submitType == null) {
            dataSourceName = data.keySet().toArray()[0].toString();
        } else {
            dataSourceName = submitType.getSchema();
        }

        // Only reachable when submitType exists but its schema is null.
        if(dataSourceName == null){
            throw new IllegalArgumentException("submitAction.getData");
        }
        dataSourceObj = data.get(dataSourceName);
        List<Map> dataSourceList = new ArrayList<>();
        // A single Map is wrapped so both shapes become a list; any other value is cast to List,
        // and null stays null.
        if(dataSourceObj instanceof Map ){
            dataSourceList.add((Map)dataSourceObj);
        }else{
            dataSourceList = (List) dataSourceObj;
        }


        boolean isMerge = isMerge(submitAction);
        // The merged path needs rows, so a null or empty list fails with an error naming the data
        // source.
        if(isMerge && CollectionUtils.isEmpty(dataSourceList)){
            throw ErrorCodeEnum.SUBMIT_GET_DATA_BY_DATASOURCENAME.getBusinessExceptionWithArgs(dataSourceName);
        }
        // Only the first row is checked for the grouping key, but every row must carry it, because
        // groupingBy rejects a null key with a NullPointerException. Example: rows whose keys are
        // A, A, B give two groups, so two SubmitActionDTOs with two and one rows.
        if (isMerge && dataSourceList.get(0).containsKey("activity__backLog__data") ) {
            Map<Object, List<Map>> group = dataSourceList.stream().collect(Collectors.groupingBy(map -> map.get("activity__backLog__data")));
            log.info("Task is Merge Task with size:{}", group.size());
            List<SubmitActionDTO> mergeActionList = new ArrayList<>();

            for (Map.Entry<Object, List<Map>> groupItem : group.entrySet()) {
                // The group key itself is the backlog descriptor (backlogId, processSerialNumber)
                // and is cast to Map here.
                SubmitActionDTO newSubmitAction = getSubmitAction(user, submitAction, (Map) groupItem.getKey(), groupItem.getValue(), dataSourceName);
                mergeActionList.add(newSubmitAction);
            }
            log.info("[atmc-mergeSubmitAction] data：{}", JsonUtils.objectToString(mergeActionList));
            //創建事件
            sendTaskOperationEvent(mergeActionList, user);
            try {
                return submitMergeAction(mergeActionList, user);
            } catch (Exception e) {
                //错误
                sendSubmitTaskFailEvent(user,mergeActionList,e);
                throw e;
            } finally {
                log.info("submit merge task over");
            }

        } else {
            log.info("Task is no need Merge Task");
            // In the merged path setPtmData runs on each clone inside getSubmitAction instead of
            // on the original request.
            setPtmData(submitAction);
            //创建事件
            sendTaskOperationEvent(Arrays.asList(submitAction), user);
            try {
                return submitAction(submitAction, user);
            } catch (Exception e) {
                //错误事件
                sendSubmitTaskFailEvent(user,Arrays.asList(submitAction),e);
                throw e;
            } finally {
                log.info("submit non-merge task over");
            }

        }
    }

    /**
     * Builds one per-backlog submit request. The caller's data is cleared first so the JSON
     * round-trip clone starts empty and receives only this group's rows; executeActions already
     * holds the row list, so clearing the original does not lose them.
     */
    private SubmitActionDTO getSubmitAction(AuthoredUser user, SubmitActionDTO oldSubmitAction, Map backlog, List<Map> submitData, String dataSourceName) {
        oldSubmitAction.setData(Maps.newHashMap());
        //深度克隆SubmitAction对象
        String json = JsonUtils.objectToString(oldSubmitAction);
        SubmitActionDTO cloneSubmitAction = JsonUtils.jsonToObject(json, SubmitActionDTO.class);
        Map data = cloneSubmitAction.getData();
        data.put(dataSourceName, submitData);
        SubmitAction action = cloneSubmitAction.getAction();
        SubmitExecuteContext executeContext = action.getExecuteContext();

        // The backlog id from the group key replaces the one copied from the original context.
        if (backlog.containsKey("backlogId")) {
            executeContext.setBacklogId(MapUtils.getLong(backlog, "backlogId"));
        }
        Map actionBpmData = null;
        PtmWorkItemRecordBO ptmWorkItemRecordBO=null;
        PtmTaskRecordBO ptmTaskRecordBO=null;
        // The work item record is fetched once and shared by the bpm-data, business-unit and
        // check-complete lookups; the task record passed along stays null here.
        if (null != executeContext.getBacklogId()) {
            ptmWorkItemRecordBO=queryPtmWorkItemRecord(executeContext.getBacklogId());
        }
        // Bpm data is reloaded per backlog only when the original context already carried bpmData;
        // the same rule applies to businessUnit below.
        if (null != executeContext.getBacklogId() && null != executeContext.getBpmData()) {

            actionBpmData = queryBpmDataByWorkItemId(executeContext.getBacklogId(),ptmWorkItemRecordBO,ptmTaskRecordBO);
        }
        Map businessUnit = null;
        if (null != executeContext.getBacklogId() && null != executeContext.getBusinessUnit()) {

            businessUnit = getBusinessUnitByWorkItemId(executeContext.getBacklogId(),ptmWorkItemRecordBO,ptmTaskRecordBO);
        }
        if (backlog.containsKey("processSerialNumber")) {
            executeContext.setProcessSerialNumber(backlog.get("processSerialNumber").toString());
        }
        updateBpmActionParas(action, backlog, actionBpmData, businessUnit);
        String tmProjectId = executeContext.getTmProjectId();
        String tmActivityId = executeContext.getTmActivityId();
        // This parse needs backlogId in the group key even though the earlier copy was guarded;
        // when the key is absent, toString on null throws.
        updateCheckCompleteAction(action, tmProjectId, tmActivityId, Long.parseLong(backlog.get("backlogId").toString()), user,ptmWorkItemRecordBO);
        setPtmData(cloneSubmitAction);
        return cloneSubmitAction;
    }

    /**
     * submitAction提交
     * @param submitAction
     * @param user
     * @return
     */
    public Map submitAction(SubmitActionDTO submitAction, AuthoredUser user) {

        // Submits one action; the returned map is ATDM's result, returned whether or not the
        // follow-up close succeeds.
        SubmitAction action = submitAction.getAction();
        String id = null;
        if (action.getId() != null) {
            id = action.getId();
        }
        String actionId = null;
        if (action.getActionId() != null) {
            actionId = action.getActionId();
        }
        SubmitExecuteContext executeContext = action.getExecuteContext();
        Long backlogId = null;
        // A non-zero abnormal work item id (data-uniformity exception data) takes precedence;
        // otherwise the context id is mapped through ptmTransformService for this user.
        if (executeContext.getBacklogId() != null) {

            backlogId = executeContext.getBacklogId();
            if(executeContext.getAbnormalWorkitemId()!=null && executeContext.getAbnormalWorkitemId()!=0){
                backlogId = executeContext.getAbnormalWorkitemId();//数据统一的异常数据
            }else{
                backlogId = ptmTransformService.getBacklogId(user.getUserId(), backlogId);
            }
            //后续动作，撤回，查看
            backlogAuthorityService.validatePtmSubmitIdentity(user, backlogId);
            if (!SubmitActionUtil.isTaskWithdrawAction(submitAction.getAction())
                    && !SubmitActionUtil.isRetrieveAction(submitAction.getAction())) {
                checkBacklogClosed(backlogId);
            }
        }
        // Assist, super-admin, agent and paging updates all mutate the action before submitTask,
        // so they must stay ahead of that call.
        updateBpmAssistInfo(action, user);
        //处理业务授权
        updateBpmSuperAdminInfo(action,user);
        updateAgent(action, user);
        //是否开启后端分页 修改提交参数
        processBackendPaging(submitAction, executeContext);
        // The log lines use the context backlogId, not the resolved one.
        LogDto logDto=new LogDto("提交开始，backlogId："+executeContext.getBacklogId(),user.getTenantId()+";"+executeContext.getBacklogId());
        log.info(logDto.toString());
        Map executeResult = atdmService.submitTask(submitAction);
        LogDto logDtoEnd=new LogDto("提交结束，backlogId："+executeContext.getBacklogId(),user.getTenantId()+";"+executeContext.getBacklogId());
        log.info(logDtoEnd.toString());
        // Data-uniformity tasks are closed on completion even when the action itself does not ask
        // for it.
        Boolean abnormalNeedClosed=executeContext.getTaskType()!=null &&
                GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(executeContext.getTaskType());

        //这里先判断不是处理完毕的数据后才实行關閉工作事項的運作
        if (!executeContext.isSolveTask()) {
            // Closing needs a completed result, a resolved backlog, some action id, and either
            // needCloseTask or a data-uniformity task. The recorded action id prefers id over
            // actionId.
            if (executeResult != null && executeResult.containsKey("completed") && Boolean.parseBoolean(executeResult.get("completed").toString()) &&
                    backlogId != null && (actionId != null || id != null) && (action.needCloseTask()|| abnormalNeedClosed)) {
                try {
                    CloseBacklogActionDTO closeActionDTO = CloseBacklogActionDTO.builder().id(backlogId).actionId((id == null) ? actionId : id).build();
                    closeBacklogService.closeAndSetActionId(closeActionDTO);
                } catch (Exception e) {
                    //关闭backlog失败不影响整体后续操作
                    logger.warn(e.getMessage(), e);
                }
            }
        }
        return executeResult;
    }

    /**
     * When the waiting data state enables back-end paging, adds query_param, isSelectAll and
     * enableCombinedPost to the action paras. The combined-post flag on the action is true unless
     * the state holds an explicit false, so null counts as enabled.
     */
    private void processBackendPaging(SubmitActionDTO submitAction, SubmitExecuteContext executeContext){
        if(!needProcessBackendPaging(executeContext)){
            return;
        }
        TmDataState tmDataState = getWaittingDataState(executeContext);
        if(Objects.nonNull(tmDataState) && Boolean.TRUE.equals(tmDataState.getEnableBackEndPaging())){
            log.info("提交任务开启后端分页，enableBackEndPaging为true,enableCombinedPost[{}]",tmDataState.getEnableCombinedPost());
            Map<String,Object> paras = submitAction.getAction().getParas();
            // Null paras are replaced by a new map, which is written back with setParas below.
            paras = Objects.isNull(paras)?new HashMap<>():paras;
            // query_param is copied from the paras of the first query data source's action unless
            // noQueryParamWhenSubmit is true; every link in that chain must be present.
            if( !Boolean.TRUE.equals(tmDataState.getNoQueryParamWhenSubmit())
                    && Objects.nonNull(submitAction.getAdditionalInfo()) && Objects.nonNull(submitAction.getAdditionalInfo().getQueryDataSource())
                    && CollectionUtils.isNotEmpty(submitAction.getAdditionalInfo().getQueryDataSource().getDataSourceList())
                    && Objects.nonNull(submitAction.getAdditionalInfo().getQueryDataSource().getDataSourceList().get(0))
                    && Objects.nonNull(submitAction.getAdditionalInfo().getQueryDataSource().getDataSourceList().get(0).getJSONObject("action"))
            ){
                paras.put("query_param",submitAction.getAdditionalInfo().getQueryDataSource().getDataSourceList().get(0).getJSONObject("action").get("paras"));
            }
            // isSelectAll is stored as null when there is no additional info.
            paras.put("isSelectAll",Objects.nonNull(submitAction.getAdditionalInfo()) ? submitAction.getAdditionalInfo().getIsSelectAll() : null);
            paras.put("enableCombinedPost",tmDataState.getEnableCombinedPost());
            submitAction.getAction().setParas(paras);
            submitAction.getAction().setEnableCombinedPost(!Boolean.FALSE.equals(tmDataState.getEnableCombinedPost()));
        }
    }

    /**
     * A blank pattern or category still returns true. Base-data or report patterns and
     * start-project categories return false. Example: pattern set, category blank, so paging is
     * processed.
     */
    private boolean needProcessBackendPaging(SubmitExecuteContext executeContext) {
        String pattern = executeContext.getPattern();
        String category = executeContext.getCategory();
        if(StrUtil.isBlank(pattern)
                || StrUtil.isBlank(category)){
            return true;
        }
        if(PatternCategoryUtil.isBaseDataPattern(pattern)
            || PatternCategoryUtil.isReportPattern(pattern)
            || PatternCategoryUtil.isStartProjectCategory(category)){
            return false;
        }
        return true;
    }

    /**
     * mergeAction提交
     * @param mergeActionList
     * @param user
     * @return
     */
    public Map submitMergeAction(List<SubmitActionDTO> mergeActionList, AuthoredUser user) {

        // The first clone stands for the whole batch when the action id and backlog checks are
        // worked out. An empty id string also falls back to actionId, unlike the single path,
        // which falls back only on null.
        SubmitAction action = mergeActionList.get(0).getAction();
        String actionId = null;
        if (action.getId() != null) {
            actionId = action.getId();
        }
        if (StringUtils.isEmpty(actionId) && action.getActionId() != null) {
            actionId = action.getActionId();
        }
        SubmitExecuteContext executeContext = action.getExecuteContext();
        // Identity and closed checks run against the first clone's backlog, resolved with the same
        // abnormal-id and mapping rules as the single path.
        if (executeContext.getBacklogId() != null) {
            Long backlogId = executeContext.getBacklogId();
            if(executeContext.getAbnormalWorkitemId()!=null && executeContext.getAbnormalWorkitemId()!=0){
                backlogId = executeContext.getAbnormalWorkitemId();//数据统一的异常数据
            }else{
                backlogId = ptmTransformService.getBacklogId(user.getUserId(), backlogId);
            }
            backlogAuthorityService.validatePtmSubmitIdentity(user, backlogId);
            // Withdraw and retrieve actions are still allowed on a closed backlog, as in the
            // single submit path.
            if (!SubmitActionUtil.isTaskWithdrawAction(mergeActionList.get(0).getAction())
                    && !SubmitActionUtil.isRetrieveAction(mergeActionList.get(0).getAction())) {
                checkBacklogClosed(backlogId);
            }
        }
        // The batch helpers evaluate the first action and apply the outcome to every clone.
        updateBpmAssistInfoBatch(mergeActionList, user);
        updateBpmSuperAdminInfoBatch(mergeActionList, user);
        updateAgentBatch(mergeActionList, user);


        LogDto logDto=new LogDto("合并提交开始，backlogId："+executeContext.getBacklogId(),user.getTenantId()+";"+executeContext.getBacklogId());
        log.info(logDto.toString());
        List<Map> resultList = atdmService.submitMergeTask(mergeActionList);
        LogDto logDtoEnd=new LogDto("合并提交结束，backlogId："+executeContext.getBacklogId(),user.getTenantId()+";"+executeContext.getBacklogId());
        log.info(logDtoEnd.toString());

        // Each result must carry extendResult.backlogId; that id is closed as-is, without the user
        // mapping applied to the checked backlog.
        for (Map executeResult : resultList) {
            Map<String, Object> extendResult = (Map<String, Object>) executeResult.get("extendResult");
            Long workitemId = Long.valueOf(String.valueOf(extendResult.get("backlogId")));
            // The task type and solve flag come from the first clone's context for every result.
            Boolean abnormalNeedClosed=executeContext.getTaskType()!=null &&
                    GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(executeContext.getTaskType());
            //这里先判断不是处理完毕的数据后才实行關閉工作事項的運作
            if (!executeContext.isSolveTask()) {
                if (executeResult.containsKey("completed") && Boolean.parseBoolean(executeResult.get("completed").toString()) &&
                         actionId != null && (action.needCloseTask()||abnormalNeedClosed)) {
                    try {
                        CloseBacklogActionDTO closeActionDTO = CloseBacklogActionDTO.builder().id(workitemId).actionId(actionId).build();
                        closeBacklogService.closeAndSetActionId(closeActionDTO);
                    } catch (Exception e) {
                        //关闭backlog失败不影响整体后续操作
                        logger.warn(e.getMessage(), e);
                    }
                }
            }
        }

        // Returns only the first result; an empty result list throws IndexOutOfBoundsException.
        return resultList.get(0);
    }

    /**
     * A null tuple means no assist handling, so the action is left as it is.
     */
    private void updateBpmAssistInfo(SubmitAction action, AuthoredUser user) {
        Tuple result = checkBpmAssistInfo(action, user);
        if (result == null) return;
        updateBpmAssistParams(action, user, result.get(0), result.get(1));
    }

    /**
     * The assist check is done once on the first action, and the same proxy flag and performer are
     * written into every clone.
     */
    private void updateBpmAssistInfoBatch(List<SubmitActionDTO> mergeActionList, AuthoredUser user) {
        Tuple result = checkBpmAssistInfo(mergeActionList.get(0).getAction(), user);
        if (result == null) return;
        for (SubmitActionDTO taskAction : mergeActionList) {
            updateBpmAssistParams(taskAction.getAction(), user, result.get(0), result.get(1));
        }
    }

    /**
     * Returns (isAssistProxy, performerId) only for backlogs of type 1 and null in all other
     * cases. Example: performer U2 and user U1, where U1 is U2's proxy, gives (true, "U2"); if U1
     * is the performer, it gives (false, "").
     */
    private Tuple checkBpmAssistInfo(SubmitAction action, AuthoredUser user) {
        if (action.getExecuteContext() == null) {
            logger.info("submit action info not exist executeContext node");
            return null;
        }
        SubmitExecuteContext context = action.getExecuteContext();

        if (context.getBacklogId() == null) {
            logger.info("submit action info not exist backlogId in executeContext node");
            return null;
        }
        long backLogId = context.getBacklogId();
        // A positive abnormal work item id replaces the backlog id for this lookup.
        if(context.getAbnormalWorkitemId()!=null && context.getAbnormalWorkitemId()>0){
            backLogId = context.getAbnormalWorkitemId();//数据统一的异常数据
        }
        boolean isAssistProxy = false;
        String performerId = "";

        // 补充判断代理
        PtmBacklog ptmBacklog = ptmBacklogTransformService.getPtmBacklogPerformerAndType(backLogId);
        // getPerformerId must be non-null here, since equals is called on it.
        if (ptmBacklog != null && Objects.equals(ptmBacklog.getType(), Integer.valueOf(1))) {
            // 不需要校验是否存在权限
            if (!ptmBacklog.getPerformerId().equals(user.getUserId()) && backlogAuthorityService.isProxy(user, ptmBacklog.getPerformerId())) {
                isAssistProxy = true;
                performerId = ptmBacklog.getPerformerId();
            }
            return new Tuple(isAssistProxy, performerId);
        }
        return null;
    }

    /**
     * Raises BACKLOG_CLOSED so a closed backlog stops the submit before ATDM is called.
     */
    private void checkBacklogClosed(Long backLogId) throws BusinessException {
        if (ptmBacklogTransformService.isBacklogClosed(backLogId)) {
            throw ErrorCodeEnum.BACKLOG_CLOSED.getBusinessException();
        }
    }

    /**
     * When the action has a checkCompleteAction, replaces it with the one from the task-page
     * submit action whose id matches. If no entry matches, the original stays unchanged.
     */
    private void updateCheckCompleteAction(SubmitAction action, String tmProjectId, String tmActivityId, Long workItemId, AuthoredUser user,PtmWorkItemRecordBO ptmWorkItemRecordBO) {
        if (action.getCheckCompleteAction() != null) {
            //获取待办视图下动作列表
            Map<String, Object> activityData = null;
            // The flag defaults to true, and the V2 path reads the work item record directly, so
            // the record must be non-null then.
            if (JaProperty.getBoolean("submitRefactorEnable", true)) {
                activityData = backlogActionCreateService.getEditActionsV2(workItemId, ptmWorkItemRecordBO.getBacklogId());
            } else {
                activityData = backlogActionCreateService.getEditActions(user, workItemId, false,ptmWorkItemRecordBO);
            }

            //获取任务页提交动作列表
            List<Map> submitActions = uiBotService.getTaskPageSubmitActions(tmProjectId, tmActivityId, activityData);
            // An empty list of task-page submit actions is an error and is not skipped.
            if (CollectionUtils.isEmpty(submitActions)) {
                throw ErrorCodeEnum.CHECK_COMPLETE_ACTION_EMPTY.getBusinessExceptionWithArgs(action);
            }
            //获取当前action的ID
            String id = null;
            if (action.getId() != null) {
                id = action.getId();
            } else if (action.getActionId() != null) {
                id = action.getActionId();
            }
            //遍历提交动作取匹配的checkCompleteAction
            for (Map submitAction : submitActions) {
                String actionId = null;
                if (submitAction.containsKey("id") && submitAction.get("id") != null) {
                    actionId = submitAction.get("id").toString();
                } else if (submitAction.containsKey("actionId") && submitAction.get("actionId") != null) {
                    actionId = submitAction.get("actionId").toString();
                }
                // Objects.equals also matches when both ids are null, so an action without ids
                // takes the first entry that has neither id nor actionId.
                if (Objects.equals(id, actionId)) {
                    action.setCheckCompleteAction((Map) submitAction.get("checkCompleteAction"));
                    return;
                }
            }
        }
    }


    /**
     * Delegates to ptmTransformService; the record arguments may be null, and the callers here
     * always pass a null task record.
     */
    public Map queryBpmDataByWorkItemId(Long workItemId,PtmWorkItemRecordBO ptmWorkItemRecordBO,PtmTaskRecordBO  ptmTaskRecordBO) {

        return ptmTransformService.getBpmDataByWorkItemId(workItemId,ptmWorkItemRecordBO,ptmTaskRecordBO);
    }

    public Map getBusinessUnitByWorkItemId(Long workItemId,PtmWorkItemRecordBO ptmWorkItemRecordBO,PtmTaskRecordBO  ptmTaskRecordBO) {


        return ptmTransformService.getBusinessUnitByWorkItemId(workItemId,ptmWorkItemRecordBO,ptmTaskRecordBO);
    }

    /**
     * Loads the PTM work item record used by the bpm, business-unit and check-complete lookups.
     */
    public PtmWorkItemRecordBO queryPtmWorkItemRecord(Long workItemId) {
        return ptmTransformService.getPtmWorkItemRecord(workItemId);
    }

    /**
     * 当前action是否为合批后的主动作
     *
     * @param submitAction 提交的action
     * @return 结果
     */
    public boolean isMerge(SubmitActionDTO submitAction) {
        // A merge needs a task-engine or PTM action with backlog, project and activity ids. The
        // PTM merge flag on the raw backlog id is checked first, then the theme map task-card
        // merge flag. A null response or a false or null flag means no merge.
        SubmitAction action = submitAction.getAction();
        if (action == null) {
            return false;
        }

        if (!action.isTaskEngin() && !action.isContainsPTM()) {
            return false;
        }

        SubmitExecuteContext executeContext = action.getExecuteContext();

        if (executeContext == null || executeContext.getBacklogId() == null || null == executeContext.getTmProjectId() || null == executeContext.getTmActivityId()) {
            return false;
        }

        Long workItemId = executeContext.getBacklogId();
        if (ptmTransformService.isMerge(workItemId)) {
            return true;
        }

        String tmProjectId = executeContext.getTmProjectId();
        String tmActivityId = executeContext.getTmActivityId();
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
