/*
 * Keeps the data attached to a PTM task card in step with caller-supplied values. The
 * backlog-based methods resolve the work item by the backlog id and read the card data of its
 * activity, either "dataState" or "data". They then adjust the data and write it back through
 * PtmService, returning silently when either lookup yields null. The V2 methods skip those lookups
 * and instead build a request map with workItemId, dataKeys, dataVariableKey and data for
 * resetBpmDataForTerminateTaskData. They differ only in whether data comes from bpmData or is an
 * empty list.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.ptm.service.PtmTaskDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PtmTaskDataServiceImpl implements PtmTaskDataService {
    private static final Logger log = LoggerFactory.getLogger(PtmTaskDataServiceImpl.class);
    @Autowired
    private PtmService ptmService;

    /**
     * Writes newStateData only when isChanged is set. An empty stored state, or a stored state
     * lacking the query variable, counts as changed outright; otherwise the item lists under that
     * variable are compared by composite key. newStateData must hold originalQueryVariableName,
     * dataKeys and the array named by the former, since json-lib's getString and getJSONArray
     * throw for absent keys.
     */
    @Override
    public void resetStateData(Long backlogId, JSONObject newStateData) {
        PtmWorkItemRecordBO ptmWorkItemRecord = ptmService.getWorkItemRecord(backlogId);
        if (ptmWorkItemRecord == null) return;

        PtmTaskCardDataDTO ptmTaskCardDataDTO = ptmService.getTaskDataByActivityId(ptmWorkItemRecord.getActivityId(), "dataState");
        if (ptmTaskCardDataDTO == null) return;

        boolean isChanged = false;
        if (MapUtils.isEmpty(ptmTaskCardDataDTO.getDataState())) {
            isChanged = true;
        } else {
            JSONObject stateData = JSONObject.fromObject(ptmTaskCardDataDTO.getDataState());
            String originalQueryVariableName = newStateData.getString("originalQueryVariableName");
            String dataKeys = newStateData.getString("dataKeys");
            if(stateData.containsKey(originalQueryVariableName)) {
                //比对
                JSONArray stateDataVariableValue = stateData.getJSONArray(originalQueryVariableName);
                JSONArray newStateDataVariableValue = newStateData.getJSONArray(originalQueryVariableName);
                // Each item's key joins its values for the ";"-separated data keys, each followed
                // by "--". With dataKeys "no;seq", the item {no:"A",seq:1} gets "A--1--".
                String[] dataKeyList = dataKeys.split(";");

                Map<String, JSONObject> stateDataVariableValueMap = new HashMap<>();
                for (Object processObject : stateDataVariableValue) {
                    if (processObject instanceof JSONObject) {
                        JSONObject processItem = (JSONObject) processObject;
                        String existedItemKeyValue = "";
                        for (String keyItem : dataKeyList) {
                            existedItemKeyValue += processItem.getString(keyItem) + "--";
                        }
                        // Items with equal composite keys collapse to the last one read, and array
                        // elements that are not JSON objects are ignored on both sides.
                        stateDataVariableValueMap.put(existedItemKeyValue, processItem);
                    }
                }

                Map<String, JSONObject> newStateDataVariableValueMap = new HashMap<>();
                for (Object newProcessObject : newStateDataVariableValue) {
                    if (newProcessObject instanceof JSONObject) {
                        JSONObject item = (JSONObject) newProcessObject;
                        String newItemKeyValue = "";
                        for (String keyItem : dataKeyList) {
                            newItemKeyValue += item.getString(keyItem) + "--";
                        }
                        newStateDataVariableValueMap.put(newItemKeyValue, item);
                    }
                }

                for (Map.Entry<String, JSONObject> entry : stateDataVariableValueMap.entrySet()) {
                    // A stored item missing from the new list is dropped and marks a change only
                    // when its state equals Integer 0, since Objects.equals does no numeric
                    // conversion. Removing from the JSONArray does not disturb this loop, because
                    // the loop walks the key map.
                    if (!newStateDataVariableValueMap.containsKey(entry.getKey()) && Objects.equals(entry.getValue().get("state"), 0)) {
                        stateDataVariableValue.remove(entry.getValue());
                        isChanged = true;
                    }
                }
                for (Map.Entry<String, JSONObject> entry : newStateDataVariableValueMap.entrySet()) {
                    // Each new item whose key is not stored is appended and marks a change. Items
                    // whose keys match are not compared field by field, so a difference in content
                    // alone leaves isChanged false.
                    if (!stateDataVariableValueMap.containsKey(entry.getKey())) {
                        stateDataVariableValue.add(entry.getValue());
                        isChanged = true;
                    }
                }

            } else {
                isChanged = true;
            }
        }

        if (isChanged) {
            // The update is keyed by the work item's activity id, the same id used to read the
            // card data.
            ptmService.updateStateData(ptmWorkItemRecord.getActivityId(), newStateData);
        }

    }

    /**
     * Merges paras into the card's data map, adding new keys and overwriting existing ones with
     * the caller's value, then writes the whole map back. An empty paras still triggers one write
     * of the unchanged data.
     */
    @Override
    public void resetData(Long backlogId, Map<String, Object> paras) {
        PtmWorkItemRecordBO ptmWorkItemRecord = ptmService.getWorkItemRecord(backlogId);
        if (ptmWorkItemRecord == null) return;

        PtmTaskCardDataDTO ptmTaskCardDataDTO = ptmService.getTaskDataByActivityId(ptmWorkItemRecord.getActivityId(), "data");
        if (ptmTaskCardDataDTO != null) {
            for (Map.Entry<String, Object> entry : paras.entrySet()) {
                ptmTaskCardDataDTO.getData().put(entry.getKey(), entry.getValue());
            }
            //更新卡片数据
            ptmService.updateData(ptmWorkItemRecord.getActivityId(), ptmTaskCardDataDTO.getData());
        }
    }

    @Override
    public void resetDataV2(Map<String, Object> map) {
        Map bpmData = (Map) map.get("bpmData");
        String processVariableName = MapUtils.getString(map, "processVariableName", "");
        String dataKeys = MapUtils.getString(map, "dataKeys", "");
        // commons-lang split yields an empty array for the "" default, and "a;b" yields ["a","b"].
        String[] dataKeyArray = StringUtils.split(dataKeys, ";");

        Map data = new HashMap<>();
        data.put("workItemId", map.get("workItemId"));
        data.put("dataKeys", dataKeyArray);
        data.put("dataVariableKey", processVariableName);
        // The data sent is whatever bpmData holds under processVariableName, so the map must
        // contain bpmData.
        data.put("data", bpmData.get(processVariableName));

        ptmService.resetBpmDataForTerminateTaskData(data);
    }

    @Override
    public void clearData(Long backlogId) {
        PtmWorkItemRecordBO ptmWorkItemRecord = ptmService.getWorkItemRecord(backlogId);
        if (ptmWorkItemRecord == null) return;

        PtmTaskCardDataDTO ptmTaskCardDataDTO = ptmService.getTaskDataByActivityId(ptmWorkItemRecord.getActivityId(), "data");
        if (ptmTaskCardDataDTO != null) {
            Set<String> ignoreFields = new HashSet<>();
            ignoreFields.add("success");

            // A JSONObject is built from the card data and passed to JsonUtils.setZeroJsonData
            // with "success" in its ignore set; that object, not the fetched map, is then written
            // back.
            JSONObject newData = JSONObject.fromObject(ptmTaskCardDataDTO.getData());
            JsonUtils.setZeroJsonData(newData, ignoreFields);

            //更新卡片数据
            ptmService.updateData(ptmWorkItemRecord.getActivityId(), newData);
        }
    }

    /**
     * Builds the same request shape as resetDataV2 but puts an empty list under data, so no
     * bpmData is needed; workItemId is forwarded as given, including null.
     */
    @Override
    public void clearDataV2(Map<String, Object> map) {
        String processVariableName = MapUtils.getString(map, "processVariableName", "");
        String dataKeys = MapUtils.getString(map, "dataKeys", "");
        String[] dataKeyArray = StringUtils.split(dataKeys, ";");

        Map data = new HashMap<>();
        data.put("workItemId", map.get("workItemId"));
        data.put("dataKeys", dataKeyArray);
        data.put("dataVariableKey", processVariableName);
        List emptyList = new ArrayList();
        data.put("data", emptyList);

        ptmService.resetBpmDataForTerminateTaskData(data);
    }
}
