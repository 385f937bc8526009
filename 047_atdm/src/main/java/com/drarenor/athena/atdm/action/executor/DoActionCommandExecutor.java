/*
 * Unpacks an ActionExecuteCommand into its execute context, action and data, and hands them to
 * ActionExecuteService.execute. The service's ExecuteResult is returned unchanged, with no checks
 * added here.
 */
package com.drarenor.athena.atdm.action.executor;

import com.drarenor.athena.atdm.action.ActionExecuteService;
import com.drarenor.athena.atdm.action.dto.ActionExecuteCommand;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DoActionCommandExecutor {

    @Autowired
    private ActionExecuteService actionService;

    public ExecuteResult execute(ActionExecuteCommand cmd) {
        return actionService.execute(cmd.getExecuteContext(), cmd.getAction(),cmd.getData());
    }

}
