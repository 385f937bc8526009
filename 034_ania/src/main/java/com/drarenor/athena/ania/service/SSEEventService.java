/*
 * Base class for services that stream answers over server-sent events. sendEventData logs an
 * event, pushes it to the emitter for the request id, and stores it as the latest answer. stop
 * logs a done or failed event, sends it if an emitter is registered, and completes that emitter.
 * errorStop sends a localized failure text as an answer delta, then always calls stop as a
 * failure. The injected SseEventDataService persists every event.
 */
package com.drarenor.athena.ania.service;

import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.SseEmitterUtils;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * SSE事件发送的基础服务，提供失败结束、结束与消息发送方法
 */
public  class SSEEventService {

    private static final Logger log = LoggerFactory.getLogger(SSEEventService.class);

    @Resource
    protected SseEventDataService sseEventDataService;

    /**
     * 流程失败的时候
     * @param sseEventParam sseEventParam
     */
    protected void errorStop(SseEventParams sseEventParam, String msg) {
        try {
            // A null msg selects a default apology: simplified Chinese when LocalsEnum.isCn
            // accepts the request language, otherwise traditional Chinese.
            if(msg == null){
                msg = LocalsEnum.isCn(sseEventParam.getLanguage()) ?
                        "抱歉，您请求访问的知识库请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" :
                        "抱歉，您請求訪問的知識庫請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問咨詢。";
            }
            // The failure text goes out as an ordinary answer text delta, so the client shows it
            // like a reply before the failed event arrives.
            EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent()
                    , SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType()
                    , SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), msg);
            sendEventData(sseEventParam, eventData);
        } catch (Exception ex) {
            // A send failure is logged here; the finally block still closes the stream.
            log.error("AssistantSceneStrategy.errorStop is error sseEventParam:{},assistantScene:{}", BaseUseUtils.toJsonString(sseEventParam), ex);
        } finally {
            // Being in finally, stop runs even when building or sending the text throws, so the
            // stream always ends as failed.
            stop(sseEventParam, false);
        }
    }

    protected void stop(SseEventParams sseEventParam,boolean success) {
        // success selects CHAT_DONE, otherwise CHAT_FAILED; neither carries data.
        EventData eventData = success ? new EventData(SseEventlEnum.CHAT_DONE.getEvent(), null) : new EventData(SseEventlEnum.CHAT_FAILED.getEvent(), null);
        // The closing event is saved before the emitter lookup, so it is recorded even when no
        // emitter is registered for this id.
        sseEventDataService.saveEventDataLog(sseEventParam, eventData);
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEventParam.getId());
        if (Objects.nonNull(sseEmitter)) {
            try {
                SseEmitterUtils.send(sseEmitter, eventData);

                SseEventContext.setAnswer(sseEventParam.getId(), eventData);
            } catch (Exception e) {
                log.error("AssistantSceneStrategy.stop is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), e);
            } finally {
                // complete() is in finally, so the SSE response ends even if sending the final
                // event throws.
                sseEmitter.complete();
            }
        }
    }

    /**
     * 消息发送
     * @param sseEventParam sseEventParam
     * @param actionData actionData
     * @throws IOException
     */
    protected void sendEventData(SseEventParams sseEventParam, com.drarenor.athena.ania.knowledge.server.dto.EventData actionData) throws IOException {
        // The order is save, send, then record as the answer. If send throws IOException, the
        // event is already saved but not recorded as the answer, and the exception goes to the
        // caller.
        sseEventDataService.saveEventDataLog(sseEventParam,actionData);
        SseEmitterUtils.send(sseEventParam.getId(), actionData);
        SseEventContext.setAnswer(sseEventParam.getId(), actionData);
    }

}
