/*
 * Response grouping task data source entries with a map of fastjson objects, exposed only through
 * Lombok getters and setters.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import com.alibaba.fastjson.JSONObject;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

/**
 * 任务数据来源对象
 */
@Getter
@Setter
public class TaskDataSourcesVo {
    private List<TaskDataSourcesDto> dataSourcesList;
    /**
     * Values stay raw JSONObject, so callers read their fields by key.
     */
    private Map<String, JSONObject> sourceDetailAction;

}
