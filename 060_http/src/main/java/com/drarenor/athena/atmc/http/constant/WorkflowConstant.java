/*
 * Holds one request path as an interface field, which makes it implicitly public, static and
 * final.
 */
package com.drarenor.athena.atmc.http.constant;

public interface WorkflowConstant {

    //查询流程历史记录
    String WORKFLOW_HISTORY_URL = "api/process/activity/history";
}
