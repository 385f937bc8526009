/*
 * Creates a new task-engine submit action by delegating to SubmitActionCreateService, then
 * attaches the backlog id and a SubmitExecuteContext built from the execute context and the task.
 * Callers may pass a specific backlog, or null to use the task's first one.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.SubmitExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.ProjectData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 新任务引擎任务的提交动作: 带上任务与指定(或第一笔)待办的上下文
 */
@Service
public class NewTaskSubmitActionCreateService {

    @Autowired
    private SubmitActionCreateService submitActionCreateService;

    public SubmitAction create(ExecuteContext executeContext, ProjectData projectData, TaskWithBacklogData taskWithBacklogData,
                               TmAction tmAction, BacklogData backlogData) {
        // Prefers the task's business unit and falls back to the execute context's when the task
        // has none; taskWithBacklogData must therefore be non-null.
        SubmitAction submitAction = submitActionCreateService.createSubmitAction(tmAction, executeContext.getTenantId(),
                taskWithBacklogData.getBusinessUnit() != null ? taskWithBacklogData.getBusinessUnit() : executeContext.getBusinessUnit(), executeContext);
        // With no backlog given and backlogs [b1, b2] on the task, b1 is used; an empty or null
        // list leaves backlogData null, and no backlogId is added.
        if (backlogData == null && CollectionUtils.isNotEmpty(taskWithBacklogData.getBacklog())) {
            backlogData = taskWithBacklogData.getBacklog().get(0);
        }
        if (backlogData != null) {
            submitAction.getParas().put("backlogId", backlogData.getBacklogId());
        }
        submitAction.setExecuteContext(SubmitExecuteContext.create(executeContext, taskWithBacklogData));
        return submitAction;
    }
}
