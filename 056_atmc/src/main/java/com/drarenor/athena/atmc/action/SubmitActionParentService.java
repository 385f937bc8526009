/*
 * Runs task submissions under a distributed submit lock and prepares the actions a submission
 * carries. submitInner checks the request, builds a DistributeSubmitLockerDTO keyed by category,
 * submit id and abnormal workitem id, and runs the overridable executeActions inside
 * DistributeSubmitLocker. Its helpers rewrite BPM parameters across whole trees of attached
 * actions, match submitted rows to abnormal business-key records, attach PTM ids, and build PTM
 * pre-checks for withdraw, cross-bk withdraw and return. Submit-operation and submit-failure
 * events go to the async event bus only for PTM submissions, and their failures are logged rather
 * than thrown.
 */
package com.drarenor.athena.atmc.action;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.domain.IdentityUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.TaskBkMetadata;
import com.drarenor.athena.atmc.common.bk.parser.metadata.IBkMetadataParser;
import com.drarenor.athena.atmc.common.bk.service.BkTaskActivityService;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.devops.eventbus.event.TaskSubmitEvent;
import com.drarenor.athena.atmc.devops.eventbus.event.TaskSubmitOperationEvent;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.application.dto.response.action.SubmitExecuteContext;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmCheckSupportCrossBkWithdrawReqDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmCheckSupportCrossBkWithdrawRespDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmCheckSupportReturnReqDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmCheckSupportWithdrawReqDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmDataState;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.util.DistributeSubmitLocker;
import com.drarenor.athena.atmc.util.SubmitActionUtil;
import com.drarenor.athena.atmc.util.model.DistributeSubmitLockerDTO;
import com.google.common.collect.Maps;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.stereotype.Service;

@Service
public class SubmitActionParentService {

    private static final Logger log = LoggerFactory.getLogger(SubmitActionParentService.class);

    /**
     * Error code that parseSubmitErrorCode falls back to when an exception message carries no
     * embedded errorCode value.
     */
    private static final String DEF_SUBMIT_ERR_CODE = "P.ATMC.560.0001";
    /**
     * Marker searched for in exception messages: the JSON-style text errorCode followed by a
     * quote, colon and quote, so the code value starts right after it.
     */
    private static String ERROR_CODE_KEY = "errorCode\":\"";

    /**
     * Shared by sendTaskOperationEvent and sendSubmitTaskFailEvent; posted events are handled
     * asynchronously, off the submitting thread.
     */
    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private RedisLockRegistry redisLockRegistry;

    /**
     * Resolves PTM backlog ids for getPtmData and decides in checkBpmSuperAdminInfo whether a
     * backlog is being submitted by a super admin.
     */
    @Autowired
    private PtmTransformService oldPtmTransformService;

    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private ConfigService configService;

    /**
     * The qualifier selects the task bk parser; parseWithdrawTaskDataKey casts its result to
     * TaskBkMetadata.
     */
    @Autowired
    @Qualifier("taskBkMetadataParser")
    private IBkMetadataParser bkMetadataParser;

    /**
     * Maps task codes to their variable names when setParamsToWithdrawAction builds the cross-bk
     * withdraw task list.
     */
    @Autowired
    private BkTaskActivityService bkTaskActivityService;

    /**
     * Precondition: the action must be present, data must be non-empty and the action must carry
     * an execute context, because submitId, abnormal workitem id and tmActivityId are all read
     * from it. Both argument checks run before any lock is taken.
     */
    protected Map submitInner(SubmitActionDTO submitAction, AuthoredUser user) {
        Map<String, Object> resultMap = Maps.newHashMap();
        SubmitAction action = submitAction.getAction();
        if (action == null) {
            throw new IllegalArgumentException("submitAction.getAction");
        }

        Map data = submitAction.getData();
        if (data == null || data.size() == 0) {
            throw new IllegalArgumentException("submitAction.getData");
        }

        // Lock descriptor: lockId is the abnormal workitem id, and isExclude comes from the
        // operation config for the activity under key submitActivityId. resultMap is handed over
        // as returnMap, and type 0 is passed unchanged to the locker.
        DistributeSubmitLockerDTO build = DistributeSubmitLockerDTO.builder()
                .category(action.getCategory())
                .submitId(action.getExecuteContext().getSubmitId())
                .lockId(action.getExecuteContext().getAbnormalWorkitemId())
                .ptmBacklogMapper(ptmBacklogMapper)
                .redisLockRegistry(redisLockRegistry)
                .tmActivityId(action.getExecuteContext().getTmActivityId())
                .isExclude(configService.operationConfig(action.getExecuteContext().getTmActivityId(),0,"submitActivityId"))
                .returnMap(resultMap)
                .type(0)
                .build();
        // executeActions runs only inside the locker callback. Its return value is not returned
        // here directly: callers get the same resultMap instance given to the locker, with
        // whatever the locker put into it.
        DistributeSubmitLocker.tryLockSubmit(build, null,
                () -> {
                    return executeActions(submitAction, user);
                });
        return resultMap;
    }

    /**
     * implemented by subclass
     */
    protected Map executeActions(SubmitActionDTO submitAction, AuthoredUser user) {
        // Default for subclasses that do not override it: an empty, mutable map.
        return new HashMap();
    }

    //bpm 提交相关辅助人参数更新
    protected void updateBpmAssistParams(SubmitAction action, AuthoredUser user, boolean isAssistProxy, String performerId) {
        // Applies only to WF or TaskEngine actions that carry paras. With an assist proxy, for
        // example performerId u1 and current user u2, the result is agentPerformerId u1,
        // proxyPerformerId u2 and performerType 1. Otherwise agentPerformerId is the current user
        // and performerType is 2.
        if ((Objects.equals("WF", action.getCategory()) || Objects.equals("TaskEngine",action.getCategory()))&&action.getParas()!=null) {
            Map bpmParas = action.getParas();
            if (null != bpmParas) {
                if (isAssistProxy) {
                    bpmParas.put("agentPerformerId", performerId);
                    bpmParas.put("proxyPerformerId", user.getUserId());
                    bpmParas.put("performerType", 1);
                } else {
                    bpmParas.put("agentPerformerId", user.getUserId());
                    bpmParas.put("performerType", 2);
                }
            }
        }
        // Recursion into attached actions happens even when the parent's category did not match,
        // so nested WF or TaskEngine actions under any parent are still updated.
        List<SubmitAction> attachActions = action.getAttachActions();
        if (CollectionUtils.isNotEmpty(attachActions)) {
            for (SubmitAction attachAction : attachActions) {
                updateBpmAssistParams(attachAction, user, isAssistProxy, performerId);
            }
        }
    }

    /**
     * Returns an empty set when either list is empty. Otherwise every submitted row is checked
     * against each abnormal record's bk object.
     */
    protected Set<Map<String, Object>> compareAbnormalData(List<Map> abnormalBkList, List<Map> submitDataList) {
        if (CollectionUtils.isEmpty(submitDataList) || CollectionUtils.isEmpty(abnormalBkList)) {
            return new HashSet<>();
        }
        Set<Map<String, Object>> abnormalDataSet = new HashSet<>();
        for (Map dataUniformityDTO : abnormalBkList) {
            // The bk value is parsed as JSON. A row counts as abnormal only if it contains every
            // bk key and each value is equal by equals, so type matters as well as value.
            JSONObject bkMap = JSONObject.fromObject(dataUniformityDTO.get("bk"));
            Set<String> bkKeys = bkMap.keySet();
            for (Map<String, Object> dataMap : submitDataList) {
                boolean isAbnormalData = true;
                Set<String> dataKeys = dataMap.keySet();
                //如果提交数据 包含 bk key 并且 对应的值都相等才是异常数据
                if (dataKeys.containsAll(bkKeys)) {
                    for (String bkKey : bkKeys) {
                        if (dataMap.get(bkKey).equals(bkMap.get(bkKey))) {
                            continue;
                        }
                        isAbnormalData = false;
                        break;
                    }
                } else {
                    isAbnormalData = false;
                }
                if (isAbnormalData) {
                    // Matching rows are changed in place: the caller's own map gains workitemId,
                    // taken from the abnormal record's cardId, and the raw bk value.
                    dataMap.put("workitemId", dataUniformityDTO.get("cardId"));
                    dataMap.put("bk", dataUniformityDTO.get("bk"));
                    abnormalDataSet.add(dataMap);
                }
            }
        }
        return abnormalDataSet;
    }

    /**
     * Rewrites only keys the paras already contain, so values are replaced and never added. For
     * example, paras with workitemId but no processSerialNumber get only the backlog's first
     * workitem id.
     */
    protected void updateBpmActionParas(SubmitAction action, Map backlog, Map actionBpmData, Map businessUnit) {
        if (action.isTaskEngin()&&action.getParas()!=null) {
            Map bpmParas = action.getParas();
            if (bpmParas.containsKey("processSerialNumber")) {
                bpmParas.put("processSerialNumber", backlog.get("processSerialNumber"));
            }
            if (bpmParas.containsKey("workitemId")) {
                // Precondition: when paras has workitemId, the backlog's workitemList must hold at
                // least one entry, because only element 0 is read.
                List<Map> workitemList = (List<Map>) backlog.get("workitemList");
                bpmParas.put("workitemId", workitemList.get(0).get("workitemId"));
            }
            if (bpmParas.containsKey("taskUids")&&backlog.containsKey("taskUid")) {
                // taskUids becomes a one-element list holding the backlog's taskUid, or an empty
                // string when that value is null.
                String taskUid= MapUtils.getString(backlog, "taskUid","");
                bpmParas.put("taskUids", Arrays.asList(taskUid));
            }
        }
        SubmitExecuteContext executeContext = action.getExecuteContext();
        // bpmData and businessUnit are replaced only when the context has a backlog id, already
        // holds a non-null value, and the replacement is non-null.
        if (null != executeContext && null != executeContext.getBacklogId()) {
            if (null != executeContext.getBpmData() && null != actionBpmData) {
                executeContext.setBpmData(actionBpmData);
            }
            if (null != executeContext.getBusinessUnit() && null != businessUnit) {
                executeContext.setBusinessUnit(businessUnit);
            }
        }
        if (action.getBusinessUnit() != null && null != businessUnit) {
            action.setBusinessUnit(businessUnit);
        }
        if (null != executeContext) {
            // Context fields are overwritten only when already set and the backlog supplies the
            // key, and backlogId is converted through MapUtils.getLong.
            if (executeContext.getProcessSerialNumber() != null && backlog.containsKey("processSerialNumber")) {
                executeContext.setProcessSerialNumber((String) backlog.get("processSerialNumber"));
            }
            if (executeContext.getBacklogId() != null && backlog.containsKey("backlogId")) {
                executeContext.setBacklogId(MapUtils.getLong(backlog, "backlogId"));
            }
        }

        // Repeats the same rewrite for every attached action with the same backlog data.
        if (action.getAttachActions() != null) {
            List<SubmitAction> attachActions = action.getAttachActions();
            if (CollectionUtils.isNotEmpty(attachActions)) {
                for (SubmitAction attachAction : attachActions) {
                    updateBpmActionParas(attachAction, backlog, actionBpmData, businessUnit);
                }
            }
        }
    }

    public void setPtmData(SubmitActionDTO submitAction){
        SubmitAction action = submitAction.getAction();
        SubmitExecuteContext executeContext = action.getExecuteContext();
        // Non-PTM contexts are left untouched. For PTM, the context's backlogId is used as the PTM
        // work item id.
        if (!executeContext.isPTM()){
            return;
        }

        Long workItemId = executeContext.getBacklogId();
        Map ptmData = getPtmData(workItemId);
        executeContext.setPtmData(ptmData);
    }

    public Map getPtmData(Long workItemId){
        // Reads the user from AppAuthContextHolder, so this must run on a thread that carries the
        // auth context. The map keys ptmBacklogId and ptmWorkItemId are the ones
        // buildPtmAllowRetrieveReqDTO later requires under activity__backLog__data.
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        Map ptmData = new HashMap();
        ptmData.put("ptmBacklogId", oldPtmTransformService.getBacklogId(user.getUserId(), workItemId));
        ptmData.put("ptmWorkItemId", workItemId);

        return ptmData;
    }

    public void updateBpmSuperAdminInfo(SubmitAction action, AuthoredUser user){
        // performerType 999 is written only when the check confirms a super-admin submission;
        // every other outcome returns early.
        if (checkBpmSuperAdminInfo(action, user)) return;

        updateBpmUserParams(action, user, 999);
    }

    public void updateBpmSuperAdminInfoBatch(List<SubmitActionDTO> mergeActionList, AuthoredUser user){
        // Only the first action's context decides for the whole batch, so the list must be
        // non-empty and its actions must share one backlog.
        if (checkBpmSuperAdminInfo(mergeActionList.get(0).getAction(), user)) return;

        for (SubmitActionDTO actionDto : mergeActionList) {
            updateBpmUserParams(actionDto.getAction(), user, 999);
        }
    }

    /**
     * Returns true to mean skip: no execute context, no backlog id, or the transform service
     * reports no super-admin submission. It returns false only on a confirmed super-admin
     * submission.
     */
    private boolean checkBpmSuperAdminInfo(SubmitAction action, AuthoredUser user){
        if (action.getExecuteContext() == null) {
            log.info("submit action info not exist executeContext node");
            return true;
        }

        SubmitExecuteContext context = action.getExecuteContext();
        if (context.getBacklogId() == null) {
            log.info("submit action info not exist backlogId in executeContext node");
            return true;
        }

        boolean submitBySuperAdmin = oldPtmTransformService.submitBySuperAdmin(context.getBacklogId(), user);
        if (!submitBySuperAdmin) {
            return true;
        }

        return false;
    }

    public void updateAgent(SubmitAction action, AuthoredUser user){
        // When the user is an agent, the rewrite uses a fresh AuthoredUser carrying only the agent
        // user id from the token, and performerType 998.
        AuthoredUser updateUser = checkAgent(user);
        if (updateUser == null) return;

        updateBpmUserParams(action, updateUser, 998);
    }

    public void updateAgentBatch(List<SubmitActionDTO> mergeActionList, AuthoredUser user){
        AuthoredUser updateUser = checkAgent(user);
        if (updateUser == null) return;

        for (SubmitActionDTO actionDto : mergeActionList) {
            updateBpmUserParams(actionDto.getAction(), updateUser, 998);
        }
    }

    private AuthoredUser checkAgent(AuthoredUser user){
        // Returns null, which means no change, for any identity type other than agent or when the
        // token does not resolve to an identity user.
        if (!Objects.equals("agent", user.getIdentityType())) {
            return null;
        }

        IdentityUser identityUser = tokenVerifyService.queryIdentityUser(user.getToken());
        if (identityUser == null) return null;

        AuthoredUser updateUser = new AuthoredUser();
        updateUser.setUserId(identityUser.getAgentUserId());

        return updateUser;
    }

    private void updateBpmUserParams(SubmitAction action, AuthoredUser user, Integer performerType){
        // 999 applies to WF and TaskEngine actions and 998 only to TaskEngine. Any other code, or
        // null, writes nothing, but the recursion below still runs.
        if (performerType != null) {
            boolean checkOver = false;
            switch (performerType) {
                case 999:
                    checkOver = Objects.equals("WF", action.getCategory()) || Objects.equals("TaskEngine", action.getCategory());
                    break;
                case 998:
                    checkOver = Objects.equals("TaskEngine", action.getCategory());
                    break;
                default:
                    break;
            }
            if (checkOver && action.getParas() != null) {
                Map bpmParas = action.getParas();
                if (null != bpmParas) {
                    bpmParas.put("agentPerformerId", user.getUserId());
                    bpmParas.put("performerType", performerType);
                }
            }
        }

        // Attached actions receive the same user and performerType, whatever the parent's
        // category.
        List<SubmitAction> attachActions = action.getAttachActions();
        if (CollectionUtils.isNotEmpty(attachActions)) {
            for (SubmitAction attachAction : attachActions) {
                updateBpmUserParams(attachAction, user, performerType);
            }
        }
    }

    /**
     * Loads the task-detail page config for the context's project and activity, then returns the
     * first data state whose code is waitting, spelled as the config stores it.
     */
    public TmDataState getWaittingDataState(SubmitExecuteContext executeContext) {
        String tmProjectId = executeContext.getTmProjectId();
        String tmActivityId = executeContext.getTmActivityId();

        try {
            TmActivityResponseDTO resonse = themeMapService.getActivityAction(tmProjectId, tmActivityId, TmPageName.TASK_DETAIL_NAME.getValue());
            // A missing response, missing pages or an empty dataStates list all yield null, the
            // same as finding no match.
            if (Objects.isNull(resonse) || Objects.isNull(resonse.getPages()) || !CollectionUtils.isNotEmpty(resonse.getPages().getDataStates())) {
                return null;
            }

            for (TmDataState tmDataState : resonse.getPages().getDataStates()) {
                if (Objects.nonNull(tmDataState) && "waitting".equals(tmDataState.getCode())) {
                    return tmDataState;
                }
            }
        } catch (Exception e) {
            log.warn("查询waitting配置异常[{}]", e.getMessage());
        }

        return null;
    }

    /**
     * Throws a business exception when the withdraw action is missing or when its extendParas lack
     * processVariableName or submitVariableName. submitVariableName names the key in data that
     * holds the submitted rows.
     */
    public void checkTaskSupportWithdraw(Map<String, Object> data, SubmitAction action) {
        SubmitAction withdrawAction = SubmitActionUtil.parseTaskWithdrawAction(action);
        if (null == withdrawAction) {
            throw ErrorCodeEnum.LACK_WITHDRAW_ACTION.getBusinessException();
        }
        if (MapUtils.isEmpty(withdrawAction.getExtendParas())
                || null == withdrawAction.getExtendParas().get("processVariableName")
                || null == withdrawAction.getExtendParas().get("submitVariableName")) {
            throw ErrorCodeEnum.WITHDRAW_ACTION_LACK_NECESSARY_CONFIG.getBusinessException();
        }

        //校验可回收，获取回收activity的bk配置
        String submitVarName = withdrawAction.getExtendParas().get("submitVariableName").toString();
        // Side effect on the action: the activity's bk field names are stored in extendParas as
        // dataKeys, joined with semicolons in the bk map's key order, for example no;seq.
        String[] dataKeys = parseWithdrawTaskDataKey(action.getExecuteContext().getTmActivityId());
        withdrawAction.getExtendParas().put("dataKeys", String.join(";", Arrays.asList(dataKeys)));

        PtmCheckSupportWithdrawReqDTO checkSupportWithdrawReqDTO = buildPtmAllowRetrieveReqDTO(submitVarName, dataKeys, data);
        // Any rejection is left to ptmService; this method returns nothing.
        ptmService.checkTaskSupportWithdraw(checkSupportWithdrawReqDTO);
    }


    /**
     * Does nothing unless the action is a cross-bk withdraw. Each dataGroup key is a backlog map,
     * and its value is the list of rows submitted for that backlog.
     */
    public void checkTaskSupportCrossBkWithdraw(Map<Object, List<Map>> dataGroup, SubmitAction action){
        if(!SubmitActionUtil.isTaskCrossBkWithdrawAction(action)){
            return;
        }
        SubmitAction withdrawAction = SubmitActionUtil.parseTaskCrossBkWithdrawAction(action);
        if (null == withdrawAction) {
            throw ErrorCodeEnum.LACK_WITHDRAW_ACTION.getBusinessException();
        }
        List<PtmCheckSupportCrossBkWithdrawReqDTO> withdrawReqDTOS = new ArrayList<>();
        for(Map.Entry<Object, List<Map>> groupItem : dataGroup.entrySet()){
            Map backlogMap = (Map) groupItem.getKey();
            Map dispacthDataMap = new HashMap<>();
            dispacthDataMap.put("source_task_data", groupItem.getValue());
            // Double lookup: targetSchema names another paras key, whose value is sent. For
            // example, targetSchema orders sends paras.get("orders"). Paras is read without a null
            // guard, so this action must carry paras.
            if(action.getParas().containsKey("targetSchema")){
                dispacthDataMap.put("individual_data_info", action.getParas().get(action.getParas().get("targetSchema")));
            }
            PtmCheckSupportCrossBkWithdrawReqDTO returnReqDTO = new PtmCheckSupportCrossBkWithdrawReqDTO();
            List<Map> workitemList = (List<Map>) backlogMap.get("workitemList");
            // The request uses only the first workitem id of each backlog.
            returnReqDTO.setWorkitemId(workitemList.get(0).get("workitemId").toString());
            returnReqDTO.setDispatchData(dispacthDataMap);
            withdrawReqDTOS.add(returnReqDTO);
        }
        // The list is empty only when dataGroup is empty, and then PTM is not called.
        if(CollectionUtils.isEmpty(withdrawReqDTOS)){
            log.info("checkTaskSupportCrossBkWithdraw:withdrawReqDTOS_is_empty");
            return;
        }
        PtmCheckSupportCrossBkWithdrawRespDTO result = ptmService.checkTaskSupportCrossBkWithdraw(withdrawReqDTOS);
        setParamsToWithdrawAction(action, withdrawAction, result, withdrawReqDTOS);

    }

    private void setParamsToWithdrawAction(SubmitAction action, SubmitAction withdrawAction, PtmCheckSupportCrossBkWithdrawRespDTO result, List<PtmCheckSupportCrossBkWithdrawReqDTO> allowRetrieveReqDTOList){
        // Returns silently when PTM reports no tasks or no variable names are found, leaving the
        // withdraw action's paras unchanged.
        if(null == result || CollectionUtils.isEmpty(result.getTaskList())){
            return;
        }
        String tmProjectId = action.getExecuteContext().getTmProjectId();
        // Distinct task codes keep the variable-name lookup to one entry per code. Codes missing
        // from the returned map get a null variableName.
        List<String> tmActivityIdList = result.getTaskList().stream().map(PtmTaskDTO::getTaskCode).distinct().collect(Collectors.toList());
        List<Map> taskList = new ArrayList<>();
        Map<String, String> taskVariableMap = bkTaskActivityService.getVariableName(tmProjectId, tmActivityIdList);
        if(MapUtils.isEmpty(taskVariableMap)){
            return;
        }
        result.getTaskList().forEach(taskDto ->{
            Map taskMap = new HashMap();
            taskMap.put("taskUid",taskDto.getTaskUid());
            taskMap.put("taskCode",taskDto.getTaskCode());
            taskMap.put("variableName", taskVariableMap.get(taskDto.getTaskCode()));
            taskList.add(taskMap);
        });

        // One shared taskList instance is set on every request DTO. The DTO list is then stored
        // under params in the withdraw action's paras.
        allowRetrieveReqDTOList.forEach(allowRetrieveReqDTO -> allowRetrieveReqDTO.setTaskList(taskList));
        withdrawAction.getParas().put("params", allowRetrieveReqDTOList);
    }

    private String[] parseWithdrawTaskDataKey(String tmActivityId){
        // Parses the activity's bk metadata as the current context user and throws
        // TASK_WITHDRAW_LACK_BK_CONFIG when no bk fields are configured. The returned array holds
        // only the field names.
        TaskBkMetadata bkMetadata = (TaskBkMetadata) bkMetadataParser.parse(tmActivityId, "activity", AppAuthContextHolder.getContext().getAuthoredUser());

        if (null == bkMetadata || MapUtils.isEmpty(bkMetadata.getBkFields())) {
            throw ErrorCodeEnum.TASK_WITHDRAW_LACK_BK_CONFIG.getBusinessException();
        }
        return bkMetadata.getBkFields().keySet().toArray(new String[]{});
    }

    /**
     * The value under submitVarName may be a list of rows or a single row map. Each row must carry
     * activity__backLog__data with ptmBacklogId and ptmWorkItemId, or
     * TASK_WITHDRAW_DATA_LACK_NECESSARY_INFO is thrown.
     */
    private PtmCheckSupportWithdrawReqDTO buildPtmAllowRetrieveReqDTO(String submitVarName, String[] dataKeys, Map<String, Object> data) {
        PtmCheckSupportWithdrawReqDTO allowRetrieveReqDTO = new PtmCheckSupportWithdrawReqDTO();
        allowRetrieveReqDTO.setUniKeys(Arrays.asList(dataKeys));
        allowRetrieveReqDTO.setParameter(new ArrayList<>());
        Object submitDataObj = data.get(submitVarName);
        List<Map<String, Object>> submitDataList = new ArrayList<>();
        if (submitDataObj instanceof Collection) {
            submitDataList.addAll((List<Map<String, Object>>) submitDataObj);
        } else {
            submitDataList.add((Map<String, Object>) submitDataObj);
        }
        Long backlogId =  null;
        //group by workItemId
        Map<Long, List<Map<String, Object>>> workItemDataMap = new HashMap<>();

        for (Map<String, Object> submitData : submitDataList) {
            if (!submitData.containsKey("activity__backLog__data")) {
                throw ErrorCodeEnum.TASK_WITHDRAW_DATA_LACK_NECESSARY_INFO.getBusinessException();
            }
            Map<String, Object> backlogData = (Map<String, Object>) submitData.get("activity__backLog__data");
            if (null == backlogData || null == backlogData.get("ptmBacklogId") || null == backlogData.get("ptmWorkItemId")) {
                throw ErrorCodeEnum.TASK_WITHDRAW_DATA_LACK_NECESSARY_INFO.getBusinessException();
            }
            // Overwritten on each row, so the request carries the backlog id of the last row only.
            backlogId = MapUtils.getLong(backlogData, "ptmBacklogId");
            // Rows are grouped by work item. For example, rows with work items 7, 7 and 9 give two
            // parameter entries: 7 with two rows and 9 with one.
            List<Map<String, Object>> workItemList = workItemDataMap.computeIfAbsent(MapUtils.getLong(backlogData, "ptmWorkItemId"), workItemId -> new ArrayList<>());
            workItemList.add(submitData);
        }

        allowRetrieveReqDTO.setBacklogId(backlogId);
        // The parameter order follows HashMap iteration, not submission order.
        workItemDataMap.forEach((workItemId, submitData) -> {
            PtmCheckSupportWithdrawReqDTO.CheckSupportParamReqDTO allowParamReqDTO = new PtmCheckSupportWithdrawReqDTO.CheckSupportParamReqDTO(workItemId, submitData);
            allowRetrieveReqDTO.getParameter().add(allowParamReqDTO);
        });
        return allowRetrieveReqDTO;
    }

    /**
     * Posts only when the first action has a PTM context with ptmData set; the other actions are
     * not inspected. Exceptions are logged and swallowed, so the submission never fails because of
     * this event.
     */
    protected void sendTaskOperationEvent(List<SubmitActionDTO> actionList, AuthoredUser user) {
        try {
            if (CollectionUtils.isEmpty(actionList)) {
                return;
            }
            SubmitActionDTO anyAction = actionList.get(0);
            if (anyAction.getAction() == null || anyAction.getAction().getExecuteContext() == null ||
                    anyAction.getAction().getExecuteContext().getPtmData() == null || !anyAction.getAction().getExecuteContext().isPTM()) {
                return;
            }
            TaskSubmitOperationEvent event = TaskSubmitOperationEvent.builder()
                    .authoredUser(user)
                    .actionList(actionList)
                    .build();
            asyncEventBus.post(event);
        } catch (Exception e) {
            log.warn("sendTaskOperationEvent failed, errorMsg:{}, error: {}", e.getMessage(), e);
        }
    }

    public void checkTaskSupportReturn(Map<Object, List<Map>> dataGroup, SubmitAction action, String dataSourceName) {
        // Does nothing unless the action is a task return. target_activity_id defaults to an empty
        // string, and every request gets that same value.
        if(!SubmitActionUtil.isTaskReturnAction(action)){
            return;
        }
        SubmitAction withdrawAction = SubmitActionUtil.parseTaskReturnAction(action);
        if (null == withdrawAction) {
            throw ErrorCodeEnum.LACK_RETURN_ACTION.getBusinessException();
        }
        String targetActivityId = "";
        if(null != action.getParas() && action.getParas().containsKey("target_activity_id")){
            targetActivityId = action.getParas().get("target_activity_id").toString();
        }
        List<PtmCheckSupportReturnReqDTO> returnReqDTOS = new ArrayList<>();
        for(Map.Entry<Object, List<Map>> groupItem : dataGroup.entrySet()){
            Map backlogMap = (Map) groupItem.getKey();
            Map dispacthDataMap = new HashMap<>();
            dispacthDataMap.put("source_task_data", groupItem.getValue());
            if(null != action.getParas() && action.getParas().containsKey("targetSchema")){
                // Same double lookup as in the cross-bk withdraw check: targetSchema names the
                // paras key whose value becomes individual_data_info.
                dispacthDataMap.put("individual_data_info", action.getParas().get(action.getParas().get("targetSchema")));
            }
            PtmCheckSupportReturnReqDTO returnReqDTO = new PtmCheckSupportReturnReqDTO();
            List<Map> workitemList = (List<Map>) backlogMap.get("workitemList");
            returnReqDTO.setWorkitemId(workitemList.get(0).get("workitemId").toString());
            returnReqDTO.setTargetActivityId(targetActivityId);
            returnReqDTO.setDispatchData(dispacthDataMap);
            returnReqDTOS.add(returnReqDTO);
        }
        // Unlike the cross-bk withdraw check, PTM is called even when dataGroup is empty, with an
        // empty list.
        ptmService.checkTaskSupportReturn(returnReqDTOS);
    }

    /**
     * Uses the same PTM gate as sendTaskOperationEvent. The event carries the parsed error code,
     * the exception's toString text, the tenant, the current time, the actions and the user.
     */
    protected void sendSubmitTaskFailEvent(AuthoredUser user, List<SubmitActionDTO> actionList, Exception e) {
        try {
            if (CollectionUtils.isEmpty(actionList)) {
                return;
            }
            SubmitActionDTO anyAction = actionList.get(0);
            if (anyAction.getAction() == null || anyAction.getAction().getExecuteContext() == null ||
                    anyAction.getAction().getExecuteContext().getPtmData() == null || !anyAction.getAction().getExecuteContext().isPTM()) {
                return;
            }
            TaskSubmitEvent event = TaskSubmitEvent.builder()
                    .errorCode(parseSubmitErrorCode(e))
                    .exception(e.toString())
                    .tenantId(user.getTenantId())
                    .createTime(LocalDateTime.now())
                    .actionList(actionList)
                    .authoredUser(user)
                    .build();
            asyncEventBus.post(event);
        } catch (Exception ex) {
            log.warn("send task submit mq failed, errorMsg:{}, error: {}", ex.getMessage(), ex);
        }
    }

    /**
     * Extracts the text between the marker and the next double quote. For example, a message
     * containing errorCode":"E1" gives E1, while a blank message or one without the marker gives
     * the default code.
     */
    private String parseSubmitErrorCode(Exception ex){
        String errCode = DEF_SUBMIT_ERR_CODE;
        String errorMsg = ex.getMessage();
        if (StringUtils.isNotBlank(errorMsg) && errorMsg.indexOf(ERROR_CODE_KEY) != -1) {
            String errorCodeStr = errorMsg.substring(errorMsg.indexOf(ERROR_CODE_KEY) + ERROR_CODE_KEY.length());
            errCode = errorCodeStr.substring(0, errorCodeStr.indexOf("\""));
        }
        return errCode;
    }

}
