/*
 * Keeps a backlog's BPM state data in step with the follow-up processes started from it, and
 * closes the backlog once every traced row is resolved. While such a process is below state 3,
 * updateBacklogState records it against each business row it carries, keyed by the configured data
 * keys; if the process is executing, it first closes the virtual activities whose rows match. Once
 * the process reaches state 3 or above, tryCloseBacklog marks matching rows as done. When no row
 * is left open, it ends the original work through the task engine or the BPM service. Both public
 * entry points post a SolveProjectEvent with their own message code on any failure and then
 * rethrow. The process data must carry originalBacklogId, originalQueryVariableName, dataKeys and
 * a step-specific key, or the call does nothing.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.backlog.TraceBacklogService;
import com.drarenor.athena.atmc.bpm.ActivitySubState;
import com.drarenor.athena.atmc.bpm.BpmUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.core.meta.enums.BpmEngineCategoryEnum;
import com.drarenor.athena.atmc.devops.eventbus.event.SolveProjectEvent;
import com.drarenor.athena.atmc.http.restful.bpm.BpmService;
import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.ActivityDataBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class TraceBacklogServiceImpl implements TraceBacklogService {
    private static final Logger log = LoggerFactory.getLogger(TraceBacklogServiceImpl.class);

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private BpmService bpmService;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Autowired
    private TaskEngineService taskEngineService;

    /**
     * Marker key put into the data of each inserted virtual activity; closeVirtualActity skips any
     * activity whose data lacks it.
     */
    private static final String ATMC_VIRTUAL_KEY = "atmcVirtual";

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private MessageUtils messageUtils;

    /**
     * Runs the state-data update; on any failure it posts an event with its own message code and
     * rethrows the same exception, so the caller still sees the failure.
     */
    @Override
    public void updateBacklogState(AuthoredUser user, BpmProcess bpmProcess) {
        try {
            updateBacklogStateInner(bpmProcess);
        } catch (Exception e) {
            sendSolveProcessEvent(user, bpmProcess, "P.ATMC.550.0001");
            throw e;
        }
    }

    /**
     * Only acts for processes below state 3 whose data has solveProblemApprove, originalBacklogId,
     * originalQueryVariableName and dataKeys; otherwise it returns without writing anything. The
     * backlog's state data is either merged with the process rows or, on first use, built from
     * them, then written back in one update.
     */
    private void updateBacklogStateInner(BpmProcess bpmProcess) {
        if(bpmProcess.getState() >= 3)
            return;
        if(bpmProcess.getData() == null
                || bpmProcess.getData().containsKey("solveProblemApprove") == false
                || bpmProcess.getData().containsKey("originalBacklogId") == false
                || bpmProcess.getData().containsKey("originalQueryVariableName") == false
                || bpmProcess.getData().containsKey("dataKeys") == false)
            return;

        // For a process still executing, matching virtual activities are closed before the state
        // data changes; closeVirtualActity repeats the same state check.
        if(bpmProcess.getState().equals(ActivityState.EXECUTEING.getValue())) {
            this.closeVirtualActity(bpmProcess);
        }

        // solveProblemApprove decides the state written for new rows: 1 gives state 1, any other
        // value gives -2.
        int solveProblemApprove = bpmProcess.getData().getInt("solveProblemApprove");
        Long originalBacklogId = bpmProcess.getData().getLong("originalBacklogId");
        String originalQueryVariableName = bpmProcess.getData().getString("originalQueryVariableName");
        String dataKeys = bpmProcess.getData().getString("dataKeys");
        // detailField is optional; when set, process rows holding that field are traced through
        // their nested detail entries instead of themselves.
        String detailField = null;
        if(bpmProcess.getData().containsKey("detailField")){
            detailField = bpmProcess.getData().getString("detailField");
        }

        // Without a backlog activity or its BPM data there is nothing to trace, so the method
        // stops before touching state data.
        ActivityDataBO bpmActivity = backlogMapper.getActivityDataByBacklogId(originalBacklogId);
        if(bpmActivity==null || bpmActivity.getBpmData()==null)
            return;

        JSONArray processVariableValue = bpmProcess.getData().getJSONArray(originalQueryVariableName);
        // dataKeys is a semicolon-separated list of field names, e.g. "orderNo;lineNo" gives two
        // keys.
        String[] dataKeyList = dataKeys.split(";");
        // With existing state data, each process row or detail entry is merged into the stored row
        // array by traceData, which changes that array inside stateData, so serializing stateData
        // afterwards captures the changes.
        if(StringUtils.hasText(bpmActivity.getBpmStateData())){
            JSONObject stateData = JSONObject.fromObject(bpmActivity.getBpmStateData());
            JSONArray stateDataVariableValue = stateData.getJSONArray(originalQueryVariableName);
            for (Object processObject : processVariableValue) {
                if(!(processObject instanceof JSONObject)) continue;
                JSONObject processItem = (JSONObject)processObject;
                if(StringUtils.hasText(detailField) && processItem.containsKey(detailField)){
                    JSONArray details = processItem.getJSONArray(detailField);
                    for (Object detailObject : details) {
                        if(!(detailObject instanceof JSONObject)) continue;
                        JSONObject detailItem = (JSONObject)detailObject;
                        this.traceData(bpmProcess, solveProblemApprove, processVariableValue, dataKeyList, stateDataVariableValue, detailItem);
                    }
                }
                else{
                    this.traceData(bpmProcess, solveProblemApprove, processVariableValue, dataKeyList, stateDataVariableValue, processItem);
                }
            }
            // solvePlanFieldName is only filled in when absent, so a value stored by an earlier
            // process is kept.
            if(!stateData.containsKey("solvePlanFieldName")){
                stateData.put("solvePlanFieldName", bpmProcess.getData().getString("solvePlanFieldName"));
            }
            bpmActivity.setBpmStateData(stateData.toString());
        }else{
            // 在原处理数据上增加该流程的记录，保留下来
            JSONObject stateData = new JSONObject();
            // Every process row gets a one-entry processInstances list naming this process, with
            // an empty tmActivityIds list.
            JSONObject processInstance = new JSONObject();
            processInstance.put("processSerialNumber", bpmProcess.getProcessSerialNumber());
            processInstance.put("tmActivityIds", new JSONArray());
            JSONArray processInstances = new JSONArray();
            processInstances.add(processInstance);
            for (Object dataObject : processVariableValue) {
                if(dataObject instanceof JSONObject) {
                    JSONObject item = (JSONObject)dataObject;
                    if(solveProblemApprove==1){
                        item.put("state", 1);
                    }else{
                        item.put("state", -2);
                    }

                    item.put("processInstances", processInstances);
                }
            }
            // Besides the rows, the new state data stores dataKeys and the variable name they were
            // read under.
            stateData.put(originalQueryVariableName, processVariableValue);
            stateData.put("dataKeys", dataKeys);
            stateData.put("originalQueryVariableName", originalQueryVariableName);
            stateData.put("solvePlanFieldName", bpmProcess.getData().getString("solvePlanFieldName"));
            bpmActivity.setBpmStateData(stateData.toString());
        }
        // Both branches end here; one update writes the new state data by the activity's SQL id.
        bpmActivityMapper.updateStateDataByPrimaryKey(bpmActivity.getBpmActivitySqlId(), bpmActivity.getBpmStateData());


    }

    /**
     * Records the process against one row. The row's key is its dataKeys values joined with no
     * separator, e.g. keys orderNo;lineNo with values A1 and 2 give "A12". The first stored row
     * with the same key gets a new processInstances entry for this process and the search stops.
     * With no match, every row in processVariableValue is stamped with the approval state and a
     * fresh one-entry processInstances list, and the given row is appended to the stored rows.
     */
    private void traceData(BpmProcess bpmProcess, int solveProblemApprove, JSONArray processVariableValue, String[] dataKeyList, JSONArray stateDataVariableValue, JSONObject processItem) {
        boolean isExistKey = false;
        String processItemKeyValue = "";
        for (String keyItem : dataKeyList) {
            processItemKeyValue += processItem.getString(keyItem);
        }
        for(Object o : stateDataVariableValue){
            if(!(o instanceof JSONObject)) continue;
            JSONObject item = (JSONObject)o;
            String existedItemKeyValue = "";
            for (String keyItem : dataKeyList) {
                existedItemKeyValue += item.getString(keyItem);
            }
            if(processItemKeyValue.equals(existedItemKeyValue)){
                // Stored rows may lack processInstances, so an empty list is created before the
                // entry is appended.
                if(!item.containsKey("processInstances")) {
                    JSONArray array = new JSONArray();
                    item.put("processInstances", array);
                }
                JSONArray processInstances = item.getJSONArray("processInstances");
                JSONObject processInstance = new JSONObject();
                processInstance.put("processSerialNumber", bpmProcess.getProcessSerialNumber());
                processInstance.put("tmActivityIds", new JSONArray());
                processInstances.add(processInstance);
                isExistKey = true;
                break;
            }
        }
        if(!isExistKey){
            JSONObject processInstance = new JSONObject();
            processInstance.put("processSerialNumber", bpmProcess.getProcessSerialNumber());
            processInstance.put("tmActivityIds", new JSONArray());
            JSONArray processInstances = new JSONArray();
            processInstances.add(processInstance);

            for (Object dataObject : processVariableValue) {
                if(dataObject instanceof JSONObject) {
                    JSONObject item = (JSONObject)dataObject;
                    if(solveProblemApprove==1){
                        item.put("state", 1);
                    }else{
                        item.put("state", -2);
                    }

                    item.put("processInstances", processInstances);
                }
            }
            // The appended row is the detail or process item passed in. It is stamped the same way,
            // so a detail row also carries a state and processInstances.
            processItem.put("state", solveProblemApprove==1 ? 1 : -2);
            processItem.put("processInstances", processInstances);
            stateDataVariableValue.add(processItem);
        }
    }

    /**
     * Same wrapper as updateBacklogState, with its own message code.
     */
    @Override
    public void tryCloseBacklog(AuthoredUser user, BpmProcess bpmProcess) {
        try {
            tryCloseBacklogInner(bpmProcess);
        } catch (Exception e) {
            sendSolveProcessEvent(user, bpmProcess, "P.ATMC.550.0002");
            throw e;
        }
    }

    /**
     * Only acts once the process is at state 3 or above and its data names the original process
     * serial number, backlog id, variable name and dataKeys.
     */
    private void tryCloseBacklogInner(BpmProcess bpmProcess) {
        if(bpmProcess.getState() < 3)
            return;

        if(bpmProcess.getData() == null
                || bpmProcess.getData().containsKey("originalProcessSerialNumber") == false
                || bpmProcess.getData().containsKey("originalBacklogId") == false
                || bpmProcess.getData().containsKey("originalQueryVariableName") == false
                || bpmProcess.getData().containsKey("dataKeys") == false)
            return;

        // An aborted process is handed to addVirtualActivity and the stored row states are left
        // unchanged.
        if(BpmUtils.processIsAbort(bpmProcess.getState(), bpmProcess.getSubState())) {
            this.addVirtualActivity(bpmProcess);
            return;
        }

        String originalProcessSerialNumber = bpmProcess.getData().getString("originalProcessSerialNumber");
        Long originalBacklogId = bpmProcess.getData().getLong("originalBacklogId");
        String originalQueryVariableName = bpmProcess.getData().getString("originalQueryVariableName");
        String dataKeys = bpmProcess.getData().getString("dataKeys");
        String detailField = null;
        if(bpmProcess.getData().containsKey("detailField")){
            detailField = bpmProcess.getData().getString("detailField");
        }

        ActivityDataBO bpmActivity = backlogMapper.getActivityDataByBacklogId(originalBacklogId);
        // State data is also required here, since closing works only on rows that
        // updateBacklogState already recorded.
        if(bpmActivity==null || bpmActivity.getBpmData()==null || bpmActivity.getBpmStateData()==null)
            return;

        JSONObject bpmData = JSONObject.fromObject(bpmActivity.getBpmData());
        JSONObject stateData = JSONObject.fromObject(bpmActivity.getBpmStateData());
        JSONArray bpmVariableValue = bpmData.getJSONArray(originalQueryVariableName);
        JSONArray processVariableValue = bpmProcess.getData().getJSONArray(originalQueryVariableName);
        String[] dataKeyList = dataKeys.split(";");
        JSONArray stateDataVariableValue = stateData.getJSONArray(originalQueryVariableName);
        // isCompleted starts true; any stored row still below state 3 and not -2 turns it false.
        boolean isCompleted = true;
        for(Object o : stateDataVariableValue){
            if(!(o instanceof JSONObject)) continue;
            JSONObject item = (JSONObject)o;
            String existedItemKeyValue = "";
            for (String keyItem : dataKeyList) {
                existedItemKeyValue += item.getString(keyItem);
            }
            // A stored row is matched against the process rows, or their detail entries when
            // detailField applies, with the same joined-key rule as traceData; a match sets state
            // 3 unless the row is -2, which is kept.
            for (Object processObject : processVariableValue) {
                if(!(processObject instanceof JSONObject)) continue;
                JSONObject processItem = (JSONObject)processObject;
                if(StringUtils.hasText(detailField) && processItem.containsKey(detailField)){
                    JSONArray details = processItem.getJSONArray(detailField);
                    for (Object detailObject : details) {
                        if(!(detailObject instanceof JSONObject)) continue;
                        JSONObject detailItem = (JSONObject)detailObject;
                        String processItemKeyValue = "";
                        for (String keyItem : dataKeyList) {
                            processItemKeyValue += detailItem.getString(keyItem);
                        }
                        if(processItemKeyValue.equals(existedItemKeyValue)){
                            if(item.getInt("state") != -2) {
                                item.put("state", 3);
                            }
                            // This break leaves only the detail loop, so later process rows are
                            // still scanned for the same stored row.
                            break;
                        }
                    }
                }
                else{
                    String processItemKeyValue = "";
                    for (String keyItem : dataKeyList) {
                        processItemKeyValue += processItem.getString(keyItem);
                    }
                    if(processItemKeyValue.equals(existedItemKeyValue)){
                        if(item.getInt("state") != -2) {
                            item.put("state", 3);
                        }
                        break;
                    }
                }
            }
            // Example: stored states 3, -2 and 1 leave isCompleted false because of the 1; states
            // 3 and -2 alone keep it true.
            if(item.getInt("state") < 3 && item.getInt("state") != -2){
                isCompleted = false;
            }
        }
        // The updated row states are saved even when the backlog is not yet complete.
        bpmActivityMapper.updateStateDataByPrimaryKey(bpmActivity.getBpmActivitySqlId(), stateData.toString());

        // Without detailField, completion also needs the stored row count to reach the original
        // variable's row count, e.g. 5 original rows with 4 stored rows all at state 3 is still
        // incomplete.
        if(isCompleted && !StringUtils.hasText(detailField)){
            isCompleted = bpmVariableValue.size() <= stateDataVariableValue.size();
        }
        if(isCompleted){
            // A workitem found under the backlog id means the activity is looked up through that
            // workitem; otherwise it is looked up by backlog id. Either way only engineType
            // decides the path.
            BpmActivityWorkitem workitem = this.bpmActivityWorkitemMapper.selectById(originalBacklogId);
            boolean isTaskEngine = false;
            if (workitem == null) {
                BpmActivity act = this.bpmActivityMapper.selectByBacklogId(originalBacklogId);
                isTaskEngine = act != null && Objects.equals(BpmEngineCategoryEnum.TaskEngine.getValue(), act.getEngineType());
            }
            else {
                BpmActivity act = this.bpmActivityMapper.getPartialByWorkitemSqlId(originalBacklogId);
                isTaskEngine = act != null && Objects.equals(BpmEngineCategoryEnum.TaskEngine.getValue(), act.getEngineType());
            }

            // Task-engine activities are dispatched through TaskEngineService with the workitem's
            // id, its performer and a fixed reason text; others terminate the original process
            // using the first entry of the stored workitem list, and nothing happens if that list
            // is blank or empty.
            if (isTaskEngine)
                this.taskEngineService.dispatchTask(workitem.getWorkitemId(), workitem.getPerformerId(), "因为所有异常排除任务都已经结束了，终止项目");
            else if(StringUtils.hasText(bpmActivity.getWorkitemList())){
                JSONArray jsonArray = JSONArray.fromObject(bpmActivity.getWorkitemList());
                if(jsonArray.size()>0) {
                    this.bpmService.terminateProcess(originalProcessSerialNumber, jsonArray.getJSONObject(0).getString("workitemId"), jsonArray.getJSONObject(0).getString("performerId"));
                }
            }
        }

    }

    /**
     * Marks closed the backlogs of all activities of the given process serial number in one batch;
     * with no activities it neither logs nor writes.
     */
    @Override
    public void closeBacklog(String processSerialNumber) {
        List<Long> bpmActivityIdList = this.bpmActivityMapper.selectIdByProcessSerialNumber(processSerialNumber);
        if(CollectionUtils.isNotEmpty(bpmActivityIdList)){
            log.info("close backlog list: {}", bpmActivityIdList);
            this.backlogMapper.updateClosedByBpmActivityIdList(bpmActivityIdList);
        }
    }


    /**
     * Creates one virtual activity, with one step and one workitem, for each row of the process's
     * business data, e.g. three rows give three activities, three steps and three workitems. The
     * first activity, step and workitem of this process act as templates and are reused as mutable
     * objects: each pass gives them new ids and inserts them again. Performer data comes from the
     * original activity's first step and workitem. It returns at once for an aborted process, and
     * a missing template or missing original data or state data ends it before any insert.
     */
    private void addVirtualActivity(BpmProcess bpmProcess) {
        if(BpmUtils.processIsAbort(bpmProcess.getState(), bpmProcess.getSubState()))
            return ;

        Long originalBacklogId = bpmProcess.getData().getLong("originalBacklogId");
        Backlog backlog = backlogMapper.selectById(originalBacklogId);
        BpmActivity originalBpmActivity = this.bpmActivityMapper.selectByBacklogId(originalBacklogId);
        if(originalBpmActivity.getData() == null || originalBpmActivity.getStateData() == null)
            return ;

        BpmActivity bpmActivity = this.bpmActivityMapper.selectFirstByProcessSerialNumber(bpmProcess.getTenantId(), bpmProcess.getProcessSerialNumber());
        if(bpmActivity == null)
            return ;

        BpmActivityStep bpmStep = this.bpmActivityStepMapper.selectFirstByActivitySqlId(bpmActivity.getId());
        if(bpmStep == null)
            return ;

        BpmActivityWorkitem bpmWorkitem = this.bpmActivityWorkitemMapper.selectFirstByStepSqlId(bpmStep.getId());
        if(bpmWorkitem == null)
            return ;

        BpmActivityStep originalStep = this.bpmActivityStepMapper.selectFirstByActivitySqlId(originalBpmActivity.getId());
        BpmActivityWorkitem originalWorkitem = this.bpmActivityWorkitemMapper.selectFirstByStepSqlId(originalStep.getId());

        String originalQueryVariableName = bpmProcess.getData().getString("originalQueryVariableName");
        JSONArray businessDataArray = bpmProcess.getData().getJSONArray(originalQueryVariableName);
        // The rows are iterated from a copy parsed from the array's text, not from the process
        // data's own array.
        businessDataArray = JSONArray.fromObject(businessDataArray.toString());
        for (Object o : businessDataArray) {
            bpmActivity.setId(SnowflakeIdWorker.getInstance().newId());
            bpmActivity.setActivityId(originalBpmActivity.getActivityId());
            bpmActivity.setCreateTime(LocalDateTime.now());
            bpmActivity.setClosedTime(null);
            bpmActivity.setState(ActivityState.EXECUTEING.getValue());
            // The atmcVirtual marker is what closeVirtualActity later filters on.
            bpmActivity.getData().put(ATMC_VIRTUAL_KEY, true);
            // The abort-task flag is added only when the original backlog's approval state is
            // exactly abort-task.
            if(Objects.equals(backlog.getApprovalState(), "abort-task")){
                bpmActivity.getData().put("abort-task", true);
            }
            // The template's variable array is emptied and refilled so each inserted activity
            // carries just one business row.
            JSONArray jsonArray = bpmActivity.getData().getJSONArray(originalQueryVariableName);
            jsonArray.clear();
            jsonArray.add(o);
            bpmActivity.setCreateDate(LocalDateTime.now());
            bpmActivity.setModifyDate(LocalDateTime.now());
            bpmActivity.setOriginalBacklogId(originalBacklogId);
            this.bpmActivityMapper.insert(bpmActivity);


            // The step is linked to the activity just inserted and takes its activity id, name,
            // performer and workitem list from the original step, with a new random oid.
            bpmStep.setId(SnowflakeIdWorker.getInstance().newId());
            bpmStep.setActivityId(bpmActivity.getId());
            bpmStep.setCreateTime(LocalDateTime.now());
            bpmStep.setClosedTime(null);
            bpmStep.setBpmActivityId(originalStep.getBpmActivityId());
            bpmStep.setBpmActivityName(originalStep.getBpmActivityName());
            bpmStep.setState(ActivityState.EXECUTEING.getValue());
            bpmStep.setPerformerId(originalStep.getPerformerId());
            bpmStep.setWorkitemList(originalStep.getWorkitemList());
            bpmStep.setData(null);
            bpmStep.setRowCreateTime(LocalDateTime.now());
            bpmStep.setCreateDate(LocalDateTime.now());
            bpmStep.setModifyDate(LocalDateTime.now());
            bpmStep.setBpmActivityOid(UUID.randomUUID().toString());
            // This later setState with the NORMAL sub-state code replaces the executing state set
            // above, so it is the value inserted.
            bpmStep.setState(ActivitySubState.NORMAL.getCode());
            this.bpmActivityStepMapper.insert(bpmStep);


            // The workitem is linked to the new step and gets a new random workitem id, the
            // original workitem's performer, no agent or comment, and an empty reassign list.
            bpmWorkitem.setId(SnowflakeIdWorker.getInstance().newId());
            bpmWorkitem.setActivityStepId(bpmStep.getId());
            bpmWorkitem.setCreateTime(LocalDateTime.now());
            bpmWorkitem.setClosedTime(null);
            bpmWorkitem.setPerformerId(originalWorkitem.getPerformerId());
            bpmWorkitem.setPerformerName(originalWorkitem.getPerformerName());
            bpmWorkitem.setWorkitemId(UUID.randomUUID().toString());
            bpmWorkitem.setComment(null);
            bpmWorkitem.setState(ActivityState.EXECUTEING.getValue());
            bpmWorkitem.setReassign(new JSONArray());
            bpmWorkitem.setRowCreateTime(LocalDateTime.now());
            bpmWorkitem.setRowMoidfyTime(LocalDateTime.now());
            bpmWorkitem.setAgentPerformerId(null);
            bpmWorkitem.setAgentPerformerName(null);
            bpmWorkitem.setPerformerType(0);
            bpmWorkitem.setSubState(ActivitySubState.NORMAL.getCode());
            this.bpmActivityWorkitemMapper.insert(bpmWorkitem);
        }
    }

    /**
     * Closes the backlog's virtual activities whose single business row matches a row of this
     * process. Process rows holding the detail field contribute their detail entries instead of
     * themselves, giving a flat list. Each activity still marked atmcVirtual is checked against
     * that list by hasData, using the first row of its variable array.
     */
    private void closeVirtualActity(BpmProcess bpmProcess) {
        if(!bpmProcess.getState().equals(ActivityState.EXECUTEING.getValue())){
            return;
        }
        JSONObject processData = bpmProcess.getData();
        String detailField = null;
        // A detail field that is present but null counts as none.
        if (processData.containsKey("detailField") && processData.get("detailField") != null) {
            detailField = processData.getString("detailField");
        }
        String originalQueryVariableName = processData.getString("originalQueryVariableName");
        String[] dataKeys = processData.getString("dataKeys").split(";");
        JSONArray processDataArray = processData.getJSONArray(originalQueryVariableName);
        List<JSONObject> processDataKeys = new ArrayList<>();
        for (Object o : processDataArray) {
            JSONObject jsonO = (JSONObject)o;
            if(!StringUtils.isEmpty(detailField) && jsonO.containsKey(detailField)){
                processDataKeys.addAll(jsonO.getJSONArray(detailField));
            }else{
                processDataKeys.add(jsonO);
            }
        }
        Long originalBacklogId = processData.getLong("originalBacklogId");
        List<BpmActivity> list = this.bpmActivityMapper.selectVirtualByOriginalBacklogId(originalBacklogId);


        for (BpmActivity act : list) {
            JSONObject data = act.getData();
            if(data==null || !data.containsKey(ATMC_VIRTUAL_KEY)) continue;
            JSONObject workJSONObject = data.getJSONArray(originalQueryVariableName).getJSONObject(0);
            if(hasData(detailField,dataKeys, processDataKeys,workJSONObject)){
                this.bpmActivityMapper.closeVirtualByBpmActivitySqlId(act.getId());
            }

        }

    }

    /**
     * Compares each flat process row to the work row by raw equality of every data key, not by the
     * joined strings traceData uses. When the work row holds the detail field, the first process
     * row alone decides: true if any detail entry of the work row matches it, false otherwise.
     * Without that field, the first matching process row gives true.
     */
    private boolean hasData(String detailField, String[] dataKeys, List<JSONObject> processDataArray, JSONObject workJSONObject) {
        for (Object processKey : processDataArray) {
            JSONObject processData = (JSONObject)processKey;
            if(!StringUtils.isEmpty(detailField) && workJSONObject.containsKey(detailField)){
                JSONArray uuidData = workJSONObject.getJSONArray(detailField);
                boolean hasKey = true;
                for (Object subData : uuidData) {
                    hasKey = true;
                    JSONObject jo = (JSONObject)subData;
                    for (String dk : dataKeys) {
                        if(!Objects.equals(processData.get(dk), jo.get(dk))){
                            hasKey = false;
                        }
                    }
                    if(hasKey){
                        return true;
                    }
                }
                return false;
            }else{
                boolean matched = true;
                for (String dk : dataKeys) {
                    if(!Objects.equals(processData.get(dk), workJSONObject.get(dk))){
                        matched = false;
                    }
                }
                if(matched){
                    return true;
                }
            }

        }
        // Reached only when nothing matched; an empty process list returns true, so in that case
        // every virtual activity of the backlog is closed.
        return processDataArray.isEmpty();
    }


    /**
     * Builds the failure event from the user, the process's trace id, serial number, tenant and
     * create time, plus the message code and its text looked up through MessageUtils. It is posted
     * on the async event bus, so subscribers are run through the bus's executor rather than inside
     * the rethrowing caller.
     */
    private void sendSolveProcessEvent(AuthoredUser user, BpmProcess bpmProcess, String errorCode) {
        SolveProjectEvent event = SolveProjectEvent.builder()
                .authoredUser(user)
                .traceId(bpmProcess.getTraceId())
                .errorCode(errorCode)
                .exception(messageUtils.getMessage(errorCode))
                .processSerialNumber(bpmProcess.getProcessSerialNumber())
                .tenantId(bpmProcess.getTenantId())
                .createTime(bpmProcess.getCreateTime())
                .build();
        asyncEventBus.post(event);
    }
}
