/*
 * Withdraws a batch of submitted rows from the process tasks they reached, and pulls back the
 * related downstream tasks with them. execute reads the action's extended parameters, groups the
 * submitted rows by their current work item id, and asks PtmService which tasks are linked to
 * those work items. Before the withdrawal, it saves snapshots of the affected rows through
 * RetrieveDataService. For downstream tasks, it gets page definitions from UiBotService, runs
 * their data sources, saves the resulting rows, and submits each page's first submit action. It
 * then sends a retract-compare request to SmartDataService for each matched card, and finally
 * sends one withdraw request to PtmService. The grouping map, backlog id and data-key array built
 * at the start are passed to every later step.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWithdrawReqDTO;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWithdrawRespDTO;
import com.drarenor.athena.atdm.action.dto.uibot.UiBotTaskWithdrawReqDTO;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.action.gateway.PtmService;
import com.drarenor.athena.atdm.action.gateway.UiBotService;
import com.drarenor.athena.atdm.activity.service.BpmServiceInvokeType;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceSet;
import com.drarenor.athena.atdm.datasource.datasource.converter.DataSourceConverter;
import com.drarenor.athena.atdm.datasource.datasource.proxy.RetrieveDataService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.SmartDataService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.RetrieveDataDTO;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.sd.RetractCompareReqDTO;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.QueryResultSet;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.drarenor.athena.atdm.datasource.dto.DataSourceSetDTO;
import com.fasterxml.jackson.core.type.TypeReference;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

/**
 * ptm任务撤回Executor
 */
@Order(101)
@Service("uibot_task_withdraw")
public class TaskWithdrawExecutor implements ActionExecutor {

    private final static Logger log = LoggerFactory.getLogger(TaskWithdrawExecutor.class);

    /**
     * Used twice: first to list the tasks linked to the submitted work items, then at the end to
     * run the withdrawal itself.
     */
    @Autowired
    private PtmService ptmService;

    /**
     * Returns, keyed by work item id, the page definitions whose data sources and submit actions
     * drive the snapshot of downstream tasks.
     */
    @Autowired
    private UiBotService uiBotService;

    @Autowired
    private MessageUtils messageUtils;

    /**
     * Looks up cards by business key so that each downstream work item can be matched to its
     * entity name and key list.
     */
    @Autowired
    private AtmcService atmcService;

    /**
     * Receives one retract-compare request for each downstream card that is matched.
     */
    @Autowired
    private SmartDataService smartDataService;

    /**
     * Stores one snapshot record per work item before the withdraw call runs.
     */
    @Autowired
    private RetrieveDataService retrieveDataService;

    /**
     * Submits the action taken from a downstream page definition, using a context filled in from
     * the page and the current user.
     */
    @Autowired
    private ActionExecuteService actionExecuteService;

    @Override
    public String supportKey() {
        return "UIBOT:" + BpmServiceInvokeType.TaskWithdraw.getName();
    }

    @Override
    public boolean hasActionMetadata() {
        return false;
    }

    /**
     * The steps run in a fixed order: snapshots are saved and comparison requests are sent before
     * the PTM withdraw call, and any exception stops all later steps. dataKeys is split on
     * semicolons with empty tokens dropped, so "a;;b" gives [a, b]. The method returns ok only
     * when no step throws.
     */
    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String,Object> parameter) {
        // 检查交付动作配置，必须要有字段 dataKeys、submitVariableName、processVariableName
        this.checkWithdrawAction(action);
        // 获取提交的表单纪录
        String submitVarName = action.getExtendParas().get("submitVariableName").toString();
        // 获取撤回数据所需要的精确BK
        String[] dataKeys = StringUtils.split(action.getExtendParas().get("dataKeys").toString(), ";");
        // 解析提交的数据
        List<Map<String, Object>> submitPageDataList = this.parseSubmitData(submitVarName, parameter);
        // 根据当前任务id对提交的数据分组
        Map<Long, List<Map<String, Object>>> workItemSubmitDataMap = this.classifySubmitDataByWorkItemId(submitPageDataList);
        // 获取流程id
        Long backlogId = this.parseBacklogId(workItemSubmitDataMap);
        // 查询需要撤回的所有任务
        List<PtmWithdrawRespDTO> relativeWithdrawTaskList = this.queryRelativeWithdrawTask(executeContext, backlogId, dataKeys, workItemSubmitDataMap);
        // A null or empty answer means there is nothing to withdraw against, so the action fails
        // before any data is saved.
        if (CollectionUtils.isEmpty(relativeWithdrawTaskList)) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0032.getErrCode(), messageUtils.getMessage("exception.task.withdraw.failed.to.query.relative.task"));
        }
        // 保存需要撤回的数据
        AuthoredUser authoredUser = executeContext.getAuthoredUser();
        // Besides saving, this step sets the inSameTask flag on next work items held by
        // relativeWithdrawTaskList, and those flags stay set on the shared objects afterwards.
        this.saveRelativeWithdrawnData(authoredUser, backlogId, relativeWithdrawTaskList, dataKeys, workItemSubmitDataMap);
        // 调用smartData接口处理撤单比对后台接口
        List<Map<String, Object>> bkList = parseBK(dataKeys, submitPageDataList);
        // 获取eocMap
        Map<String, String> eocMap = executeContext.getBusinessUnit();
        // Uses the key values of all submitted rows at once, not per work item. When no card is
        // found, the method only logs and the withdrawal still continues.
        retractComparisonData(authoredUser, backlogId, relativeWithdrawTaskList, executeContext.getTmActivityId(), eocMap, bkList);
        // 获取执行人信息
        String performerId = this.parsePerformerId(action.getParas(), authoredUser);
        // pageCode comes from the context. A project-detail page overrides any performerType
        // parameter.
        Integer performerType = this.parsePerformerType(action.getParas(), executeContext.getPageCode());
        // 获取处理后的ptm数据所在的变量名
        String processVarName = action.getExtendParas().get("processVariableName").toString();
        // 执行撤回动作
        this.executeRelativeTaskWithdraw(performerId, performerType, relativeWithdrawTaskList, processVarName, dataKeys, backlogId, workItemSubmitDataMap);
        return ExecuteResult.ok();
    }

    /**
     * 撤回执行参数对比
     *
     * @param authoredUser
     * @param backlogId
     * @param relativeWithdrawTaskList
     * @param tmActivityId
     * @param eocMap
     * @param bkList
     */
    private void retractComparisonData(AuthoredUser authoredUser, Long backlogId, List<PtmWithdrawRespDTO> relativeWithdrawTaskList, String tmActivityId, Map<String, String> eocMap, List<Map<String, Object>> bkList) {
        // The key list is serialized and read back as raw maps to match the List<Map> parameter
        // type of the card query.
        String bkListJson = JsonUtils.objectToString(bkList);
        List<Map> tmpBkList = JsonUtils.jsonToListObject(bkListJson, Map.class);
        // Each returned map is read below for backlogId, workItemId, tmActivityId, entityName and
        // bkList.
        List<Map> cardBKInfoList = atmcService.queryCardListByBk("workitem", backlogId, tmpBkList, true);
        if (CollectionUtils.isEmpty(cardBKInfoList)) {
            log.warn("[ptm-task-withdraw-{}] 未能获取到BK信息: tmActivityId: {}, bkList: {}", backlogId, tmActivityId, bkListJson);
            // 通道中没有数据依然可以撤回
            return;
        }

        // Every next work item of every related task is checked. A next item with no matching card
        // is skipped without logging. One with several matches uses the first card in the returned
        // order.
        for (PtmWithdrawRespDTO relativeWithdrawTask : relativeWithdrawTaskList) {
            if (CollectionUtils.isNotEmpty(relativeWithdrawTask.getNextWorkItems())) {
                for (PtmWithdrawRespDTO.Task nextWorkItem : relativeWithdrawTask.getNextWorkItems()) {
                    Optional<Map> cardBkOpt = cardBKInfoList.stream()
                            .filter(MapUtils::isNotEmpty)
                            .filter(cardBKInfo -> Objects.equals(backlogId, cardBKInfo.get("backlogId")) &&
                                    Objects.equals(nextWorkItem.getWorkItemId(), cardBKInfo.get("workItemId")) &&
                                    null != cardBKInfo.get("entityName") )
                            .findFirst();
                    if (cardBkOpt.isPresent() && !MapUtils.isEmpty(cardBkOpt.get())) {
                        Map cardBKInfo = cardBkOpt.get();
                        // The instance id, template id, key list and entity name come from the
                        // card, not from the PTM task. The tenant and EOC map come from the
                        // caller.
                        RetractCompareReqDTO retractCompareReqDTO = new RetractCompareReqDTO();
                        retractCompareReqDTO.setTenantId(authoredUser.getTenantId());
                        retractCompareReqDTO.setInstanceId(String.valueOf(cardBKInfo.get("workItemId")));
                        retractCompareReqDTO.setTempId(String.valueOf(cardBKInfo.get("tmActivityId")));
                        retractCompareReqDTO.setEocMap(eocMap);
                        retractCompareReqDTO.setBks((List) cardBKInfo.get("bkList"));
                        retractCompareReqDTO.setEntityName(String.valueOf(cardBKInfo.get("entityName")));
                        // One call is made per matched next work item, and its return value is not
                        // read.
                        smartDataService.retractComparisonData(retractCompareReqDTO);
                    }
                }
            }
        }

    }

    /**
     * 获取流程ID
     *
     * @param workItemSubmitDataMap
     * @return
     */
    private Long parseBacklogId(Map<Long, List<Map<String, Object>>> workItemSubmitDataMap) {
        // In practice only the first group is read, because Long.valueOf never returns null and
        // the loop breaks after one entry. An empty map leaves the result null.
        Long backlogId = null;
        for (Map.Entry<Long, List<Map<String, Object>>> workItemSubmitData : workItemSubmitDataMap.entrySet()) {
            // Every group holds at least one row, because classifySubmitDataByWorkItemId creates a
            // list only when adding to it, so get(0) has an element.
            Map<String, Object> submitData = workItemSubmitData.getValue().get(0);
            Map<String,Object> backlogData = (Map) submitData.get("activity__backLog__data");
            // classifySubmitDataByWorkItemId has already rejected rows without ptmBacklogId, so
            // the first group normally gives a non-null id.
            backlogId = Long.valueOf(backlogData.get("ptmBacklogId").toString());
            if (backlogId != null) {
                break;
            }
        }
        return backlogId;
    }

    /**
     * 根据当前任务id对提交的数据分组
     *
     * @param submitDataList
     * @return
     */
    private Map<Long, List<Map<String, Object>>> classifySubmitDataByWorkItemId(List<Map<String, Object>> submitDataList) {
        // Example: rows whose ptmWorkItemId values are "101", "101" and "102" become {101=[row1,
        // row2], 102=[row3]}. HashMap gives no order between groups, and every later loop over
        // this map inherits that.
        Map<Long, List<Map<String, Object>>> workItemSubmitDataMap = new HashMap<>();
        for (Map<String, Object> submitData : submitDataList) {
            // A single row without the backlog map or either id rejects the whole submission with
            // the same error, so no partial grouping is returned. An empty input list yields an
            // empty map.
            if (submitData.containsKey("activity__backLog__data")) {
                Map<String,Object> backlogData = (Map) submitData.get("activity__backLog__data");
                if (null != backlogData && null != backlogData.get("ptmBacklogId") && null != backlogData.get("ptmWorkItemId")) {
                    // Rows are grouped by their current work item id.
                    List<Map<String, Object>> workItemList = workItemSubmitDataMap.computeIfAbsent(Long.valueOf(backlogData.get("ptmWorkItemId").toString()), workItemId -> new ArrayList<>());
                    // The work item id above is parsed from its string form, so numbers and
                    // numeric strings both work, while any other text throws
                    // NumberFormatException.
                    workItemList.add(submitData);
                } else {
                    throw BusinessException.create(ErrorCodeEnum.NUM_500_0033.getErrCode(), messageUtils.getMessage("exception.task.withdraw.data.lack.necessary.config"));
                }
            } else {
                throw BusinessException.create(ErrorCodeEnum.NUM_500_0033.getErrCode(), messageUtils.getMessage("exception.task.withdraw.data.lack.necessary.config"));
            }
        }
        return workItemSubmitDataMap;
    }

    /**
     * 保存需要撤回的数据
     *
     * @param authoredUser
     * @param backlogId
     * @param relativeTaskList
     * @param dataKeys
     * @param workItemSubmitDataMap
     */
    private void saveRelativeWithdrawnData(AuthoredUser authoredUser, Long backlogId, List<PtmWithdrawRespDTO> relativeTaskList, String[] dataKeys, Map<Long, List<Map<String, Object>>> workItemSubmitDataMap) {
        // 将workItemId对应的BK保存到map
        Map<Long, List<Map<String, Object>>> workItemBKMap = this.parseWorkItemBK(dataKeys, workItemSubmitDataMap);
        // 从需要撤回的任务中，读取出不在提交数据中的数据，这些数据也需要保存
        List<PtmWithdrawRespDTO> needParseRelativeTaskList = this.parsePostRelativeTask(relativeTaskList, workItemBKMap);
        // 当次撤回时间
        LocalDateTime withdrawDateTime = LocalDateTime.now();
        // 读取每一个需要撤回的后续任务，获取对应的页面定义，查询并保存页面的表单数据，再执行终止动作
        this.parseAndSavePostRelativeTaskWithdrawData(authoredUser, withdrawDateTime, backlogId, dataKeys, workItemBKMap, needParseRelativeTaskList);
        // 保存可撤回的数据
        for (Map.Entry<Long, List<Map<String, Object>>> workItemSubmitData : workItemSubmitDataMap.entrySet()) {
            // Submitted rows are saved per work item after the downstream snapshots. Every record
            // from this call shares the one withdrawDateTime taken above.
            this.saveRetrievedData(authoredUser, withdrawDateTime, backlogId, workItemSubmitData.getKey(), dataKeys, workItemSubmitData.getValue());
        }
    }

    /**
     * 从需要撤回的任务中，读取出不在提交数据中的数据，这些数据也需要保存
     * @param relativeTaskList
     * @param workItemBKMap
     * @return
     */
    private List<PtmWithdrawRespDTO> parsePostRelativeTask(List<PtmWithdrawRespDTO> relativeTaskList, Map<Long, List<Map<String, Object>>> workItemBKMap) {
        // Returns copies of the related tasks that keep only next work items not among the
        // submitted work items. A task with no next items, or whose next items were all submitted,
        // is left out.
        List<PtmWithdrawRespDTO> needParseRelativeTaskList = new ArrayList<>();

        // 先收集每行中属于提交数据的后续任务的taskId，下一轮循环会据此修改inSameTask
        List<List<Long>> rowCurrentWorkTaskIds = new ArrayList<>(relativeTaskList.size());
        // Example: if the next items are w10 (task 7, submitted), w11 (task 7) and w12 (task 8),
        // this pass records [7]. The next pass then drops w10, marks w11 inSameTask=true and marks
        // w12 false.
        for (PtmWithdrawRespDTO relativeTask : relativeTaskList) {
            List<Long> currWorkTaskId = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(relativeTask.getNextWorkItems())) {
                for (PtmWithdrawRespDTO.Task nextWorkItem : relativeTask.getNextWorkItems()) {
                    if (workItemBKMap.containsKey(nextWorkItem.getWorkItemId())) {
                        currWorkTaskId.add(nextWorkItem.getTaskId());
                    }
                }
            }
            rowCurrentWorkTaskIds.add(currWorkTaskId);
        }

        // The shared index pairs each task with its own list from the first pass, so each flag is
        // checked only against task ids of the same related task.
        for (int idx = 0; idx < relativeTaskList.size(); ++idx) {
            PtmWithdrawRespDTO relativeTask = relativeTaskList.get(idx);
            if (!CollectionUtils.isEmpty(relativeTask.getNextWorkItems())) {
                List<PtmWithdrawRespDTO.Task> needParseNextWorkItems = new ArrayList<>();
                // 属于提交数据的后续任务的任务ID
                List<Long> currentWorkTaskId = rowCurrentWorkTaskIds.get(idx);
                for (PtmWithdrawRespDTO.Task nextWorkItem : relativeTask.getNextWorkItems()) {
                    // 不在提交数据中的后续任务，标记其是否与提交数据属于同一个任务
                    if (!workItemBKMap.containsKey(nextWorkItem.getWorkItemId())) {
                        // The flag is written on the original Task object, which the caller's list
                        // also holds, not on a copy.
                        nextWorkItem.setInSameTask(currentWorkTaskId.contains(nextWorkItem.getTaskId()));
                        needParseNextWorkItems.add(nextWorkItem);
                    }
                }
                if (CollectionUtils.isNotEmpty(needParseNextWorkItems)) {
                    // Only workItemId, state and the filtered next items are copied; taskIds and
                    // the other fields of the source are not carried over.
                    PtmWithdrawRespDTO needParseRelativeTask = new PtmWithdrawRespDTO();
                    needParseRelativeTask.setWorkItemId(relativeTask.getWorkItemId());
                    needParseRelativeTask.setState(relativeTask.getState());
                    needParseRelativeTask.setNextWorkItems(needParseNextWorkItems);
                    needParseRelativeTaskList.add(needParseRelativeTask);
                }
            }
        }

        return needParseRelativeTaskList;
    }

    /**
     * 读取每一个后续需要撤回的任务，获取对应的页面定义，查询并保存页面的表单数据，再执行终止动作
     *
     * @param authoredUser
     * @param backlogId
     * @param dataKeys
     * @param needParseRelativeTaskList
     */
    private void parseAndSavePostRelativeTaskWithdrawData(AuthoredUser authoredUser, LocalDateTime withdrawDateTime, Long backlogId, String[] dataKeys, Map<Long, List<Map<String, Object>>> workItemBKMap, List<PtmWithdrawRespDTO> needParseRelativeTaskList) {
        // Nothing needs a snapshot or a submitted action when every next work item is already part
        // of the submitted data.
        if (CollectionUtils.isEmpty(needParseRelativeTaskList)) {
            return;
        }
        // 查询后续任务的页面定义
        Map<Long, List<Map>> workItemPageDefineMap = this.parseRelativeWithdrawTaskPageDefine(backlogId, needParseRelativeTaskList, workItemBKMap);
        // 没有页面定义则不处理
        if (MapUtils.isEmpty(workItemPageDefineMap)) {
            return;
        }
        // Each entry is one downstream work item, and its rows are saved under that work item id
        // rather than under the submitting one.
        for (Map.Entry<Long, List<Map>> workItemPageDefine : workItemPageDefineMap.entrySet()) {
            Long workItemId = workItemPageDefine.getKey();
            List<Map> pageDefines = workItemPageDefine.getValue();
            if (CollectionUtils.isEmpty(pageDefines)) {
                continue;
            }
            // 读取执行操作
            SubmitAction terminateTaskAction = null;
            // This context and the action are overwritten on every valid page definition. The last
            // valid page that has submit actions decides which action runs, and the context comes
            // from the last valid page overall.
            SubmitExecuteContext pageExecuteContext = null;
            for (Map pageDefine : pageDefines) {
                // A page is skipped with an error log unless it has both executeContext and
                // dataSourceSet. Extended fields, parameter and submitActions are optional.
                if (null != pageDefine && null != pageDefine.get("executeContext") && null != pageDefine.get("dataSourceSet")) {
                    // 读取执行上下文信息
                    ExecuteContext executeContext = convertJson(pageDefine.get("executeContext"), ExecuteContext.class);
                    // The current user replaces whatever user the stored context carried, and a
                    // blank tenant falls back to that user's tenant before the context is copied
                    // into a SubmitExecuteContext.
                    executeContext.setAuthoredUser(authoredUser);
                    if(StringUtils.isBlank(executeContext.getTenantId())){
                        executeContext.setTenantId(executeContext.getAuthoredUser().getTenantId());
                    }
                    pageExecuteContext = convertJson(executeContext, SubmitExecuteContext.class);
                    DataSourceSetDTO dataSourceSet = convertJson(pageDefine.get("dataSourceSet"), DataSourceSetDTO.class);
                    // A missing parameter becomes an empty map; otherwise the parameter is rebuilt
                    // as a String-keyed map through JSON.
                    Map<String, Object> parameter = null != pageDefine.get("parameter") ?
                            JsonUtils.jsonToObject(JsonUtils.objectToString(pageDefine.get("parameter")), new TypeReference<Map<String, Object>>() {
                            }) : new HashMap<>();
                    // 查询页面关联的后台记录
                    QueryResultSet queryResultSet = this.executeDataSource(executeContext, dataSourceSet, parameter);
                    // 提交的表单信息变量名称，未配置时为空字符串
                    Optional<String> taskSubmitVarName = Optional.ofNullable((Map) pageDefine.get("extendedFields"))
                            .map(extendedFields -> extendedFields.get("submitVariableName"))
                            .map(submitVariableName -> submitVariableName.toString());
                    // 提取接口返回的数据
                    List<Map<String, Object>> submitDataList = this.parseSubmitData(taskSubmitVarName.isPresent() ? taskSubmitVarName.get() : "", queryResultSet.getPageData());
                    // 保存可撤回的数据
                    if (CollectionUtils.isNotEmpty(submitDataList)) {
                        // Rows are pulled from the query's page data by the page's own
                        // submitVariableName. A page that yields no rows writes no snapshot.
                        this.saveRetrievedData(authoredUser, withdrawDateTime, backlogId, workItemId, dataKeys, submitDataList);
                    }

                    if (null != pageDefine.get("submitActions") && CollectionUtils.isNotEmpty((List) pageDefine.get("submitActions"))) {
                        // Only the first submit action is used, converted to a SubmitAction
                        // through JSON.
                        terminateTaskAction = JsonUtils.jsonToObject(JsonUtils.objectToString(((List<Map>) pageDefine.get("submitActions")).get(0)), SubmitAction.class);
                    }
                } else {
                    log.error("[ptm-task-withdraw-{}-{}] 未能成功解析出页签定义", backlogId, workItemId);
                }
            }
            // When no valid page carried submit actions, nothing is submitted for this work item.
            if (null != terminateTaskAction) {
                // The action's own context is kept if present. Only missing parts are filled, in
                // order: the context from the page, then the current user, then that user's
                // tenant.
                if (null == terminateTaskAction.getExecuteContext()) {
                    terminateTaskAction.setExecuteContext(pageExecuteContext);
                }
                if (null == terminateTaskAction.getExecuteContext().getAuthoredUser()) {
                    terminateTaskAction.getExecuteContext().setAuthoredUser(authoredUser);
                }
                if (StringUtils.isBlank(terminateTaskAction.getExecuteContext().getTenantId())) {
                    terminateTaskAction.getExecuteContext().setTenantId(authoredUser.getTenantId());
                }
                // One submission per downstream work item, made after the data of all its pages
                // has been saved.
                actionExecuteService.submit(terminateTaskAction.getExecuteContext(), terminateTaskAction, null);
            }
        }
    }

    /**
     * Serializes obj to JSON and reads it back as targetClass. This turns a raw map into a typed
     * object and builds a SubmitExecuteContext from the properties of an ExecuteContext.
     */
    private <T> T convertJson(Object obj, Class<T> targetClass) {
        String json = JsonUtils.objectToString(obj);
        return JsonUtils.jsonToObject(json, targetClass);
    }

    /**
     * 保存可删除数据
     *
     * @param authoredUser
     * @param withdrawDateTime
     * @param backlogId
     * @param workItemId
     * @param dataKeys
     * @param submitDataList
     */
    private void saveRetrievedData(AuthoredUser authoredUser, LocalDateTime withdrawDateTime, Long backlogId, Long workItemId, String[] dataKeys, List<Map<String, Object>> submitDataList) {
        // One record per work item. activityId is the work item id and initiateActivityId is the
        // backlog id, both as strings. bkList holds the key names, while bkDataList holds their
        // values for each row, in row order.
        RetrieveDataDTO retrieveData = new RetrieveDataDTO();
        retrieveData.setUserId(authoredUser.getUserId());
        retrieveData.setUserName(authoredUser.getUserName());
        retrieveData.setTenantId(authoredUser.getTenantId());
        retrieveData.setActivityId(String.valueOf(workItemId));
        retrieveData.setInitiateActivityId(String.valueOf(backlogId));
        retrieveData.setBkList(Arrays.asList(dataKeys));
        // 获取待删除BK
        retrieveData.setBkDataList(this.parseBK(dataKeys, submitDataList));
        retrieveData.setTerminateTime(withdrawDateTime);
        retrieveData.setPageData(submitDataList);
        // pageDataSize is the number of rows passed in, which matches the length of bkDataList.
        retrieveData.setPageDataSize(submitDataList.size());
        retrieveDataService.saveRetrieveData(retrieveData);
    }

    /**
     * 解析需要读取的页签定义
     *
     * @param backlogId
     * @param relativeTaskList
     * @param workItemBKMap
     * @return
     */
    private Map<Long, List<Map>> parseRelativeWithdrawTaskPageDefine(Long backlogId, List<PtmWithdrawRespDTO> relativeTaskList, Map<Long, List<Map<String, Object>>> workItemBKMap) {
        // One request per next work item. The key list sent belongs to the parent related task's
        // work item, so sibling next items share it, and it is null when that work item has no
        // entry in workItemBKMap.
        List<UiBotTaskWithdrawReqDTO> uiBotTaskWithdrawReqList = new ArrayList<>();
        for (PtmWithdrawRespDTO ptmWithdrawRespDTO : relativeTaskList) {
            for (PtmWithdrawRespDTO.Task nextTask : ptmWithdrawRespDTO.getNextWorkItems()) {
                UiBotTaskWithdrawReqDTO uiBotTaskWithdrawReqDTO = new UiBotTaskWithdrawReqDTO();
                uiBotTaskWithdrawReqDTO.setBacklogId(backlogId);
                uiBotTaskWithdrawReqDTO.setWorkItemId(nextTask.getWorkItemId());
                uiBotTaskWithdrawReqDTO.setTaskDefCode(nextTask.getTaskDefCode());
                uiBotTaskWithdrawReqDTO.setProjectDefCode(nextTask.getProjectDefCode());
                uiBotTaskWithdrawReqDTO.setBkList(workItemBKMap.get(ptmWithdrawRespDTO.getWorkItemId()));
                uiBotTaskWithdrawReqDTO.setState(nextTask.getState());
                // 不在同一个任务中的后续任务需要检查是否已完成
                uiBotTaskWithdrawReqDTO.setCheckCompleted(BooleanUtils.isFalse(nextTask.getInSameTask()));
                uiBotTaskWithdrawReqList.add(uiBotTaskWithdrawReqDTO);
            }
        }
        // Keyed by work item id. A null or empty map makes the caller return without saving
        // downstream data.
        Map<Long, List<Map>> taskPageDefineMap = uiBotService.queryTaskWithdrawPageDefine(uiBotTaskWithdrawReqList);
        return taskPageDefineMap;
    }

    /**
     * 执行数据源，获取对应的数据
     *
     * @param executeContext
     * @param dataSourceSetDTO
     * @param parameter
     * @return
     */
    private QueryResultSet executeDataSource(ExecuteContext executeContext, DataSourceSetDTO dataSourceSetDTO, Map<String,Object> parameter) {

        // Either missing input gives an empty result set rather than null.
        if (dataSourceSetDTO == null) {
            return QueryResultSet.empty();
        }
        DataSourceSet dataSourceSet = DataSourceConverter.convert(dataSourceSetDTO);
        if (dataSourceSet == null) {
            return QueryResultSet.empty();
        }
        // 不分页查询
        QueryResultSet queryResultSet = dataSourceSet.query(executeContext, parameter, null, null, null);
        return queryResultSet;
    }

    /**
     * Maps each submitted work item id to the key values of its own rows, using parseBK on each
     * group.
     */
    private Map<Long, List<Map<String, Object>>> parseWorkItemBK(String[] dataKeys, Map<Long, List<Map<String, Object>>> workItemSubmitDataMap) {
        Map<Long, List<Map<String, Object>>> workItemBKMap = new HashMap<>();

        for (Map.Entry<Long, List<Map<String, Object>>> workItemSubmitData : workItemSubmitDataMap.entrySet()) {
            Long workItemId = workItemSubmitData.getKey();
            List<Map<String, Object>> bkList = this.parseBK(dataKeys, workItemSubmitData.getValue());
            workItemBKMap.put(workItemId, bkList);
        }
        return workItemBKMap;
    }

    /**
     * 解析BK
     *
     * @param dataKeys
     * @param submitDataList
     * @return
     */
    private List<Map<String, Object>> parseBK(String[] dataKeys, List<Map<String, Object>> submitDataList) {
        // Example: with dataKeys [doc_no, seq] and a row {doc_no=A1, seq=2, qty=5}, the entry is
        // {doc_no=A1, seq=2}. A key absent from the row maps to null, and the output keeps the row
        // order and count.
        List<Map<String, Object>> bkList = new ArrayList<>(submitDataList.size());
        for (Map<String, Object> submitData : submitDataList) {
            Map<String, Object> BK = new HashMap<>();
            for (String key : dataKeys) {
                BK.put(key, submitData.get(key));
            }
            bkList.add(BK);
        }
        return bkList;
    }

    /**
     * 解析执行人类型
     *
     * @param actionParas
     * @return
     */
    private Integer parsePerformerType(Map<String, Object> actionParas, String pageCode) {
        if("project-detail".equals(pageCode)){
            // 专案详情页固定使用执行人类型999
            return 999;
        }
        // Off the project-detail page, the type comes from performerType. It defaults to 0 when
        // the parameters or that entry are missing.
        if (MapUtils.isEmpty(actionParas)) {
            return 0;
        }
        Object performerType = actionParas.get("performerType");
        if (null == performerType) {
            return 0;
        }
        // A value that is not an integer string throws NumberFormatException here.
        return Integer.valueOf(performerType.toString());
    }

    /**
     * 解析执行人ID
     *
     * @param actionParas
     * @param authoredUser
     * @return
     */
    private String parsePerformerId(Map<String, Object> actionParas, AuthoredUser authoredUser) {
        // The performer is the current user unless agentPerformerId is present, in which case its
        // string form is used.
        if (MapUtils.isEmpty(actionParas)) {
            return authoredUser.getUserId();
        }
        Object performerId = actionParas.get("agentPerformerId");
        if (null == performerId) {
            return authoredUser.getUserId();
        }
        return performerId.toString();
    }

    /**
     * 执行任务撤回
     *
     * @param relativeWithdrawTaskList
     * @param processVarName
     * @param dataKeys
     * @param backlogId
     * @param workItemDataMap
     */
    private void executeRelativeTaskWithdraw(String performerId, Integer performerType, List<PtmWithdrawRespDTO> relativeWithdrawTaskList, String processVarName, String[] dataKeys, Long backlogId, Map<Long, List<Map<String, Object>>> workItemDataMap) {
        // 获取workItemId对应的任务Id
        Map<Long, Set<Long>> workItemTaskMap = relativeWithdrawTaskList.stream().collect(Collectors.toMap(PtmWithdrawRespDTO::getWorkItemId, ptmWithdrawRespDTO -> {
            // Each related task's value is its own taskIds when present, otherwise the work item
            // ids of its next work items, otherwise an empty set. For example, empty taskIds with
            // next items w11 and w12 give {w11, w12}.
            if (CollectionUtils.isNotEmpty(ptmWithdrawRespDTO.getTaskIds())) {
                return ptmWithdrawRespDTO.getTaskIds();
            }
            if (CollectionUtils.isNotEmpty(ptmWithdrawRespDTO.getNextWorkItems())) {
                return ptmWithdrawRespDTO.getNextWorkItems().stream().map(PtmWithdrawRespDTO.Task::getWorkItemId).collect(Collectors.toSet());
            }
            // Repeated work item ids in the response do not throw. The merge function returns its
            // first argument, which is the value already collected, so the first related task for
            // an id wins.
            return new HashSet<>();
        }, (newValue, oldValue) -> newValue));
        // 组装任务撤回参数
        PtmWithdrawReqDTO withdrawReqDTO = new PtmWithdrawReqDTO();
        withdrawReqDTO.setBacklogId(backlogId);
        withdrawReqDTO.setUniKeys(Arrays.asList(dataKeys));
        withdrawReqDTO.setParameter(new ArrayList<>());
        withdrawReqDTO.setPerformerId(performerId);
        withdrawReqDTO.setPerformerType(performerType);
        withdrawReqDTO.setComment("数据撤回");

        // One parameter entry per submitted work item, carrying its rows and the id set collected
        // above. A work item with no related task gets a null id list.
        workItemDataMap.forEach((workItemId, submitData) -> {
            PtmWithdrawReqDTO.ParamReqDTO paramReqDTO = new PtmWithdrawReqDTO.ParamReqDTO();
            paramReqDTO.setWorkItemId(workItemId);
            paramReqDTO.setNextWorkItemIdList(workItemTaskMap.get(workItemId));
            paramReqDTO.setData(submitData);
            withdrawReqDTO.getParameter().add(paramReqDTO);
        });
        // 本次数据在流程变量中所在的键名
        withdrawReqDTO.setDataVariableKey(processVarName);

        // A single request covers every submitted work item, so all of them are withdrawn in one
        // PTM call. Its return value is not read.
        ptmService.executeRelativeTaskWithdraw(withdrawReqDTO);
    }

    /**
     * 查询所有需要关联撤回的任务
     *
     * @param executeContext
     * @param backlogId
     * @param dataKeys
     * @param workItemDataMap
     * @return
     */
    private List<PtmWithdrawRespDTO> queryRelativeWithdrawTask(SubmitExecuteContext executeContext, Long backlogId, String[] dataKeys, Map<Long, List<Map<String, Object>>> workItemDataMap) {
        // 组装请求参数
        PtmWithdrawReqDTO withdrawReqDTO = new PtmWithdrawReqDTO();
        // Same request shape as the final withdraw, but without next work item ids, performer or
        // data variable key.
        withdrawReqDTO.setBacklogId(backlogId);
        withdrawReqDTO.setUniKeys(Arrays.asList(dataKeys));
        withdrawReqDTO.setParameter(new ArrayList<>());
        workItemDataMap.forEach((workItemId, submitData) -> {
            PtmWithdrawReqDTO.ParamReqDTO paramReqDTO = new PtmWithdrawReqDTO.ParamReqDTO();
            paramReqDTO.setWorkItemId(workItemId);
            paramReqDTO.setData(submitData);
            withdrawReqDTO.getParameter().add(paramReqDTO);
        });
        // The request and response are serialized in full into the log, tagged with the tenant id
        // and backlog id joined by a semicolon.
        LogDto logDto = new LogDto("执行ptm-task-withdraw：" + backlogId + ",请求参数参数:" +
                JsonUtils.objectToString(withdrawReqDTO), executeContext.getTenantId() + ";" + backlogId);
        log.info(logDto.toString());

        List<PtmWithdrawRespDTO> ptmWithdrawRespDTOS = ptmService.queryRelativeWithdrawTask(withdrawReqDTO);
        LogDto resDto = new LogDto("执行ptm-task-withdraw：" + backlogId + ",查询所有需关联撤回的任务, " +
                "响应内容:" + JsonUtils.objectToString(ptmWithdrawRespDTOS), executeContext.getTenantId() + ";" + backlogId);
        log.info(resDto.toString());

        return ptmWithdrawRespDTOS;
    }

    /**
     * 解析提交的数据
     *
     * @param submitVarName
     * @param data
     * @return
     */
    private List<Map<String, Object>> parseSubmitData(String submitVarName, Map<String, Object> data) {
        // The value under submitVarName may be a list of rows or a single row map. A missing map
        // or entry gives a new empty list rather than null. Example: {form=[r1, r2]} gives [r1,
        // r2], and {form=r1} gives [r1].
        if (!MapUtils.isEmpty(data) && null != data.get(submitVarName)) {
            List<Map<String, Object>> submitDataList = new ArrayList<>();
            Object submitDataObj = data.get(submitVarName);
            if (submitDataObj instanceof Collection) {
                // Rows go into a fresh list, so later additions to the result do not change the
                // caller's collection.
                submitDataList.addAll((List<Map<String, Object>>) submitDataObj);
            } else {
                submitDataList.add((Map<String, Object>) submitDataObj);
            }
            return submitDataList;
        }
        return new ArrayList<>();
    }

    /**
     * 检查是否有撤回需要的交付信息
     *
     * @param action
     */
    private void checkWithdrawAction(SubmitAction action) {
        // All three extended parameters must be non-null, because execute calls toString on each
        // of them without further checks.
        if (MapUtils.isEmpty(action.getExtendParas()) || null == action.getExtendParas().get("dataKeys")
                || null == action.getExtendParas().get("processVariableName") || null == action.getExtendParas().get("submitVariableName")) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0033.getErrCode(), messageUtils.getMessage("exception.task.withdraw.lack.necessary.config"));
        }
    }
}
