/*
 * Tells whether a DAP log record describes the outgoing request or its response.
 */
package com.drarenor.athena.esp.sdk.dap.log;

public enum LogItemType {

    REQUEST,

    RESPONSE
}
