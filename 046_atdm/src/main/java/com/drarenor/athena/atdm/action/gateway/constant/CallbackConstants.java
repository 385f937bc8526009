/*
 * String constants for workflow callback payloads: the keys that carry request, backlog, work
 * item, task and tenant identifiers, status and times, the TARGET_TENANT_ID key used for routing
 * through the message bus, and the names used for ASA product callbacks. Holding them as constants
 * keeps the key spelling identical wherever the payload is built or read.
 */
package com.drarenor.athena.atdm.action.gateway.constant;

public class CallbackConstants {
    // 流程回調REQ_ID
    public static final String REQ_ID = "reqId";
    public static final String PTM_BACKLOG_ID = "ptmBacklogId";
    public static final String PTM_WORK_ITEM_ID = "ptmWorkItemId";
    // apiName指 未編碼之url，外層加上/PTMBA/IBPSRestfulRT/sendTask/等等
    public static final String API_NAME = "apiName";
    // 流程執行結果
    public static final String STATUS = "status";
    // 流程建立日期
    public static final String CREATE_TIME = "createTime";
    // 流程結束日期
    public static final String MODIFY_TIME = "modifyTime";
    // 代辦節點ID
    public static final String TASK_DEF_CODE = "taskDefCode";
    // 流程實例ID
    public static final String PROJECT_DEF_CODE = "projectDefCode";

    public static final String TENANT_ID = "tenantId";

    // Message Bus呼叫流程回調時,透過TARGET_TENANT_ID作為發送指標
    public static final String TARGET_TENANT_ID = "targetTenantId";
    /**
     * PRODUCT is a key name, while PRODUCT_ASA and ASA_INTENT_PROCESS are fixed values rather than
     * keys; the last four are field names inside ASA callback payloads.
     */
    public static final String PRODUCT = "product";
    public static final String PRODUCT_ASA = "ASA";
    public static final String ASA_INTENT_PROCESS = "asa.intent.process";
    public static final String ASA_CALLBACK_STD_DATA = "std_data";
    public static final String ASA_CALLBACK_PARAMETER = "parameter";
    public static final String ASA_BUSINESS_ID = "business_id";
    public static final String ASA_OUTPUT_DATA = "output_data";
}
