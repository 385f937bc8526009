/*
 * Concrete listener that turns each incoming agent event into an EventData and relays it to the
 * client emitter, leaning on the base class for open, failure and close handling. Each event is
 * parsed, filtered by data type, converted, saved to the event log and then sent. If the emitter
 * is gone or a send fails, the upstream stream is cancelled and unregistered.
 */
package com.drarenor.athena.ania.agent.client.sse;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.agent.client.message.MessageConverter;
import com.drarenor.athena.ania.agent.client.message.MessageConverterFactory;
import com.drarenor.athena.ania.agent.context.AgentContext;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.EventSourceListenerUtils;
import com.drarenor.athena.ania.util.SseEmitterUtils;

import java.io.IOException;
import java.util.Objects;

import okhttp3.sse.EventSource;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class TopicEventSourceListener extends AgentEventSourceListener {

    private final static Logger log = LoggerFactory.getLogger(TopicEventSourceListener.class);

    /**
     * buildEvent is left unset, so the base class treats it as not true and does send substitute
     * error answers.
     */
    public TopicEventSourceListener(SseEventParams sseEventParams, SseEventDataService sseEventDataService) {
        this.sseEventParams = sseEventParams;
        this.sseEventDataService = sseEventDataService;
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        log.info("TopicEventSourceListener.onEvent id:{},type:{},data:{}", id, type, data);
        // Events with empty data are ignored.
        if (StringUtils.isNotEmpty(data)) {
            JSONObject dataObj = null;
            Integer agentType = sseEventParams.getFusionAssistant().getAssistantType();
            // The sub-type is left null, and getConverter returns null for a null key, so the data
            // is always parsed directly as JSON here.
            Integer agentSubType = null;
            MessageConverter converter = MessageConverterFactory.getConverter(agentType, agentSubType);
            if (converter != null) {
                dataObj = converter.convert(data);
            } else {
                dataObj = JSONObject.parseObject(data);
            }
            String sseEmitterId = sseEventParams.getId();
            String eventType = MapUtils.getString(dataObj, "type");
            SseEventlEnum.SseEventDataTypeEnum eventDataType = SseEventlEnum.SseEventDataTypeEnum.getEventDataType(eventType);
            // When getEventDataType returns null for the type field, the event is logged and
            // dropped.
            if (Objects.isNull(eventDataType)) {
                log.error("TopicEventSourceListener.onEvent EventDataType Not Supported id:{},type:{},data:{}", id, type, data);
                return;
            }
            EventData eventData = EventSourceListenerUtils.convertEventData(dataObj,sseEventParams);
            if (Objects.isNull(eventData)) {
                log.error("TopicEventSourceListener.onEvent convertEventData is null id:{},type:{},data:{}", id, type, data);
                return;
            }
            // The event is saved before the emitter check, so it is logged even when no emitter is
            // left.
            sseEventDataService.saveEventDataLog(sseEventParams, eventData);
            SseEmitter sseEmitter = AgentContext.getSseEmitter(sseEmitterId);
            // With no emitter left there is nowhere to relay, so the upstream stream is cancelled
            // and its registration removed.
            if (Objects.isNull(sseEmitter)) {
                eventSource.cancel();
                AgentContext.removeAgentEventSource(sseEmitterId);
                return;
            }
            try {
                SseEmitterUtils.send(sseEmitter, eventData);
                SseEventContext.setAnswer(sseEmitterId, eventData);
            } catch (IOException e) {
                log.error("TopicEventSourceListener.onEvent is error id:{},type:{},data:{}", id, type, data, e);
                AgentContext.removeAgentEventSource(sseEmitterId);
                eventSource.cancel();
                chatComplete(sseEmitter);
                sendAnswerDone(sseEmitter,false);
            }
        }
    }
}
