/*
 * Action that passes its request map straight back as the result, making the inputs prepared for
 * it the action's output with no outside call.
 */
package com.drarenor.athena.executionengine.component.action;

import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.core.aop.ActionMock;
import com.drarenor.athena.executionengine.core.aop.Debug;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("PullDataAction")
public class PullDataAction extends ActionBase{

    @ActionMock
    @Debug
    @Override
    protected Object actionExecute(ExecuteContext context, Map<String, Object> reqMap, ActionParam actionParam) {
        return reqMap;
    }
}
