/*
 * Builds executable QueryAction objects from task-definition TmQueryAction entries. Both public
 * methods go through the private create method. It copies the definition's fields and copies its
 * paras and extendParas into new maps. It then takes the business unit, tenant and proxy token
 * from the ExecuteContext. createQueryAction adds task-specific data on top: the backlog's
 * business unit when there is one, plus dataStateCode and the data filter code in extendedFields.
 * createDataSourceWithoutTask names the data source after the definition itself and adds nothing
 * further.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.QueryAction;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.domain.ActionServiceId;
import com.drarenor.athena.uibot.support.atmc.domain.ProjectData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 由任务定义中的查询动作创建可执行的查询动作
 */
@Service
public class QueryActionCreateService {

    /**
     * The definition's own name becomes the data source name, and no dataStateCode or filter code
     * is written into extendedFields.
     */
    public QueryAction createDataSourceWithoutTask(ExecuteContext executeContext, TmQueryAction tmQueryAction) {
        return create(tmQueryAction, tmQueryAction.getName(), executeContext);
    }

    public QueryAction createQueryAction(String dataStateCode, TmQueryAction tmQueryAction, TaskWithBacklogData taskWithBacklogData,
                                         ProjectData projectData, TmDataFilter tmDataFilter, String dataSourceName,
                                         ExecuteContext executeContext) {
        QueryAction queryAction = create(tmQueryAction, dataSourceName, executeContext);
        // The backlog's business unit replaces the one create took from the context; when the
        // backlog or its unit is null, the context value stays.
        if (taskWithBacklogData != null && taskWithBacklogData.getBusinessUnit() != null) {
            queryAction.setBusinessUnit(taskWithBacklogData.getBusinessUnit());
        }
        // create leaves extendedFields null when the definition has no extendParas, so a new map
        // is started here; otherwise the copied map is extended in place.
        Map<String, Object> extendedFields = queryAction.getExtendedFields() == null ? new HashMap<>() : queryAction.getExtendedFields();
        // Written even when dataStateCode is null, and it replaces any dataStateCode key that came
        // from extendParas.
        extendedFields.put("dataStateCode", dataStateCode);
        if (tmDataFilter != null) {
            // Only added when a filter is given; without one, any dataFilterCode already present
            // from extendParas is kept.
            extendedFields.put("dataFilterCode", tmDataFilter.getCode());
        }
        queryAction.setExtendedFields(extendedFields);
        return queryAction;
    }

    private QueryAction create(TmQueryAction tmQueryAction, String dataSourceName, ExecuteContext executeContext) {
        QueryAction queryAction = new QueryAction(dataSourceName, null);
        queryAction.setTitle(tmQueryAction.getTitle());
        queryAction.setActionId(tmQueryAction.getActionId());
        queryAction.setActionType(tmQueryAction.getActionType());
        queryAction.setType(tmQueryAction.getType());
        // Category takes the same value as type.
        queryAction.setCategory(tmQueryAction.getType());
        queryAction.setSchema(tmQueryAction.getSchema());
        queryAction.setIsCustomize(tmQueryAction.getIsCustomize());
        queryAction.setSearchInfos(tmQueryAction.getSearchInfos());
        queryAction.setActionParams(tmQueryAction.getActionParams());
        queryAction.setAppendRowBusinessUnitSelect(tmQueryAction.getAppendRowBusinessUnitSelect());
        // Paras go into a new HashMap so later puts on the action do not change the definition's
        // map; a null map becomes empty so callers can add entries without a null check.
        queryAction.setParas(tmQueryAction.getParas() == null ? new HashMap<>() : new HashMap<>(tmQueryAction.getParas()));
        if (tmQueryAction.getExtendParas() != null) {
            // Also copied, but left null when absent, which createQueryAction handles.
            queryAction.setExtendedFields(new HashMap<>(tmQueryAction.getExtendParas()));
        }
        // Business unit comes from the context first; createQueryAction may override it with the
        // backlog's.
        queryAction.setBusinessUnit(executeContext.getBusinessUnit());
        // The service id pairs the definition's service name and URL with the context's tenant and
        // proxy token, so executeContext must not be null here.
        ActionServiceId serviceId = new ActionServiceId();
        serviceId.setName(tmQueryAction.getServiceName());
        serviceId.setServiceUri(tmQueryAction.getUrl());
        serviceId.setTenant_id(executeContext.getTenantId());
        serviceId.setProxyToken(executeContext.getProxyToken());
        queryAction.setServiceId(serviceId);
        return queryAction;
    }
}
