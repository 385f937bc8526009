/*
 * Logs each SSE event and pushes it to the client emitter for a session id. saveEventDataLog
 * builds the message on the caller's thread and writes the log entry to Mongo on the streamMessage
 * executor. The send methods log first and then write to the emitter, recording the last event
 * sent in SseEventContext. The knowledge variants look up emitters in KnowledgeContext.
 * sendAgentEventData uses AgentContext and sendAgentAnswerDone uses SseEmitterContext.
 */
package com.drarenor.athena.ania.knowledge.server;

import com.drarenor.athena.ania.agent.context.AgentContext;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.domain.EventAnswerDataLog;
import com.drarenor.athena.ania.mongo.repository.EventAnswerDataLogMgDao;
import com.drarenor.athena.ania.sse.SseEmitterContext;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.EventMessageUtils;
import com.drarenor.athena.ania.util.MdcUtil;
import com.drarenor.athena.ania.util.SseEmitterUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Service
public class SseEventDataServiceImpl implements SseEventDataService {
    private static final Logger log = LoggerFactory.getLogger(SseEventDataServiceImpl.class);
    @Resource
    private ThreadPoolTaskExecutor streamMessage;
    @Resource
    private EventAnswerDataLogMgDao eventAnswerDataLogMgDao;

    @Override
    public void saveEventDataLog(SseEventParams sseEventParam, EventData eventData) {
        ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
        if (Objects.nonNull(questionMessage)) {
            // 构造消息返回体
            EventMessageUtils.buildMessage(sseEventParam, eventData);
        }

        // 记录事件到日志表中
        streamMessage.execute(() -> {
            try {
                // 线程继续共享traceId
                MdcUtil.setTraceId(sseEventParam.getTraceId());
                EventAnswerDataLog eventAnswerDataLog = EventAnswerDataLog.builder()
                        .eventId(eventData.getEventId())
                        .event(eventData.getEvent())
                        .sessionId(sseEventParam.getId())
                        .requestId(Objects.nonNull(questionMessage) ? questionMessage.getLocalMessageId() : null)
                        .traceId(sseEventParam.getTraceId())
                        .eventTime(eventData.getEventTime())
                        .createTime(eventData.getEventTime())
                        .build();
                if (Objects.nonNull(eventData.getData())) {
                    eventAnswerDataLog.setType(eventData.getData().getType());
                    // 只记录实际内容数据
                    Map map = PropertyUtils.describe(eventData.getData());
                    map.remove("class");
                    eventAnswerDataLog.setData(map);
                }

                eventAnswerDataLogMgDao.save(eventAnswerDataLog);
            } catch (Exception ex) {
                log.error("SseEventDataService saveEventDataLog is error eventData:{}", BaseUseUtils.toJsonString(eventData), ex);
            } finally {
                MdcUtil.clear();
            }
        });
    }

    @Override
    public void sendAnswerDone(SseEventParams sseEventParams, boolean success) {
        EventData eventDataCompleted = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(), null);
        saveEventDataLog(sseEventParams, eventDataCompleted);

        EventData eventDataDone = new EventData(success ? SseEventlEnum.CHAT_DONE.getEvent() : SseEventlEnum.CHAT_FAILED.getEvent(), null);
        saveEventDataLog(sseEventParams, eventDataDone);

        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEventParams.getId());
        if (Objects.nonNull(sseEmitter)) {
            try {
                SseEmitterUtils.send(sseEmitter, eventDataCompleted);
                SseEventContext.setAnswer(sseEventParams.getId(), eventDataCompleted);

                SseEmitterUtils.send(sseEmitter, eventDataDone);
                SseEventContext.setAnswer(sseEventParams.getId(), eventDataDone);
            } catch (IOException e) {
                log.error("SceneEventSourceListener.sendAnswerDone is error", e);
            } finally {
                // The emitter is completed in finally, so the stream closes even if sending the
                // first event fails and the second is never sent.
                sseEmitter.complete();
            }
        }
    }

    @Override
    public boolean sendEventData(SseEventParams sseEventParam, EventData data) {
        try {
            saveEventDataLog(sseEventParam, data);

            SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEventParam.getId());
            if (!Objects.nonNull(sseEmitter)) {
                return false;
            }

            SseEmitterUtils.send(sseEmitter, data);
            SseEventContext.setAnswer(sseEventParam.getId(), data);

            return true;
        } catch (IOException ex) {
            log.error("SseEventDataService.sendEventData is error EventData:{}", BaseUseUtils.toJsonString(data), ex);
        }
        return false;
    }

    @Override
    public void sendAgentAnswerDone(SseEventParams sseEventParams, boolean success) {
        EventData eventDataCompleted = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(), null);
        saveEventDataLog(sseEventParams, eventDataCompleted);

        EventData eventDataDone = new EventData(success ? SseEventlEnum.CHAT_DONE.getEvent() : SseEventlEnum.CHAT_FAILED.getEvent(), null);
        saveEventDataLog(sseEventParams, eventDataDone);

        SseEmitter sseEmitter = SseEmitterContext.getSseEmitter(sseEventParams.getId());
        if (Objects.nonNull(sseEmitter)) {
            try {
                SseEmitterUtils.send(sseEmitter, eventDataCompleted);
                SseEventContext.setAnswer(sseEventParams.getId(), eventDataCompleted);

                SseEmitterUtils.send(sseEmitter, eventDataDone);
                SseEventContext.setAnswer(sseEventParams.getId(), eventDataDone);
            } catch (IOException e) {
                log.error("SceneEventSourceListener.sendAgentAnswerDone is error", e);
            } finally {
                sseEmitter.complete();
            }
        }
    }

    @Override
    public boolean sendAgentEventData(SseEventParams sseEventParam, EventData data) {
        try {
            saveEventDataLog(sseEventParam, data);

            SseEmitter sseEmitter = AgentContext.getSseEmitter(sseEventParam.getId());
            if (!Objects.nonNull(sseEmitter)) {
                return false;
            }

            SseEmitterUtils.send(sseEmitter, data);
            SseEventContext.setAnswer(sseEventParam.getId(), data);

            return true;
        } catch (IOException ex) {
            log.error("SseEventDataService.sendAgentEventData is error EventData:{}", BaseUseUtils.toJsonString(data), ex);
        }
        return false;
    }
}
