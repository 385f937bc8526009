/*
 * Declares the calls for fetching activity data by project id, task id or main-task execution id,
 * along with task execution logs, tenant settings by config code, a calendar-team membership check
 * for a user, and the data uniformify task queries. The activity data and log lookups also take
 * the caller's ExecuteContext.
 */
package com.drarenor.athena.uibot.support.atmc;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskExecuteLog;

import java.util.List;
import java.util.Map;

public interface AtmcService {

    ActivityData getProjectData(String projectId, ExecuteContext ctx);

    ActivityData getTaskData(String taskId, ExecuteContext ctx);

    List<TaskExecuteLog> getTaskExecuteLog(String taskId, ExecuteContext ctx);

    List<Map<String, Object>> getConfig(List<String> tenantConfigCodeList);

    /**
     * Takes only the user id and no ExecuteContext, unlike the project and task lookups, and
     * returns a BaseResultDTO rather than a plain flag.
     */
    BaseResultDTO checkUserInCalendarTeam(Long userId);

    /**
     * 通过Id获取主任务信息
     *
     * @param executionId
     * @param ctx
     * @return
     */
    ActivityData getMainTaskData(String executionId, ExecuteContext ctx);

    Long queryDataUniformifyTask(Long tenantId);

    List<Map> queryDataUniformifyTaskSubmitData(List<Long> actionItemId);
}
