/*
 * Holds the response headers and body that an invoker stores, with getters for the digi-* status
 * headers.
 */
package com.drarenor.athena.esp.sdk.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResponseModel {

    private Map<String, Object> headers;

    private String bodyJsonString;

    public String getEspCode() {
        return getHeader("digi-code");
    }

    public String getEspMessage() {
        return getHeader("digi-message");
    }

    public String getSrvCode() {
        return getHeader("digi-srvcode");
    }

    public String getReqid() {
        return getHeader("digi-reqid");
    }

    /**
     * Header names are matched without regard to case, as HTTP has them.
     */
    public String getHeader(String key) {
        if (headers == null) {
            return null;
        }
        // Tries an exact match first. Otherwise it returns the first entry, in map iteration
        // order, whose name equals the key ignoring case, for example Digi-Code for digi-code.
        Object value = headers.get(key);
        if (value == null) {
            value = headers.entrySet().stream().filter(entry -> key.equalsIgnoreCase(entry.getKey()))
                    .map(Map.Entry::getValue).findFirst().orElse(null);
        }
        // Non-string header values are returned through toString.
        return value == null ? null : value.toString();
    }
}
