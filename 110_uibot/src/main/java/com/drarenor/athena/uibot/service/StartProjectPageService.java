/*
 * Single-method contract producing a preset-task template DynamicForm from an ExecuteContext.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.domain.DynamicForm;

public interface StartProjectPageService {

    /**
     * 预设任务
     * @param context
     * @return
     */
    public DynamicForm createPresetActivityTemplateForm(ExecuteContext context);
}
