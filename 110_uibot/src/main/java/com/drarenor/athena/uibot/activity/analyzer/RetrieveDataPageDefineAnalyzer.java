/*
 * Builds the page definitions for a task's backlog view from a task activity definition, keeping
 * only its completed and waiting state pages. `analysis` validates its inputs and prunes the
 * activity's data states according to the task state. It then lets the base class build one
 * definition per remaining state, and post-processes each one. For waiting pages it can attach a
 * terminate-task submit action, and it narrows the first query action's process-variable parameter
 * to the entries matching the backlog rows. The overridden hooks pick the submit service by the
 * flow-engine flag and fill in the data source set.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.SubmitExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.QueryAction;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.NewTaskSubmitService;
import com.drarenor.athena.uibot.activity.service.TaskEngineActionCreateService;
import com.drarenor.athena.uibot.activity.service.TmTaskPageSubmitService;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.domain.ActionParameterMapping;
import com.fasterxml.jackson.core.type.TypeReference;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 任务UI页面解析器
 */
@Slf4j
@Service
public class RetrieveDataPageDefineAnalyzer extends AbstractPageDefineAnalyzer<TaskPageDefine> {

	/**
	 * Task states at or above this value take the closed path in `analysis`, which keeps only one
	 * completed page.
	 */
	private static final Integer STATE_CLOSE = 3;
    @Autowired
    private TaskEngineActionCreateService taskEngineActionCreateService;
    @Autowired
    private TmTaskPageSubmitService tmTaskPageSubmitService;
    @Autowired
    private NewTaskSubmitService newTaskSubmitService;

    @Override
    protected TaskPageDefine createNewPageDefine() {
        return new TaskPageDefine();
    }

    /**
     * 构建t_m_activity到pageDefine的映射
     * @param activity
     * @param executeContext
     * @param bkList
     * @return
     */
    public List<TaskPageDefine> analysis(Long backlogId, Long workItemId, ExecuteContext executeContext, TmActivity activity, List<Map<String, Object>> bkList, Integer state, boolean createTerminateAction) {

        // This check runs before the empty-backlog check, so an activity without data sources
        // throws a BusinessException even when `bkList` is empty.
        if (activity != null && activity.getDataSources() == null) {
            String message = MessageFormat.format("\u4efb\u52a1\u5b9a\u4e49\u4e0d\u5b8c\u6574\uff0c\u6ca1\u6709\u76f8\u5173\u7684\u6570\u636e\u6e90\u5b9a\u4e49, tmActivity\uff1a{0}", activity.getActivityId());
            throw BusinessException.create(ErrorCodeEnum.WORK_DEF_LACK_DATA_SOURCE.getErrCode(), message);
        }

        if (null == bkList || bkList.isEmpty()) {
            return Collections.emptyList();
        }
        // The first task-with-backlog entry must carry a non-empty backlog; otherwise this returns
        // null rather than an empty list.
        if (executeContext.getTaskWithBacklogDataList() == null || executeContext.getTaskWithBacklogDataList().size() == 0
                || executeContext.getTaskWithBacklogDataList().get(0).getBacklog() == null || executeContext.getTaskWithBacklogDataList().get(0).getBacklog().size() == 0) {
            return null;
        }

        if (null == activity)
            return Collections.emptyList();
        // The activity is recorded on the context before the page definitions are built from it.
        executeContext.appendTmActivityInfo(activity);

        // completed页面任务定义去掉提交定义 可直接打开
        if (null != activity && null != activity.getPages() && CollectionUtils.isNotEmpty(activity.getPages().getDataStates())) {
            List<TmDataState> tmpDataStates = new ArrayList<>();
            List<TmDataState> dataStates = activity.getPages().getDataStates();
			// For a closed task only the first data state whose code starts with "completed"
			// survives, with its submit actions cleared. For an open task every completed page is
			// kept without submit actions, and every waiting page is kept with its actions. Any
			// other state code is dropped when the filtered list replaces the original.
			if (STATE_CLOSE <= state) {
				dataStates.stream().filter(e -> isCompletedPage(e.getCode())).findFirst().ifPresent(data -> {
					data.setSubmitActions(null);
					data.setMergeQuery(true);
					tmpDataStates.add(data);
				});
			} else {
				// waiting可提交任务待办
				dataStates.forEach(dataState -> {
					if (isCompletedPage(dataState.getCode())) {
						dataState.setSubmitActions(null);
						dataState.setMergeQuery(true);
						tmpDataStates.add(dataState);
					} else if (isWaitingPage(dataState.getCode())) {
						dataState.setMergeQuery(true);
						tmpDataStates.add(dataState);
					}
				});
			}
            activity.getPages().setDataStates(tmpDataStates);
        }

        //解析出所有的任务定义列表，包含所有的状态页面
        List<TaskPageDefine> pageDefines = super.createPageDefines(executeContext, activity);
        //找不到state页面的定义
        if (CollectionUtils.isEmpty(pageDefines)) {
            return Collections.emptyList();
        }
        List<TaskPageDefine> taskPageDefines = new ArrayList<>();
        for (TaskPageDefine pageDefine : pageDefines) {
            pageDefine.setDefaultShow(true);
            pageDefine.setPageInfo(null);

            // Maps each data source name to its first PROCESS_VARIABLE parameter name. Without any
            // such mapping the page is skipped entirely and is not returned.
            Map<String, String> bpmDataKey = getBpmDataKey(activity.getDataSources());
            if (bpmDataKey==null || bpmDataKey.isEmpty()) {
                continue;
            }

            // The first data source's name is the key into the map above, giving the process
            // variable that backs the page's submitted data.
            String submitVariableName = pageDefine.getDataSourceSet().getDataSourceList().get(0).getName();
            String processVariableName = bpmDataKey.get(submitVariableName);

            //设置抽单Action
            if (createTerminateAction && isWaitingPage(pageDefine.getDataStateCode())) {
                SubmitAction terminateTaskAction = buildCheckAndTerminateTaskAction(backlogId, workItemId, executeContext, bkList, pageDefine);
                pageDefine.setSubmitActions(Arrays.asList(terminateTaskAction));
            } else {
                pageDefine.setSubmitActions(new ArrayList<>());
            }

            // 判断满不满足BPM参数条件
            if (replaceBpmData(bkList, pageDefine)) {
                taskPageDefines.add(pageDefine);
            }
            pageDefine.setExtendedFields(new HashMap<>());
            pageDefine.getExtendedFields().put("processVariableName", processVariableName);
            pageDefine.getExtendedFields().put("submitVariableName",submitVariableName);

        }
        return taskPageDefines;
    }

    /**
     * 需要重新设置抽单behavior的设定
     * @return
     */
    private SubmitAction buildCheckAndTerminateTaskAction(Long backlogId, Long workitemId, ExecuteContext executeContext, List<Map<String, Object>> bkList, TaskPageDefine pageDefine) {
        // The checkCompleteAction comes from the first submit action that has one, or else from
        // the first data query without its processor. Either way it is cloned through a JSON round
        // trip, so pruning its parameters later leaves the page's own definitions unchanged.
        DataSourceDTO checkCompleteAction = null;
        // 找出一个checkCompleteAction定义
        if(CollectionUtils.isNotEmpty(pageDefine.getSubmitActions())){
            checkCompleteAction = pageDefine.getSubmitActions().stream()
                    .filter(a-> null!=a.getCheckCompleteAction())
                    .map(a->a.getCheckCompleteAction()).findFirst().orElse(null);
        }
        // checkCompleteAction的取值
        if(null==checkCompleteAction){
            // 若按钮中找不到，用数据源来兜底
            log.info("[ptm-task-withdraw-{}-{}] \u672a\u80fd\u4ece\u6309\u94ae\u4e2d\u627e\u51facheckCompleteAction\u5b9a\u4e49\uff0c\u5373\u5c06\u6839\u636e\u6570\u636e\u6e90\u6765\u6784\u5efa",backlogId,workitemId);
            DataSourceDTO dataSourceDTO = pageDefine.getDataSourceSet().getFirstDataQuery();
            DataSourceDTO copyWithoutProcessor = dataSourceDTO.copyWithoutProcessor();
            checkCompleteAction = JsonUtils.jsonToObject(JsonUtils.objectToString(copyWithoutProcessor), DataSourceDTO.class);
        } else {
            // 按钮中找到定义，复制一份
            log.info("[ptm-task-withdraw-{}-{}] \u80fd\u4ece\u6309\u94ae\u4e2d\u627e\u51facheckCompleteAction\u5b9a\u4e49\uff0c\u590d\u5236\u8be5checkCompleteAction\u5b9a\u4e49",backlogId,workitemId);
            checkCompleteAction = JsonUtils.jsonToObject(JsonUtils.objectToString(checkCompleteAction), DataSourceDTO.class);;
        }
        // Decides whether the cloned checkCompleteAction should still be attached once the current
        // backlog rows are removed from its parameters.
        boolean needCheckCompleteAction = processSubmitCheckCompleteAction(bkList, checkCompleteAction, pageDefine);
        // 抽单
        SubmitAction terminateTaskAction = new SubmitAction();
        terminateTaskAction.setExecuteContext(SubmitExecuteContext.create(executeContext,pageDefine.getExecuteContext().getTaskWithBacklogData()));
        terminateTaskAction.setCategory("UIBOT");
        terminateTaskAction.setActionId("empty-action");
        if(needCheckCompleteAction){
            // 判断，能过滤出需要则进行设置，不需要则不设置
            terminateTaskAction.setCheckCompleteAction(checkCompleteAction);
        }
        SubmitAction terminateAction = taskEngineActionCreateService.createTerminateTaskAction(executeContext.getTaskWithBacklogData());
        // The terminate action's parameters are extended with fixed sub-state values before it is
        // attached.
        terminateAction.getParas().put("activitySubState", 220);
        terminateAction.getParas().put("workItemSubState", 300);
        terminateTaskAction.setAttachActions(Arrays.asList(terminateAction));
        return terminateTaskAction;
    }

    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmDataState tmDataState, List<TmAction> submitActions) {
        // Flow-engine activities are routed to the flow-engine submit service; all other
        // activities use the new task submit service.
        if (tmActivity.isFlowEngine()) {
            tmTaskPageSubmitService.createTaskSubmit(executeContext, tmActivity, tmDataState, pageDefine);
        } else{
            newTaskSubmitService.createTaskSubmit(executeContext, tmActivity, tmDataState, pageDefine);
        }
    }

    /**
     * 从checkCompleteAction的流程变量参数中去掉当前待办对应的项，判断是否仍需设置checkCompleteAction
     * @param bkList
     * @param dataSourceDTO
     * @param pageDefine
     * @return
     */
    private boolean processSubmitCheckCompleteAction(List bkList, DataSourceDTO dataSourceDTO, TaskPageDefine pageDefine) {
        // Only returns false when the data source type is "ESP" and every process-variable entry
        // matched a backlog row. In every other case, including a missing action or non-list
        // parameters, it returns true.
        boolean needCheckCompleteAction = true;
        if (null != dataSourceDTO.getAction() && null != dataSourceDTO.getAction().getParas()) {
            String proVarActionParamValueName = parseProcessVarActionParamValueName(pageDefine.getDataSourceSet().getFirstAction().getActionParams());
            Map allParas = dataSourceDTO.getAction().getParas();
            Object queryParas = allParas.get(proVarActionParamValueName);
            if (queryParas instanceof List) {
                List<Map> paras = (List) queryParas;
                // The key set comes from the first backlog row and is applied to every row and
                // entry. Each row's values are concatenated in that key order and compared with
                // each entry's concatenation. For example, with keys {id, no}, row {id:1, no:"A"}
                // gives "1A". Against entries [{id:1,no:"A"},{id:2,no:"B"}], the first matches and
                // is removed, one entry remains, and the result stays true.
                Map firstbk = (Map) bkList.get(0);
                Set keys = firstbk.keySet();
                List<Map> findList = new ArrayList<>();
                for (Object o : bkList) {
                    Map bk = (Map) o;
                    String queryItemKeyValue = "";
                    for (Object keyItem : keys) {
                        if (bk.get(keyItem) != null)
                            queryItemKeyValue += bk.get(keyItem).toString();
                    }

                    for (Map para : paras) {
                        String existedItemKeyValue = "";
                        for (Object keyItem : keys) {
                            if (para.get(keyItem) != null)
                                existedItemKeyValue += para.get(keyItem).toString();
                        }

                        // An entry that has none of the keys becomes "NON", so it does not match a
                        // row whose own concatenation is empty.
                        if (StringUtils.isEmpty(existedItemKeyValue)) {
                            // 拼接值为空时用NON占位
                            existedItemKeyValue = "NON";
                        }

                        if (existedItemKeyValue.equals(queryItemKeyValue)) {
                            findList.add(para);
                            break;
                        }
                    }
                }

                Map origPara = null;
                if (findList.size() > 0) {
                    // Matched entries are removed from the cloned parameter list itself, so the
                    // remaining size reflects only entries belonging to other backlog rows.
                    paras.removeAll(findList);
                    origPara = findList.get(0);
                }
                if (paras.size() == 0 && "ESP".equals(dataSourceDTO.getType())) {
                    needCheckCompleteAction = false;
                }
            }
            return needCheckCompleteAction;
        }
        return needCheckCompleteAction;
    }

    /**
     * 满足code为completed*前缀的
     * @param code
     * @return
     */
    private boolean isCompletedPage(String code) {
        // Case-insensitive prefix test; a null code matches neither prefix.
        return StringUtils.startsWithIgnoreCase(code, "completed");
    }

    /**
     * 满足code为waiting*或者waitting*前缀的
     * @param code
     * @return
     */
    private boolean isWaitingPage(String code) {
        // Both spellings of the prefix count as a waiting page.
        return StringUtils.startsWithIgnoreCase(code, "waiting")
        || StringUtils.startsWithIgnoreCase(code, "waitting");
    }

    /**
     * 根据回填BPM参数列表，替换原始BPM参数定义
     * @param bkList
     * @param pageDefine
     */
    private boolean replaceBpmData(List bkList, TaskPageDefine pageDefine) {
        // Looks up the parameter value named by the PROCESS_VARIABLE mapping in the first action's
        // paras. A single map is treated as a one-element list. An entry is kept for a backlog row
        // when every key and value of the row equals the entry's value for that key; extra keys in
        // the entry are ignored. For example, row {orderNo:"A1"} keeps {orderNo:"A1", line:1} and
        // drops {orderNo:"B2"}. An entry matching several rows is added once per row.
        if (null != pageDefine.getDataSourceSet() && null != pageDefine.getDataSourceSet().getFirstAction()) {
            String procVarActionParamValueName = parseProcessVarActionParamValueName(pageDefine.getDataSourceSet().getFirstAction().getActionParams());
            if (null == procVarActionParamValueName) {
                return false;
            }
            Map<String, Object> allParas = pageDefine.getDataSourceSet().getFirstAction().getParas();
            if (!MapUtils.isEmpty(allParas) && allParas.containsKey(procVarActionParamValueName)) {
                boolean isArray = allParas.get(procVarActionParamValueName) instanceof Collection;
                List<Map<String, Object>> bpmDataList = isArray ? (List)allParas.get(procVarActionParamValueName) :
                        Arrays.asList((Map)allParas.get(procVarActionParamValueName));
                List<Map<String, Object>> bpmDataFilter = new ArrayList<>();
                for (Object bk : bkList) {
                    Map<String, Object> bkMap = (Map)bk;
                    for (Map<String, Object> bpmData : bpmDataList) {
                        if (MapUtils.isEmpty(bpmData)) {
                            continue;
                        }
                        boolean hit = true;
                        // 循环所有待办的每个键值，与其中一个bpmData的key-value进行比较。若要全部一致则获取该bpmData
                        for (Map.Entry<String, Object> bkEntry : bkMap.entrySet()) {
                            if (!Objects.equals(bkEntry.getValue(), bpmData.get(bkEntry.getKey()))) {
                                hit = false;
                                break;
                            }
                        }
                        if (hit) {
                            bpmDataFilter.add(bpmData);
                        }
                    }
                }

                // With no matching entry the page is reported as not satisfying the
                // process-variable condition.
                if (CollectionUtils.isEmpty(bpmDataFilter)) {
                    return false;
                }

                // The action is cloned through JSON before its parameter is replaced. A list
                // parameter gets all kept entries, while a single-map parameter gets only the
                // first one. The clone is set as the action of the first data source in the list.
                String actionText = JsonUtils.objectToString(pageDefine.getDataSourceSet().getFirstAction());
                QueryAction actionMap = JsonUtils.jsonToObject(actionText, new TypeReference<QueryAction>(){});
                if (isArray) {
                    actionMap.getParas().put(procVarActionParamValueName, bpmDataFilter);
                } else {
                    actionMap.getParas().put(procVarActionParamValueName, bpmDataFilter.get(0));
                }
                // 设置到第一个数据源的action当中
                pageDefine.getDataSourceSet().getDataSourceList().get(0).setAction(actionMap);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 从参数定义里面，找到 {actionParams, type="PROCESS_VARIABLE"}对应的key值部分
     * @param actionParams
     * @return
     */
    private String parseProcessVarActionParamValueName(List<ActionParameterMapping> actionParams) {
        // Returns the name of the first PROCESS_VARIABLE mapping, or an empty string when there is
        // none or the list is empty.
        if (CollectionUtils.isNotEmpty(actionParams)) {
            return actionParams.stream()
                    .filter(action -> "PROCESS_VARIABLE".equals(action.getType()))
                    .map(ActionParameterMapping::getName)
                    .findFirst().orElse("");
        }
        return "";
    }

    /**
     * 获取query跟bpm的map -> [key,value]
     * @param dataSources
     * @return
     */
    private Map<String, String> getBpmDataKey(Map<String, TmQueryAction> dataSources) {
        // Returns null for no data sources, but an empty map when none of them has a
        // PROCESS_VARIABLE parameter; callers treat both the same.
        if(MapUtils.isEmpty(dataSources)){
            return null;
        }
        List<ActionParameterMapping> actionParams;
        Map<String, String> bpmDataKey = new HashMap<>();
        for (Map.Entry<String, TmQueryAction> entry : dataSources.entrySet()) {
            actionParams = entry.getValue().getActionParams();
            if(CollectionUtils.isNotEmpty(actionParams)){
                for(ActionParameterMapping action: actionParams){
                    if ("PROCESS_VARIABLE".equals(action.getType())) {
                        bpmDataKey.put(entry.getKey(), action.getName());
                        break;
                    }
                }
            }
        }
        return bpmDataKey;
    }

    @Override
    protected void analysisDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity,
            TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        // The data source set is built by the inherited task data source analysis service, with
        // the data state and filter passed along.
        DataSourceSetDTO dataSourceSetDTO = taskDataSourceAnalysisService.analysis(executeContext, tmDataState, dataSources, tmDataFilter);
        pageDefine.setDataSourceSet(dataSourceSetDTO);

        // Query title and row size type come from the filter and are left unset when no filter is
        // given.
        if (null != tmDataFilter) {
            pageDefine.setQueryTitle(tmDataFilter.getTitle());
            pageDefine.setRowSizeType(tmDataFilter.getRowSizeType());
        }
    }
}
