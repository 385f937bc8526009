/*
 * Result of running an action: a completion flag, an execution state and maps of result, request
 * and extended data.
 */
package com.drarenor.athena.atdm.datasource.domain;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * 动作执行结果
 */
@Data
public class ExecuteResult {

    private boolean completed;

    /**
     * 动作是否已执行成功(重试时跳过)
     */
    private Boolean executeState;

    private Map<String, Object> data;

    private Map<String, Object> requestData;

    private Map<String, Object> extendResult;

    public static ExecuteResult empty() {
        // Not completed, with executeState null and no data maps.
        return new ExecuteResult();
    }

    public static ExecuteResult ok() {
        ExecuteResult executeResult = new ExecuteResult();
        executeResult.setCompleted(true);
        executeResult.setExecuteState(true);
        return executeResult;
    }

    public static ExecuteResult withData(Map<String, Object> data) {
        ExecuteResult executeResult = ok();
        // Null data becomes an empty map, so a result from withData never has a null data map.
        executeResult.setData(data == null ? new HashMap<>() : data);
        return executeResult;
    }
}
