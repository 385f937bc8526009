/*
 * Pushes named events over a Spring SseEmitter. send builds one event from an EventData, naming it
 * by the event string and writing the payload as JSON. The two helpers send fixed chat-end events
 * through send, each with an empty EventMessage. Any exception raised while building or sending is
 * logged and swallowed, so callers never get one back from send.
 */
package com.drarenor.athena.adt.sse.utils;

import com.drarenor.athena.adt.sse.domain.EventData;
import com.drarenor.athena.adt.sse.domain.SseAniaEventEnum;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Slf4j
public class SseEmitterUtils {

    private SseEmitterUtils() {
    }

    /**
     * 以 event 名称推送数据, 连接已关闭时只记录日志
     */
    public static void send(SseEmitter sseEmitter, EventData eventData) {
        if (Objects.isNull(sseEmitter) || Objects.isNull(eventData)) {
            return;
        }
        try {
            SseEmitter.SseEventBuilder builder = SseEmitter.event().name(eventData.getEvent());
            // A null payload is replaced by an empty EventMessage, so the event still carries a
            // JSON body.
            builder.data(Objects.isNull(eventData.getData()) ? new EventData.EventMessage() : eventData.getData(), MediaType.APPLICATION_JSON);
            sseEmitter.send(builder);
        } catch (Exception e) {
            log.warn("sse send event {} error: {}", eventData.getEvent(), e.getMessage());
        }
    }

    public static void sendChatErrorComplete(SseEmitter sseEmitter) {
        send(sseEmitter, new EventData(SseAniaEventEnum.CHAT_FAILED.getEvent(), new EventData.EventMessage()));
    }

    public static void sendAnswerDone(SseEmitter sseEmitter, boolean success) {
        // On success the client gets CHAT_COMPLETED and then CHAT_DONE; on failure it gets only
        // CHAT_DONE, so CHAT_DONE always comes last.
        if (success) {
            send(sseEmitter, new EventData(SseAniaEventEnum.CHAT_COMPLETED.getEvent(), new EventData.EventMessage()));
        }
        send(sseEmitter, new EventData(SseAniaEventEnum.CHAT_DONE.getEvent(), new EventData.EventMessage()));
    }
}
