/*
 * Renders js snippets from classpath templates that are cached per function name, substituting the
 * caller's parameters into the template text.
 */
package com.drarenor.athena.datamap.mechanism.convert;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

/**
 * 机制脚本里用到的 js 函数：模板为类路径 mechanism/functions/&lt;函数名&gt;.js，其中 ${参数名} 由参数替换
 */
@Component
public class JSFunctions {

    private static final String TEMPLATE_PATH = "mechanism/functions/";

    /**
     * Loaded templates keyed by function name; each template is read from the classpath once and
     * then reused.
     */
    private final Map<String, String> templates = new ConcurrentHashMap<>();

    public String build(String functionName, Map<String, ?> parameter) {
        Map<String, String> values = new HashMap<>();
        if (parameter != null) {
            // String values are inserted as they are and others as JSON, so the list [1,2] becomes
            // the text [1,2] while a string gets no quotes.
            parameter.forEach((k, v) -> values.put(k, v instanceof String ? (String) v : JSON.toJSONString(v)));
        }
        // StringSubstitutor replaces each ${name} with its value and leaves placeholders that have
        // no value unchanged.
        return StringSubstitutor.replace(templates.computeIfAbsent(functionName, this::load), values);
    }

    private String load(String functionName) {
        ClassPathResource resource = new ClassPathResource(TEMPLATE_PATH + functionName + ".js");
        try (InputStream in = resource.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing template raises IllegalArgumentException; computeIfAbsent then stores
            // nothing, so a later call tries to load the template again.
            throw new IllegalArgumentException("js function not found: " + functionName, e);
        }
    }
}
