/*
 * Minimal contract producing a DynamicForm from an ExecuteContext.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.domain.DynamicForm;

/**
 * 表单与查询
 */
public interface DemoService {

    DynamicForm crete(ExecuteContext context);
}
