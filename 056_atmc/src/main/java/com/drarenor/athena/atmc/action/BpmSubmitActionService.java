/*
 * Submits BPM and PTM tasks. It first picks the data source from the request and stops the submit
 * when stored business data for the work item has changed. A merge task's rows are split into one
 * cloned request per backlog and sent together through submitMergeAction. Any other task goes
 * through submitAction. Both paths find the backlog to check (an abnormal work item, the original
 * of a proxied task, or a merge group), verify the submitter and the backlog's closed state, and
 * set assist, super-admin and agent fields on each action. They then call AtdmService. For a
 * completed result, they ask CloseBacklogService to close the backlog with the action id. A
 * task-operation event is sent before each remote submit, and a failure event is sent when it
 * throws.
 */
package com.drarenor.athena.atmc.action;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.backlog.CloseBacklogService;
import com.drarenor.athena.atmc.backlog.impl.BpmBacklogService;
import com.drarenor.athena.atmc.backlog.service.BacklogAuthorityService;
import com.drarenor.athena.atmc.common.bk.service.BusinessKeyService;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.backlog.CloseBacklogActionDTO;
import com.drarenor.athena.atmc.common.service.backlog.BpmBacklogActionCreateService;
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
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmDataState;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogStateBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.util.SubmitActionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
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
 * Spring service. Helpers called here but not declared in this class, such as submitInner,
 * setPtmData, sendTaskOperationEvent, updateAgent, updateBpmAssistParams and compareAbnormalData,
 * come from SubmitActionParentService.
 */
@Service
public class BpmSubmitActionService extends SubmitActionParentService {

    private static final Logger log = LoggerFactory.getLogger(BpmSubmitActionService.class);

    /**
     * Uses the same logger category as log. This one carries the close-failure warnings and the
     * assist lookup notes.
     */
    private static final Logger logger = LoggerFactory.getLogger(BpmSubmitActionService.class);

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    private AtdmService atdmService;

    @Autowired
    private BpmBacklogService bpmBacklogService;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private AglieService uiBotService;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private ThemeMapService themeMapService;

    @Autowired
    private CloseBacklogService closeBacklogService;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private BpmBacklogActionCreateService bpmBacklogActionCreateService;

    @Autowired
    private PtmBacklogTransformService ptmBacklogTransformService;

    @Autowired
    private BacklogAuthorityService backlogAuthorityService;

    @Autowired
    private BusinessKeyService businessKeyService;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    private static final long LOCK_TIME = 120L;

    /**
     * Submit Action
     *
     * @param submitAction
     * @param user
     * @return
     */
    public Map submit(SubmitActionDTO submitAction, AuthoredUser user) {
        // Hands the request to the inherited submitInner and returns whatever it returns; this
        // method does no work of its own.
        return submitInner(submitAction, user);
    }

    /**
     * 比较异动工作项记录的submitId与传入的submitId
     * 返回记录submitId与传入submitId的比较结果；缺少任一submitId或记录时返回999
     *
     * @param action
     * @return
     */
    private Integer checkSubmitRecord(SubmitAction action) {
        Integer submitId = action.getExecuteContext().getSubmitId();
        if (submitId == null) {
            return 999;
        }

        // The stored submitId is read from the PTM backlog row of the abnormal work item, not from
        // the backlog id.
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectById(action.getExecuteContext().getAbnormalWorkitemId());

        if (ptmBacklog == null) {
            return 999;
        }

        if (ptmBacklog.getSubmitId() == null) {
            return 999;
        }
        // Example: a stored submitId of 5 against a passed 3 gives a positive value; equal ids
        // give 0.
        return ptmBacklog.getSubmitId().compareTo(submitId);
    }

    @Override
    protected Map executeActions(SubmitActionDTO submitAction, AuthoredUser user) {
        SubmitAction action = submitAction.getAction();
        Map data = submitAction.getData();

        //检测BPM节点是否支持撤回
        if (SubmitActionUtil.isTaskWithdrawAction(submitAction.getAction())) {
            checkTaskSupportWithdraw(submitAction.getData(), submitAction.getAction());
        }
        Object dataSourceObj = null;
        String dataSourceName = null;
        SubmitType submitType = action.getSubmitType();
        if (submitType == null) {
            // Without a submitType, the first key in the data map's iteration order names the data
            // source. An empty data map throws ArrayIndexOutOfBoundsException here.
            dataSourceName = data.keySet().toArray()[0].toString();
        } else {
            dataSourceName = submitType.getSchema();
        }
        // Only the schema branch can leave the name null, because the first-key branch calls
        // toString on an actual key.
        if (dataSourceName == null) {
            throw new IllegalArgumentException("submitAction.getData");
        }
        dataSourceObj = data.get(dataSourceName);
        List<Map> dataSourceList = new ArrayList<>();
        //处理只传map类型的对象的情况
        if (dataSourceObj instanceof Map) {
            dataSourceList.add((Map) dataSourceObj);
        } else {
            // Anything that is not a single map is taken as a list of row maps. A missing value
            // leaves the list null, which haveExceptionData treats as nothing to check.
            dataSourceList = (List) dataSourceObj;
        }
        //检查是否数据异动, 存在异动阻止提交
        checkHasExceptionData(user, action, dataSourceList);

        boolean isMerge = this.isMerge(submitAction);
        // Only the first row is checked for activity__backLog__data, so grouping relies on every
        // row carrying that key; Collectors.groupingBy rejects a null key.
        if (isMerge && dataSourceList.get(0).containsKey("activity__backLog__data")) {
            Map<Object, List<Map>> group =
                dataSourceList.stream().collect(Collectors.groupingBy(map -> map.get("activity__backLog__data")));
            log.info("Task is Merge Task with size:{}", group.size());
            List<SubmitActionDTO> mergeActionList = new ArrayList<>();
            for (Map.Entry<Object, List<Map>> groupItem : group.entrySet()) {
                // Each group key is the backlog descriptor map. Its backlogId,
                // processSerialNumber, workitemList and taskUid are copied into the clone.
                SubmitActionDTO newSubmitAction = getSubmitAction(user, submitAction, (Map) groupItem.getKey(), groupItem.getValue(), dataSourceName);
                mergeActionList.add(newSubmitAction);
            }
            log.info("[atmc-mergeSubmitAction] data：{}", JsonUtils.objectToString(mergeActionList));
            //提交任务时推送接口
            sendTaskOperationEvent(mergeActionList, user);
            try {
                return this.submitMergeAction(mergeActionList, user);
            } catch (Exception e) {
                // The failure event covers all grouped actions, and the original exception is
                // rethrown unchanged, so callers still see the real error.
                sendSubmitTaskFailEvent(user, mergeActionList, e);
                throw e;
            } finally {
                log.info("submit merge task over");
            }

        } else {
            log.info("Task is no need Merge Task");
            // 处理PTM, BpmData
            this.setPtmData(submitAction);
            //提交任务时推送接口
            sendTaskOperationEvent(Arrays.asList(submitAction), user);
            try {
                return this.submitAction(submitAction, user);
            } catch (Exception e) {
                // Mirrors the merge path: the event is sent for this single action and the same
                // exception propagates.
                sendSubmitTaskFailEvent(user, Arrays.asList(submitAction), e);
                throw e;
            } finally {
                log.info("submit non-merge task over");
            }
        }
    }

    /**
     * 检查是否有存在异动数据
     *
     * @param user
     * @param action
     * @param dataSourceList
     */
    private void checkHasExceptionData(AuthoredUser user, SubmitAction action, List<Map> dataSourceList) {
        SubmitExecuteContext submitExecuteContext = action.getExecuteContext();
        Long workitemId = submitExecuteContext.getBacklogId();
        Long exceptionWorkitem = workitemId;
        // Task type 89 checks the abnormal work item instead of the backlog itself. Any other
        // type, or no type, checks backlogId.
        if (submitExecuteContext.getTaskType() != null &&
                submitExecuteContext.getTaskType() == 89) {
            exceptionWorkitem = submitExecuteContext.getAbnormalWorkitemId();
        }
        if (haveExceptionData(user, dataSourceList, exceptionWorkitem)) {
            // Changed business data stops the submit before any event or remote call happens.
            throw ErrorCodeEnum.TASK_COMMIT_ERROR.getBusinessException();
        }
    }

    /**
     * 根据数据来源、json数据，生成提交所用的DTO
     *
     * @param user
     * @param oldSubmitAction
     * @param backlog
     * @param submitData
     * @param dataSourceName  数据来源
     * @return
     */
    private SubmitActionDTO getSubmitAction(AuthoredUser user, SubmitActionDTO oldSubmitAction, Map backlog, List<Map> submitData, String dataSourceName) {
        // 复制submit 对象
        String json = JsonUtils.objectToString(oldSubmitAction);
        // The JSON round trip gives a deep copy, so edits to one group's clone do not reach the
        // original request or the other groups.
        SubmitActionDTO cloneSubmitAction = JsonUtils.jsonToObject(json, SubmitActionDTO.class);

        // 复制data 对象
        Map data = cloneSubmitAction.getData();
        // The clone's data source now holds only this group's rows; other keys in data stay as
        // copied.
        data.put(dataSourceName, submitData);

        SubmitAction action = cloneSubmitAction.getAction();

        SubmitExecuteContext executeContext = action.getExecuteContext();
        // isPTM decides whether BPM data and the business unit are read through the PTM transform
        // service or from the BPM tables.
        boolean isPTM = executeContext.isPTM();
        // 修改backLog为当前数据组对应的backLog
        if (backlog.containsKey("backlogId")) {
            // backlogId may arrive as any JSON number type, so it is parsed from its text form.
            executeContext.setBacklogId(MapUtils.getLong(backlog, "backlogId"));
        }
        Map actionBpmData = null;
        // BPM data is re-read for the group's backlog only when the request already carried BPM
        // data, so a request without it stays without it.
        if (null != executeContext.getBacklogId() && null != executeContext.getBpmData()) {
            actionBpmData = this.queryBpmDataByWorkItemId(isPTM, executeContext.getBacklogId());
        }
        Map businessUnit = null;
        if (null != executeContext.getBacklogId() && null != executeContext.getBusinessUnit()) {
            // The business unit follows the same rule: it is looked up only when the request had
            // one.
            businessUnit = this.getBusinessUnitByWorkItemId(isPTM, executeContext.getBacklogId());
        }
        // 修改流水号为当前数据组对应的流水号
        if (backlog.containsKey("processSerialNumber")) {
            // Uses toString, so a numeric serial number is stored as text.
            executeContext.setProcessSerialNumber(backlog.get("processSerialNumber").toString());
        }

        // 根据workItemId更新流水号和workItemId，支持多级填写
        this.updateBpmActionParas(isPTM, action, backlog, actionBpmData, businessUnit);

        // 若是复选weback任务免复填
        String tmProjectId = executeContext.getTmProjectId();
        String tmActivityId = executeContext.getTmActivityId();
        // The group key must carry backlogId; Long.parseLong on its text throws when it is missing
        // or not numeric.
        this.updateCheckCompleteAction(action, tmProjectId, tmActivityId, Long.parseLong(backlog.get("backlogId").toString()), user);

        // Runs on the clone after its ids have been rewritten for this group.
        this.setPtmData(cloneSubmitAction);
        return cloneSubmitAction;
    }

    /**
     * Points the action's paras and execute context at one backlog group, then recurses into the
     * attach actions so nested actions get the same values.
     */
    private void updateBpmActionParas(boolean isPTM, SubmitAction action, Map backlog, Map actionBpmData, Map businessUnit) {
        if (action.isTaskEngin() && action.getParas() != null) {
            Map bpmParas = action.getParas();
            // Only keys already present in paras are overwritten; keys that are absent are not
            // added.
            if (bpmParas.containsKey("processSerialNumber")) {
                bpmParas.put("processSerialNumber", backlog.get("processSerialNumber"));
            }
            if (bpmParas.containsKey("workitemId")) {
                List<Map> workitemList = (List<Map>) backlog.get("workitemList");
                // The first entry of the group's workitemList supplies workitemId. A missing or
                // empty list throws here.
                bpmParas.put("workitemId", workitemList.get(0).get("workitemId"));
            }

            if (bpmParas.containsKey("taskUids") && backlog.containsKey("taskUid")) {
                String taskUid = MapUtils.getString(backlog, "taskUid", "");
                // taskUids becomes a one-element list; for example, taskUid "t1" gives ["t1"]. A
                // null taskUid value becomes an empty string.
                bpmParas.put("taskUids", Arrays.asList(taskUid));
            }
        }

        SubmitExecuteContext executeContext = action.getExecuteContext();
        // Fresh BPM data replaces the context copy only when the context already had some and the
        // lookup found some; a null lookup keeps the cloned value.
        if (null != executeContext && null != executeContext.getBacklogId() && null != executeContext.getBpmData() && null != actionBpmData) {
            executeContext.setBpmData(actionBpmData);
        }
        if (null != executeContext && null != executeContext.getBacklogId() && null != executeContext.getBusinessUnit() && null != businessUnit) {
            executeContext.setBusinessUnit(businessUnit);
        }
        // The action-level business unit is replaced under the same rule, independently of the
        // context.
        if (action.getBusinessUnit() != null && null != businessUnit) {
            action.setBusinessUnit(businessUnit);
        }
        if (null != executeContext) {
            // A null processSerialNumber or backlogId in the context stays null; only ids that are
            // already set are refreshed from the group.
            if (executeContext.getProcessSerialNumber() != null && backlog.containsKey("processSerialNumber")) {
                executeContext.setProcessSerialNumber((String) backlog.get("processSerialNumber"));
            }
            if (executeContext.getBacklogId() != null && backlog.containsKey("backlogId")) {
                executeContext.setBacklogId(MapUtils.getLong(backlog, "backlogId"));
            }
        }

        if (action.getAttachActions() != null) {
            List<SubmitAction> attachActions = action.getAttachActions();
            if (CollectionUtils.isNotEmpty(attachActions)) {
                for (SubmitAction attachAction : attachActions) {
                    // The lookups are passed down unchanged, so nested actions share the parent
                    // group's BPM data and business unit without querying again.
                    updateBpmActionParas(isPTM, attachAction, backlog, actionBpmData, businessUnit);
                }
            }
        }
    }

    /**
     * Submits one task. It finds the backlog to check, enriches the action, calls
     * AtdmService.submitTask, and closes the backlog when the result reports completion.
     */
    public Map submitAction(SubmitActionDTO submitAction, AuthoredUser user) {
        SubmitAction action = submitAction.getAction();

        String id = null;
        if (action.getId() != null) {
            id = action.getId();
        }
        // Both ids are kept because the close request prefers id and falls back to actionId.
        String actionId = null;
        if (action.getActionId() != null) {
            actionId = action.getActionId();
        }
        SubmitExecuteContext executeContext = action.getExecuteContext();

        Long backlogId = null;
        if (executeContext.getBacklogId() != null) {
            // backlogId is a local copy. executeContext keeps the id the client sent, and the log
            // lines below print that original.
            backlogId = executeContext.getBacklogId();

            if (executeContext.isPTM()) {
                //如果存在异动, 则取异动的工作项
                if (executeContext.getAbnormalWorkitemId() != null && executeContext.getAbnormalWorkitemId() != 0) {
                    backlogId = executeContext.getAbnormalWorkitemId();
                } else {
                    //如果为代理任务, 取原任务
                    backlogId = ptmTransformService.getBacklogId(user.getUserId(), backlogId);
                }
            } else {
                /**
                 * 1. 如果是单体任务, 需要查当前任务的group id
                 * 2. 如果是合并任务 直接拿的是group id
                 */
                BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectPartialById(backlogId);

                // A groupId of null or 0 means a standalone work item, so its own id is checked;
                // otherwise the group id is checked.
                if (workitem != null && workitem.getGroupId() != null && workitem.getGroupId() != 0) {
                    backlogId = workitem.getGroupId();
                }
            }

            //任务提交合法性校验，兼容ptm场景
            backlogAuthorityService.validateSubmitIdentity(user, backlogId);

            // 任务撤回 & 任务退回 不检查任务的阻断状态
            if (!(SubmitActionUtil.isTaskWithdrawAction(submitAction.getAction()) ||
                    SubmitActionUtil.isRetrieveAction(submitAction.getAction()))) {
                //需要检测backlogId的阻断状态
                checkBacklogClosed(backlogId);
            }
        }

        // 更新BPM协助标记相关参数
        this.updateBpmAssistInfo(action, user);
        // 更新BPM超管标记相关参数
        this.updateBpmSuperAdminInfo(action, user);

        // 代理人标识和代理人ID更新
        this.updateAgent(action, user);

        // Paging parameters are added after the assist, super-admin and agent updates and just
        // before the remote submit.
        processBackendPaging(submitAction, executeContext);

        LogDto logDto = new LogDto("提交开始，backlogId：" + executeContext.getBacklogId(), user.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDto.toString());
        // Any exception from the remote submit propagates to executeActions, which sends the
        // failure event and rethrows.
        Map executeResult = atdmService.submitTask(submitAction);
        LogDto logDtoEnd = new LogDto("提交结束，backlogId：" + executeContext.getBacklogId(), user.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDtoEnd.toString());

        // Data-uniformity backlogs are closed on completion even when the action itself does not
        // ask to close the task.
        Boolean abnormalNeedClosed = executeContext.getTaskType() != null
                && GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(executeContext.getTaskType());

        // Solve tasks never trigger a close. completed is read through its string form, so both
        // Boolean true and the text "true" count.
        if (!executeContext.isSolveTask() && executeResult != null && executeResult.containsKey("completed")) {
            if (Boolean.parseBoolean(executeResult.get("completed").toString())) {
                // A close needs a resolved backlog id and at least one action id.
                if (backlogId != null && (actionId != null || id != null)) {
                    // 通知Backlog关闭该代办
                    if (action.needCloseTask() || abnormalNeedClosed) {
                        try {
                            // The close uses the resolved id (abnormal, proxied original or group
                            // id), not the id in executeContext.
                            CloseBacklogActionDTO closeActionDTO = CloseBacklogActionDTO.builder()
                                    .id(backlogId)
                                    .actionId(id == null ? actionId : id)
                                    .build();
                            closeBacklogService.closeAndSetActionId(closeActionDTO);
                        } catch (Exception e) {
                            // A failed close is only logged, so the submit result is still
                            // returned.
                            logger.warn(e.getMessage(), e);
                        }
                    }
                }
            }
        }

        return executeResult;
    }

    private void processBackendPaging(SubmitActionDTO submitAction, SubmitExecuteContext executeContext) {
        //无需后端分页处理时直接返回
        if(!needProcessBackendPaging(executeContext)){
            return;
        }

        //是否开启后端分页,以及combinedPost参数放置入paras
        TmDataState tmDataState = getWaittingDataState(executeContext);
        // Paging parameters are added only when the data state explicitly enables backend paging;
        // null or false leaves paras unchanged.
        if (Objects.nonNull(tmDataState) && Boolean.TRUE.equals(tmDataState.getEnableBackEndPaging())) {
            log.info("提交任务开启后端分页，enableBackEndPaging为true,enableCombinedPost[{}]", tmDataState.getEnableCombinedPost());
            Map<String, Object> paras = submitAction.getAction().getParas();
            // A null paras map is replaced by a new one, which is set back on the action below.
            paras = Objects.isNull(paras) ? new HashMap<>() : paras;
            // query_param copies the paras of the first query data source's action. Once paging is
            // enabled, additionalInfo, its query data source and a non-empty list are required.
            paras.put("query_param",submitAction.getAdditionalInfo().getQueryDataSource().getDataSourceList().get(0).getJSONObject("action").get("paras"));
            paras.put("isSelectAll",submitAction.getAdditionalInfo().getIsSelectAll());
            paras.put("enableCombinedPost", tmDataState.getEnableCombinedPost());
            submitAction.getAction().setParas(paras);
        }
    }

    /**
     * Returns true unless the pattern is base data or report, or the category is start project.
     * Example: a blank pattern gives true, and a report pattern with a category gives false.
     */
    private boolean needProcessBackendPaging(SubmitExecuteContext executeContext) {
        String pattern = executeContext.getPattern();
        String category = executeContext.getCategory();
        //无模式或者无类型,进行放行
        if(StrUtil.isBlank(pattern) || StrUtil.isBlank(category)){
            return true;
        }
        //基础资料、报表、开始项目过滤
        return !PatternCategoryUtil.isBaseDataPattern(pattern) && !PatternCategoryUtil.isReportPattern(pattern) && !PatternCategoryUtil.isStartProjectCategory(category);
    }


    /**
     * Submits the per-group clones in one remote call. Only the first clone supplies the action
     * id, the identity and closed checks, and the close rules; each result supplies the backlog id
     * to close.
     */
    public Map submitMergeAction(List<SubmitActionDTO> mergeActionList, AuthoredUser user) {
        SubmitAction action = mergeActionList.get(0).getAction();

        String actionId = null;
        if (action.getId() != null) {
            actionId = action.getId();
        }
        // An empty id, not only a null one, falls back to actionId here.
        if (StringUtils.isEmpty(actionId) && action.getActionId() != null) {
            actionId = action.getActionId();
        }

        SubmitExecuteContext executeContext = action.getExecuteContext();
        if (executeContext.getBacklogId() != null) {
            Long backlogId = executeContext.getBacklogId();

            // The abnormal work item is not consulted on this path; a PTM backlog goes straight
            // through the proxy mapping.
            if (executeContext.isPTM()) {
                //如果为代理任务, 取原任务
                backlogId = ptmTransformService.getBacklogId(user.getUserId(), backlogId);
            } else {
                /**
                 * 1. 如果是单体任务, 需要查当前任务的group id
                 * 2. 如果是合并任务 直接拿的是group id
                 */
                BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectPartialById(backlogId);
                if (workitem != null && workitem.getGroupId() != null && workitem.getGroupId() != 0) {
                    backlogId = workitem.getGroupId();
                }
            }
            //任务提交合法性校验，兼容ptm场景
            backlogAuthorityService.validateSubmitIdentity(user, backlogId);
            // Withdraw and retrieve skip the closed check, as in the single path.
            if (!SubmitActionUtil.isTaskWithdrawAction(mergeActionList.get(0).getAction())
                    && !SubmitActionUtil.isRetrieveAction(mergeActionList.get(0).getAction())) {
                //需要检测backlogId的阻断状态
                checkBacklogClosed(backlogId);
            }
        }
        // Assist, super-admin and agent fields are set on every clone, because each clone is
        // submitted.
        for (SubmitActionDTO taskAction : mergeActionList) {
            // 更新BPM协助标记相关参数
            this.updateBpmAssistInfo(taskAction.getAction(), user);
            // 更新BPM超管标记相关参数
            this.updateBpmSuperAdminInfo(taskAction.getAction(), user);
            // 代理人标识和代理人ID更新
            this.updateAgent(taskAction.getAction(), user);
        }

        LogDto logDto = new LogDto("合并提交开始，backlogId：" + executeContext.getBacklogId(), user.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDto.toString());
        // Events and failure handling for this call happen in executeActions; a failure here
        // leaves every backlog open.
        List<Map> resultList = atdmService.submitMergeTask(mergeActionList);

        LogDto logDtoEnd = new LogDto("合并提交结束，backlogId：" + executeContext.getBacklogId(), user.getTenantId() + ";" + executeContext.getBacklogId());
        log.info(logDtoEnd.toString());
        for (Map executeResult : resultList) {
            // Each result must carry extendResult.backlogId, and the backlog closed is the one
            // named in that result. Example: results for backlogs 11 and 12 close 11 and 12, not
            // the first clone's id.
            Map<String, Object> extendResult = (Map<String, Object>) executeResult.get("extendResult");
            Long workitemId = Long.valueOf(String.valueOf(extendResult.get("backlogId")));

            // The task type and solve flag come from the first clone for every result.
            Boolean abnormalNeedClosed = executeContext.getTaskType() != null
                    && GlobalConstant.DATA_UNIFORMITY_BACKLOG_TYPE.equals(executeContext.getTaskType());

            if (!executeContext.isSolveTask() && executeResult.containsKey("completed")) {
                if (Boolean.parseBoolean(executeResult.get("completed").toString())) {
                    // Without an action id, every close is skipped.
                    if (actionId != null) {
                        // 通知Backlog关闭该代办
                        if (action.needCloseTask() || abnormalNeedClosed) {
                            try {
                                CloseBacklogActionDTO closeActionDTO = CloseBacklogActionDTO.builder()
                                        .id(workitemId)
                                        .actionId(actionId)
                                        .build();
                                closeBacklogService.closeAndSetActionId(closeActionDTO);
                            } catch (Exception e) {
                                // A failed close of one backlog is logged, and the loop goes on to
                                // the next result.
                                logger.warn(e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        }

        // Only the first result is returned to the caller; an empty result list throws here.
        return resultList.get(0);
    }

    /**
     * 更新action中协助的标记参数
     *
     * @param action
     * @param user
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
        long backLogId = context.getBacklogId();

        //当executeContext内有异动工作项ID时，使用其作为判断基准
        if (context.getAbnormalWorkitemId() != null && context.getAbnormalWorkitemId() > 0) {
            backLogId = context.getAbnormalWorkitemId();
        }

        // The BPM work item table is checked first; the PTM backlog is read only when no BPM row
        // exists.
        BpmActivityWorkitem workItem = bpmActivityWorkitemMapper.selectById(backLogId);

        boolean isAssistProxy = false;
        String performerId = "";

        if (null == workItem) {
            // 没查询到数据的情况，再去查ptmBacklog表
            PtmBacklog ptmBacklog = ptmBacklogTransformService.getPtmBacklogPerformerAndType(backLogId);
            if (ptmBacklog == null) {
                return;
            }

            // Only PTM backlog type 1 counts as assistance; any other type returns without
            // changes.
            if (!Objects.equals(ptmBacklog.getType(), 1)) {
                return;
            }

            // When the user is not the performer but acts as the performer's proxy, assistance is
            // judged for the performer. Otherwise performerId stays empty and isAssistProxy stays
            // false.
            if (!ptmBacklog.getPerformerId().equals(user.getUserId())) {
                if (backlogAuthorityService.isProxy(user, ptmBacklog.getPerformerId())) {
                    //若是代理则以执行人为协助判定条件,反之则是当前员工
                    isAssistProxy = true;
                    performerId = ptmBacklog.getPerformerId();
                }
            }
        } else {
            // type=11 协作任务 否则不是协助行为
            if (!Objects.equals(GlobalConstant.ASSIST_TYPE, workItem.getType())) {
                return;
            }
        }

        // Reached by BPM rows of the assist type and by PTM type-1 backlogs; isAssistProxy can be
        // true only on the PTM proxy path.
        updateBpmAssistParams(action, user, isAssistProxy, performerId);
    }

    /**
     * 检查任务是否已关闭，已关闭则抛出异常
     *
     * @param backLogId
     * @throws BusinessException
     */
    private void checkBacklogClosed(Long backLogId) throws BusinessException {
        List<Long> backlogIdList = new ArrayList<>();
        backlogIdList.add(backLogId);
        List<BacklogStateBO> backlogStateList = bpmBacklogService.isBacklogClosed(backlogIdList);

        // No state rows means the backlog counts as open.
        if (CollectionUtils.isEmpty(backlogStateList)) {
            return;
        }

        //检测是否存在任务已关闭
        Optional<BacklogStateBO> closedBacklogOptional = backlogStateList.stream().filter(BacklogStateBO::getClosed).findAny();

        // A single closed entry is enough to block the submit with BACKLOG_CLOSED.
        if (closedBacklogOptional.isPresent()) {
            throw ErrorCodeEnum.BACKLOG_CLOSED.getBusinessException();
        }
    }

    /**
     * 若是复选weback任务免复填
     *
     * @param action
     * @param tmProjectId
     * @param tmActivityId
     * @param workItemId
     */
    private void updateCheckCompleteAction(SubmitAction action, String tmProjectId, String tmActivityId, Long workItemId, AuthoredUser user) {
        // Only actions that already carry a checkCompleteAction are refreshed; all others are left
        // untouched.
        if (action.getCheckCompleteAction() != null) {
            // The work item's edit actions feed the UI bot lookup of the task page's submit
            // actions.
            Map<String, Object> activityData = bpmBacklogActionCreateService.getEditActions(user, workItemId, false);
            List<Map> submitActions = uiBotService.getTaskPageSubmitActions(tmProjectId, tmActivityId, activityData);
            if (CollectionUtils.isEmpty(submitActions)) {
                throw ErrorCodeEnum.CHECK_COMPLETE_ACTION_EMPTY.getBusinessExceptionWithArgs(action);
            }
            String id = null;
            // The action is matched by id first and actionId second, the same order used for each
            // page action below.
            if (action.getId() != null) {
                id = action.getId();
            } else if (action.getActionId() != null) {
                id = action.getActionId();
            }
            for (Map submitAction : submitActions) {
                String actionId = null;
                if (submitAction.containsKey("id") && submitAction.get("id") != null) {
                    actionId = submitAction.get("id").toString();
                } else if (submitAction.containsKey("actionId") && submitAction.get("actionId") != null) {
                    actionId = submitAction.get("actionId").toString();
                }
                // Objects.equals also matches two nulls, so an action with neither id takes the
                // first page action that has neither.
                if (Objects.equals(id, actionId)) {
                    action.setCheckCompleteAction((Map) submitAction.get("checkCompleteAction"));
                    // The first match wins. With no match, the cloned checkCompleteAction stays as
                    // it was.
                    return;
                }
            }
        }
    }

    /**
     * PTM work items are read through the transform service. BPM ones use the step row's data,
     * which is null when no step exists.
     */
    public Map queryBpmDataByWorkItemId(boolean isPTM, Long workItemId) {
        if (isPTM) {
            return ptmTransformService.getBpmDataByWorkItemId(workItemId);
        }
        BpmActivityStep bpmActivityStep = bpmActivityStepMapper.selectByWorkitemId(workItemId);
        return null != bpmActivityStep ? bpmActivityStep.getData() : null;
    }

    /**
     * Same split as queryBpmDataByWorkItemId: PTM goes through the transform service, and BPM
     * reads the activity row, giving null when no row exists.
     */
    public Map getBusinessUnitByWorkItemId(boolean isPTM, Long workItemId) {
        if (isPTM) {
            return ptmTransformService.getBusinessUnitByWorkItemId(workItemId);
        }
        BpmActivity bpmActivity = bpmActivityMapper.selectByWorkItemId(workItemId);
        return null != bpmActivity ? bpmActivity.getBusinessUnit() : null;
    }

    /**
     * 判断是否是合并任务
     *
     * @param submitAction
     * @return
     */
    public boolean isMerge(SubmitActionDTO submitAction) {
        SubmitAction action = submitAction.getAction();
        if (action == null) {
            return false;
        }

        // Only task-engine actions, or actions that contain PTM, can merge.
        if (!action.isTaskEngin() && !action.isContainsPTM()) {
            return false;
        }

        SubmitExecuteContext executeContext = action.getExecuteContext();

        if (executeContext == null) {
            return false;
        }
        if (executeContext.getBacklogId() == null) {
            return false;
        }
        // The theme map needs both ids, so a missing one means not merged.
        if (null == executeContext.getTmProjectId() || null == executeContext.getTmActivityId()) {
            return false;
        }
        Long workItemId = executeContext.getBacklogId();
        if (executeContext.isPTM()) {
            // A false PTM answer still falls through to the theme map check below.
            if (ptmTransformService.isMerge(workItemId)) {
                return true;
            }
        } else {
            BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectPartialById(workItemId);

            // An existing positive groupId means already merged; a null groupId means not merged.
            if (workitem != null && workitem.getGroupId() != null && workitem.getGroupId() > 0) {
                return  true;
            }
        }

        // When the work item is not grouped, the task card definition decides. The answer is
        // merged only when its merge flag is Boolean.TRUE; null or false gives false.
        String tmProjectId = executeContext.getTmProjectId();
        String tmActivityId = executeContext.getTmActivityId();
        TmActivityResponseDTO resonse = null;

        resonse = themeMapService.getActivityAction(tmProjectId, tmActivityId, TmPageName.TASK_CARD_NAME.getValue());

        // A null response means not merged.
        if (resonse != null == false) {
            return false;
        }
        if (Objects.equals(Boolean.TRUE, resonse.getMerge())) {
            return true;
        }
        return false;
    }

    /**
     * 查询工作项的异动数据并与当前数据进行对比,判断是否有数据异动
     *
     * @param user
     * @param dataList
     * @param workitemId
     * @return
     */
    public boolean haveExceptionData(AuthoredUser user, List<Map> dataList, Long workitemId) {
        // Empty rows or no work item id leave nothing to compare, so the result is false.
        if (CollectionUtils.isEmpty(dataList) || null == workitemId) {
            return false;
        }

        boolean haveExceptionData = false;

        List<ActivityDataBO> workitemList = null;
        BpmActivityWorkitem bpmActivityWorkitem = bpmActivityWorkitemMapper.selectById(workitemId);

        if (bpmActivityWorkitem != null) {
            // A grouped BPM work item is checked across the whole group. Example: work item 7 in
            // group 3 with members 7 and 8 gives cardIdList [7, 8]; an id with no BPM row gives
            // [7].
            if (bpmActivityWorkitem.getGroupId() != 0) {
                workitemId = bpmActivityWorkitem.getGroupId();
            }
            workitemList = bpmActivityWorkitemMapper.getActivityDataByGroudId(workitemId);
        }

        List<Long> cardIdList = new ArrayList<>();
        if (null == workitemList || workitemList.isEmpty()) {
            // An empty member list falls back to the single id, so the changed-data query always
            // gets at least one id.
            cardIdList.add(workitemId);
        } else {
            cardIdList = workitemList.stream().map(s -> s.getWorkItemId()).collect(Collectors.toList());
        }

        // 根据cardIdList查询出异动数据
        List<Map> abnormalBkList = businessKeyService.queryDifferentDataByWorkitemId(user.getTenantId(), cardIdList);

        // 比较异动数据与dataList
        if (CollectionUtils.isNotEmpty(abnormalBkList)) {
            // A non-empty set returned by compareAbnormalData for the stored changed data and the
            // submitted rows marks the submit as blocked.
            Set<Map<String, Object>> abnormalDataSet = compareAbnormalData(abnormalBkList, dataList);
            if (CollectionUtils.isNotEmpty(abnormalDataSet)) {
                haveExceptionData = true;
            }
        }

        return haveExceptionData;
    }
}
