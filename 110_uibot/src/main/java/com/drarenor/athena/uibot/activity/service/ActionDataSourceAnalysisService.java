/*
 * Resolves a data source from one query action through the inherited createDataSourceWithoutTask,
 * then adjusts its action parameters. analysis merges the caller's values into the existing
 * parameters, while analysisHasParas replaces them. A null data source, or one without an action,
 * is returned unchanged.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Service;

/**
 * 由单个查询动作(开窗、按动作取数)解析数据源
 */
@Service
public class ActionDataSourceAnalysisService extends DataSourceAnalysisServiceBase {

    /**
     * 参数为空时沿用动作定义中的参数
     */
    public DataSourceDTO analysis(ExecuteContext executeContext, String dataSourceName, TmQueryAction tmQueryAction, Map<String, Object> parameter) {
        DataSourceDTO dataSourceDTO = createDataSourceWithoutTask(executeContext, dataSourceName, tmQueryAction);
        if (dataSourceDTO != null && dataSourceDTO.getAction() != null && MapUtils.isNotEmpty(parameter)) {
            Map<String, Object> paras = dataSourceDTO.getAction().getParas() == null ? new HashMap<>() : dataSourceDTO.getAction().getParas();
            // putAll lets caller values win on shared keys and mutates the existing map when there
            // is one; e.g. paras {a:1,b:2} with parameter {b:3} become {a:1,b:3}.
            paras.putAll(parameter);
            dataSourceDTO.getAction().setParas(paras);
        }
        return dataSourceDTO;
    }

    /**
     * 以传入参数替换动作定义中的参数
     */
    public DataSourceDTO analysisHasParas(ExecuteContext executeContext, String dataSourceName, TmQueryAction tmQueryAction, Map<String, Object> parameter) {
        DataSourceDTO dataSourceDTO = createDataSourceWithoutTask(executeContext, dataSourceName, tmQueryAction);
        if (dataSourceDTO != null && dataSourceDTO.getAction() != null) {
            // Copies the caller's map so later changes to it don't reach the action; null yields
            // an empty map, e.g. definition {a:1} with null parameter becomes {}.
            dataSourceDTO.getAction().setParas(parameter == null ? new HashMap<>() : new HashMap<>(parameter));
        }
        return dataSourceDTO;
    }
}
