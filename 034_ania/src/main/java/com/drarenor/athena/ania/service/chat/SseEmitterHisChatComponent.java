/*
 * Runs one history-assistant chat turn over server-sent events. chatAction checks the conversation
 * and takes a short Redis lock. It then sets a per-conversation in-flight marker, stores the
 * question, and registers a RichSseEmitter with its callbacks before handing the NLP call to
 * taskExecutorKnow. The error and timeout callbacks cancel the upstream EventSource, record a
 * fallback answer and call stop. stop sends the completed and failed events and completes the
 * emitter. The completion callback turns the collected answer events into a saved
 * AsaKnowledgeMessage and an IM answer message, either a normal custom message or a
 * multiple-intentions choice. All steps share state keyed by the question message id in
 * KnowledgeContext, SseEventContext and Redis, plus one Redis marker keyed by conversation id.
 */
package com.drarenor.athena.ania.service.chat;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.ttl.TtlRunnable;
import com.drarenor.athena.ania.common.ImConstants;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.common.enums.ConversationTypeEnum;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.MessageTypeEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.common.enums.notice.MessageAction;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.RichSseEmitter;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.intentflow.FlowContent;
import com.drarenor.athena.ania.knowledge.intentflow.SseFlow;
import com.drarenor.athena.ania.knowledge.intentflow.dto.IntentFlowEventData;
import com.drarenor.athena.ania.knowledge.server.AssistantSSeComponent;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.mongo.repository.AsaKnowledgeMessageDao;
import com.drarenor.athena.ania.mongo.repository.AssistantSceneDao;
import com.drarenor.athena.ania.service.message.HisConversationMessageService;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.DateUtils;
import com.drarenor.athena.ania.util.EventMessageUtils;
import com.drarenor.athena.ania.util.IdSnowflake;
import com.drarenor.athena.ania.util.MdcUtil;
import com.drarenor.athena.ania.util.RedisUtils;
import com.drarenor.athena.ania.util.SseEmitterUtils;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.navercorp.pinpoint.sdk.v1.concurrent.TraceRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import okhttp3.sse.EventSource;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Sse长连接通用处理组件
 */
@Component
public class SseEmitterHisChatComponent extends BaseEmitterChatComponent {
    private static final Logger log = LoggerFactory.getLogger(SseEmitterHisChatComponent.class);

    /**
     * Stores the assistant answer record built in sseEmitterCompletion; the id returned by save
     * becomes the contentId referenced by the IM answer message.
     */
    @Resource
    private AsaKnowledgeMessageDao asaKnowledgeMessageDao;
    /**
     * Reads the per-question Redis values (ANIA_QUESTION_, ANIA_QUESTION_CBT_,
     * ANIA_QUESTION_MULTIPLE_ plus the question id) when a chat completes.
     */
    @Resource
    protected RedisTemplate<String, String> redisTemplate;
    @Resource
    private HisConversationMessageService hisConversationMessageService;
    @Resource
    private SseEventDataService sseEventDataService;
    @Resource
    private AssistantSSeComponent assistantSSeComponent;
    @Resource
    private AssistantSceneDao assistantSceneDao;

    /**
     * Pool that runs AssistantChatAction, so chatAction can return the emitter to the request
     * thread while the answer is produced in the background.
     */
    @Resource
    private Executor taskExecutorKnow;

    /**
     * Builds the inherited flowMap from every SseFlow bean, keyed by its flow event type; two
     * flows with the same type leave only the later one. sseEmitterError uses this map to end the
     * flow named by the last function call.
     */
    @Autowired
    public void setFlowMap(List<SseFlow> sseFlows) {
        flowMap = new HashMap<>(sseFlows.size());
        sseFlows.forEach(flow -> {
            flowMap.put(flow.getFlowType().getFlowEventType(), flow);
        });
    }

    /**
     * 发送聊天
     * @param sseEventParam sse 事件参数对象
     * @return sse 长连接
     */
    public RichSseEmitter chatAction(SseEventParams sseEventParam) {
        // Loads the LONG conversation scoped to the caller's tenant and user; a null result is
        // treated as not existing.
        Conversation conversation = this.conversationService.getConversation(sseEventParam.getQuestion().getConversationId(), ConversationTypeEnum.LONG, sseEventParam.getUser().getTenantId(), sseEventParam.getUser().getUserId());
        if (Objects.isNull(conversation)) {
            throw BusinessException.create("conversation is not exist");
        } else if (conversation.getAgentId().equals(sseEventParam.getQuestion().getAssistantCode()) && Objects.equals(AssistantType.HISTORY_ASSISTANT.getType(),conversation.getConversationType())){
            // Keeps the token returned by tryLock so the finally block can release exactly the
            // lock this call acquired, and skip unlocking when none was taken.
            String tryLock = null;
            String lockKey = "ania:his:chat:" + conversation.getConversationId();
            try {
                // The lock lease is 5 * 1000 = 5000 ms and only guards setup in this method; it is
                // released right after the emitter is returned.
                tryLock = this.redisLock.tryLock(lockKey, 5 * 1000L);
                // Rejects the request when the lock is held elsewhere, or when the in-flight
                // marker for this conversation still exists because an earlier question has not
                // finished. The JSON-shaped message carries an error_type the client can match on.
                if (Objects.isNull(tryLock) || RedisUtils.hasStrDataKey("ANIA:ASSISTANT:CHAT:" + conversation.getConversationId())){
                    throw BusinessException.create("{\n" +
                            "  \"error_type\": \"chat.user_pushing\",\n" +
                            "  \"message\": \"发送频率过高，请稍后再试.\"\n" +
                            "}");
                }
                // 记录锁
                //锁中写入问题id 限制多个问题同时处理
                String messageId = IdSnowflake.snowflakeIdStr();

                // The answer id is allocated now and carried in sseEventParam, so the completion
                // callback can build the answer message under this id.
                String answerMessageId = IdSnowflake.snowflakeIdStr();
                // Marks the conversation busy with the question id for 5 minutes, which equals the
                // emitter timeout of 5 * 60 * 1000 = 300000 ms. The worker rewrites this marker,
                // and both the worker and the completion callback delete it.
                RedisUtils.cacheStrData("ANIA:ASSISTANT:CHAT:" + conversation.getConversationId(), messageId, 5L, TimeUnit.MINUTES);
                ConversationMessage questionMessage = new ConversationMessage(messageId, conversation.getSectionId(), sseEventParam.getQuestion(), sseEventParam.getUser());
                // The question is stored before the index is incremented, so the index obtained
                // next belongs to the answer that follows this question.
                this.conversationMessageService.sendMessage(questionMessage);
                //已读消息 在业务之前执行
                readMessage(questionMessage);
                // The returned index is kept for the answer message built in sseEmitterCompletion
                // or multipleIntentions.
                Integer answerMessageIndex = this.conversationIndexService.incrementIndex(questionMessage.getUserId(), questionMessage.getConversationId());
                updateConversationTime(conversation.getConversationId(), questionMessage.getUpdateTime());
                conversation.setUpdateTime(questionMessage.getUpdateTime());
                sseEventParam.setQuestionMessage(questionMessage);
                sseEventParam.setAnswerMessageIndex(answerMessageIndex);
                sseEventParam.setAnswerMessageId(answerMessageId);
                RichSseEmitter sseEmitter = new RichSseEmitter(5 * 60 * 1000L);
                // The question message id becomes the key for everything tied to this turn: the
                // emitter and event source in KnowledgeContext, the collected answers in
                // SseEventContext, and the ANIA_QUESTION_ Redis keys.
                sseEventParam.setId(questionMessage.getMessageId());
                KnowledgeContext.setSseEmitter(sseEventParam.getId(), sseEmitter);
                // The timeout and completion callbacks are wrapped with TraceRunnable.asyncEntry
                // so they run as traced async entries; the error callback takes a Throwable and is
                // registered directly.
                sseEmitter.onTimeout(TraceRunnable.asyncEntry(() -> {
                    sseEmitterTimeout(sseEventParam);
                }));
                sseEmitter.onError((Throwable throwable) -> {
                    sseEmitterError(sseEventParam, throwable);
                });
                sseEmitter.onCompletion(TraceRunnable.asyncEntry(() -> {
                    sseEmitterCompletion(sseEventParam);
                }));
                // Everything the worker and callbacks read is set on sseEventParam before the task
                // is submitted.
                sseEmitter.setSseEventParams(sseEventParam);
                // TtlRunnable carries TransmittableThreadLocal values from the request thread into
                // the pooled thread. The lock is released in the finally block right after this
                // return, so from here on only the Redis marker blocks a second question.
                CompletableFuture.runAsync(Objects.requireNonNull(TtlRunnable.get(new AssistantChatAction(sseEventParam))), taskExecutorKnow);
                return sseEmitter;
            }finally {
                if (Objects.nonNull(tryLock)){
                    this.redisLock.unlock(lockKey, tryLock);
                }
            }
        } else {
            // A conversation whose agent does not match the assistant code, or that is not a
            // history-assistant conversation, gets the same error as a missing one.
            throw BusinessException.create("conversation is not exist");
        }
    }

    /**
     * sse 发送异常处理
     *
     * @param sseEventParam sse 事件参数对象
     * @param t             ErrorCallback异常
     */
    private void sseEmitterError(SseEventParams sseEventParam, Throwable t) {
        // The callback may run on a different thread than the request, so the trace id is restored
        // from the parameters before logging.
        MdcUtil.setTraceId(sseEventParam.getTraceId());
        log.error("SseEmitterHisChatComponent.ErrorCallback sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), t);
        try {
            // Cancelling the upstream knowledge stream stops further events from arriving for an
            // emitter that has already failed.
            EventSource knowledgeEventSource = KnowledgeContext.getKnowledgeEventSource(sseEventParam.getId());
            if (knowledgeEventSource != null) {
                knowledgeEventSource.cancel();
            }
            // When a function call was the last recorded event, its data is cast to
            // IntentEventMessage and extra_info.flow_event_type selects the flow in flowMap. That
            // flow is ended with a reason made of a fixed prefix plus the exception message.
            EventData functionCall = SseEventContext.lastFunctionCall(sseEventParam.getId());
            if (Objects.nonNull(functionCall)) {
                IntentFlowEventData.IntentEventMessage intentEventMessage = (IntentFlowEventData.IntentEventMessage) functionCall.getData();
                Integer flowEventType = intentEventMessage.getExtra_info().getInteger("flow_event_type");
                FlowContent.flowEnd(flowMap, sseEventParam, flowEventType, "异常终止" + t.getMessage());
            }
            String answer = errorAnswer(sseEventParam, t);
            // The fallback text is logged, sent to the client and recorded as an answer only when
            // noSupplyTerminate returns false for this id.
            if (!SseEventContext.noSupplyTerminate(sseEventParam.getId())) {
                EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(), SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), answer);
                // A failed send is caught here so that the fallback text is still recorded in
                // SseEventContext for the completion callback.
                try {
                    this.sseEventDataService.saveEventDataLog(sseEventParam, eventData);
                    SseEmitterUtils.send(sseEventParam.getId(), eventData);
                } catch (Exception e) {
                    log.error("SseEmitterHisChatComponent.ErrorCallback send error", e);
                }
                SseEventContext.setAnswer(sseEventParam.getId(), eventData);
            }
        } catch (Exception e) {
            log.error("SseEmitterHisChatComponent.ErrorCallback is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), e);
        } finally {
            // stop runs on every path, including when the recovery steps above throw, so the
            // client always gets the closing events and the emitter is completed.
            stop(sseEventParam);
        }

    }

    /**
     * 处理超时
     *
     * @param sseEventParam sse 事件参数对象
     */
    private void sseEmitterTimeout(SseEventParams sseEventParam) {
        // Logged before the trace id is set, so this line carries whatever MDC the callback thread
        // already had.
        log.info("SseEmitterHisChatComponent.SseEmitterTimeout sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam));
        try {
            MdcUtil.setTraceId(sseEventParam.getTraceId());
            EventSource knowledgeEventSource = KnowledgeContext.getKnowledgeEventSource(sseEventParam.getId());
            if (knowledgeEventSource != null) {
                knowledgeEventSource.cancel();
            }
            // Unlike the error path, the timeout text is only logged and recorded as an answer,
            // not sent here, because the emitter has already timed out.
            if (!SseEventContext.noSupplyTerminate(sseEventParam.getId())) {
                // LocalsEnum.isCn picks the simplified-Chinese text; every other language gets the
                // traditional-Chinese text.
                String answer = LocalsEnum.isCn(sseEventParam.getLanguage())
                        ? "抱歉，您请求访问的助理异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。"
                        : "抱歉，您請求訪問的助理异常，請稍後再試，如果問題持續，請聯繫您的租戶管理員或顧問諮詢。";
                EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(), SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), answer);
                this.sseEventDataService.saveEventDataLog(sseEventParam, eventData);
                SseEventContext.setAnswer(sseEventParam.getId(), eventData);
            }
        } catch (Exception ex) {
            log.error("SseEmitterHisChatComponent.TimeoutCallback is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), ex);
        } finally {
            // stop still sends the closing events if the emitter is registered; MDC is cleared
            // afterwards because the callback thread is reused.
            stop(sseEventParam);
            MdcUtil.clear();
        }
    }

    /**
     * 发送成功完成
     *
     * @param sseEventParam sse 事件参数对象
     */
    private void sseEmitterCompletion(SseEventParams sseEventParam) {
        List<EventData> answer = null;
        try {
            // Deleting the in-flight marker lets the next question in this conversation pass the
            // check in chatAction.
            RedisUtils.deleteCacheStrData("ANIA:ASSISTANT:CHAT:" + sseEventParam.getQuestionMessage().getConversationId());
            MdcUtil.setTraceId(sseEventParam.getTraceId());
            KnowledgeContext.removeSseEmitter(sseEventParam.getId());
            // The answers are read once and then removed from SseEventContext, so nothing later in
            // this turn finds them there; a null list is replaced with an empty one so the steps
            // below can append to it.
            answer = SseEventContext.getAnswer(sseEventParam.getId());
            SseEventContext.removeAnswer(sseEventParam.getId());
            if (Objects.isNull(answer)) {
                answer = new ArrayList<>();
            }
            // When the collected events do not satisfy noSupplyTerminate, a stopped-generating
            // text delta is logged and appended to the list. It is not sent to the client; it only
            // becomes part of the stored message.
            if (!SseEventContext.noSupplyTerminate(answer)) {
                EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(), SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(), SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), "您已停止生成答案");
                this.sseEventDataService.saveEventDataLog(sseEventParam, eventData);
                answer.add(eventData);
            }
            log.info("SseEmitterHisChatComponent.CompletionCallback send sseEventParam:{},answer:{}", BaseUseUtils.toJsonString(sseEventParam), answer);
            //情景智能类型
            String assistantSceneData = this.redisTemplate.opsForValue().get("ANIA_QUESTION_" + sseEventParam.getId());
            Integer type = null;
            String assistantSceneCode = null;
            if (StringUtils.isNotBlank(assistantSceneData)) {
                JSONObject sceneData = JSON.parseObject(assistantSceneData);
                type = MapUtils.getInteger(sceneData, "type");
                assistantSceneCode = MapUtils.getString(sceneData, "sceneCodes");
            }
            //交互以及原始消息存入应用内消息
            String combinationMsg = this.redisTemplate.opsForValue().get("ANIA_QUESTION_CBT_" + sseEventParam.getId());
            AsaKnowledgeMessage asaKnowledgeMessage = new AsaKnowledgeMessage();
            asaKnowledgeMessage.setTraceId(sseEventParam.getTraceId());
            asaKnowledgeMessage.setAssistantCode(sseEventParam.getQuestion().getAssistantCode());
            asaKnowledgeMessage.setAssistantSceneCode(assistantSceneCode);
            asaKnowledgeMessage.setSceneType(type);
            asaKnowledgeMessage.setCreateTime(DateUtils.getNowTime(null));
            asaKnowledgeMessage.setCardList(SseEventContext.getCardList(sseEventParam, answer));
            StringBuilder msg = new StringBuilder();
            // Only TEXT messages that are MESSAGE_DELTA events are concatenated, in arrival order,
            // to form the stored answer text.
            List<EventData> deltaTextAnswer = SseEventContext.getMessageByType(answer, SseEventlEnum.EventDataMessageEnum.TEXT);
            for (EventData data : deltaTextAnswer) {
                if (SseEventlEnum.MESSAGE_DELTA.getEvent().equals(data.getEvent())) {
                    msg.append(data.getData().getMessage());
                }
            }
            // On cancel, the terminate text is appended when scene type is 1 and there are no
            // cards, otherwise only when no text was produced. Example: type 1, no cards, msg
            // "abc" gives "abc" plus the text; type 2 with msg "abc" stays "abc".
            if (SseEventContext.canceled(answer)) {
                String terminateMsg = LocalsEnum.isCn(sseEventParam.getLanguage()) ? "您已终止对话" : "您已終止對話";
                //类型1且无卡片时补充终止提示
                if (Integer.valueOf(1).equals(type) && CollUtil.isEmpty(asaKnowledgeMessage.getCardList())) {
                    msg.append(terminateMsg);
                } else if (StrUtil.isBlank(msg)) {
                    msg.append(terminateMsg);
                }
                asaKnowledgeMessage.setCanceled(true);
            }
            // Each FILE event carries a JSON array string, and the arrays are merged in order into
            // one attachment list. Content that does not parse as an array throws into the outer
            // catch, so no answer message is sent.
            List<EventData> deltaFileAnswer = SseEventContext.getMessageByType(answer, SseEventlEnum.EventDataMessageEnum.FILE);
            if (CollUtil.isNotEmpty(deltaFileAnswer)) {
                JSONArray jsonArray = new JSONArray();
                for (EventData data : deltaFileAnswer) {
                    String fileData = data.getData().getMessage();
                    JSONArray fileDataJsonArray = JSONArray.parseArray(fileData);
                    jsonArray.addAll(fileDataJsonArray);
                }
                asaKnowledgeMessage.setReferencedAttachments(jsonArray);
            }
            //发送IM消息
            ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
            asaKnowledgeMessage.setMsg(msg.toString());
            asaKnowledgeMessage.setCombinationMsg(combinationMsg);
            asaKnowledgeMessage.setQuestion(sseEventParam.getQuestion().getMessage().getText());
            asaKnowledgeMessage.setMsgId(questionMessage.getLocalMessageId());
            asaKnowledgeMessage.setUserId(sseEventParam.getUser().getUserId());
            asaKnowledgeMessage.setTenantId(sseEventParam.getUser().getTenantId());
            // The answer counts as finished when any collected event is CHAT_DONE.
            asaKnowledgeMessage.setFinish(answer.stream().anyMatch(item -> SseEventlEnum.CHAT_DONE.getEvent().equals(item.getEvent())));
            asaKnowledgeMessage.setFunctionList(SseEventContext.functionList(answer));
            asaKnowledgeMessage = this.asaKnowledgeMessageDao.save(asaKnowledgeMessage);
            // A non-blank value holds the selected scene codes joined by underscores and switches
            // the answer to a multiple-intentions choice message.
            String selectScenes = this.redisTemplate.opsForValue().get("ANIA_QUESTION_MULTIPLE_" + sseEventParam.getId());
            ConversationMessage answerMessage;
            if (StringUtils.isNotBlank(selectScenes)) {
                answerMessage = multipleIntentions(sseEventParam, asaKnowledgeMessage, selectScenes);
            } else {
                // Only the normal answer path checks whether this question came from a
                // multiple-intentions choice and should be hidden.
                hiddenMultipleIntentAfterMsg(sseEventParam);
                // The answer ext starts as a copy of the question's ext map, then gets the content
                // id, business code, scene type, stream content, tenant and trace id.
                JSONObject msgExt = new JSONObject(questionMessage.getExt());
                msgExt.put("contentId", asaKnowledgeMessage.getId());
                msgExt.put("messageBusinessCode", "assistantQuestion");
                msgExt.put("sceneType", asaKnowledgeMessage.getSceneType());
                msgExt.put("streamFile", sseEventParam.getQuestion().getMessage().getContent());
                msgExt.put("tenantId", sseEventParam.getUser().getTenantId());
                msgExt.fluentPut("traceId", sseEventParam.getTraceId());
                JSONObject answerContent = new JSONObject();
                answerContent.fluentPut("contentId", asaKnowledgeMessage.getId());
                answerContent.fluentPut("showType", 1);
                answerContent.fluentPut("knowledgeAssistantCode", sseEventParam.getQuestion().getAssistantCode());
                if (Objects.nonNull(sseEventParam.getAssistant())) {
                    answerContent.fluentPut("assistantSubType", sseEventParam.getAssistant().getAssistantSubType());
                }
                answerContent.fluentPut("replyId", questionMessage.getMessageId());
                // Uses the id and index reserved in chatAction and replies to the question
                // message. userType 2 and status 1 are written as fixed values here.
                answerMessage = ConversationMessage.builder()
                        .messageId(sseEventParam.getAnswerMessageId())
                        .index(sseEventParam.getAnswerMessageIndex())
                        .replyId(questionMessage.getMessageId())
                        .conversationId(questionMessage.getConversationId())
                        .agentId(questionMessage.getAgentId())
                        .localMessageId(questionMessage.getLocalMessageId())
                        .msgType(ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar())
                        .sectionId(questionMessage.getSectionId())
                        //发送 he接收属于租户
                        .tenantId(sseEventParam.getUser().getTenantId())
                        //接收发送属于用户
                        .userId(sseEventParam.getUser().getUserId())
                        .msgBody(answerContent)
                        .ext(msgExt)
                        .msgExt(JSONUtil.toJsonStr(msgExt))
                        .createTime(System.currentTimeMillis())
                        .userType(2)
                        .status(1)
                        .build();
            }
            // Stream content is filled from the saved knowledge message for both the normal and
            // the multiple-intentions answer.
            EventMessageUtils.buildStreamContent(answerMessage, asaKnowledgeMessage);
            // When a cancel key exists for the question id, the answer is stored with status 3
            // instead of 1.
            if (RedisUtils.hasStrDataKey("ANIA:ASSISTANT:CANCEL:CHAT:" + sseEventParam.getQuestionMessage().getMessageId())) {
                answerMessage.setStatus(3);
            }
            this.conversationMessageService.sendMessage(answerMessage);
            // A question at index 1 opens the conversation, so a CREATED conversation event is
            // published after its first answer.
            if (Objects.equals(Integer.valueOf(1), questionMessage.getIndex())) {
                this.noticeService.conversationEvent(MessageAction.CREATED, Conversation.builder()
                        .conversationId(questionMessage.getConversationId())
                        .agentId(questionMessage.getAgentId())
                        .tenantId(questionMessage.getTenantId())
                        .userId(questionMessage.getUserId())
                        .build());
            }
        } catch (Exception e) {
            // Any failure above is logged at info level together with the collected answers, and
            // the answer message is then not sent.
            log.info("SseEmitterHisChatComponent.CompletionCallback is error send sseEventParam:{},answer:{}", BaseUseUtils.toJsonString(sseEventParam), BaseUseUtils.toJsonString(answer), e);
        } finally {
            // The event source is removed from the context and cancelled whether or not the
            // message was built, so it never outlives the turn.
            EventSource knowledgeEventSource = KnowledgeContext.getKnowledgeEventSource(sseEventParam.getId());
            KnowledgeContext.removeKnowledgeEventSource(sseEventParam.getId());
            if (knowledgeEventSource != null) {
                knowledgeEventSource.cancel();
            }
            MdcUtil.clear();
        }
    }


    /**
     * Looks up each underscore-separated code for the assistant's version and skips codes with no
     * scene. Type-1 scenes are grouped by dataMetric.application; each other scene becomes a flat
     * entry. Example: "a_b_c" with a and b type 1 in app X and c type 2 gives entry c, then group
     * X named "nameA_nameB" with children a and b.
     */
    public ConversationMessage multipleIntentions(SseEventParams sseEventParam, AsaKnowledgeMessage asaKnowledgeMessage, String selectScenes) {
        Assistant assistant = sseEventParam.getAssistant();
        List<AssistantScene> sceneList = new ArrayList<>();
        String[] sceneCodeList = selectScenes.split("_");
        for (String code : sceneCodeList) {
            AssistantScene assistantScene = assistantSceneDao.findAllByAssistantCodeAndCodeAndVersion(asaKnowledgeMessage.getAssistantCode(), code, assistant.getVersion());
            if (Objects.nonNull(assistantScene)) {
                sceneList.add(assistantScene);
            }
        }
        //data类型分组
        ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
        // Sized by the number of requested codes, which bounds the number of application groups.
        Map<String, List<AssistantScene>> dataSceneMap = new HashMap<>(sceneCodeList.length);
        List<Map<String, Object>> selectSceneData = new ArrayList<>();

        String athenaUserLanguage = sseEventParam.getLanguage();
        for (AssistantScene scene : sceneList) {
            if (Objects.equals(Integer.valueOf(1), scene.getType())) {
                JSONObject dataMetric = scene.getDataMetric();
                String application = dataMetric.getString("application");
                List<AssistantScene> assistantScenes = dataSceneMap.get(application);
                if (Objects.isNull(assistantScenes)) {
                    assistantScenes = new ArrayList<>();
                }
                assistantScenes.add(scene);
                dataSceneMap.put(application, assistantScenes);
                continue;
            }
            Map<String, Map<String, Object>> lang = scene.getLang();
            // The localized name is read from lang.name under the user language and falls back to
            // the scene name, also when the scene has no lang map.
            String name = MapUtils.getString(lang == null ? null : lang.get("name"),athenaUserLanguage, scene.getName());
            JSONObject data = new JSONObject()
                    .fluentPut("key", scene.getCode())
                    .fluentPut("name", name)
                    .fluentPut("type", scene.getType());
            selectSceneData.add(data);
        }
        // Group entries are appended after all flat entries, in HashMap iteration order, each with
        // type 1 and its scenes as children.
        if (MapUtils.isNotEmpty(dataSceneMap)) {
            for (Map.Entry<String, List<AssistantScene>> entry : dataSceneMap.entrySet()) {
                List<String> keys = new ArrayList<>();
                List<AssistantScene> value = entry.getValue();
                List<Map<String, Object>> child = new ArrayList<>();
                StringBuilder nameString = new StringBuilder();
                for (AssistantScene scene : value) {
                    keys.add(scene.getCode());
                    Map<String, Map<String, Object>> lang = scene.getLang();
                    String name = MapUtils.getString(lang == null ? null : lang.get("name"),athenaUserLanguage, scene.getName());
                    child.add(new JSONObject()
                            .fluentPut("key", scene.getCode())
                            .fluentPut("name", name));
                    // Names inside a group are joined with underscores, with no separator before
                    // the first name.
                    if (nameString.length() > 0) {
                        nameString.append("_");
                    }
                    nameString.append(name);
                }
                String application = entry.getKey();
                JSONObject data = new JSONObject()
                        .fluentPut("key", application)
                        .fluentPut("name", nameString.toString())
                        .fluentPut("type", 1)
                        .fluentPut("child", child);
                selectSceneData.add(data);
            }
        }
        // executeContext links the choice back to the stored content and the question message;
        // hiddenMultipleIntentAfterMsg later reads rtMsgServerId from the executeContext in the
        // question's selectScene.
        JSONObject message = new JSONObject();
        message.put("executeContext", new JSONObject()
                .fluentPut("contentId", asaKnowledgeMessage.getId())
                .fluentPut("rtMsgServerId", questionMessage.getMessageId())
                .fluentPut("combinationMsg", asaKnowledgeMessage.getCombinationMsg())
                .fluentPut("text", asaKnowledgeMessage.getQuestion()));
        message.put("value", new JSONObject()
                .fluentPut("data", selectSceneData));
        message.put("messageType", MessageTypeEnum.MULTIPLE_INTENTIONS.getType());
        message.put("messageBusinessCode", "ania_multiple_intentions");
        // The title is resolved from a message code for the user's language.
        message.put("title", this.messageUtils.getMessageByLangName("600.0272", athenaUserLanguage));
        // Reuses the reserved answer id and index. Unlike the normal answer it sets no agentId,
        // and it takes ext from the saved knowledge message.
        return ConversationMessage.builder()
                .messageId(sseEventParam.getAnswerMessageId())
                .index(sseEventParam.getAnswerMessageIndex())
                .replyId(questionMessage.getMessageId())
                .conversationId(questionMessage.getConversationId())
                .localMessageId(questionMessage.getLocalMessageId())
                .msgType(ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar())
                .sectionId(questionMessage.getSectionId())
                //发送 he接收属于租户
                .tenantId(sseEventParam.getUser().getTenantId())
                //接收发送属于用户
                .userId(sseEventParam.getUser().getUserId())
                .msgBody(message)
                .ext(asaKnowledgeMessage.getExt())
                .userType(2)
                .status(1)
                .build();
    }

    /**
     * 隐藏多意图后续消息
     *
     * @param sseEventParam sse 事件参数对象
     */
    private void hiddenMultipleIntentAfterMsg(SseEventParams sseEventParam) {
        // Questions without a selectScene are not the result of a multiple-intentions choice, so
        // nothing is hidden.
        JSONObject selectScene = sseEventParam.getQuestion().getSelectScene();
        if (null == selectScene || selectScene.isEmpty()) {
            return;
        }
        JSONObject executeContext = selectScene.getJSONObject("executeContext");
        String rtMsgServerId = MapUtils.getString(executeContext, "rtMsgServerId");
        if (StrUtil.isNotBlank(rtMsgServerId)) {
            ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
            // Asks for three messages from this conversation based on the question index. Only a
            // result of exactly three is examined: the first must be the multiple-intentions
            // message, and the second or third must have id rtMsgServerId.
            List<ConversationMessage> imSessionMsgLogs = this.hisConversationMessageService.queryMessage(questionMessage.getUserId(), questionMessage.getTenantId(), questionMessage.getConversationId(), null, questionMessage.getIndex(), 3);
            if (CollUtil.isNotEmpty(imSessionMsgLogs) && imSessionMsgLogs.size() == 3) {
                ConversationMessage multipleMsg = imSessionMsgLogs.get(0);
                ConversationMessage messageOne = imSessionMsgLogs.get(1);
                ConversationMessage messageTwo = imSessionMsgLogs.get(2);
                JSONObject body = multipleMsg.getMsgBody();
                Integer messageType = body.getInteger("messageType");
                String messageBusinessCode = body.getString("messageBusinessCode");
                // 多意图消息之后的两条消息中找到源消息
                if (MessageTypeEnum.MULTIPLE_INTENTIONS.getType().equals(messageType) && "ania_multiple_intentions".equals(messageBusinessCode) && (rtMsgServerId.equals(messageOne.getMessageId()) || rtMsgServerId.equals(messageTwo.getMessageId()))) {
                    // The current question is marked hidden in its ext and the change is
                    // persisted; the update result is only logged.
                    questionMessage.getExt().put("hidden", true);
                    boolean uptStatus = this.hisConversationMessageService.updateMessageExt(questionMessage);
                    log.info("updateMessageExt status:{}", uptStatus);
                }
            }
        }
        return;
    }

    /**
     * 停止
     *
     * @param sseEventParam 事件参数
     */
    private void stop(SseEventParams sseEventParam) {
        // Both closing events are logged first, CHAT_COMPLETED then CHAT_FAILED, whether or not an
        // emitter is still registered.
        EventData completed = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(), null);
        this.sseEventDataService.saveEventDataLog(sseEventParam, completed);
        EventData doneData = new EventData(SseEventlEnum.CHAT_FAILED.getEvent(), null);
        this.sseEventDataService.saveEventDataLog(sseEventParam, doneData);
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEventParam.getId());
        if (Objects.nonNull(sseEmitter)) {
            try {
                // Each event is sent and then recorded as an answer, in the same order, so the
                // completion callback sees both.
                SseEmitterUtils.send(sseEmitter, completed);
                SseEventContext.setAnswer(sseEventParam.getId(), completed);
                SseEmitterUtils.send(sseEmitter, doneData);
                SseEventContext.setAnswer(sseEventParam.getId(), doneData);
            } catch (IOException e) {
                log.error("SseEmitterHisChatComponent.sendAnswerDone is error", e);
            } finally {
                // complete runs even when a send throws, ending the async request so the
                // completion callback builds the stored message.
                sseEmitter.complete();
            }
        }
    }

    /**
     * Background task that produces the answer. It owns the in-flight marker while the NLP call
     * runs and restores the request's trace, tenant routing key and locale on the worker thread.
     */
    private class AssistantChatAction implements Runnable {
        private final SseEventParams sseEventParams;
        private final String langName;

        private AssistantChatAction(SseEventParams sseEventParams) {
            this.sseEventParams = sseEventParams;
            // The constructor runs on the request thread in chatAction, where LocaleContextHolder
            // still holds the caller's locale; the language tag is kept so run can restore it on
            // the pool thread.
            this.langName = LocaleContextHolder.getLocale().toLanguageTag();
        }


        @Override
        public void run() {
            try {
                // Rewrites the in-flight marker with a fresh 5-minute lifetime as the NLP call
                // starts.
                RedisUtils.cacheStrData("ANIA:ASSISTANT:CHAT:" + sseEventParams.getQuestionMessage().getConversationId(), sseEventParams.getQuestionMessage().getMessageId(), 5L, TimeUnit.MINUTES);
                MdcUtil.setTraceId(sseEventParams.getTraceId());
                MdcUtil.put("routerKey", sseEventParams.getUser().getTenantId());
                LocaleContextHolder.setLocale(Locale.forLanguageTag(this.langName));
                // Any exception from nlp is only logged; the emitter is closed by its own
                // callbacks.
                assistantSSeComponent.nlp(sseEventParams);
            } catch (Exception e) {
                log.error("AssistantChatAction.run is error params: {}", sseEventParams, e);
            } finally {
                // The marker is removed once nlp returns or throws, and MDC and locale are reset
                // so the pooled thread does not keep this request's context.
                RedisUtils.deleteCacheStrData("ANIA:ASSISTANT:CHAT:" + sseEventParams.getQuestionMessage().getConversationId());
                MdcUtil.clear();
                LocaleContextHolder.resetLocaleContext();
            }
        }
    }

}
