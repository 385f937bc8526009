/*
 * Unpacks an ActionExecuteCommand into its execute context, action and data, and hands them to
 * ActionExecuteService.submit. It matches DoActionCommandExecutor except that it calls submit
 * rather than execute.
 */
package com.drarenor.athena.atdm.action.executor;

import com.drarenor.athena.atdm.action.ActionExecuteService;
import com.drarenor.athena.atdm.action.dto.ActionExecuteCommand;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SubmitActionCommandExecutor {

    @Autowired
    private ActionExecuteService actionService;

    public ExecuteResult execute(ActionExecuteCommand cmd) {
        return actionService.submit(cmd.getExecuteContext(), cmd.getAction(),cmd.getData());
    }
}
