/*
 * Streams a knowledge-base answer to a client over server-sent events and handles the end of that
 * stream. generateSseEmitter registers an emitter in KnowledgeContext under the request id and
 * attaches timeout, error and completion callbacks. The timeout and error callbacks and
 * requestFail cancel the upstream EventSource where they look it up, and push a localized fallback
 * answer through sendEnd only when no answer is stored yet. The completion callback saves the
 * final answer to Mongo, publishes a follow-up message to RabbitMQ, and then drops the emitter and
 * event source. All of these share per-id state in KnowledgeContext: the answer, answer status,
 * referenced attachments, emitter and event source.
 */
package com.drarenor.athena.ania.knowledge.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.im.ImTypeHandlerStrategy;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.server.dto.KnowledgeAssistantRequestDto;
import com.drarenor.athena.ania.knowledge.server.dto.SendMqYunxinMsg;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.repository.AsaKnowledgeMessageDao;
import com.drarenor.athena.ania.util.DateUtils;
import com.drarenor.athena.ania.util.LanguageUtils;
import com.drarenor.athena.appcore.exception.BusinessException;

import java.io.IOException;
import java.util.function.Consumer;

import javax.annotation.Resource;

import okhttp3.sse.EventSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * 知识库SseEmitter
 */
@Component
public class KnowledgeSseEmitterComponent  {
    private static final Logger log = LoggerFactory.getLogger(KnowledgeSseEmitterComponent.class);
    @Resource
    private EnvProperties envProperties;

    @Autowired
    private ImTypeHandlerStrategy imTypeHandlerStrategy;

    @Resource
    private AsaKnowledgeMessageDao asaKnowledgeMessageDao;

    @Resource
    private RabbitTemplate rabbitTemplate;

    /**
     * Used as the routing key for convertAndSend, which sends to the template's default exchange.
     */
    @Value("${yunxin.knowledgeQueueName}")
    private String knowledgeQueueName;

    /**
     * The emitter must be registered before it is returned so that sendEnd and the callbacks can
     * find it by the same id. The language is resolved once here and handed to each callback
     * instead of being looked up again when the callback fires.
     */
    public SseEmitter generateSseEmitter(String id, KnowledgeAssistantRequestDto requestParam) {
        // 默认超时时间5分钟，单位是毫秒
        SseEmitter sseEmitter = new SseEmitter(5 * 60 * 1000L);
        String language = LanguageUtils.processSseLanguage();
        KnowledgeContext.setSseEmitter(id, sseEmitter);

        sseEmitter.onTimeout(new TimeoutCallback(id, language));
        sseEmitter.onError(new ErrorCallback(id, language));
        sseEmitter.onCompletion(new CompletionCallback(id, language, requestParam));
        return sseEmitter;
    }

    /**
     * Reports a failed upstream request to the client, but only if no answer has been stored for
     * the id yet, so a partial answer already streamed is not overwritten. A BusinessException's
     * message is used first, then a Chinese fallback chosen by language. It passes complete=true,
     * so the emitter is closed and the completion callback then runs.
     */
    public void requestFail(String id, String language, Throwable t) {
        log.error("KnowledgeSseEmitterComponent.requestFail id:{},language:{}", id, language, t);
        String answer = KnowledgeContext.getAnswer(id);
        if (StringUtils.isEmpty(answer)) {
            if (t instanceof BusinessException) {
                BusinessException businessException = (BusinessException)t;
                answer = businessException.getMessage();
            }
            if (StringUtils.isEmpty(answer)) {
                answer = LocalsEnum.isCn(language) ?
                        "抱歉，您请求访问的知识库请求失败，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                        : "抱歉，您請求訪問的知識庫請求失敗，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
            }
            this.sendEnd(id, answer, true);
        }
    }

    /**
     * Runs once when the emitter finishes, whether it finished normally, by timeout or by error.
     * It turns the stored answer into a saved message record and a queued notification.
     */
    private class CompletionCallback implements Runnable {
        private String uuid;
        private String language;

        private KnowledgeAssistantRequestDto requestParam;

        private CompletionCallback(String uuid, String language, KnowledgeAssistantRequestDto requestParam) {
            this.uuid = uuid;
            this.language = language;
            this.requestParam = requestParam;
        }

        @Override
        public void run() {
            String answer = null;
            try {
                answer = KnowledgeContext.getAnswer(this.uuid);
                String answerStatus = KnowledgeContext.getAnswerStatus(this.uuid);

                // A null answer together with a status other than "answer" means the stream ended
                // before any answer arrived. That case is recorded as a stopped generation rather
                // than saved as null.
                if (answer == null && !"answer".equals(answerStatus)) {
                    answer = "你已停止生成答案";
                }
                JSONArray referencedAttachments = KnowledgeContext.getReferencedAttachments(this.uuid);
                log.info("CompletionCallback send requestParam:{},uuid:{}, language:{},answer:{}",
                        requestParam, this.uuid, this.language, answer);
                AsaKnowledgeMessage asaKnowledgeMessage = new AsaKnowledgeMessage();
                asaKnowledgeMessage.setAssistantCode(requestParam.getAssistantCode());
                asaKnowledgeMessage.setAssistantSceneCode(requestParam.getAssistantSceneCode());
                asaKnowledgeMessage.setCreateTime(DateUtils.getNowTime(null));
                // The record is the reply, so from and to are swapped relative to the request: the
                // request's recipient becomes the sender.
                asaKnowledgeMessage.setFrom(requestParam.getTo());
                asaKnowledgeMessage.setMsg(answer);
                asaKnowledgeMessage.setReferencedAttachments(referencedAttachments);
                asaKnowledgeMessage.setQuestion(requestParam.getText());
                asaKnowledgeMessage.setTo(requestParam.getFrom());
                asaKnowledgeMessage.setMsgId(requestParam.getMsgId());
                asaKnowledgeMessage.setUserId(requestParam.getUserId());
                asaKnowledgeMessage.setTenantId(requestParam.getTenantId());
                // sendEnd sets the status to "fail", so any answer that went through a fallback
                // path is saved with finish=false.
                asaKnowledgeMessage.setFinish(!"fail".equals(answerStatus));
                // The save happens before the emptiness check below, so the message is persisted
                // even when no notification is sent. The returned entity supplies the id used as
                // contentId.
                asaKnowledgeMessage = asaKnowledgeMessageDao.save(asaKnowledgeMessage);
                // No queue message is sent without a recipient account or answer text.
                if (StringUtils.isEmpty(requestParam.getTo()) || StringUtils.isEmpty(answer)) {
                    log.error("CompletionCallback user accId or answer is empty requestParam:{},uuid:{},language:{},answer:{}",
                            requestParam, this.uuid, this.language, answer);
                    return;
                }
                SendMqYunxinMsg problem = new SendMqYunxinMsg();
                problem.setAssistantCode(requestParam.getAssistantCode());
                problem.setFrom(requestParam.getFrom());
                problem.setTo(requestParam.getTo());
                problem.setText(requestParam.getText());
                problem.setMsgExt(JSON.parseObject(requestParam.getExt()));
                JSONObject jsonObject = new JSONObject();
                jsonObject.fluentPut("contentId", asaKnowledgeMessage.getId());
                problem.setExtParam(jsonObject);
                problem.setSource("knowledgeProblem");
                // This replaces the converter on the shared template so that convertAndSend
                // serializes the message as JSON.
                rabbitTemplate.setMessageConverter(new Jackson2JsonMessageConverter());
                // 消息发送rabbitMQ
                rabbitTemplate.convertAndSend(knowledgeQueueName, problem);
            } catch (Exception e) {
                log.info("CompletionCallback is error requestParam:{}, uuid:{},answer:{}",
                        JSON.toJSONString(requestParam), this.uuid, answer, e);
            } finally {
                // Cleanup sits in finally so it runs even if saving or publishing throws. The
                // event source is read before it is removed so it can still be cancelled
                // afterwards.
                KnowledgeContext.clearSseEmitter(this.uuid);
                EventSource knowledgeEventSource = KnowledgeContext.getKnowledgeEventSource(this.uuid);
                KnowledgeContext.removeKnowledgeEventSource(this.uuid);
                if (null != knowledgeEventSource) {
                    knowledgeEventSource.cancel();
                }
            }
        }
    }

    /**
     * Fires when the 5-minute emitter timeout passes. It stops the upstream stream and, if nothing
     * has been answered, sends a connection-error message without calling complete itself.
     */
    private class TimeoutCallback implements Runnable {
        private String uuid;
        private String language;

        private TimeoutCallback(String uuid, String language) {
            this.uuid = uuid;
            this.language = language;
        }

        @Override
        public void run() {
            log.error("ErrorCallback uuid:{},language:{}", uuid, this.language);
            EventSource knowledgeEventSource = KnowledgeContext.getKnowledgeEventSource(this.uuid);
            if (null != knowledgeEventSource) {
                knowledgeEventSource.cancel();
            }
            String answer = KnowledgeContext.getAnswer(this.uuid);
            // This uses isBlank, unlike the error path's isEmpty, so an answer made only of
            // whitespace also gets the fallback.
            if (StringUtils.isBlank(answer)) {
                answer = LocalsEnum.isCn(language) ?
                        "抱歉，您请求访问的知识库连接异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                        : "抱歉，您請求訪問的知識庫連接异常，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
                sendEnd(uuid, answer, false);
            }
        }
    }

    /**
     * Handles emitter errors. An IOException whose message starts with the given localized
     * connection-abort text is treated as the user stopping generation, not as a failure.
     */
    private class ErrorCallback implements Consumer<Throwable> {
        private String uuid;
        private String language;

        private ErrorCallback(String uuid, String language) {
            this.uuid = uuid;
            this.language = language;
        }

        @Override
        public void accept(Throwable t) {
            log.error("ErrorCallback is error uuid:{},language:{}", uuid, this.language, t);
            EventSource knowledgeEventSource = KnowledgeContext.getKnowledgeEventSource(this.uuid);
            if (null != knowledgeEventSource) {
                knowledgeEventSource.cancel();
            }
            String answer = KnowledgeContext.getAnswer(this.uuid);
            if (StringUtils.isEmpty(answer)) {
                if (t instanceof BusinessException) {
                    BusinessException businessException = (BusinessException)t;
                    // Unlike requestFail, this uses the exception's description instead of its
                    // message.
                    answer = businessException.getDescription();
                } else if (t instanceof IOException && t.getMessage().startsWith("你的主机中的软件中止了一个已建立的连接")) {
                    answer = "你已停止生成答案";
                }
                if (StringUtils.isEmpty(answer)) {
                    answer = LocalsEnum.isCn(language) ?
                            "抱歉，您请求访问的知识库连接异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                            : "抱歉，您請求訪問的知識庫連接异常，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。";
                }
                // complete=false, because the emitter is already ending with an error at this
                // point.
                sendEnd(uuid, answer, false);
            }
        }
    }

    /**
     * Sends the final answer as a single event and records it. A missing emitter, for example one
     * already cleared by the completion callback, makes this do nothing.
     */
    private void sendEnd(String id, String answer, boolean complete) {
        SseEmitter sseEmitter = null;
        try {
            sseEmitter = KnowledgeContext.getSseEmitter(id);
            if (null == sseEmitter) {
                return;
            }
            // The status is set before sending, so it reads "fail" even if the send throws.
            KnowledgeContext.setAnswerStatus(id, "fail");
            sseEmitter.send(SseEmitter.event().data(KnowledgeContext.buildData("answer", "success", answer)));
            // Storing the answer makes later timeout or error callbacks see a non-empty answer and
            // skip sending a second fallback.
            KnowledgeContext.setAnswer(id, answer);
            if (complete) {
                sseEmitter.complete();
            }
        } catch (IllegalStateException e) {
            if (null != sseEmitter) {
                // Only the "already completed" state is handled; any other IllegalStateException
                // is dropped silently. In that case the answer is still stored and the emitter is
                // ended with an error that carries the answer text.
                if (!e.getMessage().startsWith("ResponseBodyEmitter has already completed")) {
                    return;
                }
                KnowledgeContext.setAnswer(id, answer);
                sseEmitter.completeWithError(BusinessException.create(answer));
            }
        } catch (Exception e) {
            log.error("sendEnd is error id:{},answer:{}", id, answer, e);
        }
    }
}
