/*
 * Optional hooks around an action's execution, each a default that returns its input unchanged, so
 * implementers override only the steps they need.
 */
package com.drarenor.athena.executionengine.component.action;

import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;

import java.util.List;
import java.util.Map;

public interface IActionExecutionProcessor {

    /**
     * 在action执行之前对请求参数进行加工并返回
     * @return
     */
    default List<Map<String, Object>> postProcessBeforeExecution(List<Map<String, Object>> request, ActionParam actionParam){
        // Returns the same list object, not a copy, so a caller sees the request untouched unless
        // a hook is overridden.
        return request;
    }

    /**
     * 在action执行之后对响应进行加工并返回
     * @param response
     * @return
     */
    default Object postProcessAfterExecution(Object response, ActionParam actionParam){
        return response;
    }

    /**
     * 动态计算参数
     * @param context 执行引擎上下文
     * @param response 入参
     * @param actionParam action信息
     * @return 返回转换或计算后的入参
     */
    default Object dynamicCompute(ExecuteContext context, Object response, ActionParam actionParam){
        return response;
    }
}
