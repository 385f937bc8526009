/*
 * Forwards streamed knowledge-assistant answers to the client and, once a stream ends, sends the
 * question and the full answer as IM messages and stores the answer. addSseEmitters must be called
 * first for an id: it caches the request, registers the emitter in SseContext and installs
 * timeout, error and completion callbacks. Each KnowledgeAssistantEvent for that id goes through
 * msgEventHandler, which strips backticks, sends the chunk and appends it to msgCache. Completion
 * sends and saves the answer, then clears both static caches, the emitter and the upstream
 * EventSource for that id.
 */
package com.drarenor.athena.ania.knowledge.server;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.entity.im.ImSendMsgResult;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.im.ImTypeHandlerStrategy;
import com.drarenor.athena.ania.knowledge.context.SseContext;
import com.drarenor.athena.ania.knowledge.server.dto.KnowledgeAssistantRequestDto;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.repository.AsaKnowledgeMessageDao;
import com.drarenor.athena.ania.util.DateUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import okhttp3.sse.EventSource;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Component()
public class KnowledgeAssistantListener {
    private static final Logger log = LoggerFactory.getLogger(KnowledgeAssistantListener.class);

    /**
     * 保存知识助理返回的消息
     * key:uuid;value：msg
     */
    private static Map<String, String> msgCache = new ConcurrentHashMap<>();

    /**
     * 保存知识助理的提问请求
     * key:uuid;value：requestParam
     */
    private static Map<String, KnowledgeAssistantRequestDto> questionCache = new ConcurrentHashMap<>();

    @Resource
    private EnvProperties envProperties;

    @Autowired
    private ImTypeHandlerStrategy imTypeHandlerStrategy;

    @Resource
    private AsaKnowledgeMessageDao asaKnowledgeMessageDao;

    /**
     * The timeout and error callbacks only mark the cached request as errored. The completion
     * callback reads that flag later to save the answer with finish set to false.
     */
    public void addSseEmitters(String id, SseEmitter sseEmitter,KnowledgeAssistantRequestDto knowledgeAssistantRequestDtoOld){
        questionCache.put(id,knowledgeAssistantRequestDtoOld);
        SseContext.setSseEmitter(id, sseEmitter);
        sseEmitter.onTimeout(() -> {
            log.error("SseEmitter time out");
            KnowledgeAssistantRequestDto knowledgeAssistantRequestDto = questionCache.get(id);
            knowledgeAssistantRequestDto.setIsError(true);
            questionCache.put(id, knowledgeAssistantRequestDto);
        });
        sseEmitter.onError(throwable -> {
            log.error("SseEmitter error interrupt", throwable);
            KnowledgeAssistantRequestDto knowledgeAssistantRequestDto = questionCache.get(id);
            knowledgeAssistantRequestDto.setIsError(true);
            questionCache.put(id, knowledgeAssistantRequestDto);
        });
        // Completion also runs after a timeout or an error. If no text has built up, nothing is
        // sent or saved, but the finally block still removes the id from every static map.
        sseEmitter.onCompletion(() -> {
            try{
                String msg = msgCache.get(id);
                log.info("消息在缓存的id：{}",id);
                if (StringUtils.isNotBlank(msg)) {
                    KnowledgeAssistantRequestDto knowledgeAssistantRequestDto = questionCache.get(id);
                    log.info("问题在缓存的id:{}",id);

                    // serverAccid in the MDC is the asker while the question is sent, then
                    // switches to the request's to side for saving and sending the answer.
                    MDC.put("serverAccid", knowledgeAssistantRequestDto.getFrom());
                    log.info("开始将知识助理的问题推往云信");
                    // The question is sent first, to the request's to, so the msgId it returns can
                    // be used as replyId on the answer.
                    ResultBean msgId = imTypeHandlerStrategy.handler(envProperties.getSupplierType(), knowledgeAssistantRequestDto.getTo(),
                            knowledgeAssistantRequestDto.getText(), knowledgeAssistantRequestDto.getAssistantCode(), JSONObject.parseObject(knowledgeAssistantRequestDto.getExt(), JSONObject.class), null);
                    log.info("推送问题云信返回msgId:{}", ((ImSendMsgResult) msgId.getResponse()).getMsgId());
                    MDC.put("serverAccid", knowledgeAssistantRequestDto.getTo());
                    AsaKnowledgeMessage asaKnowledgeMessage = new AsaKnowledgeMessage();
                    asaKnowledgeMessage.setAssistantCode(knowledgeAssistantRequestDto.getAssistantCode());
                    asaKnowledgeMessage.setAssistantSceneCode(knowledgeAssistantRequestDto.getAssistantSceneCode());
                    asaKnowledgeMessage.setCreateTime(DateUtils.getNowTime(null));
                    // The record is stored with from and to swapped relative to the request: from
                    // is the request's to and to is the request's from.
                    asaKnowledgeMessage.setFrom(knowledgeAssistantRequestDto.getTo());
                    asaKnowledgeMessage.setMsg(msg);
                    asaKnowledgeMessage.setQuestion(knowledgeAssistantRequestDto.getText());
                    asaKnowledgeMessage.setTo(knowledgeAssistantRequestDto.getFrom());
                    asaKnowledgeMessage.setMsgId(knowledgeAssistantRequestDto.getMsgId());
                    asaKnowledgeMessage.setUserId(knowledgeAssistantRequestDto.getUserId());
                    asaKnowledgeMessage.setTenantId(knowledgeAssistantRequestDto.getTenantId());
                    // finish is true unless a timeout or error has flagged the request.
                    asaKnowledgeMessage.setFinish(!BooleanUtils.isTrue(knowledgeAssistantRequestDto.getIsError()));
                    asaKnowledgeMessage = asaKnowledgeMessageDao.save(asaKnowledgeMessage);
                    // The answer message carries the saved record's id as contentId, with showType
                    // 1, not the answer text itself.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.fluentPut("contentId", asaKnowledgeMessage.getId());
                    jsonObject.fluentPut("showType", 1);
                    jsonObject.fluentPut("knowledgeAssistantCode", knowledgeAssistantRequestDto.getAssistantCode());
                    jsonObject.fluentPut("replyId", ((ImSendMsgResult) msgId.getResponse()).getMsgId());
                    log.info("开始将知识助理的答案推往云信");
                    imTypeHandlerStrategy.handler(envProperties.getSupplierType(),knowledgeAssistantRequestDto.getFrom(),jsonObject,knowledgeAssistantRequestDto.getAssistantCode(), JSONObject.parseObject(knowledgeAssistantRequestDto.getExt(), JSONObject.class), null);
                    log.info("开始将知识助理的答案推往云信成功");
                }
            }finally {
                msgCache.remove(id);
                questionCache.remove(id);
                SseContext.removeSseEmitter(id);
                // Cancelling the upstream EventSource after the emitter is removed stops further
                // events for an id that is no longer tracked.
                EventSource eventSource = SseContext.getEventSource(id);
                if (eventSource != null) {
                    eventSource.cancel();
                }
            }
        });
    }

    /**
     * The event's msg is round-tripped through JSON to read its msg field. When that field is not
     * blank, backticks are removed, so "use `x`" becomes "use x". The cleaned payload is sent to
     * the client before the text is added to msgCache.
     */
    @EventListener
    public void msgEventHandler(KnowledgeAssistantEvent knowledgeAssistantEvent){
        String id = knowledgeAssistantEvent.getId();
        SseEmitter sseEmitter = SseContext.getSseEmitter(id);
        String msg = msgCache.get(id);
        String replaceWord;
        try {
            if (Objects.nonNull(JSONObject.parseObject(JSONObject.toJSONString(knowledgeAssistantEvent.getMsg()), JSONObject.class)) && StringUtils.isNotBlank(JSONObject.parseObject(JSONObject.toJSONString(knowledgeAssistantEvent.getMsg()), JSONObject.class).getString("msg"))){
                replaceWord = JSONObject.parseObject(JSONObject.toJSONString(knowledgeAssistantEvent.getMsg()), JSONObject.class).getString("msg").replace("`", "");
            } else {
                replaceWord = JSONObject.parseObject(JSONObject.toJSONString(knowledgeAssistantEvent.getMsg()), JSONObject.class).getString("msg");
            }
            JSONObject replaceJson = JSONObject.parseObject(JSONObject.toJSONString(knowledgeAssistantEvent.getMsg()), JSONObject.class);
            replaceJson.fluentPut("msg",replaceWord);
            knowledgeAssistantEvent.setMsg(replaceJson);
            sseEmitter.send(SseEmitter.event()
                    .data(knowledgeAssistantEvent.getMsg()));
            // Text builds up chunk by chunk: a cached "Hello" plus the chunk " world" is stored as
            // "Hello world". A null chunk leaves the cache unchanged.
            if(Objects.nonNull(msg) && Objects.nonNull(replaceWord)){
                StringBuffer sb = new StringBuffer(msg);
                sb.append(replaceWord);
                msgCache.put(id, sb.toString());
            }else if(Objects.nonNull(replaceWord)){
                msgCache.put(id, replaceWord);
            }
            // Completing here fires the completion callback registered in addSseEmitters, which
            // sends and saves the full answer.
            if(knowledgeAssistantEvent.isComplete()){
                sseEmitter.complete();
            }
        } catch (IOException e) {
            // A failed send also completes the emitter, so text gathered before the failure is
            // still sent and saved. The chunk that failed was never appended.
            sseEmitter.complete();
            log.error("Send emit message error.", e);
        }
    }
}
