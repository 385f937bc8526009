package com.drarenor.athena.atdm.action.domain;

import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.Map;

/**
 * 动作执行器接口，各种动作的特殊处理方法接口
 * 通过实现此接口，可以实现不同动作的特殊处理
 */
public interface ActionExecutor {
    /**
     * 支持的Key
     * @return key
     */
    String supportKey();

    /**
     * executor方法
     * @param parameter input parameter
     * @param executeContext submit context
     * @param action action
     * @return execute result
     */
    ExecuteResult execute(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> parameter);

}
