/*
 * Builds task-card data for a backlog item in two ways: a row count, and a merged page-data map.
 * queryTaskDataSize analyzes the activity into one page definition and may add an abnormal-data
 * processor to its first data source. It then returns the query title together with the count that
 * the data query service reports. queryTaskAllPageData fetches task data for the backlog id and
 * analyzes it into several page definitions. It runs one query per definition and merges the
 * resulting page-data maps key by key into a single map. Missing task data, or an empty definition
 * list, yields an empty immutable map.
 */
package com.drarenor.athena.uibot.service.impl;

import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.analyzer.TaskCardDefineAnalyzer;
import com.drarenor.athena.uibot.activity.analyzer.TaskPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmDataProcess;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.service.TaskDataQueryService;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskDataQueryServiceImpl implements TaskDataQueryService {
    private static final Logger log = LoggerFactory.getLogger(TaskDataQueryServiceImpl.class);
    @Autowired
    private TaskPageDefineAnalyzer taskPageDefineAnalyzer;

    @Autowired
    private TaskCardDefineAnalyzer taskCardDefineAnalyzer;

    @Autowired
    private AtmcService atmcService;

    @Autowired
    private DataQueryService dataQueryService;


    @Override
    public Map queryTaskDataSize(ExecuteContext executeContext , ActivityData activityData) {

        LogDto logDto = new LogDto("获取任务卡数据size,待办id:"+executeContext.getBacklogId(),
                executeContext.getAuthoredUser().getTenantId() + ";" + executeContext.getBacklogId());

        log.info(logDto.toString());
        TaskPageDefine pageDefine=taskCardDefineAnalyzer.analysis(executeContext,activityData);
        // This must run before the size query, because it changes the first data source of
        // pageDefine; the count request then receives any added abnormal-data processor.
        addPageDefineProcessor(pageDefine,activityData);
        Map result=new HashMap();
        result.put("title",pageDefine.getQueryTitle());
        int size = dataQueryService.sizeByActivityQueryDTO(pageDefine.getExecuteContext(),pageDefine.getDataSourceSet(),pageDefine.getParameter(),pageDefine.getRowSizeType());
        result.put("size",size);

        return result;
    }

    @Override
    public Map queryTaskAllPageData(ExecuteContext executeContext, String backlogId) {
        ActivityData activityData = atmcService.getTaskData(backlogId, executeContext);

        // The fetched data is appended to the context before the emptiness check, so this happens
        // even when the method then returns an empty map.
        executeContext.appendTaskData(activityData);
        if (null == activityData || CollectionUtils.isEmpty(activityData.getTasks())) {
            return Collections.emptyMap();
        }
        List<TaskPageDefine> actionList = taskPageDefineAnalyzer.analysis(executeContext, activityData);
        if(CollectionUtils.isEmpty(actionList)){
            return Collections.emptyMap();
        }
        List<Map<String,Object>> allStatePageData=new ArrayList<>(actionList.size());
        for(TaskPageDefine pageDefine:actionList) {
            // Each definition is queried on its own, with the three trailing query arguments left
            // null, and its page-data map is kept in definition order.
            QueryResultSet queryResultSet = dataQueryService.queryByActivityQueryDTO(pageDefine.getExecuteContext(), pageDefine.getDataSourceSet(), pageDefine.getParameter(), null, null, null);
            allStatePageData.add(queryResultSet.getPageData());
        }
        // Merge rules per key. A first Map value is wrapped in a one-element list so later values
        // can join it, an empty Map is dropped, and any other first value is stored as is. When
        // the key already exists, a non-empty Map or a Collection is collated with the stored
        // collection. Any other value leaves the stored one unchanged, so the first scalar seen
        // wins.
        Map<String,Object> pageDataResult=new HashMap<>();
        for(Map<String,Object> statePageData:allStatePageData){
            Set<Map.Entry<String, Object>> entrySet = statePageData.entrySet();
            for(Map.Entry<String, Object> entry : entrySet){
                if(pageDataResult.containsKey(entry.getKey())){
                    Object sourceValue=entry.getValue();
                    Object targetValue=pageDataResult.get(entry.getKey());
                    if(sourceValue instanceof Map){
                        if(null!=sourceValue && MapUtils.isNotEmpty((Map)sourceValue)){
                            List sourcePageDataList = new ArrayList<>();
                            sourcePageDataList.add(sourceValue);
                            // The comparator returns 1 for every pair, so element values are never
                            // really compared; collate simply yields one list holding every
                            // element of both inputs, duplicates included.
                            Collection mergeValue= CollectionUtils.collate(sourcePageDataList,
                                    (Collection) targetValue,
                                    (obj1,obj2)->1);
                            pageDataResult.put(entry.getKey(),mergeValue);
                        }
                    }else if(sourceValue instanceof Collection) {
                        Collection mergeValue= CollectionUtils.collate((Collection) sourceValue,
                                (Collection) targetValue,
                                (obj1,obj2)->1);
                        pageDataResult.put(entry.getKey(),mergeValue);
                    }
                }else{
                    if(entry.getValue() instanceof Map){
                        if(null!= entry.getValue() && MapUtils.isNotEmpty((Map)entry.getValue())){
                            List pageDataList = new ArrayList<>();
                            pageDataList.add(entry.getValue());
                            pageDataResult.put(entry.getKey(),pageDataList);
                        }
                    }else {
                        pageDataResult.put(entry.getKey(),entry.getValue());
                    }
                }
            }
        }
        return pageDataResult;
    }

    /**
     * Adds an abnormal-data processor only when the definition has at least one data source and
     * the activity carries abnormal data; only the first data source receives it.
     */
    private void addPageDefineProcessor(TaskPageDefine pageDefine, ActivityData activityData) {
        if(null==pageDefine.getDataSourceSet() || CollectionUtils.isEmpty(pageDefine.getDataSourceSet().getDataSourceList())){
            return;
        }
        if(CollectionUtils.isNotEmpty(activityData.getAbnormalData())){
            DataSourceDTO dataSourceDTO = pageDefine.getDataSourceSet().getDataSourceList().get(0);
            TmDataProcess tmDataProcess = new TmDataProcess();
            tmDataProcess.setType("service");
            tmDataProcess.setParas(activityData.getAbnormalData());
            // Example: type 89 selects retainAbnormalDataService, while a null type or any other
            // value, such as 1, selects removeAbnormalDataService.
            if(activityData.getType()!=null && activityData.getType() == 89){
                tmDataProcess.setServiceName("retainAbnormalDataService");
            }else {
                tmDataProcess.setServiceName("removeAbnormalDataService");
            }
            // Appending to the existing processor list keeps the processors already defined on
            // that data source.
            dataSourceDTO.getDataSourceProcessors().add(tmDataProcess);
        }
    }
}
