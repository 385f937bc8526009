/*
 * Links a changed BPM process to the tasks of the original processes it replaces, and removes the
 * replaced business keys from the original activity data. Each public method reads the
 * atmcChangedOriginalData array from a process's data. Each entry names an original backlog or
 * process serial number, a query variable name, a split flag, and the keys to drop under that
 * name. Starting a change writes the new task id into start_changed_sub_task_id of each original
 * task, and completing a process writes 0 back. One path locates originals by backlog id; the
 * task-engine path uses tenant and serial number and also trims the activity's steps.
 */
package com.drarenor.athena.atmc.bpm.process.impl;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.BpmUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityStepMapper;
import com.drarenor.athena.atmc.common.dao.BpmProcessMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ProcessChangedServiceImpl {

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;

    @Autowired
    private BpmProcessMapper bpmProcessMapper;

    @Autowired
    private BpmActivityStepMapper bpmActivityStepMapper;

    /**
     * Does nothing unless BpmUtils treats the data as a changed process. For each entry it looks
     * up the backlog's task, points it at changedTaskId, then removes the entry's keys from that
     * backlog's activity data.
     */
    public void addChangedTaskId(Long changedTaskId, JSONObject bpmProcessData) {
        if (!BpmUtils.isChangedProcess(bpmProcessData)) {
            return;
        }
        JSONArray originalDatas = bpmProcessData.getJSONArray("atmcChangedOriginalData");
        originalDatas.forEach(data -> {
            JSONObject changeOriginalData = (JSONObject)data;
            Long backlogId = changeOriginalData.getLong("backlogId");
            Long taskId = backlogMapper.getTaskId(backlogId);
            updateChangedTaskId(taskId, changedTaskId);
            removeBpmData(backlogId, changeOriginalData);
        });
    }
    
    /**
     * Takes the list stored under the entry's queryVariableName in the activity data and removes
     * the entry's keys from it, or empties the list when split is false. The row is written back
     * only if something was removed.
     */
    private void removeBpmData(Long backlogId, JSONObject changeOriginalData) {
        BpmActivity bpmActivity = bpmActivityMapper.selectByBacklogId(backlogId);
        if (bpmActivity.getData() == null) {
            return;
        }
        JSONObject bpmData = bpmActivity.getData();
        String queryVariableName = changeOriginalData.getString("queryVariableName");
        // A missing or null list under that name means there is nothing to remove, so no update is
        // issued.
        if (bpmData.containsKey(queryVariableName) && bpmData.get(queryVariableName) != null) {
            JSONArray bpmKeys = bpmData.getJSONArray(queryVariableName);
            Boolean split = changeOriginalData.getBoolean("split");
            JSONArray changeKeys = changeOriginalData.getJSONArray(queryVariableName);
            boolean bpmDataChanged = false;
            // With split, each change key removes at most one stored key: the first one that
            // carries all of its fields with equal values. Two identical change keys therefore
            // remove two matching stored entries, if there are two.
            if (split) {
                for (Object ck: changeKeys) {
                    JSONObject changeKey = (JSONObject)ck;
                    Object[] names = changeKey.keySet().toArray();
                    JSONObject existKey = null;
                    for (Object bk : bpmKeys) {
                        JSONObject bpmKey = (JSONObject)bk;
                        boolean isFound = true;
                        for (Object name : names) {
                            // Example: change key {"no":"A1"} matches stored {"no":"A1","seq":1}
                            // but not {"no":"A2"} or {"seq":1}. A change key with no fields
                            // matches the first stored entry.
                            if (!bpmKey.containsKey(name) || !Objects.equals(bpmKey.get(name), changeKey.get(name))) {
                                isFound = false;
                                break;
                            }
                        }
                        if (isFound) {
                            existKey = bpmKey;
                            break;
                        }
                    }
                    if (existKey != null) {
                        // bpmKeys is the array held inside bpmData, because net.sf.json returns
                        // the stored array, so this removal shows up in bpmData.toString() below.
                        bpmKeys.remove(existKey);
                        bpmDataChanged = true;
                    }
                }
            } else {
                // Without split, the whole list is emptied. An already empty list counts as
                // unchanged, which avoids a needless write.
                if (!CollectionUtils.isEmpty(bpmKeys)) {
                	bpmKeys.clear();
                	bpmDataChanged = true;
                }
            }
            if (bpmDataChanged) {
	            UpdateWrapper<BpmActivity> updateWrapper = new UpdateWrapper<>();
	            // Only the data column is replaced, with the full serialized JSON. Other keys in
	            // the activity data are kept as they were.
	            updateWrapper.eq("id", bpmActivity.getId())
	            			 .set("data", bpmData.toString());
	            bpmActivityMapper.update(null, updateWrapper);
            }
        }
    }

    /**
     * Passing 0 is how the completion methods clear the link to a changed sub-task.
     */
    private void updateChangedTaskId(Long taskId, Long startChangedSubTaskId) {
        UpdateWrapper<Task> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("id", taskId).set("start_changed_sub_task_id", startChangedSubTaskId);
        taskMapper.update(null, updateWrapper);
    }

    /**
     * Runs only for a completed changed process. It resets each original task's link to 0 and
     * leaves the already-trimmed activity data as it is.
     */
    public void emptyChangedTaskIdForChangedProcessCompleted(BpmProcess bpmProcess) {
        if (!BpmUtils.isChangedProcess(bpmProcess)) {
            return;
        }
        if (!BpmUtils.processIsComplete(bpmProcess.getState())) {
            return;
        }
        JSONObject bpmProcessData = bpmProcess.getData();
        JSONArray originalDatas = bpmProcessData.getJSONArray("atmcChangedOriginalData");
        originalDatas.forEach(data -> {
            JSONObject changeOriginalData = (JSONObject)data;
            Long backlogId = changeOriginalData.getLong("backlogId");
            Long taskId = backlogMapper.getTaskId(backlogId);
            updateChangedTaskId(taskId, 0L);
        });
    }
    
    /**
     * The reverse case: when a non-changed process completes, its own task's link is reset to 0.
     */
    public void emptyChangedTaskIdForOriginalProcessCompleted(BpmProcess bpmProcess) {
    	// 有变更ID
        if (BpmUtils.isChangedProcess(bpmProcess)) {
            return;
        }
        if (!BpmUtils.processIsComplete(bpmProcess.getState())) {
            return;
        }
        updateChangedTaskId(bpmProcess.getTaskId(), 0L);
	}

	/**
	 * Returns the number of keys the change entry for this backlog lists under its
	 * queryVariableName. Example: entry {backlogId:7, queryVariableName:"orders",
	 * orders:[{...},{...}]} gives 2 for backlogId 7. It gives 0 when the data is not a changed
	 * process or no entry names the backlog.
	 */
	public Long getChangedDataCount(Long backlogId, JSONObject bpmProcessData) {
		Long emtpyValue = 0L;
		if (!BpmUtils.isChangedProcess(bpmProcessData)) {
            return emtpyValue;
        }
        JSONArray originalDatas = bpmProcessData.getJSONArray("atmcChangedOriginalData");
        for (Object data : originalDatas) {
            JSONObject changeOriginalData = (JSONObject)data;
            // Only the first entry for the backlog is counted; any later entries with the same
            // backlogId are ignored.
            if (Objects.equals(backlogId, changeOriginalData.getLong("backlogId"))) {
            	String queryVariableName = changeOriginalData.getString("queryVariableName");
                JSONArray bpmKeys = changeOriginalData.getJSONArray(queryVariableName);
                return new Long(bpmKeys.size());
            }
        }
        return emtpyValue;
	}

	/**
	 * Same flow as addChangedTaskId, but each original process is found by the user's tenant and
	 * the entry's serialNumber. Its activity is picked by the entry's taskUid rather than by
	 * backlog id.
	 */
	public void addChangedTaskId4TaskEngine(Long changedTaskId, JSONObject bpmProcessData, AuthoredUser user) {
		if (!BpmUtils.isChangedProcess(bpmProcessData)) {
            return;
        }
        JSONArray originalDatas = bpmProcessData.getJSONArray("atmcChangedOriginalData");
        originalDatas.forEach(data -> {
            JSONObject changeOriginalData = (JSONObject)data;
            String processSerivalNumber = changeOriginalData.getString("serialNumber");
            String taskUid = changeOriginalData.getString("taskUid");
            BpmProcess partialBpmProcess = bpmProcessMapper.getPartialByTenantIdAndProcessSerialNumber(user.getTenantId(), processSerivalNumber);
            updateChangedTaskId(partialBpmProcess.getTaskId(), changedTaskId);
            removeBpmData4TaskEngine(partialBpmProcess.getId(), taskUid, changeOriginalData);
        });
	}
	
	/**
	 * The activity row and each of its steps are trimmed and saved independently; a step is
	 * written only when its own data changed. Steps with no data are skipped.
	 */
	private void removeBpmData4TaskEngine(Long processSqlId, String taskUid, JSONObject changeOriginalData) {
        BpmActivity bpmActivity = bpmActivityMapper.getByProcessSqlIdAndTaskUid(processSqlId, taskUid);
        if (bpmActivity.getData() != null && hasRemoveBpmData4TaskEngine(bpmActivity.getData(), changeOriginalData)) {
        	 UpdateWrapper<BpmActivity> updateWrapper = new UpdateWrapper<>();
	         updateWrapper.eq("id", bpmActivity.getId())
	         			  .set("data", bpmActivity.getData().toString());
	         bpmActivityMapper.update(null, updateWrapper); 
        }
        // Steps are loaded by the activity's id whether or not the activity row itself changed, so
        // step data is trimmed even when the activity data had nothing to remove.
        List<BpmActivityStep> stepList = bpmActivityStepMapper.listByActivityId(bpmActivity.getId());
        for (BpmActivityStep bpmActivityStep : stepList) {
        	if (bpmActivityStep.getData() != null && hasRemoveBpmData4TaskEngine(bpmActivityStep.getData(), changeOriginalData)) {
        		UpdateWrapper<BpmActivityStep> updateWrapper = new UpdateWrapper<>();
        		updateWrapper.eq("id", bpmActivityStep.getId())
                			 .set("data", bpmActivityStep.getData().toString());
        		bpmActivityStepMapper.update(null, updateWrapper);
        	}
        }
	}
	
	/**
	 * Applies the same change keys to several lists in the data, not just the one named by
	 * queryVariableName. Example: queryVariableName "orders" with _inName "items" checks orders,
	 * _in, _in__waitting, items and items__waitting.
	 */
	private boolean hasRemoveBpmData4TaskEngine(JSONObject bpmData, JSONObject changeOriginalData) {
		
		boolean bpmDataChanged = false;
		String changeQueryVariableName = changeOriginalData.getString("queryVariableName");
		
		// A set is used so a list whose name appears twice, for example when _inName equals
		// queryVariableName, is trimmed only once.
		Set<String> sets = new HashSet<>();
		String bpmQueryVariableName = changeOriginalData.getString("queryVariableName");
		sets.add(bpmQueryVariableName);
		sets.add("_in");
		sets.add("_in__waitting");
		if (bpmData.containsKey("_inName")) {
			bpmQueryVariableName = bpmData.getString("_inName");
			sets.add(bpmQueryVariableName);
			sets.add(bpmQueryVariableName + "__waitting");
		}
		// Every candidate list is processed, without stopping at the first change, so the result
		// is true if any of them lost a key.
		for (String queryName : sets) {
			if (hasRemove(changeQueryVariableName, queryName, bpmData, changeOriginalData)) {
				bpmDataChanged = true;
			}
		}
		return bpmDataChanged;
	}
	
	/**
	 * The change keys are always read under changeQueryVariableName, while the stored list may sit
	 * under a different name such as _in. The key matching and clearing rules are the same as in
	 * removeBpmData.
	 */
	private boolean hasRemove(String changeQueryVariableName, String bpmQueryVariableName, JSONObject bpmData, JSONObject changeOriginalData) {
		
		boolean bpmDataChanged = false;
		
		// An entry with no key list under its own variable name removes nothing from any candidate
		// list.
		if (!changeOriginalData.containsKey(changeQueryVariableName) || changeOriginalData.get(changeQueryVariableName) == null) {
        	return bpmDataChanged;
        }
        if (bpmData.containsKey(bpmQueryVariableName) && bpmData.get(bpmQueryVariableName) != null) {
            JSONArray bpmKeys = bpmData.getJSONArray(bpmQueryVariableName);
            Boolean split = changeOriginalData.getBoolean("split");
            JSONArray changeKeys = changeOriginalData.getJSONArray(changeQueryVariableName);
            
            if (split) {
                for (Object ck: changeKeys) {
                    JSONObject changeKey = (JSONObject)ck;
                    Object[] names = changeKey.keySet().toArray();
                    JSONObject existKey = null;
                    for (Object bk : bpmKeys) {
                        JSONObject bpmKey = (JSONObject)bk;
                        boolean isFound = true;
                        for (Object name : names) {
                            if (!bpmKey.containsKey(name) || !Objects.equals(bpmKey.get(name), changeKey.get(name))) {
                                isFound = false;
                                break;
                            }
                        }
                        if (isFound) {
                            existKey = bpmKey;
                            break;
                        }
                    }
                    if (existKey != null) {
                        bpmKeys.remove(existKey);
                        bpmDataChanged = true;
                    }
                }
            } else {
                if (!CollectionUtils.isEmpty(bpmKeys)) {
                	bpmKeys.clear();
                	bpmDataChanged = true;
                }
            }
        }
        return bpmDataChanged;
	}

	/**
	 * Task-engine counterpart of emptyChangedTaskIdForChangedProcessCompleted. For a completed
	 * changed process, it resets to 0 the link on the task of each original process, found by
	 * tenant and serial number.
	 */
	public void emptyChangedTaskIdForChangedProcessCompleted4TaskEngine(BpmProcess bpmProcess, AuthoredUser user) {
		if (!BpmUtils.isChangedProcess(bpmProcess)) {
            return;
        }
        if (!BpmUtils.processIsComplete(bpmProcess.getState())) {
            return;
        }
        JSONObject bpmProcessData = bpmProcess.getData();
        JSONArray originalDatas = bpmProcessData.getJSONArray("atmcChangedOriginalData");
        originalDatas.forEach(data -> {
            JSONObject changeOriginalData = (JSONObject)data;
            String processSerivalNumber = changeOriginalData.getString("serialNumber");
            BpmProcess partialBpmProcess = bpmProcessMapper.getPartialByTenantIdAndProcessSerialNumber(user.getTenantId(), processSerivalNumber);
            updateChangedTaskId(partialBpmProcess.getTaskId(), 0L);
        });
	}
}
