/*
 * Resolves a task's data sources into a DataSourceSetDTO. Each named query definition becomes at
 * most one DataSourceDTO. The DTO is built without task data when the context has no backlog list;
 * otherwise it is built as a batch query over that list. Both builders are inherited from
 * DataSourceAnalysisServiceBase. Finally, the data processors of all definitions are collected
 * into the set's dataProcess list.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;

/**
 * 任务卡/任务详情的数据源解析: 按任务的待办逐笔建立查询
 */
@Service
public class TaskDataSourceAnalysisService extends DataSourceAnalysisServiceBase {

    public DataSourceSetDTO analysis(ExecuteContext executeContext, TmDataState tmDataState, Map<String, TmQueryAction> dataSources, TmDataFilter tmDataFilter) {
        DataSourceSetDTO dataSourceSet = new DataSourceSetDTO();
        // A null or empty map returns before the lists are assigned here, so the caller gets a set
        // without data source or process lists from this method.
        if (MapUtils.isEmpty(dataSources)) {
            return dataSourceSet;
        }
        List<DataSourceDTO> dataSourceList = new ArrayList<>();
        dataSourceSet.setDataSourceList(dataSourceList);
        dataSourceSet.setDataProcess(new ArrayList<>());
        // True only when a data state exists and its flag is exactly TRUE; a null flag counts as
        // false.
        boolean mergeQuery = tmDataState != null && Boolean.TRUE.equals(tmDataState.getMergeQuery());
        for (Map.Entry<String, TmQueryAction> dataSourceEntry : dataSources.entrySet()) {
            DataSourceDTO dataSourceDTO;
            if (CollectionUtils.isEmpty(executeContext.getTaskWithBacklogDataList())) {
                dataSourceDTO = createDataSourceWithoutTask(executeContext, dataSourceEntry.getKey(), dataSourceEntry.getValue());
            } else {
                dataSourceDTO = createBatchQueryBacklog(executeContext, dataSourceEntry.getKey(), dataSourceEntry.getValue(),
                        executeContext.getTaskWithBacklogDataList(), executeContext.getProjectData(), tmDataFilter, mergeQuery);
            }
            // A builder may return null; such entries are dropped, so the list can be shorter than
            // the map.
            if (dataSourceDTO != null) {
                dataSourceList.add(dataSourceDTO);
            }
        }
        // Processors are appended in map iteration order, and the same processor listed by two
        // definitions appears twice.
        for (TmQueryAction queryAction : dataSources.values()) {
            if (CollectionUtils.isNotEmpty(queryAction.getDataProcessors())) {
                dataSourceSet.getDataProcess().addAll(queryAction.getDataProcessors());
            }
        }
        return dataSourceSet;
    }
}
