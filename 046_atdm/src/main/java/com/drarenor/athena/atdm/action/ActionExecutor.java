/*
 * Defines the contract for one action handler, which is matched by the key from supportKey. The
 * default methods say the handler does not merge data, does not retry, and does have action
 * metadata, unless an implementation overrides them.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.Map;

public interface ActionExecutor {

    /**
     * 判断actionId是否是它可以支持的类型
     *
     * @return  action 后面跟的类型值。 如：ESB:
     */
    String supportKey();

    default boolean supportDataMerge() {
        return false;
    }

    default boolean hasActionMetadata() {
        return true;
    }

    /**
     * parentExecuteResult carries the outcome of an enclosing action so that a handler can build
     * on it, and data is the submitted payload for this action.
     */
    ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult,
                          SubmitAction action, Map<String, Object> data);
    
    default boolean supportRetry() { return false; }
}
