package com.drarenor.athena.ania.agent.server;

import com.alibaba.fastjson2.JSONObject;
import com.drarenor.athena.ania.agent.context.AgentContext;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.knowledge.context.RichSseEmitter;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.RedisUtils;
import com.drarenor.athena.ania.util.SseEmitterUtils;

import java.io.IOException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/*
    监听会话删除消息，停止并关闭该会话对应的SSE推送
 */
@Component
public class AgentConversationDeleteListener implements MessageListener{
    private static final Logger log = LoggerFactory.getLogger(AgentConversationDeleteListener.class);

    @Autowired
    private SseEventDataService sseEventDataService;

    @Override
    public void onMessage(Message message, byte[] pattern) {
        String conversationId = new String(message.getBody());
        // Every double-quote character is removed, so a JSON-style body such as "c1" becomes c1
        // before it is used in the Redis key.
        conversationId = conversationId.replace("\"","");
        log.info("AgentConversationDeleteListener.onMessage:{}", conversationId);
        // Maps the conversation to its SSE emitter id; a blank or absent value means there is
        // nothing to stop, and the message is ignored.
        String sseEmitterId = RedisUtils.getCacheStrData("ANIA:ASSISTANT:CHAT:" + conversationId);
        if(StringUtils.isNotBlank(sseEmitterId)){
            SseEventParams sseEventParams = null;
            try {
                RichSseEmitter richSseEmitter = AgentContext.getRichSseEmitter(sseEmitterId);
                // With no rich emitter registered, the early return skips stop, but params holding
                // only the id still let the finally block complete any plain emitter under that
                // id.
                if(Objects.isNull(richSseEmitter)){
                    sseEventParams = new SseEventParams();
                    sseEventParams.setId(sseEmitterId);
                    return;
                }
                // The emitter's own stored params are used, so the cancel events are logged and
                // sent against the original request.
                sseEventParams = richSseEmitter.getSseEventParams();
                stop(sseEventParams);
            } catch (Exception e) {
                log.warn("AgentConversationDeleteListener.onMessage error", e);
            }finally {
                // Runs after stop, after an exception or after the early return. Params stay null
                // only if the lookup itself throws.
                if(Objects.nonNull(sseEventParams)) {
                    SseEmitter sseEmitter = AgentContext.getSseEmitter(sseEventParams.getId());
                    if (Objects.nonNull(sseEmitter)) {
                        sseEmitter.complete();
                    }
                }
            }
        }
    }

    /**
     * Cancels in two steps: CHAT_COMPLETED with no payload, then CHAT_DONE carrying verbose
     * {"canceled":true}. Both are persisted first, so they are recorded even when no emitter is
     * left to receive them.
     */
    private void stop(SseEventParams sseEventParam){
        EventData completed = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(), null);
        sseEventDataService.saveEventDataLog(sseEventParam, completed);

        EventData.EventMessage eventMessage = new EventData.EventMessage();
        eventMessage.setType(SseEventlEnum.SseEventDataTypeEnum.VERBOSE.getType());
        eventMessage.setMessage(new JSONObject().fluentPut("canceled", true).toString());
        EventData doneData = new EventData(SseEventlEnum.CHAT_DONE.getEvent(), eventMessage);
        sseEventDataService.saveEventDataLog(sseEventParam, doneData);

        SseEmitter sseEmitter = AgentContext.getSseEmitter(sseEventParam.getId());
        if (Objects.nonNull(sseEmitter)) {
            try {
                // Each event is stored as an answer for the id in the same completed-then-done
                // order the client receives.
                SseEventContext.setAnswer(sseEventParam.getId(), completed);
                SseEventContext.setAnswer(sseEventParam.getId(), doneData);

                SseEmitterUtils.send(sseEmitter, completed);
                SseEmitterUtils.send(sseEmitter, doneData);
            } catch (IOException e) {
                // A failed send is only logged, so onMessage still completes the emitter in its
                // finally block.
                log.error("AgentConversationDeleteListener.stop is error", e);
            }
        }
    }

}
