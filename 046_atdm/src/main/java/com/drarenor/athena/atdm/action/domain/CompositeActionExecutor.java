/*
 * Spring service named composite-action that claims the key UIBOT:composite-action and does no
 * work of its own.
 */
package com.drarenor.athena.atdm.action.domain;

import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.Map;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

@Service("composite-action")
@Order(value = 0)
class CompositeActionExecutor implements ActionExecutor {
    @Override
    public String supportKey() {
        return "UIBOT:composite-action";
    }

    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> parameter) {
        // Ignores the context, action and parameters and always reports success.
        return ExecuteResult.ok();
    }
}
