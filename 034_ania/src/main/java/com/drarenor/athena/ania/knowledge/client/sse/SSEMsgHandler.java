/*
 * Callback that receives each upstream event's data and type.
 */
package com.drarenor.athena.ania.knowledge.client.sse;

public interface SSEMsgHandler {
    void handleMsg(String data, String type);
}
