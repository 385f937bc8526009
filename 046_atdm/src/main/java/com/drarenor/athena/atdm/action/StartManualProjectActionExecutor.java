/*
 * Starts manual projects through smartDataService. execute takes the action id and one parameter
 * map from the submitted data, and a non-blank adapterToStartProject value replaces the id. It
 * then calls executeForManualProject once, or once for each eocInfo entry, and returns every
 * response as a list under projectCardInfo in the result data.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.atdm.datasource.datasource.proxy.SmartDataService;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StartManualProjectActionExecutor implements ActionExecutor {
    @Autowired
    private SmartDataService smartDataService;

    private static final String SUBMIT_DATA_ACTION_ID_KEY = "startActionId";

    @Override
    public String supportKey() {
        return "MANUALPROJECT:";
    }
    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> data) {
        if(MapUtils.isEmpty(data)){
            return ExecuteResult.empty();
        }
        Map<String, Object> paraMap = null;
        String actionId = null;
        // Every entry other than startActionId is cast to a Map, and the last one becomes paraMap.
        // If startActionId is absent, actionId stays null unless an adapter value replaces it.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if(SUBMIT_DATA_ACTION_ID_KEY.equals(entry.getKey())) {
                actionId = String.valueOf(entry.getValue());
            } else {
                paraMap = (Map<String, Object>) entry.getValue();
            }
        }
        if(null == paraMap || paraMap.isEmpty()){
            return ExecuteResult.empty();
        }
        // Removing the value keeps adapterToStartProject out of the parameters sent; a non-blank
        // value overrides actionId.
        String actualProjectCode = (String) paraMap.remove("adapterToStartProject");
        if(StringUtils.isNotBlank(actualProjectCode)){
            actionId = actualProjectCode;
        }
        ExecuteResult result = ExecuteResult.ok();
        result.setData(new HashMap<>());
        Map<String,Object> extendedFields =  Maps.newHashMap();
        extendedFields.put("application", executeContext.getApplication());
        List<Object> retList = executeSubmitAction(executeContext.getAuthoredUser().getTenantId(), actionId, paraMap, extendedFields);
        result.getData().put("projectCardInfo",  retList);
        return result;
    }

    private List<Object> executeSubmitAction(String tenantId, String actionId, Map<String,Object> paraMap, Map extendedFields){
        // eocInfo is removed before copying so each call carries only its own entry. With no
        // entries there is one call with the whole map and an empty eoc map. Example: two entries
        // give two calls, each with eocMap and eocInfo set to that entry, and a two-element result
        // list.
        List<Map<String,Object>> eocMapList = (List<Map<String,Object>>) paraMap.remove("eocInfo");
        List<Object> retList = new ArrayList<>();
        if(CollectionUtils.isEmpty(eocMapList)){
            Map[] paras = {paraMap};
            Object retMap = smartDataService.executeForManualProject(tenantId, actionId, paras, Collections.emptyMap(), extendedFields);
            retList.add(retMap);
            return retList;
        }
        for(Map<String,Object> eocMap : eocMapList){
            Map<String,Object> newParaMap = new HashMap<>();
            newParaMap.putAll(paraMap);
            newParaMap.put("eocMap",eocMap);
            newParaMap.put("eocInfo",eocMap);
            Map[] paras = {newParaMap};
            Object forEachMap = smartDataService.executeForManualProject(tenantId, actionId, paras, eocMap, extendedFields);
            retList.add(forEachMap);
        }
        return retList;
    }
}
