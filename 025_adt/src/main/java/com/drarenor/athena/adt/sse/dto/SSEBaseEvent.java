/*
 * Mutable holder, with Lombok-generated accessors, for one streaming session's state. It holds the
 * upstream scrum EventSource and its collected EventData, the outgoing Ania SseEmitter, completion
 * flags, language and the originating message event.
 */
package com.drarenor.athena.adt.sse.dto;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.sse.domain.EventData;

import java.util.List;

import lombok.Data;
import okhttp3.sse.EventSource;

import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * 解析对象
 */
@Data
public class SSEBaseEvent {
    private String id;
    private Boolean isOver;    //false 未结束

    // 解题步骤
    private EventSource scrumEventSource;
    private List<EventData> scrumEventDatas;
    private Boolean isScrumOver;
    private String lang;//语言

    // 报表数据以及图表dsl
    private SseEmitter aniaEmitter;
    private String schemaEnum;

    private AthenaMessageEvent event;

    /**
     * Resets an existing instance for a schema request: sets id to an empty string, marks both the
     * overall and scrum streams unfinished, and copies lang from event. Because getLang is called
     * on event, event must be non-null.
     */
    public static void builderSchemaEvent(AthenaMessageEvent event,SSEBaseEvent sseBaseEvent){
        sseBaseEvent.setId("");
        sseBaseEvent.setIsOver(false);
        sseBaseEvent.setIsScrumOver(false);
        sseBaseEvent.setLang(event.getLang());
        sseBaseEvent.setEvent(event);
    }
}
