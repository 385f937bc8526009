/*
 * Single-method contract that builds a condition-input DynamicForm from the request's
 * ExecuteContext.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.domain.DynamicForm;

public interface ConditionPageService {

    /**
     * 生成条件输入页
     * @param context
     * @return
     */
    public DynamicForm createConditionTemplateForm(ExecuteContext context);
}
