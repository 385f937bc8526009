/*
 * Holds relative API path strings for backlog actions, details, closed checks and activity data.
 * The three paths containing %s need that value filled in with String.format before use.
 */
package com.drarenor.athena.atdm.atmc;

public interface UrlPathConstants {
    /**
     * 从ATMC获取反参及链接数据
     */
    String ATMC_PROJECT_DATA_URL = "api/atmc/v1/backlog/action/show";

    /**
     * 获取任务详情数据
     */
    String ATMC_TASK_DATA_URL = "api/atmc/v1/backlog/action/edit";

    String ATMC_BACKLOG_DETAIL = "api/atmc/v1/backlog/detail";

    String ATMC_SETACTION = "api/atmc/v1/backlog/setaction";

    /**
     * The %s segment is replaced through String.format; paths without it are used as they are.
     */
    String ATMC_DELETE_ACTIVITY_DATA = "api/atmc/v1/backlog/%s/empty/activity/data";

    String ATMC_RESET_ACTIVITY_DATA = "api/atmc/v1/backlog/%s/reset/activity/data";

    String ATMC_RESET_ACTIVITY_STATE_DATA = "api/atmc/v1/backlog/%s/reset/activity/statedata";

    String ATMC_CHECK_BACKLOG_CLOSED = "api/atmc/v1/backlog/closed";


}
