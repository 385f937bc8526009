/*
 * Turns a map of data source names to query actions into a DataSourceSetDTO. Each entry is passed
 * with its key as the name to the inherited createDataSourceWithoutTask. Then limit, notArray,
 * metadata fields and title are copied from the query action onto the result. Entries for which no
 * DTO is built are left out. The result list is created only when the map has entries.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Service;

/**
 * 普通数据源解析
 */
@Service
public class GeneralDataSourceService extends DataSourceAnalysisServiceBase {

    /**
     * 分析解析数据源
     * @param executeContext
     * @param dataSources
     * @return
     */
    public DataSourceSetDTO analysis(ExecuteContext executeContext,Map<String,TmQueryAction> dataSources){

        //解析所有数据源信息
        DataSourceSetDTO dataSourceSet = new DataSourceSetDTO();
        // MapUtils.isEmpty is true for null as well as for an empty map; in both cases the set is
        // returned without its data source list ever being set.
        if(MapUtils.isEmpty(dataSources)){
            return dataSourceSet;
        }

        dataSourceSet.setDataSourceList(Lists.newArrayList());
        List<DataSourceDTO> dataSourceList = dataSourceSet.getDataSourceList();

        // The output order follows the map's iteration order.
        for(Map.Entry<String, TmQueryAction> tmQueryActionEntry:dataSources.entrySet()){
            TmQueryAction queryAction = tmQueryActionEntry.getValue();

            DataSourceDTO dataSourceBase = createDataSourceWithoutTask(executeContext,tmQueryActionEntry.getKey(),queryAction);
            // A null result is skipped, so the list can be shorter than the map; for example,
            // three entries with one null give two data sources.
            if(dataSourceBase!=null){
                dataSourceBase.setLimit(queryAction.getLimit());
                dataSourceBase.setNotArray(queryAction.getNotArray());
                dataSourceBase.setMetadataFields(queryAction.getMetadataFields());
                dataSourceBase.setTitle(queryAction.getTitle());
                dataSourceList.add(dataSourceBase);
            }
        }

        return dataSourceSet;
    }
}
