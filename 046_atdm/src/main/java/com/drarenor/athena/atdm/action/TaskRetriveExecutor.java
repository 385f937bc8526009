/*
 * Handles the "UIBOT:uibot_retrive" key: it passes the whole action to ptmService.execute and
 * reports success with an ok result, ignoring the context, the parent result and the parameters.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.atdm.action.gateway.PtmService;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

@Slf4j
@Order(101)
@Service("uibot_retrive")
class TaskRetriveExecutor implements ActionExecutor {

    @Autowired
    PtmService ptmService;

    @Override
    public String supportKey() {
        return "UIBOT:uibot_retrive";
    }

    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> parameter) {
        // The call's return value is not used, and any exception it throws reaches the caller.
        ptmService.execute(action);
        return ExecuteResult.ok();
    }

}
