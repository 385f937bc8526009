/*
 * Defines one request placeholder, the IAM token, and builds a parameter map from its placeholder
 * text to a token value.
 */
package com.drarenor.athena.actuator;

import com.drarenor.athena.utils.CurThreadInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum ReqPlaceholder {
    IAM_TOKEN("{iamToken}");

    private String placeholder;

    ReqPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getPlaceholder() {
        return this.placeholder;
    }

    public static Map<String, Object> createParams(String token){
        Map<String, Object> map = new HashMap<>();
        // A null or empty token argument falls back to CurThreadInfoUtils.getToken(), so callers
        // may pass nothing and still get the map entry.
        token = StringUtils.isEmpty(token) ? CurThreadInfoUtils.getToken() : token;
        map.put(IAM_TOKEN.getPlaceholder(), token);
        return map;
    }
}
