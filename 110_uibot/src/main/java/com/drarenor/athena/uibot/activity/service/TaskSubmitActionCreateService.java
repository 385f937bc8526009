/*
 * Creates the submit action for a flow-engine task. It delegates the field copying to
 * SubmitActionCreateService, preferring the backlog's business unit over the context's. It then
 * replaces the top-level action's execute context with one that carries the task's backlog data.
 */
package com.drarenor.athena.uibot.activity.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.SubmitExecuteContext;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.support.atmc.domain.ProjectData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程引擎任务的提交动作: 带上任务与待办的上下文
 */
@Service
public class TaskSubmitActionCreateService {

    @Autowired
    private SubmitActionCreateService submitActionCreateService;

    public SubmitAction create(ExecuteContext executeContext, ProjectData projectData, TaskWithBacklogData taskWithBacklogData, TmAction tmAction) {
        // Both executeContext and taskWithBacklogData are dereferenced here, so neither may be
        // null.
        SubmitAction submitAction = submitActionCreateService.createSubmitAction(tmAction, executeContext.getTenantId(),
                taskWithBacklogData.getBusinessUnit() != null ? taskWithBacklogData.getBusinessUnit() : executeContext.getBusinessUnit(), executeContext);
        // Overwrites the context createSubmitAction set with a null backlog; attached actions keep
        // the context without the backlog.
        submitAction.setExecuteContext(SubmitExecuteContext.create(executeContext, taskWithBacklogData));
        return submitAction;
    }
}
