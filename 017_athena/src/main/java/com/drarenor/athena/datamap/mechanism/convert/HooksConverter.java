/*
 * Builds page hooks from dynamic hook functions, one hook object per source id in first-seen
 * order, with each function rendered to script by JSFunctions.
 */
package com.drarenor.athena.datamap.mechanism.convert;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.mechanism.bo.HookBO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 挂钩函数按所在组件（sourceId）合成页面挂钩，同一时机的多个函数脚本依次拼接
 */
@Component
public class HooksConverter {

    @Autowired
    JSFunctions jsFunctions;

    public List<HookBO> buildHooks(HooksInfo hooksInfo) {
        Map<String, JSONObject> hooks = new LinkedHashMap<>();
        for (HookDynamicFunction function : hooksInfo.getDynamicFunctions()) {
            // A source's hook object is created on its first function and starts with eventSource
            // set to the source id.
            JSONObject hook = hooks.computeIfAbsent(function.getSourceId(), id -> new JSONObject().fluentPut("eventSource", id));
            String script = jsFunctions.build(function.getFunctionName(), function.getParameter());
            // The hook name is used as a key of the hook object; a later function for the same
            // source and hook name is appended after a newline, so scripts s1 then s2 give s1,
            // newline, s2.
            hook.put(function.getHookName(), hook.containsKey(function.getHookName()) ? hook.getString(function.getHookName()) + "\n" + script : script);
        }
        List<HookBO> result = new ArrayList<>();
        // Each JSON object is mapped onto HookBO, so only keys that match HookBO properties are
        // kept.
        hooks.values().forEach(hook -> result.add(hook.toJavaObject(HookBO.class)));
        return result;
    }
}
