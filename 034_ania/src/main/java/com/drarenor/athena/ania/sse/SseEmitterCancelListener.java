/*
 * Listens on Redis pub/sub and turns each message body into an id, which it passes to a subclass's
 * cancel method. A subclass that finds the stream for that id can call stop to end it. Stopping
 * first saves a completed event and a done event to the event log. The done event carries a
 * message marking the stream as canceled. Both events are then recorded as answers and sent to the
 * client.
 */
package com.drarenor.athena.ania.sse;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.RichSseEmitter;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.SseEmitterUtils;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Slf4j
public abstract class SseEmitterCancelListener implements MessageListener {

    @Resource
    private SseEventDataService sseEventDataService;

    @Override
    public void onMessage(Message message, byte[] pattern) {
        String id = null;
        try {
            id = new String(message.getBody());
            // Strips every double quote, so a JSON-encoded string body such as "abc" (quotes
            // included) becomes the plain id abc.
            id = id.replace("\"", "");
            log.info("SseEmitterCancelListener.onMessage:{}", id);

            // Any exception thrown by cancel is caught below and logged with the id, so a failure
            // never reaches the Redis listener container.
            this.cancel(id);

        }catch (Exception e){
            log.error("SseEmitterCancelListener onMessage error id:{}", id, e);
        }
    }

    /**
     * Subclasses decide how the cleaned id maps to a live stream.
     */
    protected abstract void cancel(String id);

    /**
     * Looks up the emitter in KnowledgeContext by the params id and does not complete it; the
     * events are saved to the log even when no emitter is found.
     */
    private void stop(SseEventParams sseEventParam){

        // 要发送给前端的内容
        // 结束的消息
        EventData completed = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(), null);
        sseEventDataService.saveEventDataLog(sseEventParam, completed);

        // 结束的消息
        EventData.EventMessage eventMessage = new EventData.EventMessage();
        // The done event is a VERBOSE message whose text is the JSON {"canceled":true}.
        eventMessage.setType(SseEventlEnum.SseEventDataTypeEnum.VERBOSE.getType());
        eventMessage.setMessage(new JSONObject()
                .fluentPut("canceled", true)
                .toString()
        );

        // chat_done
        EventData doneData = new EventData(SseEventlEnum.CHAT_DONE.getEvent(), eventMessage);
        sseEventDataService.saveEventDataLog(sseEventParam, doneData);

        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEventParam.getId());
        if(Objects.nonNull(sseEmitter)){
            try {
                // Answers are recorded before sending, so they are kept even if a send fails; an
                // IOException is only logged.
                SseEventContext.setAnswer(sseEventParam.getId(), completed);
                SseEventContext.setAnswer(sseEventParam.getId(), doneData);
                SseEmitterUtils.send(sseEmitter,completed);
                SseEmitterUtils.send(sseEmitter,doneData);
            } catch (IOException e) {
                log.error("SseEmitterCallbackComponent.sendAnswerDone is error",e);
            }
        }
    }

    /**
     * Uses the params carried by the emitter itself, then always completes the emitter in finally,
     * even if saving or sending throws.
     */
    protected void stop(RichSseEmitter richSseEmitter){

        try {
            SseEventParams sseEventParam = richSseEmitter.getSseEventParams();

            // 要发送给前端的内容
            // 结束的消息
            EventData completed = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(), null);
            sseEventDataService.saveEventDataLog(sseEventParam, completed);

            // 结束的消息
            EventData.EventMessage eventMessage = new EventData.EventMessage();
            eventMessage.setType(SseEventlEnum.SseEventDataTypeEnum.VERBOSE.getType());
            eventMessage.setMessage(new com.alibaba.fastjson2.JSONObject()
                    .fluentPut("canceled", true)
                    .toString()
            );

            // chat_done
            EventData doneData = new EventData(SseEventlEnum.CHAT_DONE.getEvent(), eventMessage);
            sseEventDataService.saveEventDataLog(sseEventParam, doneData);

            try {
                SseEventContext.setAnswer(sseEventParam.getId(), completed);
                SseEventContext.setAnswer(sseEventParam.getId(), doneData);

                SseEmitterUtils.send(richSseEmitter,completed);
                SseEmitterUtils.send(richSseEmitter,doneData);
            } catch (IOException e) {
                log.error("AgentSseStopListener.stop is error",e);
            }
        }finally {
            richSseEmitter.complete();
        }


    }
}
