/*
 * Callback that receives the data string of each server-sent event.
 */
package com.drarenor.athena.athenadeployer.http.sse;

public interface SSEMsgHandler {
    void handleMsg(String msg);
}
