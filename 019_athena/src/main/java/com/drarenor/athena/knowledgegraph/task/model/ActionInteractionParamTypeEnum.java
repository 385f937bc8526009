/*
 * Enumerates where an action interaction parameter gets its value: template input, process
 * variable, action response, active row, constant or system.
 */
package com.drarenor.athena.knowledgegraph.task.model;

public enum ActionInteractionParamTypeEnum {
    /**
     * 輸入內容
     */
    TEMPLATE,
    /**
     * 流程变数
     */
    PROCESS_VARIABLE,
    /**
     * getActionResopnse
     */
    GET_ACTION_RESPONSE,
    /*
     * 啟用行
     */
    ACTIVE_ROW,
    /**
     * 固定常數
     */
    CONSTANT,
    /**
     * 系统参数
     */
    SYSTEM
}
