/*
 * Adds traditional Chinese to content. translateContent keeps a JSON object as it is and appends a
 * lang map with both scripts for each top-level string field. translateContentToTw converts the
 * whole serialized text. translateSmartDataContent does the same but gives back a parsed JSON
 * structure when the input was not a string.
 */
package com.drarenor.athena.knowledgegraph.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.luhuiguo.chinese.ChineseUtils;

import org.springframework.stereotype.Component;

/**
 * Turns simplified Chinese content into traditional Chinese (zh_TW) text; translateContent keeps the content as given and
 * adds its languages in lang.
 */
@Component
public class TranslateUtils {

    public String translateContent(Object content) throws DWBusinessException {
        Object json = JSON.toJSON(content);
        // Strings, arrays and objects that already carry lang are returned as text without a lang
        // map.
        if (!(json instanceof JSONObject) || ((JSONObject) json).get("lang") != null) {
            return toText(content);
        }
        JSONObject lang = new JSONObject();
        ((JSONObject) json).forEach((key, value) -> {
            // Only direct String values are added; numbers, nested objects and arrays get no lang
            // entry.
            if (value instanceof String) {
                // Example: {title: T} adds lang {title: {zh_CN: T, zh_TW: T in traditional
                // characters}}.
                lang.put(key, new JSONObject().fluentPut("zh_CN", value).fluentPut("zh_TW", ChineseUtils.toTraditional((String) value)));
            }
        });
        // Serializes the original content again and attaches lang, so every original field stays
        // in the output.
        return JSON.parseObject(toText(content)).fluentPut("lang", lang).toJSONString();
    }

    public String translateContentToTw(Object content) {
        // Converts the whole JSON text, keys included, not just the values.
        return content == null ? null : ChineseUtils.toTraditional(toText(content));
    }

    private String toText(Object content) {
        // Strings pass through unchanged. DisableCircularReferenceDetect writes repeated objects
        // in full instead of as $ref references.
        return content == null || content instanceof String ? (String) content
                : JSON.toJSONString(content, SerializerFeature.DisableCircularReferenceDetect);
    }

    public Object translateSmartDataContent(Object content) {
        if (content == null || content instanceof String) {
            return translateContentToTw(content);
        }
        // Non-string content comes back as parsed JSON rather than text.
        return JSON.parse(translateContentToTw(content));
    }
}
