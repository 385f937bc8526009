package com.drarenor.athena.ania.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Model settings of the GPT interface (RH topic and method) and the patterns that cut JSON parts out of an answer.
 */
public final class ChatGptConstants {

    /** a JSON array: [ ... ] */
    public static final Pattern BRACKETS_TARGET = Pattern.compile("\\[[\\s\\S]*]");

    /** a JSON object: { ... } */
    public static final Pattern MIDDLE_BRACE_TARGET = Pattern.compile("\\{[\\s\\S]*}");

    /** a tagged part: < ... > */
    public static final Pattern ANGLE_BRACE_TARGET = Pattern.compile("<[\\s\\S]*>");

    /**
     * One shared read-only map per model, e.g. this one is {topic=AI, method=GPT35}.
     */
    public static final Map<String, Object> COMMON_INTERFACE_DATA = method("GPT35");

    public static final Map<String, Object> GTP35_16K_INTERFACE_DATA = method("GPT35_16K");

    public static final Map<String, Object> GTP4O_INTERFACE_DATA = method("GPT4o");

    public static final Map<String, Object> GTP4O_MINI_INTERFACE_DATA = method("GPT4o_mini");

    /**
     * The topic and method fields of an RH (/api/ai/RH) request.
     */
    private static Map<String, Object> method(String method) {
        // Capacity 2 for the two entries.
        Map<String, Object> data = new HashMap<>(2);
        data.put("topic", "AI");
        data.put("method", method);
        // Read-only, because these maps are shared constants that any caller could otherwise
        // change.
        return Collections.unmodifiableMap(data);
    }

    private ChatGptConstants() {
    }
}
