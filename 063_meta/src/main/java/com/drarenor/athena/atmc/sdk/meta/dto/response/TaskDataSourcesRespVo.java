/*
 * Holds a task's data sources and the actions available for each source detail, as a plain
 * response object filled through setters and read through getters.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * @description: 工作项数据来源信息
 */
public class TaskDataSourcesRespVo {


    /**
     * 数据来源列表
     */
    private List<TaskDataSourcesDto> dataSourcesList;

    /**
     * 一个对象，对应每条明细的可用操作
     */
    private Map<String, JSONObject> sourceDetailAction;

    public void setDataSourcesList(List<TaskDataSourcesDto> dataSourcesList) {
        this.dataSourcesList = dataSourcesList;
    }

    /**
     * Stores the caller's map reference as is, so later changes to that map show through
     * getSourceDetailAction.
     */
    public void setSourceDetailAction(Map<String, JSONObject> sourceDetailAction) {
        this.sourceDetailAction = sourceDetailAction;
    }

    public List<TaskDataSourcesDto> getDataSourcesList() {
        return dataSourcesList;
    }

    public Map<String, JSONObject> getSourceDetailAction() {
        return sourceDetailAction;
    }
}
