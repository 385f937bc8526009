/*
 * Result of an ESP call: a code, a message and an untyped payload.
 */
package com.drarenor.athena.atdm.importstatistics.esp.api;

import lombok.Data;

/**
 * ESP调用结果
 */
@Data
public class EspResponse {

    private String code;

    private String message;

    private Object data;

    public boolean isOK() {
        // Exactly three codes count as success, "0", "000" and "200"; a null code is never OK.
        return "0".equals(code) || "000".equals(code) || "200".equals(code);
    }
}
