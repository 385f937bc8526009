/*
 * Lists process-engine and process-demo request paths for the bpm service. Most have no leading
 * slash, but the forecast and clear-instance paths start with one, so any code that joins these to
 * a base address must handle both forms.
 */
package com.drarenor.athena.atmc.http.constant;

public class BpmApiConstant {

    private BpmApiConstant(){}

    public static final String PROCESS_ENGINE_TASKS_DISPATCH_USER_TASK =
            "v1/process-engine/tasks/dispatch-user-task";



    public static final String PROCESS_ENGINE_PROCESS_INSTANCES_TERMINATE_PROCESS =
            "v1/process-engine/process-instances/terminate-process";

    public static final String ATHENA_PROCESS_ENGINE_PROCESS_INSTANCES_GET_FORECASTED_USERTASK =
            "/v1/athena/process-engine/process-instances/get-forecasted-usertask";

    public static final String PROCESS_ENGINE_WORKITEMS_REASSIGN_WORKITEM=  "v1/process-engine/workitems/reassign-workitem";

    /**
     * Import, export and the clear-instance entry below all share the process-demo/demo-data
     * prefix.
     */
    public static final String PROCESS_DEMO_DEMO_DATA_IMPORT=  "v1/process-demo/demo-data/import";

    public static final String PROCESS_ENGINE_WORKITEMS_UPDATE_WORKITEMS=  "v1/process-engine/workitems/update-workitems";

    public static final String PROCESS_DEMO_DEMO_DATA_EXPORT=  "v1/process-demo/demo-data/export";

    /**
     * 清除bpm相关信息入口
     */
    public static final String PROCESS_DEMO_DEMO_DATA_CLEAR_INSTANCE=  "/v1/process-demo/demo-data/clear-instance";

}
