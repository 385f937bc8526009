/*
 * Looks up message texts in one static in-memory map seeded with Chinese texts; an unknown key is
 * returned as the message itself. Entries added at run time are shared by every caller in the
 * process.
 */
package com.drarenor.athena.agiledataquery.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 国际化工具类
 * 
 */
public class I18nUtils {
    
    private static final Map<String, String> messages = new HashMap<>();
    
    static {
        messages.put("knowledgegraph.tokenMissingTeant", "Token中缺少租户信息");
        messages.put("success", "操作成功");
        messages.put("error", "操作失败");
        messages.put("unauthorized", "未授权访问");
        messages.put("forbidden", "禁止访问");
        messages.put("not.found", "资源未找到");
        messages.put("internal.error", "内部服务器错误");
    }
    
    /**
     * 获取国际化消息
     */
    public static String getValue(String key) {
        // Example: getValue("missing.key") returns "missing.key".
        return messages.getOrDefault(key, key);
    }
    
    /**
     * 获取国际化消息（带参数）
     */
    public static String getValue(String key, Object... args) {
        // The message acts as a String.format template. A format error, such as %d given a string,
        // returns the unformatted template instead of throwing. A call with no extra arguments
        // resolves to the single-argument overload above.
        String message = messages.getOrDefault(key, key);
        if (args != null && args.length > 0) {
            try {
                return String.format(message, args);
            } catch (Exception e) {
                return message;
            }
        }
        return message;
    }
    
    /**
     * 添加国际化消息
     */
    public static void addMessage(String key, String value) {
        // Replaces any existing text for the key, seeded ones included.
        messages.put(key, value);
    }
    
    /**
     * 批量添加国际化消息
     */
    public static void addMessages(Map<String, String> messageMap) {
        if (messageMap != null) {
            messages.putAll(messageMap);
        }
    }
}
