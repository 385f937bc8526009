/*
 * Handles actions keyed "ATMC:" by handing the submitted data map to
 * AtmcService.saveOverdueTaskDataSource. It then returns an empty result that is marked not
 * completed. @Order(120) sets this executor's position when Spring orders the executors.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

@Order(120)
@Service("ATMC")
public class AtmcTaskExecutor implements ActionExecutor {

    @Autowired
    AtmcService atmcService;
    @Override
    public String supportKey() {
        return "ATMC:";
    }


    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> data) {
        // The service is looked up from the Spring context at call time and receives the whole
        // data map unchanged.
        SpringUtil.getBean(AtmcService.class).saveOverdueTaskDataSource(data);

        ExecuteResult result=ExecuteResult.empty();
        // ExecuteResult.empty() is explicitly flagged as not completed, unlike the ok() results
        // the other executors return.
        result.setCompleted(false);
        return result;
    }
}
