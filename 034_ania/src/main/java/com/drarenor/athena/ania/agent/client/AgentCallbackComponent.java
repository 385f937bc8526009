/*
 * Starts a streamed chat turn with an agent. The user's question is assembled and checked, the
 * conversation is found or created, and the question is saved. The method then returns a
 * RichSseEmitter at once while AssistantChatAction runs the agent call on an executor through
 * AgentSSeComponent. The timeout, error and completion callbacks share per-turn state keyed by the
 * question message id: the emitter and upstream EventSource in AgentContext, and the buffered
 * answer events in SseEventContext. A per-conversation Redis key marks a turn in progress, and a
 * short Redis lock guards only the setup phase. When the emitter completes, the buffered events
 * are saved as the answer message.
 */
package com.drarenor.athena.ania.agent.client;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.ttl.TtlRunnable;
import com.drarenor.athena.ania.agent.context.AgentContext;
import com.drarenor.athena.ania.agent.server.AgentSSeComponent;
import com.drarenor.athena.ania.agent.server.dto.MsgAttachmentDto;
import com.drarenor.athena.ania.common.DialogueModeEnum;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.common.enums.notice.MessageAction;
import com.drarenor.athena.ania.configuration.RedisLock;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.knowledge.context.RichSseEmitter;
import com.drarenor.athena.ania.knowledge.context.SseEventContext;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.Conversation;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.service.assistant.FusionAssistantService;
import com.drarenor.athena.ania.service.chat.BaseEmitterChatComponent;
import com.drarenor.athena.ania.service.conversation.ConversationIndexService;
import com.drarenor.athena.ania.service.notice.NoticeService;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.EventMessageUtils;
import com.drarenor.athena.ania.util.FastJsonUtils;
import com.drarenor.athena.ania.util.IdSnowflake;
import com.drarenor.athena.ania.util.LanguageUtils;
import com.drarenor.athena.ania.util.MdcUtil;
import com.drarenor.athena.ania.util.RedisUtils;
import com.drarenor.athena.ania.util.SseEmitterUtils;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.google.common.collect.Lists;
import com.navercorp.pinpoint.sdk.v1.concurrent.TraceRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import okhttp3.sse.EventSource;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Component
public class AgentCallbackComponent extends BaseEmitterChatComponent {
    private static final Logger log = LoggerFactory.getLogger(AgentCallbackComponent.class);

    @Resource
    private ConversationIndexService conversationIndexService;


    @Resource
    private FusionAssistantService fusionAssistantService;

    @Resource
    private AgentSSeComponent agentSSeComponent;

    /**
     * Pool that runs AssistantChatAction, so the agent call never runs on the request thread.
     */
    @Resource
    private Executor taskExecutorKnow;

    @Resource
    private NoticeService noticeService;

    /**
     * Per-conversation lock held only while topicChatAction sets up a turn; it is released before
     * any answer streams.
     */
    @Resource
    private RedisLock redisLock;

    /**
     * Builds the content list from the attachments first, each turned into a property map, and
     * then adds the parsed text object last. For example, one attachment plus content
     * {"text":"hi"} gives two entries, and the second gets type "text". isTopic lets a request
     * with no conversation id create a new topic conversation; without it such a request fails in
     * buildConversation.
     */
    public RichSseEmitter topicChatAction(SseEventParams sseEventParam, boolean isTopic){
        //构建MessageContent
        List<Map> content = new ArrayList<>();

        List<MsgAttachmentDto> attachment = sseEventParam.getAgentChatInfo().getMessage().getAttachment();
        if(CollectionUtils.isNotEmpty(attachment)){
            // A reflection failure on any attachment aborts the whole request with a
            // BusinessException, so no partial content is saved.
            content = attachment.stream().map(item -> {
                try {
                    return BeanUtils.describe(item);
                } catch (Exception e) {
                    throw BusinessException.create(" attachment error");
                }
            }).collect(Collectors.toList());
        }
        // A non-blank content must parse as a JSON object with a non-blank "text". Its type is
        // forced to "text" so that checkMessage classifies it.
        JSONObject text = StringUtils.isNotBlank(sseEventParam.getAgentChatInfo().getMessage().getContent())
                ? JSON.parseObject(sseEventParam.getAgentChatInfo().getMessage().getContent()):null;
        if(Objects.nonNull(text)) {
            if (StringUtils.isBlank(text.getString("text"))) {
                throw BusinessException.create(" message error");
            }
            text.put("type", "text");
        }
        if(Objects.nonNull(text)){content.add(text);}

        // This is reached when there are no attachments and the content is blank.
        if(CollectionUtils.isEmpty(content)){
            throw BusinessException.create(" message isEmpty");
        }

        //保存问题
        ConversationMessage questionMessage = new ConversationMessage();
        // This snowflake id becomes the turn id (sseEventParam id) that keys the emitter, the
        // EventSource and the buffered answer.
        questionMessage.setMessageId(IdSnowflake.snowflakeIdStr());
        questionMessage.setLocalMessageId(sseEventParam.getAgentChatInfo().getLocalMessageId());
        questionMessage.setUserId(sseEventParam.getUser().getUserId());
        questionMessage.setTenantId(sseEventParam.getUser().getTenantId());
        // userType 1 marks the user's question; sendAnswerMessage uses 2 for the reply.
        questionMessage.setUserType(1);
        questionMessage.setStatus(1);
        questionMessage.setContent(content);
        // ext is kept twice, once parsed into a JSON object and once as the raw string; the answer
        // message copies both the same way.
        questionMessage.setExt(JSON.parseObject(sseEventParam.getAgentChatInfo().getMessage().getExt()));
        questionMessage.setMsgExt(sseEventParam.getAgentChatInfo().getMessage().getExt());

        String tryLock = null, lockKey = "ania:conversation:chat:" + sseEventParam.getAgentChatInfo().getConversationId();
        try {
            // 加锁
            if(StringUtils.isNotBlank(sseEventParam.getAgentChatInfo().getConversationId())) {
                lockKey = "ania:his:chat:" + sseEventParam.getAgentChatInfo().getConversationId();
                // A null token means the lock was not acquired within the call. The token is
                // needed in finally to release the lock.
                tryLock = redisLock.tryLock(lockKey,5 * 1000L);
                // The request is also rejected while the in-progress marker for this conversation
                // exists, that is, while an earlier answer is still being produced. The error body
                // is a JSON string carrying error_type chat.user_pushing.
                if (Objects.isNull(tryLock) || RedisUtils.hasStrDataKey("ANIA:ASSISTANT:CHAT:" + sseEventParam.getAgentChatInfo().getConversationId())) {
                    // 本地执行中抛错误提示用户
                    throw BusinessException.create("{\n" +
                            "  \"error_type\": \"chat.user_pushing\",\n" +
                            "  \"message\": \"发送频率过高，请稍后再试.\"\n" +
                            "}");
                }
            }
            //构建回话,保存问题到数据库,开始聊天
            Conversation conversation = this.buildConversation(sseEventParam,questionMessage, isTopic);

            // These ids are copied after buildConversation because a new topic conversation gets
            // its id, agent and section only there.
            questionMessage.setConversationId(conversation.getConversationId());
            questionMessage.setAgentId(conversation.getAgentId());
            questionMessage.setSectionId(conversation.getSectionId());
            // The in-progress marker holds the question id for 5 minutes, the same span as the
            // emitter timeout below. The async task and the completion callback both delete it.
            RedisUtils.cacheStrData("ANIA:ASSISTANT:CHAT:" + conversation.getConversationId(), questionMessage.getMessageId(), 5L, TimeUnit.MINUTES);

            this.conversationMessageService.sendMessage(questionMessage);
            this.readMessage(questionMessage);
            // The index returned here is reserved for the answer message and is applied in
            // sendAnswerMessage.
            Integer answerMessageIndex = this.conversationIndexService.incrementIndex(questionMessage.getUserId(), questionMessage.getConversationId());
            this.updateConversationTime(conversation.getConversationId(), questionMessage.getUpdateTime());
            conversation.setUpdateTime(questionMessage.getCreateTime());


            sseEventParam.setQuestionMessage(questionMessage);
            sseEventParam.setAnswerMessageId(IdSnowflake.snowflakeIdStr());
            sseEventParam.setAnswerMessageIndex(answerMessageIndex);
            // Language and trace id are captured on the request thread because the async task and
            // the callbacks run on other threads.
            sseEventParam.setLanguage(LanguageUtils.processSseLanguage());
            sseEventParam.setTraceId(MdcUtil.getPtxOrTraceId());
            // Timeout is 5 * 60 * 1000 = 300000 ms, after which TimeoutCallback runs.
            RichSseEmitter sseEmitter = new RichSseEmitter(5*60L*1000);
            sseEventParam.setId(questionMessage.getMessageId());
            // The emitter is registered before the callbacks are wired and the task starts, so
            // that SseEmitterUtils.send(id, ...) and stop() can find it by id.
            AgentContext.setSseEmitter(questionMessage.getMessageId(),sseEmitter);
            sseEmitter.onTimeout(TraceRunnable.asyncEntry(new TimeoutCallback(sseEventParam)));
            sseEmitter.onError(new ErrorCallback(sseEventParam));
            sseEmitter.onCompletion(TraceRunnable.asyncEntry(new CompletionCallback(sseEventParam)));
            sseEmitter.setSseEventParams(sseEventParam);
            // TtlRunnable carries TransmittableThreadLocal values into the pooled thread;
            // requireNonNull guards its nullable return. The emitter goes back to the caller at
            // once and events are pushed to it later.
            CompletableFuture.runAsync(Objects.requireNonNull(TtlRunnable.get(new AssistantChatAction(sseEventParam))), taskExecutorKnow);
            return sseEmitter;

        } finally {
            // Releasing the lock here ends its protection once setup is done; repeat sends during
            // streaming are then blocked by the Redis marker.
            if (Objects.nonNull(tryLock)) {
                redisLock.unlock(lockKey, tryLock);
            }
        }
    }



    /**
     * With a conversation id, the conversation must exist for this tenant and user. Without one,
     * it is created only when isTopic is set and the assistant is visible to the user and in
     * topic-based mode. Both branches look up the assistant from the request's assistant code,
     * validate the message against its input config and store it on sseEventParam.
     */
    private Conversation buildConversation(SseEventParams sseEventParam,ConversationMessage questionMessage,boolean isTopic) {
        Conversation conversation = null;
        String conversationId = sseEventParam.getAgentChatInfo().getConversationId();

        if(StringUtils.isNotBlank(conversationId)){
            conversation = conversationService.getConversation(conversationId,null,
                    sseEventParam.getUser().getTenantId(),
                    sseEventParam.getUser().getUserId());
            if(Objects.isNull(conversation)){
               throw BusinessException.create("Conversation is not exist");
           }
        }
        if(Objects.isNull(conversation)){
            if(!isTopic){throw BusinessException.create("Conversation is not exist");}
            FusionAssistantInfoDto param = FusionAssistantInfoDto.builder()
                    .assistantType(AssistantType.PUBLISH_ASSISTANT.getType())
                    .assistantId(sseEventParam.getAgentChatInfo().getAssistantCode())
                    .auth(true).build();

            FusionAssistantVo fusionAssistantVo = fusionAssistantService.assistantBaseInfo(param, sseEventParam.getUser());
            if(Objects.isNull(fusionAssistantVo)){
                throw BusinessException.create("FusionAssistant Is No Permission OR No Exist");
            }
            // Only topic-based assistants may have conversations created by this path.
            if(!DialogueModeEnum.topicBasedDialogueMode.equals(fusionAssistantVo.getDialogueModeEnum())){
                throw BusinessException.create("Chat Model Not Supported");
            }
            // Validation runs before creatConversation, so rejected content leaves no new
            // conversation behind.
            this.checkMessage(questionMessage,fusionAssistantVo);
            sseEventParam.setFusionAssistant(fusionAssistantVo);
            // 以消息文本作为标题
            String title = "";
            String content = sseEventParam.getAgentChatInfo().getMessage().getContent();
            // The whole text becomes the title; for example {"text":"Reset my password"} gives the
            // title "Reset my password". Otherwise a localized "new conversation" title is used,
            // in traditional or simplified characters.
            if(StringUtils.isNotBlank(content) && JSON.isValid(content) && StringUtils.isNotBlank(JSON.parseObject(content).getString("text"))){
                title = JSON.parseObject(content).getString("text");
            }
            if(StringUtils.isBlank(title)){
                title = LocalsEnum.isTw(LanguageUtils.processSseLanguage())?"新對話":"新对话";
            }
            conversation = conversationService.creatConversation(title,fusionAssistantVo,sseEventParam.getUser().getUserId(),sseEventParam.getUser().getTenantId());
        }else {
            FusionAssistantInfoDto param = FusionAssistantInfoDto.builder()
                    .assistantType(AssistantType.PUBLISH_ASSISTANT.getType())
                    .assistantId(sseEventParam.getAgentChatInfo().getAssistantCode())
                    .auth(true).build();

            FusionAssistantVo fusionAssistantVo = fusionAssistantService.assistantBaseInfo(param, sseEventParam.getUser());
            if(Objects.isNull(fusionAssistantVo)){
                throw BusinessException.create("FusionAssistant is not exist");
            }
            this.checkMessage(questionMessage,fusionAssistantVo);
            sseEventParam.setFusionAssistant(fusionAssistantVo);
        }

        return conversation;
    }

    /**
     * 校验传入消息是否符合智能助理配置的类型要求
     * @param questionMessage 智能助手聊天请求消息对象
     * @param fusionAssistant 智能助手实例
     */
    private void checkMessage(ConversationMessage questionMessage,FusionAssistantVo fusionAssistant){
        // Allowed content types are the union of inputConfig "type" and "options", with ["text"]
        // as the default when the config or the union is empty. Each content entry's "type" must
        // be in that set, and an entry with no "type" counts as "text". For example, type ["text"]
        // plus options ["image"] rejects an entry of type "file".
        com.alibaba.fastjson.JSONObject inputConfig = fusionAssistant.getInputConfig();
        List<String> type = null;
        if(MapUtils.isNotEmpty(inputConfig)){
            type = FastJsonUtils.toList(inputConfig.getJSONArray("type"),String.class);
            type.addAll(FastJsonUtils.toList(inputConfig.getJSONArray("options"),String.class));
        }
        if(CollectionUtils.isEmpty(type)){
            type = Lists.newArrayList("text");
        }
        List<String> contentTypes = questionMessage.getContent().stream().map(item->MapUtils.getString(item, "type", "text").toString()).distinct().collect(Collectors.toList());
        if(!new HashSet<String>(type).containsAll(contentTypes)){
            throw BusinessException.create("Content Type Not Supported");
        }
        //校验文件格式
        this.checkFileFormat(questionMessage,fusionAssistant);
    }

    /**
     *校验文件格式
     * @param questionMessage 智能助手聊天请求消息对象
     * @param fusionAssistant 智能助手实例
     */
    private void checkFileFormat(ConversationMessage questionMessage,FusionAssistantVo fusionAssistant){
        // Allowed file types are the union of validation "image" and "file". A missing or empty
        // validation object, or an empty union, skips the check.
        com.alibaba.fastjson.JSONObject inputConfig = fusionAssistant.getInputConfig();
        Set<String> types = new HashSet<>();
        if(MapUtils.isNotEmpty(inputConfig)){
            com.alibaba.fastjson.JSONObject validation = inputConfig.getJSONObject("validation");
            if(null == validation || validation.isEmpty()){return;}
            JSONArray image = validation.getJSONArray("image");
            JSONArray file = validation.getJSONArray("file");
            types.addAll(FastJsonUtils.toList(image,String.class));
            types.addAll(FastJsonUtils.toList(file,String.class));
        }
        // Only entries with a non-blank fileType take part; text entries usually have none and
        // pass.
        List<String> fileTypes = questionMessage.getContent().stream()
                .filter(item->StrUtil.isNotBlank(MapUtils.getString(item, "fileType")))
                .map(item->MapUtils.getString(item, "fileType").toString())
                .distinct().collect(Collectors.toList());
        if(CollUtil.isNotEmpty(types) && !types.containsAll(fileTypes)){
            // Only the unsupported types are left for the message. For example, with allowed
            // {pdf,png} and fileTypes [pdf,docx], the error reads "fileType Not Supported [docx]".
            fileTypes.removeAll(types);
            String fileTypeStr = fileTypes.stream().collect(Collectors.joining(","));
            throw BusinessException.create("fileType Not Supported ["+fileTypeStr+"]");
        }
    }


    /**
     * Runs the agent call for one turn on taskExecutorKnow, restoring the request's trace id,
     * tenant routing key and locale on the pooled thread.
     */
    private class AssistantChatAction implements Runnable{

        private final SseEventParams sseEventParams;
        private final String langName;

        private AssistantChatAction(SseEventParams sseEventParams){
            this.sseEventParams = sseEventParams;
            // The locale is read here, on the request thread, because LocaleContextHolder is
            // thread-bound and would be empty or stale on the pool thread.
            this.langName = LocaleContextHolder.getLocale().toLanguageTag();
        }

        @Override
        public void run() {
            try {
                // The marker is written again with a fresh 5-minute lifetime when the task
                // actually starts, so time spent waiting in the queue does not shorten it.
                RedisUtils.cacheStrData("ANIA:ASSISTANT:CHAT:" + sseEventParams.getQuestionMessage().getConversationId(), sseEventParams.getQuestionMessage().getMessageId(), 5L, TimeUnit.MINUTES);
                MdcUtil.setTraceId(this.sseEventParams.getTraceId());
                MdcUtil.put("routerKey", sseEventParams.getUser().getTenantId());
                LocaleContextHolder.setLocale(Locale.forLanguageTag(this.langName));
                agentSSeComponent.nlp(sseEventParams);
            } catch (Exception e) {
                // Failures are only logged here; ending the client stream is left to the emitter
                // callbacks.
                log.error("AssistantChatAction.run is error params: {}",sseEventParams, e);
            }finally {
                // When nlp returns or throws, the marker is removed and the thread-bound MDC and
                // locale are cleared, so the pooled thread carries nothing into its next task.
                RedisUtils.deleteCacheStrData("ANIA:ASSISTANT:CHAT:" + sseEventParams.getQuestionMessage().getConversationId());
                MdcUtil.clear();
                LocaleContextHolder.resetLocaleContext();
            }
        }
    }

    /**
     * Handles an emitter error by cancelling the upstream agent EventSource and pushing an error
     * answer built by errorAnswer. stop() always runs afterwards.
     */
    private class ErrorCallback implements Consumer<Throwable> {
        private SseEventParams sseEventParam;

        private ErrorCallback(SseEventParams sseEventParam){
            this.sseEventParam = sseEventParam;
        }
        @Override
        public void accept(Throwable t) {
            MdcUtil.setTraceId(sseEventParam.getTraceId());
            log.error("AgentCallbackComponent.ErrorCallback sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam),t);
            try {
                EventSource agentEventSource = AgentContext.getAgentEventSource(sseEventParam.getId());
                if(agentEventSource != null){agentEventSource.cancel();}

                String messageContent = errorAnswer(sseEventParam,t);
                // The error text is skipped when SseEventContext.noSupplyTerminate holds for this
                // turn.
                if(!SseEventContext.noSupplyTerminate(sseEventParam.getId())) {
                    EventData eventData = new EventData(
                            SseEventlEnum.MESSAGE_DELTA.getEvent(),
                            SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                            SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                            messageContent);
                    try {
                        // The event is logged before it is sent. If the send fails, the text is
                        // still buffered by setAnswer below, so the saved answer still contains
                        // it.
                        sseEventDataService.saveEventDataLog(sseEventParam, eventData);
                        SseEmitterUtils.send(sseEventParam.getId(), eventData);
                    } catch (Exception e) {
                        log.error("AgentCallbackComponent.ErrorCallback send error", e);
                    }

                    SseEventContext.setAnswer(sseEventParam.getId(), eventData);
                }
            }catch (Exception e){
                log.error("AgentCallbackComponent.ErrorCallback is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam), e);
            }finally {
                stop(sseEventParam);
            }
        }
    }

    /**
     * Runs when the emitter passes its 5-minute timeout: it cancels the upstream source, sends a
     * fixed localized failure text, then always calls stop() and clears MDC.
     */
    private class TimeoutCallback implements Runnable {
        private SseEventParams sseEventParam;

        private TimeoutCallback(SseEventParams sseEventParam){
            this.sseEventParam = sseEventParam;
        }
        @Override
        public void run() {
            log.info("AgentCallbackComponent.TimeoutCallback sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam));
            try {
                MdcUtil.setTraceId(sseEventParam.getTraceId());
                EventSource knowledgeEventSource = AgentContext.getAgentEventSource(sseEventParam.getId());
                if(knowledgeEventSource != null){
                    knowledgeEventSource.cancel();
                }
                if(!SseEventContext.noSupplyTerminate(sseEventParam.getId())) {
                    // Simplified Chinese is used when the turn language is Chinese by isCn; any
                    // other language gets the traditional-character text.
                    String messageContent =LocalsEnum.isCn(sseEventParam.getLanguage())?"抱歉，您请求访问的智能助理异常，请稍后再试，如果问题持续，请联系您的租户管理员或顾问咨询。":"抱歉，您請求訪問的智能助理异常，請稍後再試，如果問題持續，請聯繫您的租戶管理員或顧問諮詢。";
                    EventData eventData = new EventData(
                            SseEventlEnum.MESSAGE_DELTA.getEvent(),
                            SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                            SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                            messageContent);

                    // Unlike ErrorCallback, a failed send here jumps to the outer catch, so the
                    // text is not buffered by setAnswer and is not saved in the answer.
                    sseEventDataService.saveEventDataLog(sseEventParam, eventData);
                    SseEmitterUtils.send(sseEventParam.getId(), eventData);
                    SseEventContext.setAnswer(sseEventParam.getId(), eventData);
                }
            }catch (Exception ex){
                log.error("AgentCallbackComponent.TimeoutCallback is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam),ex);
            }finally {
                stop(sseEventParam);
                MdcUtil.clear();
            }
        }
    }

    /**
     * Runs once the emitter completes, normally through stop(). It turns the buffered events into
     * the saved answer message and then releases all per-turn state.
     */
    private class CompletionCallback implements Runnable{
        private SseEventParams sseEventParam;

        private CompletionCallback(SseEventParams sseEventParam){
            this.sseEventParam = sseEventParam;
        }

        @Override
        public void run() {
            List<EventData> answer = null;
            String sseEventParamId = sseEventParam.getId();
            try {
                // Clears the in-progress marker so the next message in this conversation is
                // accepted even if the async task is still running.
                RedisUtils.deleteCacheStrData("ANIA:ASSISTANT:CHAT:" + sseEventParam.getQuestionMessage().getConversationId());

                MdcUtil.setTraceId(sseEventParam.getTraceId());
                AgentContext.removeSseEmitter(sseEventParamId);
                // The buffer is read and then removed so it does not outlive the turn. A null
                // buffer becomes an empty list, so an answer message is still saved.
                answer = SseEventContext.getAnswer(sseEventParamId);
                SseEventContext.removeAnswer(sseEventParamId);
                if(Objects.isNull(answer)){
                    answer = new ArrayList<>();
                }
                log.info("AgentCallbackComponent.CompletionCallback send sseEventParam:{}, answer:{}", BaseUseUtils.toJsonString(sseEventParam), answer);
                ConversationMessage answerMessage = this.sendAnswerMessage(sseEventParam, answer);
                // Status 3 is set only in sendAnswerMessage, when the cancel key exists; such
                // answers are marked read at once.
                if(answerMessage.getStatus() == 3){
                    readMessage(answerMessage);
                }

                // A CREATED conversation notice is sent only when the question's index equals 1.
                if(Objects.equals(Integer.valueOf(1),sseEventParam.getQuestionMessage().getIndex())){
                     noticeService.conversationEvent(MessageAction.CREATED, Conversation.builder()
                            .conversationId(sseEventParam.getQuestionMessage().getConversationId())
                            .agentId(sseEventParam.getFusionAssistant().getAssistantId())
                            .tenantId(sseEventParam.getUser().getTenantId())
                            .userId(sseEventParam.getUser().getUserId())
                            .build());
                }

            } catch (Exception e){
                log.info("AgentCallbackComponent.CompletionCallback is error send sseEventParam:{},answer:{}", BaseUseUtils.toJsonString(sseEventParam), BaseUseUtils.toJsonString(answer),e);
            }finally {
                // The EventSource is fetched before its entry is removed so it can still be
                // cancelled. This stops the upstream stream even after a normal finish.
                EventSource agentEventSource = AgentContext.getAgentEventSource(sseEventParamId);
                AgentContext.removeAgentEventSource(sseEventParamId);
                AgentContext.clearSseEmitter(sseEventParamId);
                if(agentEventSource != null){
                    agentEventSource.cancel();
                }
                MdcUtil.clear();
            }

        }

        /**
         * Builds the answer with the id and index reserved in topicChatAction, userType 2 and
         * status 1. buildStreamContent fills its content from the buffered events.
         */
        private ConversationMessage sendAnswerMessage(SseEventParams sseEventParam, List<EventData> answer){
            ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
            ConversationMessage conversationMessage = new ConversationMessage();
            conversationMessage.setConversationId(questionMessage.getConversationId());
            conversationMessage.setMessageId(sseEventParam.getAnswerMessageId());
            conversationMessage.setIndex(sseEventParam.getAnswerMessageIndex());
            conversationMessage.setLocalMessageId(questionMessage.getLocalMessageId());
            conversationMessage.setSectionId(questionMessage.getSectionId());
            conversationMessage.setAgentId(sseEventParam.getFusionAssistant().getAssistantId());
            conversationMessage.setUserId(questionMessage.getUserId());
            conversationMessage.setTenantId(sseEventParam.getUser().getTenantId());
            conversationMessage.setUserType(2);
            conversationMessage.setStatus(1);
            conversationMessage.setExt(JSON.parseObject(sseEventParam.getAgentChatInfo().getMessage().getExt()));
            conversationMessage.setMsgExt(sseEventParam.getAgentChatInfo().getMessage().getExt());

            EventMessageUtils.buildStreamContent(conversationMessage, answer);
            // A cancel key for the question id turns the answer into status 3 and adds terminate
            // content before it is saved.
            if(RedisUtils.hasStrDataKey("ANIA:ASSISTANT:CANCEL:CHAT:" + sseEventParam.getQuestionMessage().getMessageId())){
                conversationMessage.setStatus(3);

                SseEventContext.buildTerminateContent(conversationMessage,sseEventParam);

            }
            conversationMessageService.sendMessage(conversationMessage);
            return conversationMessage;
        }
    }

    /**
     * Logs the CHAT_COMPLETED and then the CHAT_FAILED event in that order. If the emitter is
     * still registered, it sends and buffers both in the same order. complete() in finally runs
     * even if sending fails, which triggers CompletionCallback. When no emitter is registered,
     * nothing is sent and nothing is completed.
     */
    private void stop(SseEventParams sseEventParam){
        EventData completed = new EventData(SseEventlEnum.CHAT_COMPLETED.getEvent(),null);
        this.sseEventDataService.saveEventDataLog(sseEventParam,completed);
        EventData doneData = new EventData(SseEventlEnum.CHAT_FAILED.getEvent(),null);
        this.sseEventDataService.saveEventDataLog(sseEventParam,doneData);
        SseEmitter sseEmitter = AgentContext.getSseEmitter(sseEventParam.getId());
        if(Objects.nonNull(sseEmitter)){
            try {
                SseEmitterUtils.send(sseEmitter,completed);
                SseEventContext.setAnswer(sseEventParam.getId(), completed);
                SseEmitterUtils.send(sseEmitter,doneData);
                SseEventContext.setAnswer(sseEventParam.getId(), doneData);
            } catch (IOException e) {
                log.error("AgentCallbackComponent.sendAnswerDone is error", e);
            } finally {
                sseEmitter.complete();
            }
        }
    }
}
