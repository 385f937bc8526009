/*
 * Listens to an upstream server-sent event stream and relays its outcome to the client-facing
 * emitter held by the shared SSEBaseEvent. On open it stores the stream on that shared object.
 * Each incoming event is recorded by type and, when it carries data, handed to the
 * SSEOnEventService bean chosen by the request's skill type. On close or failure it marks the
 * stream as over. Unless the recorded events show a normal end, or the failure is a late write to
 * an emitter that has already completed, it sends an error completion and an answer-done signal
 * and then completes the emitter.
 */
package com.drarenor.athena.adt.sse.listener;

import com.drarenor.athena.adt.agileReport.config.AgileDataHandlerProcessor;
import com.drarenor.athena.adt.agileReport.config.SchemaDataHandlerProcessor;
import com.drarenor.athena.adt.agileReport.service.AgileDataCalculateCostService;
import com.drarenor.athena.adt.agileReport.service.impl.process.agileData.AbsAgileDataProcess;
import com.drarenor.athena.adt.domain.echo.EchoService;
import com.drarenor.athena.adt.sse.domain.EventData;
import com.drarenor.athena.adt.sse.domain.SseAniaEventEnum;
import com.drarenor.athena.adt.sse.dto.SSEBaseEvent;
import com.drarenor.athena.adt.sse.service.SSEOnEventService;
import com.drarenor.athena.adt.sse.utils.SseEmitterUtils;
import com.drarenor.athena.adt.sse.utils.SseEventUtils;
import com.drarenor.athena.adt.util.MessageUtil;
import com.drarenor.athena.appcore.util.SpringUtil;

import java.util.Objects;

import javax.annotation.Nullable;

import okhttp3.Response;
import okhttp3.sse.EventSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSEScrumListener extends SSEBaseListener {
    private static final Logger log = LoggerFactory.getLogger(SSEScrumListener.class);
    /**
     * Per-request state shared with the event handlers: the client emitter, the upstream stream,
     * the recorded event types, the call id and the request event.
     */
    private final SSEBaseEvent sseBaseEvent;
    /**
     * These four collaborators are passed unchanged to the skill-specific handler on every event
     * that carries data; this listener never calls them itself.
     */
    private final SchemaDataHandlerProcessor schemaDataHandlerProcessor;
    private final AgileDataCalculateCostService agileDataCalculateCostService;
    private final AgileDataHandlerProcessor agileDataHandlerProcessor;
    private final AbsAgileDataProcess absAgileDataProcess;
    private final EchoService echoService;

    public SSEScrumListener(SSEBaseEvent sseBaseEvent,
                            SchemaDataHandlerProcessor schemaDataHandlerProcessor,
                            AgileDataCalculateCostService agileDataCalculateCostService,
                            AgileDataHandlerProcessor agileDataHandlerProcessor,
                            AbsAgileDataProcess absAgileDataProcess,
                            EchoService echoService) {
        this.sseBaseEvent = sseBaseEvent;
        this.schemaDataHandlerProcessor = schemaDataHandlerProcessor;
        this.agileDataCalculateCostService = agileDataCalculateCostService;
        this.agileDataHandlerProcessor = agileDataHandlerProcessor;
        this.absAgileDataProcess = absAgileDataProcess;
        this.echoService = echoService;
    }

    @Override
    public void onOpen(EventSource eventSource, Response response) {
        // Stores the upstream stream on the shared object so other code holding that object can
        // reach it.
        sseBaseEvent.setScrumEventSource(eventSource);
    }

    @Override
    public void onEvent(EventSource eventSource, @Nullable String id, @Nullable String type, String data) {
        // Every event type is recorded before the empty-data check, so the close handler can later
        // judge from the full sequence whether the stream ended normally.
        sseBaseEvent.getScrumEventDatas().add(new EventData(type));
        if (StringUtils.isEmpty(data)) {
            return;
        }
        String skillType = sseBaseEvent.getEvent().getSkillType();
        if (StringUtils.isEmpty(skillType)) {
            // A missing skill type falls back to "0", so the bean name becomes "0_sseOnEvent", the
            // BI handler below; a skill type of "2" would look up "2_sseOnEvent" instead.
            skillType = "0";
        }
        SSEOnEventService sseOnEventService = SpringUtil.getBean(skillType + "_sseOnEvent", SSEOnEventService.class);
        sseOnEventService.onEvent(sseBaseEvent, eventSource, type, data, this.schemaDataHandlerProcessor, this.agileDataCalculateCostService,
                this.agileDataHandlerProcessor, this.absAgileDataProcess);
    }

    @Override
    public void onClosed(EventSource eventSource) {
        // Set first so the over flag is true whichever branch follows.
        sseBaseEvent.setIsScrumOver(true);
        // When the recorded events do not show a normal scrum end, the client gets an error
        // completion and answer-done (false), and the emitter is completed here.
        if (!SseEventUtils.noScrumTerminate(sseBaseEvent.getScrumEventDatas())) {
            SseEmitterUtils.sendChatErrorComplete(sseBaseEvent.getAniaEmitter());
            SseEmitterUtils.sendAnswerDone(sseBaseEvent.getAniaEmitter(), false);
            sseBaseEvent.getAniaEmitter().complete();
        }
    }

    @Override
    public void onFailure(EventSource eventSource, @Nullable Throwable t, @Nullable Response response) {
        log.info("语义监听出现异常，异常信息:{}", t != null ? t.getMessage() : null);
        sseBaseEvent.setIsScrumOver(true);
        // Localized error text in the request language; it gates the error signals below, so a
        // blank lookup leaves the emitter open.
        String errorMsg = MessageUtil.getMessageByLanguage("message.system.schema.error", sseBaseEvent.getLang());
        String answer = errorMsg;
        // A failure on a successful response, caused by writing to an emitter that has already
        // completed, means the client side has already finished, so nothing more is sent.
        if (!Objects.isNull(response) && response.isSuccessful()) {
            // 处理未完成消息
            if (t instanceof IllegalStateException && t.getMessage().startsWith("ResponseBodyEmitter has already completed")) {
                return;
            }
        }

        if (StringUtils.isNotBlank(answer)) {
            EventData eventData = new EventData(SseAniaEventEnum.MESSAGE_DELTA.getEvent());
            eventData.setData(new EventData.EventMessage(SseAniaEventEnum.SseEventDataTypeEnum.ANSWER.getType(),
                    SseAniaEventEnum.EventDataMessageEnum.TEXT.getMessageType(), answer));

            // Same closing sequence as in onClosed: error completion, answer-done (false), then
            // completion of the emitter.
            SseEmitterUtils.sendChatErrorComplete(sseBaseEvent.getAniaEmitter());
            SseEmitterUtils.sendAnswerDone(sseBaseEvent.getAniaEmitter(), false);
            sseBaseEvent.getAniaEmitter().complete();
        }
    }

}
