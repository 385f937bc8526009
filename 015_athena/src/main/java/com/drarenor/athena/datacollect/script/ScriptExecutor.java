/*
 * Runs a JavaScript snippet from the collection config against a Java object and converts the
 * script's result into a Java type. The object crosses into the script as JSON text and is parsed
 * into a script variable named context. The script's value, or context itself when the script
 * returns null, is turned back into JSON and parsed into resultType.
 */
package com.drarenor.athena.datacollect.script;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.base.BusinessException;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.springframework.stereotype.Component;

/**
 * 执行采集配置中的 JavaScript 脚本：脚本里以变量 context 读写上下文，脚本的返回值（无返回值时为 context）作为结果
 */
@Component
public class ScriptExecutor {

    private final NashornScriptEngineFactory engineFactory = new NashornScriptEngineFactory();

    public <T> T execute(String script, Object context, Class<T> resultType) {
        // A new engine is created for each call, so no script state or globals carry over from one
        // execution to the next.
        ScriptEngine engine = engineFactory.getScriptEngine();
        Bindings bindings = engine.createBindings();
        // The context is passed as a JSON string rather than as a Java object. The script
        // therefore works on a plain JS object, and changes it makes never reach the caller's Java
        // object.
        bindings.put("contextJson", JSON.toJSONString(context));
        try {
            engine.eval("var context = JSON.parse(contextJson);", bindings);
            Object result = engine.eval(script, bindings);
            // If the script ends in an expression that yields null, context is returned instead. A
            // script that only mutates context still produces a result this way.
            bindings.put("result", result != null ? result : bindings.get("context"));
            return convertResult(engine.eval("JSON.stringify(result)", bindings), resultType);
        } catch (ScriptException e) {
            // Script errors, including errors inside JSON.parse or JSON.stringify, surface as
            // BusinessException with the original as the cause.
            throw new BusinessException("脚本执行失败: " + e.getMessage(), e);
        }
    }

    public <T> T convertResult(Object source, Class<T> resultType) {
        if (source == null) {
            return null;
        }
        // JSON.stringify returns a string, so that string is parsed directly. Any other object is
        // serialised first.
        String json = source instanceof String ? (String) source : JSON.toJSONString(source);
        return JSON.parseObject(json, resultType);
    }
}
