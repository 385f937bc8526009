/*
 * Creates server-sent-event emitters for streamed answers and attaches their timeout, error and
 * completion callbacks, all of which share the same request parameters. generateSseEmitter stores
 * each emitter in KnowledgeContext under a fresh id. The error and timeout callbacks cancel the
 * upstream event source and push a fallback text answer unless SseEventContext says not to. Both
 * then call stop, which sends completed and failed events and completes the emitter. The
 * completion callback collects the answer events gathered for that id and saves them as one
 * AsaKnowledgeMessage. When the question has a recipient, it also builds a message, passes it
 * through every CallComponent and publishes it to RabbitMQ, reading scene data, combination text
 * and selected scenes from Redis keys suffixed with the id.
 */
package com.drarenor.athena.ania.service.scene;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.MessageTypeEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.entity.im.ImSessionMsgLog;
import com.drarenor.athena.ania.knowledge.context.KnowledgeContext;
import com.drarenor.athena.ania.knowledge.context.RichSseEmitter;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.intentflow.FlowContent;
import com.drarenor.athena.ania.knowledge.intentflow.SseFlow;
import com.drarenor.athena.ania.knowledge.intentflow.dto.IntentFlowEventData;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SendMqYunxinMsg;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.repository.AsaKnowledgeMessageDao;
import com.drarenor.athena.ania.service.MessageService;
import com.drarenor.athena.ania.service.scene.callback.CallComponent;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.DateUtils;
import com.drarenor.athena.ania.util.EventMessageUtils;
import com.drarenor.athena.ania.util.MdcUtil;
import com.drarenor.athena.ania.util.SseEmitterUtils;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.navercorp.pinpoint.sdk.v1.concurrent.TraceRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Resource;

import okhttp3.sse.EventSource;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Component
public class SseEmitterCallbackComponent {

    private static final Logger log = LoggerFactory.getLogger(SseEmitterCallbackComponent.class);
    @Resource
    private AsaKnowledgeMessageDao asaKnowledgeMessageDao;
    @Resource
    private RabbitTemplate rabbitTemplate;
    @Resource
    protected RedisTemplate<String, String> redisTemplate;
    /**
     * Passed to convertAndSend as the routing key on the template's default exchange when a
     * finished answer is published.
     */
    @Value("${yunxin.knowledgeQueueName}")
    private String knowledgeQueueName;
    @Resource
    private MessageService messageService;

    @Resource
    private SseEventDataService sseEventDataService;

    /**
     * Every CallComponent bean; each one gets the outgoing message in list order before it is
     * published, and a failure in one does not stop the rest.
     */
    @Resource
    private List<CallComponent> callComponents;
    /**
     * Maps a flow event type to its flow; the error callback looks flows up here to end an
     * interrupted flow.
     */
    protected Map<Integer, SseFlow> flowMap = new HashMap<>();

    public SseEmitterCallbackComponent() {
    }

    /**
     * Called by Spring with every SseFlow bean; two flows reporting the same event type leave only
     * the one registered later.
     */
    @Autowired
    public void setFlowMap(List<SseFlow> sseFlows) {
        sseFlows.forEach(flow -> this.flowMap.put(flow.getFlowType().getFlowEventType(), flow));
    }

    /**
     * 获取sseEmitter
     */
    public SseEmitter generateSseEmitter(SseEventParams sseEventParam) {
        // The 32-character hyphen-free UUID keys the emitter, the upstream event source, the
        // accumulated answer list and the Redis entries read on completion.
        String id = UUID.randomUUID().toString().replace("-", "");
        sseEventParam.setId(id);
        // 300 * 1000 ms is five minutes of inactivity before TimeoutCallback runs.
        RichSseEmitter sseEmitter = new RichSseEmitter(300 * 1000L);
        // Registered before any callback can fire, so that stop and SseEmitterUtils.send can find
        // the emitter by id.
        KnowledgeContext.setSseEmitter(id, sseEmitter);
        // Timeout and completion runnables are wrapped with TraceRunnable.asyncEntry for tracing,
        // while the error consumer is registered unwrapped.
        sseEmitter.onTimeout(TraceRunnable.asyncEntry(new TimeoutCallback(sseEventParam)));
        sseEmitter.onError(new ErrorCallback(sseEventParam));
        sseEmitter.onCompletion(TraceRunnable.asyncEntry(new CompletionCallback(sseEventParam)));
        sseEmitter.setSseEventParams(sseEventParam);
        return sseEmitter;
    }

    /**
     * 异常结束回调
     */
    private class ErrorCallback implements Consumer<Throwable> {

        private SseEventParams sseEventParam;

        private ErrorCallback(SseEventParams sseEventParam) {
            this.sseEventParam = sseEventParam;
        }

        @Override
        public void accept(Throwable t) {
            // Restores the request's trace id so the log lines below can be correlated with the
            // original request.
            MdcUtil.setTraceId(sseEventParam.getTraceId());
            log.error("SseEmitterCallbackComponent.ErrorCallback sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), t);
            try {
                // Cancelling the upstream source stops it from streaming further events toward an
                // emitter that has already failed.
                EventSource knowledgeEventSource = KnowledgeContext.getKnowledgeEventSource(sseEventParam.getId());
                if (knowledgeEventSource != null) {
                    knowledgeEventSource.cancel();
                }
                // flow异常终止
                EventData functionCall = SseEventContext.lastFunctionCall(sseEventParam.getId());
                // When the last recorded event was a function call, its data is cast to an intent
                // message, and extra_info.flow_event_type selects the flow in flowMap to end, with
                // the throwable's message appended to the reason.
                if (Objects.nonNull(functionCall)) {
                    IntentFlowEventData.IntentEventMessage intentEventMessage = (IntentFlowEventData.IntentEventMessage) functionCall.getData();
                    Integer flowEventType = intentEventMessage.getExtra_info().getInteger("flow_event_type");
                    FlowContent.flowEnd(flowMap, sseEventParam, flowEventType, "异常终止" + t.getMessage());
                }
                // A fallback answer is added only when noSupplyTerminate reports that the answer
                // list needs one.
                if (!SseEventContext.noSupplyTerminate(sseEventParam.getId())) {
                    String answer = null;
                    // A BusinessException supplies its own description as the user-facing text.
                    if (t instanceof BusinessException) {
                        BusinessException businessException = (BusinessException) t;
                        answer = businessException.getDescription();
                    } else if (t instanceof java.io.IOException && (t.getMessage().startsWith("Broken pipe") || t.getMessage().startsWith("你的主机中的软件中止了一个已建立的连接"))) {
                        answer = (LocalsEnum.isCn(sseEventParam.getLanguage()) ? "您已终止对话" : "您已終止對話");
                    }
                    // Covers other throwables and a BusinessException with an empty description: a
                    // generic apology asking the user to retry or contact their tenant
                    // administrator.
                    if (StringUtils.isEmpty(answer)) {
                        answer = (LocalsEnum.isCn(sseEventParam.getLanguage()) ? "抱歉，您请求访问的助理异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" : "抱歉，您請求訪問的助理异常，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。");
                    }
                    EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(),
                            SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                            SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                            answer);
                    // The emitter may already be broken, so a save or send failure is only logged
                    // here and the answer is still recorded below for the completion callback to
                    // persist.
                    try {
                        sseEventDataService.saveEventDataLog(sseEventParam, eventData);
                        SseEmitterUtils.send(sseEventParam.getId(), eventData);
                    } catch (Exception e) {
                        log.error("SseEmitterCallbackComponent.ErrorCallback send error", e);
                    }
                    SseEventContext.setAnswer(sseEventParam.getId(), eventData);
                }
            } catch (Exception e) {
                log.error("SseEmitterCallbackComponent.ErrorCallback is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), e);
            } finally {
                // Runs even if the fallback path threw, so the terminal events are always logged
                // and the emitter is always completed if still registered.
                stop(sseEventParam);
            }
        }
    }

    /**
     * 设置sseEmitter连接超时回调
     */
    private class TimeoutCallback implements Runnable {
        private SseEventParams sseEventParam;

        private TimeoutCallback(SseEventParams sseEventParam) {
            this.sseEventParam = sseEventParam;
        }

        @Override
        public void run() {
            log.info("SseEmitterCallbackComponent.TimeoutCallback sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam));
            try {
                MdcUtil.setTraceId(sseEventParam.getTraceId());
                EventSource knowledgeEventSource = KnowledgeContext.getKnowledgeEventSource(sseEventParam.getId());
                if (knowledgeEventSource != null) {
                    knowledgeEventSource.cancel();
                }
                // Unlike the error path, there is no inner try here: a failed send skips setAnswer
                // and falls to the catch, but stop still runs.
                if (!SseEventContext.noSupplyTerminate(sseEventParam.getId())) {
                    String answer = (LocalsEnum.isCn(sseEventParam.getLanguage()) ? "抱歉，您请求访问的助理异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。" : "抱歉，您請求訪問的助理异常，請稍後再試，如果問題持續，請聯系您的租戶管理員或顧問諮詢。");
                    EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(),
                            SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                            SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                            answer);
                    sseEventDataService.saveEventDataLog(sseEventParam, eventData);
                    SseEmitterUtils.send(sseEventParam.getId(), eventData);
                    SseEventContext.setAnswer(sseEventParam.getId(), eventData);
                }
            } catch (Exception ex) {
                log.error("SseEmitterCallbackComponent.TimeoutCallback is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), ex);
            } finally {
                stop(sseEventParam);
                MdcUtil.clear();
            }
        }

    }

    /**
     * 设置正常结束回调
     */
    private class CompletionCallback implements Runnable {

        private SseEventParams sseEventParam;

        private CompletionCallback(SseEventParams sseEventParam) {
            this.sseEventParam = sseEventParam;
        }

        @Override
        public void run() {
            List<EventData> answer = null;
            try {
                MdcUtil.setTraceId(sseEventParam.getTraceId());
                // The emitter is removed first, so a later stop or send looking it up by this id
                // finds nothing.
                KnowledgeContext.removeSseEmitter(sseEventParam.getId());
                // The answer list is taken and cleared from context; a missing list becomes empty,
                // so the code below never sees null.
                answer = SseEventContext.getAnswer(sseEventParam.getId());
                SseEventContext.removeAnswer(sseEventParam.getId());
                if (Objects.isNull(answer)) {
                    answer = new ArrayList<>();
                }
                // When the answer lacks a terminating event, a "you have stopped generating the
                // answer" text delta is logged and appended to the list only, because the emitter
                // has already ended.
                if (!SseEventContext.noSupplyTerminate(answer)) {
                    EventData eventData = new EventData(SseEventlEnum.MESSAGE_DELTA.getEvent(),
                            SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                            SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                            "您已停止生成答案");
                    sseEventDataService.saveEventDataLog(sseEventParam, eventData);
                    answer.add(eventData);
                }
                log.info("SseEmitterCallbackComponent.CompletionCallback send sseEventParam:{},answer:{}", BaseUseUtils.toJsonString(sseEventParam), answer);
                // Optional JSON stored under this id; when absent, the scene type and scene codes
                // stay null.
                String assistantSceneData = redisTemplate.opsForValue().get("ANIA_QUESTION_" + sseEventParam.getId());
                Integer type = null;
                String assistantSceneCode = null;
                if (StringUtils.isNotBlank(assistantSceneData)) {
                    JSONObject sceneData = JSON.parseObject(assistantSceneData);
                    type = MapUtils.getInteger(sceneData, "type");
                    assistantSceneCode = MapUtils.getString(sceneData, "sceneCodes");
                }
                String combinationMsg = redisTemplate.opsForValue().get("ANIA_QUESTION_CBT_" + sseEventParam.getId());
                AsaKnowledgeMessage asaKnowledgeMessage = new AsaKnowledgeMessage();
                asaKnowledgeMessage.setTraceId(sseEventParam.getTraceId());
                asaKnowledgeMessage.setAssistantCode(sseEventParam.getQuestion().getAssistantCode());
                asaKnowledgeMessage.setAssistantSceneCode(assistantSceneCode);
                asaKnowledgeMessage.setSceneType(type);
                asaKnowledgeMessage.setCreateTime(DateUtils.getNowTime(null));
                // The question's recipient becomes the answer's sender, and its sender becomes the
                // recipient further below.
                asaKnowledgeMessage.setFrom(sseEventParam.getQuestion().getMessage().getTo());
                asaKnowledgeMessage.setCardList(SseEventContext.getCardList(sseEventParam, answer));
                StringBuilder msg = new StringBuilder();
                List<EventData> deltaTextAnswer = SseEventContext.getMessageByType(answer, SseEventlEnum.EventDataMessageEnum.TEXT);
                // Only text deltas are concatenated, in arrival order; for example, deltas "Hel"
                // and "lo" give "Hello".
                for (EventData data : deltaTextAnswer) {
                    if (SseEventlEnum.MESSAGE_DELTA.getEvent().equals(data.getEvent())) {
                        msg.append(data.getData().getMessage());
                    }
                }

                // For scene type 1 without cards, the termination notice is appended even after
                // partial text; otherwise it is used only when no text arrived, so partial text
                // "Par" stays "Par".
                if (SseEventContext.canceled(answer)) {
                    String terminateMsg = (LocalsEnum.isCn(sseEventParam.getLanguage()) ? "您已终止对话" : "您已終止對話");
                    if (Integer.valueOf(1).equals(type) && CollUtil.isEmpty(asaKnowledgeMessage.getCardList())) {
                        msg.append(terminateMsg);
                    } else if (StrUtil.isBlank(msg)) {
                        msg.append(terminateMsg);
                    }
                    asaKnowledgeMessage.setCanceled(true);
                }

                List<EventData> deltaFileAnswer = SseEventContext.getMessageByType(answer, SseEventlEnum.EventDataMessageEnum.FILE);
                // Each file event carries a JSON array string, and all arrays are merged into one
                // list of referenced attachments; the field stays unset when there are none.
                if (CollUtil.isNotEmpty(deltaFileAnswer)) {
                    JSONArray jsonArray = new JSONArray();
                    for (EventData data : deltaFileAnswer) {
                        String fileData = data.getData().getMessage();
                        JSONArray fileDataJsonArray = JSONArray.parseArray(fileData);
                        jsonArray.addAll(fileDataJsonArray);
                    }
                    asaKnowledgeMessage.setReferencedAttachments(jsonArray);
                }
                asaKnowledgeMessage.setMsg(msg.toString());
                asaKnowledgeMessage.setCombinationMsg(combinationMsg);
                asaKnowledgeMessage.setQuestion(sseEventParam.getQuestion().getMessage().getText());
                asaKnowledgeMessage.setTo(sseEventParam.getQuestion().getMessage().getFrom());
                asaKnowledgeMessage.setMsgId(sseEventParam.getQuestion().getLocalMessageId());
                asaKnowledgeMessage.setUserId(sseEventParam.getUser().getUserId());
                asaKnowledgeMessage.setTenantId(sseEventParam.getUser().getTenantId());
                // The answer counts as finished only if any CHAT_DONE event was received.
                asaKnowledgeMessage.setFinish(answer.stream().anyMatch(item -> SseEventlEnum.CHAT_DONE.getEvent().equals(item.getEvent())));
                asaKnowledgeMessage.setFunctionList(SseEventContext.functionList(answer));
                // The stored content lists the text first, if not blank, followed by any cards.
                List<EventData.EventMessage> answerMessages = new ArrayList<>();
                if(StrUtil.isNotBlank(asaKnowledgeMessage.getMsg())){
                    answerMessages.add(new EventData.EventMessage(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                            SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(), asaKnowledgeMessage.getMsg()));
                }
                if(CollUtil.isNotEmpty(asaKnowledgeMessage.getCardList())){
                    answerMessages.addAll(asaKnowledgeMessage.getCardList());
                }
                asaKnowledgeMessage.setContent(EventMessageUtils.buildAnswerContent(answerMessages));
                asaKnowledgeMessage.setHeadInfo(EventMessageUtils.buildHeadInfoContent(asaKnowledgeMessage.getFunctionList()));
                // The saved entity is reassigned because its generated id is sent below as
                // contentId.
                asaKnowledgeMessage = asaKnowledgeMessageDao.save(asaKnowledgeMessage);
                // Without a recipient the record is still saved, but no message is built or
                // published.
                if (StringUtils.isEmpty(sseEventParam.getQuestion().getMessage().getTo())) {
                    log.error("SseEmitterCallbackComponent.CompletionCallback user accId or answer is empty send sseEventParam:{},answer:{}", BaseUseUtils.toJsonString(sseEventParam), answer);
                    return;
                }
                SendMqYunxinMsg problem = new SendMqYunxinMsg();
                problem.setAssistantCode(sseEventParam.getQuestion().getAssistantCode());
                problem.setFrom(sseEventParam.getQuestion().getMessage().getFrom());
                problem.setTo(sseEventParam.getQuestion().getMessage().getTo());
                problem.setText(sseEventParam.getQuestion().getMessage().getText());
                // parseObject returns null for a null or blank ext, so an empty object is used
                // instead.
                JSONObject msgExt = JSON.parseObject(sseEventParam.getQuestion().getMessage().getExt());
                if (msgExt == null) {
                    msgExt = new JSONObject();
                }
                // These keys overwrite any values of the same name carried in the original ext.
                msgExt.put("contentId", asaKnowledgeMessage.getId());
                msgExt.put("messageBusinessCode", "assistantQuestion");
                msgExt.put("sceneType", asaKnowledgeMessage.getSceneType());
                msgExt.put("streamFile", sseEventParam.getQuestion().getMessage().getContent());
                msgExt.put("tenantId", sseEventParam.getUser().getTenantId());
                // For scene type 1, an answer is empty only with no cards, no functions and blank
                // text; for other types cards are ignored, and blank text with no functions is
                // enough. getMsg is never null here because it was set from the builder.
                if (Integer.valueOf(1).equals(type)) {
                    if (CollUtil.isEmpty(asaKnowledgeMessage.getCardList()) && CollUtil.isEmpty(asaKnowledgeMessage.getFunctionList()) && StringUtils.isBlank(asaKnowledgeMessage.getMsg())) {
                        msgExt.put("msgIsEmpty", true);
                    }
                } else {
                    if (asaKnowledgeMessage.getMsg().trim().length() == 0 && CollUtil.isEmpty(asaKnowledgeMessage.getFunctionList())) {
                        msgExt.put("msgIsEmpty", true);
                    }
                }
                // May add hidden=true before the message is handed on.
                hiddenMultipleIntentAfterMsg(sseEventParam, msgExt);
                problem.setMsgExt(msgExt);
                // The extra parameters carry the saved record's id and, when an assistant is
                // present, its subtype.
                JSONObject jsonObject = new JSONObject();
                jsonObject.fluentPut("contentId", asaKnowledgeMessage.getId());
                if (Objects.nonNull(sseEventParam.getAssistant())) {
                    jsonObject.fluentPut("assistantSubType", sseEventParam.getAssistant().getAssistantSubType());
                }
                // Scene selections stored for this id are forwarded unchanged when present.
                String selectScenes = redisTemplate.opsForValue().get("ANIA_QUESTION_MULTIPLE_" + sseEventParam.getId());
                if(StringUtils.isNotBlank(selectScenes)){
                    msgExt.put("selectScenes",selectScenes);
                }
                problem.setExtParam(jsonObject);
                msgExt.fluentPut("traceId", sseEventParam.getTraceId());
                problem.setMsgExt(msgExt);

                problem.setSource("knowledgeProblem");
                // The call components run before publishing, so any change they make to the
                // message is what gets sent.
                processMsg(sseEventParam, problem);
                // Replaces the converter on the injected template so the message is serialized as
                // JSON.
                rabbitTemplate.setMessageConverter(new Jackson2JsonMessageConverter());
                rabbitTemplate.convertAndSend(knowledgeQueueName, problem);
            } catch (Exception e) {
                // Any failure above is logged, and the finally block still releases the upstream
                // source.
                log.info("SseEmitterCallbackComponent.CompletionCallback is error send sseEventParam:{},answer:{}", BaseUseUtils.toJsonString(sseEventParam), BaseUseUtils.toJsonString(answer), e);
            } finally {
                // The upstream source is removed from context and cancelled on every outcome, so
                // nothing keeps streaming for a finished id.
                EventSource knowledgeEventSource = KnowledgeContext.getKnowledgeEventSource(sseEventParam.getId());
                KnowledgeContext.removeKnowledgeEventSource(sseEventParam.getId());
                if (knowledgeEventSource != null) {
                    knowledgeEventSource.cancel();
                }
                MdcUtil.clear();
            }
        }

    }

    /**
     * Each component is called in injected order; an exception from one is logged and the loop
     * moves on to the next.
     */
    private void processMsg(SseEventParams sseEventParam, SendMqYunxinMsg problem) {
        for (int i = 0; i < callComponents.size(); i++) {
            try {
                CallComponent callComponent = callComponents.get(i);
                callComponent.processMsg(sseEventParam, problem);
            } catch (Exception e) {
                log.error("SseEmitterCallbackComponent.processMsg error", e);
            }
        }
    }


    /**
     * Adds hidden=true when the question answers a multiple-intentions prompt: the first entry
     * returned for the conversation must be that prompt, and one of the next two entries must have
     * the server id named in the selected scene's executeContext.
     */
    private void hiddenMultipleIntentAfterMsg(SseEventParams sseEventParam, JSONObject msgExt) {
        JSONObject selectScene = sseEventParam.getQuestion().getSelectScene();
        if (null == selectScene||selectScene.isEmpty()) {
            return;
        }
        // A missing executeContext gives a null map, MapUtils then returns null, and the method
        // returns at the blank check.
        JSONObject executeContext = selectScene.getJSONObject("executeContext");
        String rtMsgServerId = MapUtils.getString(executeContext, "rtMsgServerId");
        if(StrUtil.isBlank(rtMsgServerId)) return;

        // A result with fewer than three entries only compares the messages that exist.
        List<ImSessionMsgLog> imSessionMsgLogs = this.messageService.queryLatestMsg(sseEventParam.getQuestion().getMessage().getFrom(), sseEventParam.getQuestion().getMessage().getTo(), 3);
        if (CollUtil.isNotEmpty(imSessionMsgLogs)) {
            ImSessionMsgLog multipleMsg = imSessionMsgLogs.get(0);
            ImSessionMsgLog firstMessage = imSessionMsgLogs.size() > 1 ? imSessionMsgLogs.get(1) : null;
            ImSessionMsgLog secondMessage = imSessionMsgLogs.size() > 2 ? imSessionMsgLogs.get(2) : null;
            JSONObject body = multipleMsg.getBody();
            Integer messageType = body.getInteger("messageType");
            String messageBusinessCode = body.getString("messageBusinessCode");
            // For example, with rtMsgServerId "123" and entries [multiple-intentions prompt with
            // business code ania_multiple_intentions, msgid 123], hidden is set; if neither later
            // entry has msgid 123, nothing changes.
            if (MessageTypeEnum.MULTIPLE_INTENTIONS.getType().equals(messageType)
                    && "ania_multiple_intentions".equals(messageBusinessCode)
                    && ((firstMessage != null && rtMsgServerId.equals(String.valueOf(firstMessage.getMsgid())))
                    || (secondMessage != null && rtMsgServerId.equals(String.valueOf(secondMessage.getMsgid()))))) {
                msgExt.put("hidden",true);
            }
        }
    }

    /**
     * Ends a stream after an error or timeout: both terminal events are always written to the
     * event log, but they are sent and recorded as answers only while the emitter is still
     * registered.
     */
    private void stop(SseEventParams sseEventParam) {
        EventData completed = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(), null);
        sseEventDataService.saveEventDataLog(sseEventParam, completed);
        EventData doneData = new EventData(SseEventlEnum.CHAT_FAILED.getEvent(), null);
        sseEventDataService.saveEventDataLog(sseEventParam, doneData);
        SseEmitter sseEmitter = KnowledgeContext.getSseEmitter(sseEventParam.getId());
        if (Objects.nonNull(sseEmitter)) {
            // Completed is sent before failed; if a send throws, the remaining steps are skipped,
            // but the emitter is still completed.
            try {
                SseEmitterUtils.send(sseEmitter, completed);
                SseEventContext.setAnswer(sseEventParam.getId(), completed);
                SseEmitterUtils.send(sseEmitter, doneData);
                SseEventContext.setAnswer(sseEventParam.getId(), doneData);
            } catch (IOException e) {
                log.error("SseEmitterCallbackComponent.sendAnswerDone is error", e);
            } finally {
                sseEmitter.complete();
            }
        }
    }
}
