/*
 * Contract for an activity's scripting hooks: the pre-script returns a string, the post-script
 * returns a map, and an expression is tested against a variable map to give a boolean.
 */
package com.drarenor.athena.sccommon.task;

import com.drarenor.athena.sccommon.pojo.bo.DefaultActivityBO;
import com.drarenor.athena.sccommon.pojo.bo.ScriptInvokerBO;

import java.util.Map;

public interface IScriptTaskService {
    // 后置参数脚本
    Map<String,Object> executePostScript(DefaultActivityBO activity, ScriptInvokerBO script);

    // 前置参数脚本
    String executePreScript(DefaultActivityBO activity, ScriptInvokerBO script);

    // 表达式参数检查
    boolean executeExpression(Map<String, Object> v, String expression);
}
