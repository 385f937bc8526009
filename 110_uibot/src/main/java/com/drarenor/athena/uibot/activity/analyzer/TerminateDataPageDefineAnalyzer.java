/*
 * Builds a task page definition for terminating backlog rows that are held in a process variable.
 * analysis validates the activity, the "bkList" entry of terminatedBkData and the context's first
 * backlog. It takes the submit and process variable names from a PROCESS_VARIABLE action
 * parameter, then narrows the page to one completed or waiting data state depending on whether
 * that backlog is closed, and lets the base class build the page defines. It then points the first
 * data source's query at the bkList rows and replaces all submit actions with a single
 * "terminate-data" action. The passed tmActivity and the bkList's first row can both be modified
 * in place.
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
import com.drarenor.athena.uibot.activity.service.TmTaskPageSubmitService;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.domain.ActionParameterMapping;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.fasterxml.jackson.core.type.TypeReference;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TerminateDataPageDefineAnalyzer extends AbstractPageDefineAnalyzer<TaskPageDefine> {

    private static final Logger log = LoggerFactory.getLogger(TerminateDataPageDefineAnalyzer.class);

    @Autowired
    TmTaskPageSubmitService tmTaskPageSubmitService;

    @Autowired
    NewTaskSubmitService newTaskSubmitService;

    @Override
    protected TaskPageDefine createNewPageDefine() {
        return new TaskPageDefine();
    }

    /**
     * An activity with a null data source map raises a business error. Every other missing input
     * returns null, so terminatedBkData itself must be non-null because containsKey is called on
     * it.
     */
    public TaskPageDefine analysis(ExecuteContext executeContext, TmActivity tmActivity, Map terminatedBkData) {
        // 业务校验
        if (tmActivity != null && tmActivity.getDataSources() == null) {
            String message = MessageFormat.format("任务定义不完整，没有相关的数据源定义,tmActivity：{0}", tmActivity.getActivityId());
            throw BusinessException.create(ErrorCodeEnum.WORK_DEF_LACK_DATA_SOURCE.getErrCode(), message);
        }

        // 入参校验
        if (!terminatedBkData.containsKey("bkList")) {
            return null;
        }
        List bkList = (List) terminatedBkData.get("bkList");
        if (bkList == null || bkList.size() == 0) {
            return null;
        }

        if (executeContext.getTaskWithBacklogDataList() == null || executeContext.getTaskWithBacklogDataList().size() == 0) {
            return null;
        }
        TaskWithBacklogData taskWithBacklogData = executeContext.getTaskWithBacklogDataList().get(0);
        if (taskWithBacklogData.getBacklog() == null || taskWithBacklogData.getBacklog().size() == 0) {
            return null;
        }

        // A null activity passes the first check, so it ends up here and returns null instead of
        // throwing.
        if (null == tmActivity) {
            return null;
        }
        Map<String, String> bpmDataKey = getBpmDataKey(tmActivity.getDataSources());
        if (bpmDataKey == null || bpmDataKey.isEmpty()) {
            return null;
        }

        String submitVariableName = null;
        String processVariableName = null;

        // Only the last entry survives the loop. For example, {"items" -> "procItems"} gives
        // submitVariableName "items" and processVariableName "procItems". With several data
        // sources, the winner depends on HashMap iteration order.
        for (Map.Entry<String, String> entry : bpmDataKey.entrySet()) {
            submitVariableName = entry.getKey();
            processVariableName = entry.getValue();
        }

        executeContext.appendTmActivityInfo(tmActivity);
        BacklogData backlogData = taskWithBacklogData.getBacklog().get(0);
        // Only the first backlog of the first task decides whether the completed or the waiting
        // state is kept.
        boolean isClosed = backlogData.isClosed();

        // A closed backlog keeps the first state whose code starts with "completed" (ignoring
        // case) and strips its submit actions. An open one keeps the first state starting with
        // "waiting" or "waitting". For example, codes ["waiting01", "completed01"] on an open
        // backlog keep only "waiting01". If nothing matches, the page is left with an empty state
        // list.
        if (null != tmActivity.getPages() && CollectionUtils.isNotEmpty(tmActivity.getPages().getDataStates())) {
            List<TmDataState> tmpDataStates = new ArrayList<>();
            List<TmDataState> dataStates = tmActivity.getPages().getDataStates();
            if (isClosed) {
                for (TmDataState dataState : dataStates) {
                    if (StringUtils.startsWithIgnoreCase(dataState.getCode(), "completed")) {
                        dataState.setSubmitActions(null);
                        dataState.setMergeQuery(true);
                        tmpDataStates.add(dataState);
                        break;
                    }
                }
            } else {
                for (TmDataState dataState : dataStates) {
                    if (StringUtils.startsWithIgnoreCase(dataState.getCode(), "waiting") ||
                            StringUtils.startsWithIgnoreCase(dataState.getCode(), "waitting")) {
                        tmpDataStates.add(dataState);
                        dataState.setMergeQuery(true);
                        break;
                    }
                }
            }
            // This writes back onto the caller's tmActivity, so its page keeps the narrowed state
            // list after this call.
            tmActivity.getPages().setDataStates(tmpDataStates);
        }

        // Only the first built page define is used; returning null here means no page was
        // produced.
        List<TaskPageDefine> pageDefines = super.createPageDefines(executeContext, tmActivity);
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(pageDefines)) {
            // Logging is wrapped so that a serialization failure cannot abort building the page.
            try {
                Map logMap = new HashMap();
                logMap.put("pageDefine", pageDefines.get(0));
                logMap.put("terminatedBkData", terminatedBkData);
                logMap.put("isClosed", isClosed);
                log.info("TerminateDataPageDefineAnalyzer-analysis：{}", JsonUtils.objectToString(logMap));
            } catch (Exception e) {
                log.error("TerminateDataPageDefineAnalyzer-exception-analysis：{}, {}", e.getMessage(), e);
            }

            TaskPageDefine taskPageDefine = pageDefines.get(0);
            taskPageDefine.setDefaultShow(true);
            taskPageDefine.setPageInfo(null);
            // replaceBpmData runs first and serializes bkList into its own copy. This means the
            // later suffixing of the first bk row in processSubmitCheckCompleteAction does not
            // reach the query parameters.
            replaceBpmData(terminatedBkData, submitVariableName, taskPageDefine);
            createNewSubmitAction(executeContext, taskPageDefine, processVariableName, submitVariableName, terminatedBkData, isClosed);

            // Any extended fields set by the base build are replaced, leaving only the two
            // variable names.
            taskPageDefine.setExtendedFields(new HashMap<>());
            taskPageDefine.getExtendedFields().put("processVariableName", processVariableName);
            taskPageDefine.getExtendedFields().put("submitVariableName", submitVariableName);
            return taskPageDefine;
        }

        return null;
    }

    /**
     * Replaces the page's submit actions with one terminate action. Its dataKeys are the keys of
     * the first bk row joined by ";", so a row {no, seq} gives "no;seq" in that map's key order.
     * The keys must be strings for the join to succeed.
     */
    protected void createNewSubmitAction(ExecuteContext executeContext, TaskPageDefine taskPageDefine, String processVariableName,
                                         String submitVariableName, Map terminatedBkData, boolean isClosed) {
        List bkList = (List) terminatedBkData.get("bkList");
        Map firstbk = (Map) bkList.get(0);
        Set keys = firstbk.keySet();

        SubmitAction terminateAction = new SubmitAction();
        terminateAction.setExecuteContext(SubmitExecuteContext.create(executeContext, taskPageDefine.getExecuteContext().getTaskWithBacklogData()));
        terminateAction.setActionId("terminate-data");
        terminateAction.setType("UIBOT");
        terminateAction.setCategory("UIBOT");
        terminateAction.setTitle("从流程变量中的集合中删除提交的数据");
        terminateAction.executeExtendParas(new HashMap<>(), executeContext);
        terminateAction.getExtendParas().put("submitVariableName", submitVariableName);
        terminateAction.getExtendParas().put("processVariableName", processVariableName);
        terminateAction.getExtendParas().put("dataKeys", keys.stream().collect(Collectors.joining(";")));

        // The old list is kept aside before clearing, so it can still supply settings while the
        // terminate action becomes the only entry.
        List<SubmitAction> submitActions = taskPageDefine.getSubmitActions();
        taskPageDefine.setSubmitActions(new ArrayList<>());
        // For an open backlog, the first action with a check-complete action or the task-engine
        // flag lends its check-complete action, its submit type and its first dispatch attach
        // action. A closed backlog gets the terminate action with none of these.
        if (!isClosed && org.apache.commons.collections4.CollectionUtils.isNotEmpty(submitActions)) {
            Optional<SubmitAction> submitActionOptional = submitActions.stream().filter(submitAction -> submitAction.getCheckCompleteAction() != null || submitAction.isTaskEngin()).findFirst();
            if (submitActionOptional.isPresent()) {
                SubmitAction submitAction = submitActionOptional.get();
                if (submitAction.getCheckCompleteAction() != null) {
                    terminateAction.setCheckCompleteAction(submitAction.getCheckCompleteAction());
                    // The check-complete action is shared with the old submit action, and its
                    // parameters are pruned in place.
                    processSubmitCheckCompleteAction(submitVariableName, terminatedBkData, submitAction.getCheckCompleteAction());
                }
                terminateAction.setSubmitType(submitAction.getSubmitType());

                if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(submitAction.getAttachActions())) {
                    Optional<SubmitAction> optionalTaskEngineAction = submitAction.getAttachActions().stream().filter(attachAction -> attachAction.isDispatchAction()).findFirst();
                    if (optionalTaskEngineAction.isPresent()) {
                        terminateAction.setAttachActions(new ArrayList<>());
                        terminateAction.getAttachActions().add(optionalTaskEngineAction.get());
                    }
                }
            }

        }

        taskPageDefine.getSubmitActions().add(terminateAction);
    }

    /**
     * Removes from the list under queryVariableName every row whose concatenated key values equal
     * those of a bk row, using the keys of the first bk row. For example, keys [no, seq] and bk
     * {no:"A", seq:1} give "A1", so a row {no:"A", seq:1} is removed.
     */
    private void processSubmitCheckCompleteAction(String queryVariableName, Map terminatedBkData, DataSourceDTO dataSourceDTO) {
        List bkList = (List) terminatedBkData.get("bkList");

        if (dataSourceDTO.getAction() == null || dataSourceDTO.getAction().getParas() == null) {
            return;
        }

        Map allParas = dataSourceDTO.getAction().getParas();
        if (!allParas.containsKey(queryVariableName)) {
            return;
        }

        Object queryParas = allParas.get(queryVariableName);
        if (!(queryParas instanceof List)) {
            return;
        }
        List<Map> paras = (List<Map>) queryParas;
        Map firstbk = (Map) bkList.get(0);
        Set keys = firstbk.keySet();
        List<Map> findList = new ArrayList<>();
        for (Object o : bkList) {
            Map bk = (Map) o;
            String queryItemKeyValue = "";
            for (Object keyItem : keys) {
                if (bk.get(keyItem) != null) {
                    queryItemKeyValue = queryItemKeyValue + bk.get(keyItem).toString();
                }
            }
            for (Map para : paras) {

                String existedItemKeyValue = "";
                for (Object keyItem : keys) {
                    if (para.get(keyItem) != null) {
                        existedItemKeyValue = existedItemKeyValue + para.get(keyItem).toString();
                    }
                }
                // A row with no key values becomes "NON" so it does not match a bk row whose key
                // string is empty.
                if (StringUtils.isEmpty(existedItemKeyValue)) {
                    existedItemKeyValue = "NON";
                }
                if (existedItemKeyValue.equals(queryItemKeyValue)) {
                    findList.add(para);
                    // Matching stops at the first hit per bk row. removeAll later still drops
                    // every element equal to a found row.
                    break;
                }
            }
        }
        if (findList.size() > 0) {
            paras.removeAll(findList);
        }
        // When an ESP query would be left with no rows, a single row is added whose key values
        // cannot match. For example, "A" becomes "Anodatacanquery" and a null value becomes
        // "nullnodatacanquery". This changes the first map of bkList itself.
        if (paras.size() == 0) {
            if ("ESP".equals(dataSourceDTO.getType())) {
                for (Object key : keys) {
                    firstbk.put(key, firstbk.get(key) + "nodatacanquery");
                }
                paras.add(firstbk);
            }
        }
    }

    /**
     * Sets the first data source's action to a JSON deep copy of the first action, so the original
     * action is left untouched. In that copy, the parameter named queryVariableName is replaced
     * with a JSON copy of bkList.
     */
    private void replaceBpmData(Map terminatedBkData, String queryVariableName, TaskPageDefine pageDefine) {
        if (pageDefine.getDataSourceSet() == null) {
            return;
        }
        List bkList = (List) terminatedBkData.get("bkList");

        if (pageDefine.getDataSourceSet() != null && pageDefine.getDataSourceSet().getFirstAction() != null) {
            String actionText = JsonUtils.objectToString(pageDefine.getDataSourceSet().getFirstAction());
            QueryAction actionMap = JsonUtils.jsonToObject(actionText, new TypeReference<QueryAction>() {
            });
            actionText = JsonUtils.objectToString(bkList);
            List list = JsonUtils.jsonToObject(actionText, new TypeReference<List>() {
            });
            actionMap.getParas().put(queryVariableName, list);
            pageDefine.getDataSourceSet().getDataSourceList().get(0).setAction(actionMap);
        }
    }

    /**
     * Maps each data source's first PROCESS_VARIABLE parameter name to its value, and a later data
     * source overwrites an equal name. Returns null for a null or empty map, and an empty map when
     * no such parameter exists.
     */
    private Map<String, String> getBpmDataKey(Map<String, TmQueryAction> dataSources) {
        if (MapUtils.isEmpty(dataSources)) {
            return null;
        }

        Map<String, String> bpmDataKey = new HashMap<>();

        for (Map.Entry<String, TmQueryAction> entry : dataSources.entrySet()) {
            List<ActionParameterMapping> actionParams = entry.getValue().getActionParams();
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(actionParams)) {
                for (ActionParameterMapping action : actionParams) {
                    if ("PROCESS_VARIABLE".equals(action.getType())) {
                        bpmDataKey.put(action.getName(), action.getValue());
                        break;
                    }
                }
            }
        }
        return bpmDataKey;
    }

    /**
     * Unlike the task-card analyzer, this does not set default show or call convertToUnion;
     * analysis sets default show after the build.
     */
    @Override
    protected void analysisDataSource(ExecuteContext taskExecuteContext, TaskPageDefine pageDefine,
                                      TmActivity tmActivity, TmDataState tmDataState,
                                      Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        DataSourceSetDTO dataSourceSetDTO = taskDataSourceAnalysisService.analysis(taskExecuteContext, tmDataState,
                dataSources, tmDataFilter);
        pageDefine.setDataSourceSet(dataSourceSetDTO);
        if (null != tmDataFilter) {
            pageDefine.setQueryTitle(tmDataFilter.getTitle());
            pageDefine.setRowSizeType(tmDataFilter.getRowSizeType());
        }
    }

    /**
     * Flow-engine activities get their submit actions from TmTaskPageSubmitService and all others
     * from NewTaskSubmitService. Either way the result on the page is later replaced by
     * createNewSubmitAction.
     */
    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, TaskPageDefine pageDefine,
                                         TmActivity tmActivity, TmDataState tmDataState,
                                         List<TmAction> submitActions) {
        if (tmActivity.isFlowEngine()) {
            tmTaskPageSubmitService.createTaskSubmit(executeContext, tmActivity, tmDataState, pageDefine);
        } else
            newTaskSubmitService.createTaskSubmit(executeContext, tmActivity, tmDataState, pageDefine);
    }

}
