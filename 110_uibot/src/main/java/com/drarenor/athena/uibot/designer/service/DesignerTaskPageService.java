package com.drarenor.athena.uibot.designer.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;

/**
 * 任务页面的用户设计(设计器)
 */
public interface DesignerTaskPageService {

    /**
     * 用户设计过的页面以设计的布局呈现
     */
    void analysis(ExecuteContext executeContext, TaskPageDefine pageDefine);
}
