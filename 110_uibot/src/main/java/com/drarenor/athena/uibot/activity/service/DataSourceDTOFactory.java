/*
 * Static helpers that turn a TmQueryAction definition plus one or more resolved QueryActions into
 * DataSourceDTOs. create fills one DTO, and createDataSource builds the head DTO and, when there
 * are several actions, its union items.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.QueryAction;
import com.drarenor.athena.uibot.activity.domain.TmDataProcess;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 由任务定义中的查询动作创建数据源
 */
public class DataSourceDTOFactory {

    /**
     * tmQueryAction must be non-null, and the processors list is set as given rather than copied.
     * override holds only when the flag is true and the definition's override is Boolean.TRUE, so
     * null counts as false.
     */
    public static DataSourceDTO create(TmQueryAction tmQueryAction, QueryAction queryAction, String dataSourceName,
                                       List<TmDataProcess> processors, boolean override) {
        DataSourceDTO dataSourceDTO = new DataSourceDTO();
        dataSourceDTO.setName(dataSourceName);
        dataSourceDTO.setTitle(tmQueryAction.getTitle());
        dataSourceDTO.setType(tmQueryAction.getType());
        dataSourceDTO.setActionId(tmQueryAction.getActionId());
        dataSourceDTO.setDataKeys(tmQueryAction.getDataKeys());
        dataSourceDTO.setAction(queryAction);
        dataSourceDTO.setDataSourceProcessors(processors == null ? new ArrayList<>() : processors);
        dataSourceDTO.setOverride(override && Boolean.TRUE.equals(tmQueryAction.getOverride()));
        return dataSourceDTO;
    }

    public static DataSourceDTO createDataSource(List<QueryAction> actionList, List<TmDataProcess> processors,
                                                 String dataSourceName, TmQueryAction tmQueryAction) {
        // A null or empty action list yields null rather than an empty data source.
        if (CollectionUtils.isEmpty(actionList)) {
            return null;
        }
        DataSourceDTO dataSourceDTO = create(tmQueryAction, actionList.get(0), dataSourceName, processors, true);
        // With several actions, every one of them, including the first, becomes a union item with
        // an empty processor list. For example, three actions give a head built from action 0 with
        // the processors, plus three union items.
        if (actionList.size() > 1) {
            List<DataSourceDTO> unionItems = new ArrayList<>();
            for (QueryAction queryAction : actionList) {
                unionItems.add(create(tmQueryAction, queryAction, dataSourceName, new ArrayList<>(), true));
            }
            dataSourceDTO.setUnionItems(unionItems);
        }
        return dataSourceDTO;
    }
}
