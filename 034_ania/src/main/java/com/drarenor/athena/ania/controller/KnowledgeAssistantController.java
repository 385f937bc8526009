/*
 * Serves the knowledge assistant endpoints under /ania/assistant: two question endpoints that
 * return an SseEmitter for streaming, a lookup of answer messages by id, and a disconnect notice
 * published to Redis. The first question endpoint lets KnowledgeAssistantComponent build the
 * emitter. The v2 endpoint builds it through SseEmitterCallbackComponent, then runs
 * AssistantSSeComponent.nlp on taskExecutorKnow so that the emitter can be returned before
 * processing ends. Because MDC and LocaleContextHolder values are bound to a thread, v2 captures
 * the trace id and language tag first and sets them again inside the task.
 */
package com.drarenor.athena.ania.controller;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.ttl.TtlRunnable;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.dto.AnswerMessageVo;
import com.drarenor.athena.ania.knowledge.KnowledgeAssistantService;
import com.drarenor.athena.ania.knowledge.server.AssistantSSeComponent;
import com.drarenor.athena.ania.knowledge.server.KnowledgeAssistantComponent;
import com.drarenor.athena.ania.knowledge.server.dto.AssistantQuestionDto;
import com.drarenor.athena.ania.knowledge.server.dto.HisAssistantChatDto;
import com.drarenor.athena.ania.knowledge.server.dto.KnowledgeAssistantRequestDto;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.service.scene.SseEmitterCallbackComponent;
import com.drarenor.athena.ania.util.LanguageUtils;
import com.drarenor.athena.ania.util.MdcUtil;
import com.drarenor.athena.ania.util.RedisUtils;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("/ania/assistant")
@Deprecated
public class KnowledgeAssistantController {

    private static final Logger log = LoggerFactory.getLogger(KnowledgeAssistantController.class);

    /**
     * Pool that runs the asynchronous nlp step of processQuestionV2.
     */
    @Resource
    private Executor taskExecutorKnow;

    @Resource
    private KnowledgeAssistantService knowledgeAssistantService;

    @Resource
    private KnowledgeAssistantComponent knowledgeAssistantComponent;

    @Resource
    private SseEmitterCallbackComponent sseEmitterCallbackComponent;

    @Resource
    private AssistantSSeComponent assistantSSeComponent;

    @PostMapping(value = "/processquestion",produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public SseEmitter processQuestion(@RequestBody KnowledgeAssistantRequestDto knowledgeAssistantRequestDto,
                                      @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        log.info("KnowledgeAssistantController.processQuestion: {}",JSON.toJSONString(knowledgeAssistantRequestDto));
        // User and tenant come from the authenticated user and overwrite any values sent in the
        // body.
        knowledgeAssistantRequestDto.setUserId(authoredUser.getUserId());
        knowledgeAssistantRequestDto.setTenantId(authoredUser.getTenantId());
        SseEmitter sseEmitter = knowledgeAssistantComponent.processQuestion(knowledgeAssistantRequestDto);
        return sseEmitter;
    }

    @PostMapping("/getMessagesByIds")
    public ResultBean<List<AnswerMessageVo>> getMessagesByIds(@RequestBody Map<String,List<String>> msgIds,
                                                              @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        // The whole body map is passed as is; the user attribute is accepted but not used.
        return ResultBean.success(knowledgeAssistantService.getMessagesByIds(msgIds));
    }

    /**
     * 客户端断开sse连接通知
     */
    @GetMapping(value = "/sse/disconnect")
    public ResultBean sseDisconnect(String id) {
        // Publishes the given id on the ANIA_SSE_DISCONNECT channel and reports success at once,
        // whether or not any listener handles it.
        RedisUtils.convertAndSend("ANIA_SSE_DISCONNECT", id);
        return ResultBean.success();
    }

    /**
     * 聊天接口
     */
    @PostMapping(value = "/v2/processquestion",produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public SseEmitter processQuestionV2(@RequestBody AssistantQuestionDto question,
                                        @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        log.info("KnowledgeAssistantController.processQuestionV2: {}",JSON.toJSONString(question));
        SseEventParams sseEventParams = new SseEventParams();
        //获取语言
        String language = LanguageUtils.processSseLanguage();
        sseEventParams.setLanguage(language);
        HisAssistantChatDto hisAssistantChat = question.getHisAssistantChat();
        sseEventParams.setQuestion(hisAssistantChat);
        sseEventParams.setUser(authoredUser);
        // v2 always tags the request as the history assistant type, whatever the question holds.
        sseEventParams.setAssistantType(AssistantType.HISTORY_ASSISTANT.getType());
        // Prefers the PtxId in the MDC and falls back to the plain trace id when it is blank.
        String traceId = MdcUtil.get("PtxId");
        if (StrUtil.isBlank(traceId)) {
            traceId = MdcUtil.getTraceId();
        }
        sseEventParams.setTraceId(traceId);
        // The emitter is created on the request thread, before the async task starts, so it can be
        // returned to the client right away.
        SseEmitter sseEmitter = sseEmitterCallbackComponent.generateSseEmitter(sseEventParams);
        // The locale is read now as a language tag because LocaleContextHolder is thread-bound and
        // the pool thread would not see it; the task rebuilds it with Locale.forLanguageTag.
        String langName = LocaleContextHolder.getLocale().toLanguageTag();
        /**
         * 异步处理问题，先返回sseEmitter
         */
        CompletableFuture.runAsync(TtlRunnable.get(() -> {
            // TtlRunnable wraps the task so that TransmittableThreadLocal values of the submitting
            // thread are carried over to the pool thread.
            try {
                MdcUtil.setTraceId(sseEventParams.getTraceId());
                // The worker's MDC gets the trace id and, as routerKey, the user's tenant id
                // before nlp runs.
                MdcUtil.put("routerKey", authoredUser.getTenantId());
                LocaleContextHolder.setLocale(Locale.forLanguageTag(langName));
                assistantSSeComponent.nlp(sseEventParams);
            } catch (Exception e) {
                // Errors are only logged; nothing here completes or fails the emitter returned to
                // the client.
                log.error("processQuestionV2.nlp.error params: {}", sseEventParams, e);
            } finally {
                // Clearing the MDC and resetting the locale keeps these values from staying on the
                // pooled thread for its next task.
                MdcUtil.clear();
                LocaleContextHolder.resetLocaleContext();
            }

        }), taskExecutorKnow);
        // Returned while nlp may still be running on the executor.
        return sseEmitter;
    }

}
