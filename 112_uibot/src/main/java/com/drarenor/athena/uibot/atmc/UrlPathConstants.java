/*
 * Relative ATMC endpoint paths, with no leading slash, that AtmcServiceImpl appends directly after
 * the configured base URI before adding ids or query strings.
 */
package com.drarenor.athena.uibot.atmc;

public interface UrlPathConstants {

    String ATMC_PROJECT_DATA_URL = "api/atmc/v1/backlog/action/show";

    String ATMC_TASK_DATA_URL = "api/atmc/v1/backlog/action/edit";

    String ATMC_EXECUTE_LOG_URL = "api/atmc/v1/calendar/team/execute/log/list";

    String ATMC_MAIN_TASK_DATA_URL = "api/atmc/v1/backlog/main/action/edit";

    String ATMC_GET_DATAUNIFORMIFY_TASK_URL = "api/atmc/v1/dataUniformity/queryDataUniformifyTask";

    String ATMC_GET_DATAUNIFORMIFY_TASK__SUBMIT_DATA_URL = "api/atmc/v1/dataUniformity/queryDataUniformifyTaskSubmitData";

}
