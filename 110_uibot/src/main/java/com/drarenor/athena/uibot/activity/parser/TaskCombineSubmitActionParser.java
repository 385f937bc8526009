/*
 * Builds submit actions for new task-engine pages, following the same flow as the flow-engine
 * parser but delegating to newTaskSubmitActionCreateService. As a prototype bean, each instance
 * holds its own state. init must precede buildSubmitAction, which reads executeContext without a
 * null check.
 */
package com.drarenor.athena.uibot.activity.parser;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 新任务引擎任务页的提交动作解析
 */
@Service
@Scope("prototype")
public class TaskCombineSubmitActionParser extends AbstractCombineSubmitActionParser {

    protected ExecuteContext executeContext;
    protected TmActivity tmActivity;

    public void init(ExecuteContext executeContext, TmActivity tmActivity, TmDataState tmDataState, PageDefine pageDefine) {
        super.init(tmDataState, pageDefine);
        this.executeContext = executeContext;
        this.tmActivity = tmActivity;
    }

    @Override
    protected SubmitAction buildSubmitAction(TmAction tmAction) {
        TaskWithBacklogData taskWithBacklogData = executeContext.getTaskWithBacklogData();
        // A null backlog argument makes NewTaskSubmitActionCreateService.create use the task's
        // first backlog, if there is one, for the backlogId parameter.
        SubmitAction submitAction = newTaskSubmitActionCreateService.create(executeContext, executeContext.getProjectData(), taskWithBacklogData, tmAction, null);
        // Null when the page or its data source set is absent, and setSubmitType receives that
        // null.
        String mainDataSourceName = pageDefine != null && pageDefine.getDataSourceSet() != null ? pageDefine.getDataSourceSet().getMainDatasource() : null;
        super.setSubmitType(submitAction, mainDataSourceName);
        return submitAction;
    }
}
