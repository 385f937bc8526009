/*
 * Keeps the state data of an original exception-tracking backlog in step with the project
 * processes reported to it, and ends that backlog's task once every tracked project is finished.
 * updateBacklogState handles project state below 3. It records each project row under the original
 * query variable name, or each detail entry when a detail field is set. A matching row gets a new
 * process instance appended; otherwise a new row is added with state 1 or -2. tryCloseBacklog
 * handles state 3 and above: it marks matching rows 3, writes the state data back, and dispatches
 * the original work item when all rows are finished. Rows are matched by concatenating the values
 * of the semicolon-separated dataKeys.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.bpm.BpmUtils;
import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.ptm.model.PtmTraceBacklogDTO;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 专案异常追踪待办回调服务
 */
@Service
public class PtmTraceBacklogServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(PtmTraceBacklogServiceImpl.class);

    /**
     * Writes the updated state data to the original activity and reads the original work item
     * record.
     */
    @Autowired
    private PtmService ptmService;

    /**
     * Used only to dispatch the original work item once tracking is complete.
     */
    @Autowired
    private TaskEngineService taskEngineService;

    /**
     * 更新待办的状态数据
     */
    public void updateBacklogState(PtmTraceBacklogDTO ptmTraceBacklog) {

        // A null payload is ignored before logging, so nothing is written.
        if (ptmTraceBacklog == null) {
            return;
        }
        log.info("PtmTraceBacklogServiceImpl.updateBacklogState: {}", JsonUtils.objectToString(ptmTraceBacklog));

        // 项目状态达到3及以上时不处理
        if (ptmTraceBacklog.getProjectState() >= 3) {
            return;
        }

        // These four keys must be present; solvePlanFieldName and detailField are read later
        // without being in this check.
        if (ptmTraceBacklog.getProjectData() == null
                || !ptmTraceBacklog.getProjectData().containsKey("solveProblemApprove")
                || !ptmTraceBacklog.getProjectData().containsKey("originalBacklogId")
                || !ptmTraceBacklog.getProjectData().containsKey("originalQueryVariableName")
                || !ptmTraceBacklog.getProjectData().containsKey("dataKeys")
        ) {
            return;
        }

        // The project data map is serialized and re-parsed into a net.sf.json object so the typed
        // getters (getInt, getJSONArray) can be used on it.
        JSONObject projectData = JSONObject.fromObject(JsonUtils.objectToString(ptmTraceBacklog.getProjectData()));

        int solveProblemApprove = projectData.getInt("solveProblemApprove");
        String originalQueryVariableName = projectData.getString("originalQueryVariableName");
        String dataKeys = projectData.getString("dataKeys");

        // 明细异常排除作业
        String detailField = null;
        if (projectData.containsKey("detailField")) {
            detailField = projectData.getString("detailField");
        }

        // An empty original task data map stops the update before any state is written.
        if (MapUtils.isEmpty(ptmTraceBacklog.getOriginalTaskData())) {
            return;
        }

        JSONObject newStateData = null;
        // 作业带出的专案号变量值，[{专案号...},{专案号...}...]
        JSONArray processVariableValue = projectData.getJSONArray(originalQueryVariableName);
        // Keys such as "projectNo;taskNo" give two field names; a row's identity is its values for
        // them joined with no separator, e.g. "P1" and "T2" give "P1T2".
        String[] dataKeyList = dataKeys.split(";");

        // 异常专案作业状态已存在，当前去查的专案是新增异常专案
        if (MapUtils.isNotEmpty(ptmTraceBacklog.getOriginalTaskStateData())) {

            // stateDataVariableValue is the same array held inside stateData, so the rows
            // traceData adds or changes end up in the object that is written back.
            JSONObject stateData = JSONObject.fromObject(JsonUtils.objectToString(ptmTraceBacklog.getOriginalTaskStateData()));
            JSONArray stateDataVariableValue = stateData.getJSONArray(originalQueryVariableName);

            // A row that carries the detail field has each of its detail entries traced instead of
            // the row itself, so the detail entry becomes the stored state row.
            for (Object processObject : processVariableValue) {
                if (!(processObject instanceof JSONObject)) {
                    continue;
                }
                JSONObject processItem = (JSONObject) processObject;
                // 明细异常排除作业
                if (StringUtils.hasText(detailField) && processItem.containsKey(detailField)) {
                    JSONArray details = processItem.getJSONArray(detailField);
                    for (Object detailObject : details) {
                        if (!(detailObject instanceof JSONObject)) {
                            continue;
                        }
                        JSONObject detailItem = (JSONObject) detailObject;
                        traceData(ptmTraceBacklog.getProcessSerialNumber(), solveProblemApprove, processVariableValue, dataKeyList, stateDataVariableValue, detailItem);
                    }
                } else {
                    traceData(ptmTraceBacklog.getProcessSerialNumber(), solveProblemApprove, processVariableValue, dataKeyList, stateDataVariableValue, processItem);
                }

            }

            // A solvePlanFieldName already in the state is kept; the project's value is used only
            // when none is stored.
            if (!stateData.containsKey("solvePlanFieldName")) {
                stateData.put("solvePlanFieldName", projectData.getString("solvePlanFieldName"));
            }
            newStateData = stateData;

        } else {
            // 异常专案作业状态不存在，去查的专案全部是新增异常专案
            JSONObject stateData = new JSONObject();
            // This one processInstances array is put on every new row, so all rows share the same
            // list for this process.
            JSONObject processInstance = new JSONObject();
            processInstance.put("processSerialNumber", ptmTraceBacklog.getProcessSerialNumber());
            processInstance.put("tmActivityIds", new JSONArray());
            JSONArray processInstances = new JSONArray();
            processInstances.add(processInstance);

            for (Object processObject : processVariableValue) {
                if (!(processObject instanceof JSONObject)) {
                    continue;
                }
                JSONObject item = (JSONObject) processObject;
                // Approval 1 starts the row at state 1. Any other value stores -2, which
                // tryCloseBacklog counts as finished and never overwrites.
                if (solveProblemApprove == 1) {
                    item.put("state", 1);
                } else {
                    // 若是不排除异常，直接将专案状态设置为-2
                    item.put("state", -2);
                }
                item.put("processInstances", processInstances);
            }

            // Rows are stored whole here even when a detail field is set, and the stored keys are
            // the ones tryCloseBacklog reads back.
            stateData.put(originalQueryVariableName, processVariableValue);
            stateData.put("dataKeys", dataKeys);
            stateData.put("originalQueryVariableName", originalQueryVariableName);
            stateData.put("solvePlanFieldName", projectData.getString("solvePlanFieldName"));
            newStateData = stateData;
        }

        // Both branches replace the original activity's state data with the full rebuilt object.
        ptmService.updateStateData(ptmTraceBacklog.getOriginalActivityId(), newStateData);

    }


    /**
     * 尝试关闭待办
     */
    public void tryCloseBacklog(PtmTraceBacklogDTO ptmTraceBacklog) {

        if(ptmTraceBacklog == null) {
            return;
        }
        log.info("PtmTraceBacklogServiceImpl.tryCloseBacklog: {}", JsonUtils.objectToString(ptmTraceBacklog));

        // 项目状态未达到3时不处理
        if (ptmTraceBacklog.getProjectState() < 3) {
            return;
        }

        // Unlike updateBacklogState, this path requires originalProcessSerialNumber instead of
        // solveProblemApprove.
        if (ptmTraceBacklog.getProjectData() == null
                || !ptmTraceBacklog.getProjectData().containsKey("originalProcessSerialNumber")
                || !ptmTraceBacklog.getProjectData().containsKey("originalBacklogId")
                || !ptmTraceBacklog.getProjectData().containsKey("originalQueryVariableName")
                || !ptmTraceBacklog.getProjectData().containsKey("dataKeys")
        ) {
            return;
        }

        // 终止状态不处理
        if (BpmUtils.processIsAbort(ptmTraceBacklog.getProjectState(), ptmTraceBacklog.getProjectSubState())) {
            return;
        }

        JSONObject projectData = JSONObject.fromObject(JsonUtils.objectToString(ptmTraceBacklog.getProjectData()));

        String originalQueryVariableName = projectData.getString("originalQueryVariableName");
        String dataKeys = projectData.getString("dataKeys");

        // 明细异常排除作业
        String detailField = null;
        if (projectData.containsKey("detailField")) {
            detailField = projectData.getString("detailField");
        }

        // Both maps are needed: the task data supplies the row count for the completion check, and
        // the state data supplies the rows to mark.
        if (MapUtils.isEmpty(ptmTraceBacklog.getOriginalTaskData())
                || MapUtils.isEmpty(ptmTraceBacklog.getOriginalTaskStateData())) {
            return;
        }

        // Here the maps are passed straight to fromObject, without the string round trip used for
        // the project data.
        JSONObject bpmData = JSONObject.fromObject(ptmTraceBacklog.getOriginalTaskData());
        JSONObject stateData = JSONObject.fromObject(ptmTraceBacklog.getOriginalTaskStateData());

        // 原始作业带出的专案号变量值，[{专案号...},{专案号...}...]
        JSONArray bpmVariableValue = bpmData.getJSONArray(originalQueryVariableName);
        // 当前作业带出的专案号变量值，[{专案号...},{专案号...}...]
        JSONArray processVariableValue = projectData.getJSONArray(originalQueryVariableName);

        String[] dataKeyList = dataKeys.split(";");

        // Stays true only if every stored row ends with state 3 or higher, or -2.
        boolean isCompleted = true;

        JSONArray stateDataVariableValue = stateData.getJSONArray(originalQueryVariableName);

        // Each stored row is compared with every current project row, or with that row's detail
        // entries, by its joined key value.
        for (Object o : stateDataVariableValue) {
            if (!(o instanceof JSONObject)) {
                continue;
            }
            JSONObject item = (JSONObject) o;

            String existedItemKeyValue = "";
            for (String keyItem : dataKeyList) {
                existedItemKeyValue += item.getString(keyItem);
            }

            for (Object processObject : processVariableValue) {
                if (!(processObject instanceof JSONObject)) {
                    continue;
                }
                JSONObject processItem = (JSONObject) processObject;

                // 明细异常排除作业
                if (StringUtils.hasText(detailField) && processItem.containsKey(detailField)) {
                    JSONArray details = processItem.getJSONArray(detailField);
                    for (Object detailObject : details) {
                        if (!(detailObject instanceof JSONObject)) {
                            continue;
                        }
                        JSONObject detailItem = (JSONObject) detailObject;
                        String processItemKeyValue = "";
                        for (String keyItem : dataKeyList) {
                            processItemKeyValue += detailItem.getString(keyItem);
                        }
                        if (processItemKeyValue.equals(existedItemKeyValue)) {
                            if (item.getInt("state") != -2) {
                                item.put("state", 3);
                            }
                            // This break leaves only the details loop, so the following project
                            // rows are still compared against the same stored row.
                            break;
                        }
                    }
                } else {
                    String processItemKeyValue = "";
                    for (String keyItem : dataKeyList) {
                        processItemKeyValue += processItem.getString(keyItem);
                    }

                    if (processItemKeyValue.equals(existedItemKeyValue)) {
                        if (item.getInt("state") != -2) {
                            item.put("state", 3);
                        }
                        // A plain-row match ends the search for this stored row.
                        break;
                    }
                }
            }

            // For example, states [3, -2] leave isCompleted true, while [1, 3] make it false
            // because the row in state 1 is still open.
            if (item.getInt("state") < 3
                    && item.getInt("state") != -2) {
                isCompleted = false;
            }
        }

        // 更新当前待办的状态数据
        ptmService.updateStateData(ptmTraceBacklog.getOriginalActivityId(), stateData);


        // Without a detail field, the row counts must also agree: 5 original rows against 4 state
        // rows blocks completion even if all 4 are done.
        if (isCompleted) {
            // 明细异常排除作业不做数量比较
            if (!StringUtils.hasText(detailField)) {
                // 原始作业的专案数不多于状态数据中的专案数时才算完成
                isCompleted = bpmVariableValue.size() <= stateDataVariableValue.size();
            }
        }

        if (isCompleted) {
            // The work item is looked up by the original work item id, and its own id and
            // performer are passed to the dispatch.
            PtmWorkItemRecordBO workItemRecord = ptmService.getWorkItemRecord(ptmTraceBacklog.getOriginalWorkItemId());
            // 因为所有异常排除都已经结束了，结束任务
            taskEngineService.dispatchTask(workItemRecord.getWorkItemId(), workItemRecord.getPerformerId(), "因为所有异常排除任务都已经结束了，终止项目");
        }

    }


    /**
     * 将专案记录到状态数据中：已存在则追加流程实例，否则新增
     */
    private void traceData(String processSerialNumber, int solveProblemApprove, JSONArray processVariableValue, String[] dataKeyList, JSONArray stateDataVariableValue, JSONObject processItem) {
        // Becomes true when a stored row with the same key is found, which decides between
        // appending and adding.
        boolean isExistKey = false;
        String processItemKeyValue = "";
        for (String keyItem : dataKeyList) {
            processItemKeyValue += processItem.getString(keyItem);
        }

        // Only the first stored row with a matching key gets the new process instance; the break
        // stops the search there.
        for (Object o : stateDataVariableValue) {
            if (!(o instanceof JSONObject)) {
                continue;
            }
            JSONObject item = (JSONObject) o;
            String existedItemKeyValue = "";
            for (String keyItem : dataKeyList) {
                existedItemKeyValue += item.getString(keyItem);
            }

            if (!processItemKeyValue.equals(existedItemKeyValue)) {
                continue;
            }
            // Older rows may lack processInstances, so an empty array is created before appending.
            if (!item.containsKey("processInstances")) {
                JSONArray array = new JSONArray();
                item.put("processInstances", array);
            }

            JSONArray processInstances = item.getJSONArray("processInstances");
            // processInstances处理
            JSONObject processInstance = new JSONObject();
            processInstance.put("processSerialNumber", processSerialNumber);
            processInstance.put("tmActivityIds", new JSONArray());
            processInstances.add(processInstance);
            isExistKey = true;
            break;
        }

        // With no match, processItem itself is given a state and a process list and added to the
        // stored rows, so the same object also stays in its source array.
        if (!isExistKey) {
            JSONObject processInstance = new JSONObject();
            processInstance.put("processSerialNumber", processSerialNumber);
            processInstance.put("tmActivityIds", new JSONArray());
            JSONArray processInstances = new JSONArray();
            processInstances.add(processInstance);

            if (solveProblemApprove == 1) {
                processItem.put("state", 1);
            } else {
                processItem.put("state", -2);
            }
            processItem.put("processInstances", processInstances);
            stateDataVariableValue.add(processItem);
        }
    }

}
