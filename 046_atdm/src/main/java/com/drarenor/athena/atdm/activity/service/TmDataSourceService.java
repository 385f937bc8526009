/*
 * Builds a DataSourceDTO from a design-time query action, wrapping a QueryAction that carries the
 * service name and URL, tenant, business unit and merged parameters. The two public entry points
 * differ only in how parameters are gathered: analysis resolves each parameter mapping against the
 * workflow form data, while analysisHasParas takes ready-made values. Both start from the action's
 * fixed paras, let later values overwrite keys already present, and then hand the map to
 * createDataSource.
 */
package com.drarenor.athena.atdm.activity.service;

import com.drarenor.athena.atdm.activity.domain.TmQueryAction;
import com.drarenor.athena.atdm.datasource.domain.ActionParameterMapping;
import com.drarenor.athena.atdm.datasource.domain.ActionServiceId;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryAction;
import com.drarenor.athena.atdm.datasource.dto.DataSourceDTO;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * 由设计时的查询动作(TmQueryAction)解析出数据源定义
 */
@Service
public class TmDataSourceService {

    /**
     * 动作参数按bpm表单数据取值(ACTIVE_ROW取表单中的字段，其它按常量)
     */
    public DataSourceDTO analysis(ExecuteContext executeContext, String name, TmQueryAction tmAction, Map<String, Object> bpmData) {
        Map<String, Object> paras = new HashMap<>();
        if (tmAction.getParas() != null) {
            paras.putAll(tmAction.getParas());
        }
        if (tmAction.getActionParams() != null) {
            for (ActionParameterMapping mapping : tmAction.getActionParams()) {
                // ACTIVE_ROW and PROCESS_VARIABLE mappings use their value as a key into bpmData;
                // for example, mapping {name: orderNo, value: no} with bpmData {no: A1} puts
                // orderNo=A1. Any other type puts the mapping value itself as a constant.
                if ("ACTIVE_ROW".equals(mapping.getType()) || "PROCESS_VARIABLE".equals(mapping.getType())) {
                    // A null bpmData yields null for these keys rather than failing.
                    paras.put(mapping.getName(), bpmData == null ? null : bpmData.get(mapping.getValue()));
                } else {
                    paras.put(mapping.getName(), mapping.getValue());
                }
            }
        }
        return createDataSource(executeContext, name, tmAction, paras);
    }

    public DataSourceDTO analysisHasParas(ExecuteContext executeContext, String name, TmQueryAction tmAction, Map<String, Object> paras) {
        Map<String, Object> allParas = new HashMap<>();
        if (tmAction.getParas() != null) {
            allParas.putAll(tmAction.getParas());
        }
        // Caller values overwrite fixed paras that share a key; paras must not be null, because
        // putAll would throw.
        allParas.putAll(paras);
        return createDataSource(executeContext, name, tmAction, allParas);
    }

    private DataSourceDTO createDataSource(ExecuteContext executeContext, String name, TmQueryAction tmAction, Map<String, Object> paras) {
        QueryAction queryAction = new QueryAction();
        queryAction.setActionId(tmAction.getActionId());
        // The action type becomes both the query category and the data source type, and
        // DataSourceConverter uses that type to pick the concrete data source class.
        queryAction.setCategory(tmAction.getType());
        queryAction.setDataSourceName(name);
        queryAction.setParas(paras);
        queryAction.setBusinessUnit(executeContext.getBusinessUnit());
        ActionServiceId serviceId = new ActionServiceId();
        serviceId.setName(tmAction.getServiceName());
        serviceId.setTenant_id(executeContext.getTenantId());
        serviceId.setServiceUri(tmAction.getUrl());
        queryAction.setServiceId(serviceId);

        DataSourceDTO dataSourceDTO = new DataSourceDTO();
        dataSourceDTO.setName(name);
        dataSourceDTO.setType(tmAction.getType());
        dataSourceDTO.setActionId(tmAction.getActionId());
        dataSourceDTO.setAction(queryAction);
        // Limit, notArray and metadata fields pass through unchanged from the action.
        dataSourceDTO.setLimit(tmAction.getLimit());
        dataSourceDTO.setNotArray(tmAction.getNotArray());
        dataSourceDTO.setMetadataFields(tmAction.getMetadataFields());
        return dataSourceDTO;
    }
}
