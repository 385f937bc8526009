/*
 * Base type for callbacks that inspect a request and may modify the SendMqYunxinMsg passed with
 * it.
 */
package com.drarenor.athena.ania.service.scene.callback;

import com.drarenor.athena.ania.knowledge.server.dto.SendMqYunxinMsg;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;

public abstract class CallComponent {
    public abstract void processMsg(SseEventParams sseEventParams, SendMqYunxinMsg problem);
}
