/*
 * Declares building the condition template form from an execution context alone.
 */
package com.drarenor.athena.uibot.designering.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.domain.DynamicForm;

public interface DesignerConditionPageService {

    DynamicForm createConditionTemplateForm(ExecuteContext executeContext);
}
