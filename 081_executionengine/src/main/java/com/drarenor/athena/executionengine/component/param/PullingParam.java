package com.drarenor.athena.executionengine.component.param;

import com.drarenor.athena.executionengine.component.action.ActionBase;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.util.ContextUtils;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A parameter read from the response of another action (PULLING), or from the execution input
 * ("ExecutionParam" for PARAM, "ExecutionSysParam" for SYSPARAM).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PullingParam extends ParamBase {
    /**
     * Id of another action, or ExecuteContext.EXECUTION_PARAM / EXECUTION_SYS_PARAM for the input
     * parts.
     */
    private String source;

    @Override
    public String getSrcActionId(ExecuteContext context) {
        return source;
    }

    /**
     * Schedules the source action; input sources are always ready.
     */
    @Override
    public boolean parEvalAndExclude(ExecuteContext context) {
        // Input parts are registered with no action name, so nothing is prepared for them.
        ActionParam sourceParam = context.getActionParam(source);
        if (sourceParam != null && sourceParam.getActionName() != null) {
            ContextUtils.getBean(sourceParam.getActionName(), ActionBase.class).prepare(context, sourceParam);
        }
        // A pulling parameter never rules the action out.
        return true;
    }
}
