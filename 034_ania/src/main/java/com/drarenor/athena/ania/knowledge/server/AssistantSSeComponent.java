/*
 * Entry point for assistant SSE requests. nlp first emits a chat-created event and then runs
 * checkSseEventParams. That method loads the assistant for the tenant version, checks its subtype,
 * application authorization and AI project, and stores the assistant in the params only when every
 * check passes. On any failure it sends a localized text answer instead, and nlp treats the
 * resulting null assistant as a failed check and sends answer-done. Otherwise the request goes to
 * the AssistantStrategy registered for the assistant's subtype. That registry is built at
 * injection time from every AssistantStrategy bean.
 */
package com.drarenor.athena.ania.knowledge.server;

import cn.hutool.core.collection.ListUtil;

import com.drarenor.athena.ania.common.enums.AssistantSubTypeEnum;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.helper.CacHelper;
import com.drarenor.athena.ania.helper.KmHelper;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.AiProject;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.service.assistant.AssistantService;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.appcore.exception.BusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 助理sse消息请求入口
 * 根据助理类型，将sse事件转发给知识库或者agent执行
 */
@Component
public class AssistantSSeComponent {

    private static final Logger log = LoggerFactory.getLogger(AssistantSSeComponent.class);

    @Resource
    private KmHelper kmHelper;

    @Resource
    private AssistantService assistantService;

    @Autowired
    private RedisTemplate redisTemplate;
    @Resource
    private SseEventDataService sseEventDataService;

    @Resource
    private CacHelper cacHelper;

    /**
     * 助理类型和实际执行器映射
     */
    private Map<Integer, AssistantStrategy> assistantTypeStrategyMap = new HashMap<>();

    /**
     * 助理类型和实际执行器映射索引注入
     * @param assistantStrategyMap
     */
    @Autowired
    public void setAssistantStrategyMap(Map<String, AssistantStrategy> assistantStrategyMap) {
        // Spring bean names are dropped and each strategy is keyed by its own subtype. If two
        // beans report the same subtype, the one put last overwrites the earlier one.
        assistantStrategyMap.forEach((k, v)-> {
            assistantTypeStrategyMap.put(v.getAssistantSubType(), v);
        });
    }

    /**
     * Only assistants with these subtypes pass the check. Any other subtype gets the same "no
     * permission or does not exist" reply as a missing assistant.
     */
    private static List<Integer> assistantSubType = ListUtil.toList(new Integer[]{1, 2, 4, 6, 3});

    /**
     * nlp消息请求，根据助理类型获取指定实现处理
     * @param sseEventParam
     */
    public void nlp(SseEventParams sseEventParam) {
        // Sent before validation, so the client gets chat-created even when the check then fails.
        EventData eventData = new EventData(SseEventlEnum.CHAT_CREATED.getEvent(),null);
        eventData.setEventId(sseEventParam.getId());
        sseEventDataService.sendEventData(sseEventParam, eventData);
        checkSseEventParams(sseEventParam);
        Assistant assistant = sseEventParam.getAssistant();
        if (Objects.isNull(assistant)) {
            //校验未通过时提示已发送，直接结束
            sseEventDataService.sendAnswerDone(sseEventParam, false);
            return;
        }
        // This lookup uses the subtype that the check accepted, so each subtype in
        // assistantSubType needs a registered strategy for a request to be dispatched.
        assistantTypeStrategyMap.get(assistant.getAssistantSubType()).execute(sseEventParam);
    }

    private void checkSseEventParams(SseEventParams sseEventParam) {
        try {
            // A null question or user makes this throw a plain exception. The catch block turns
            // that into the generic error answer.
            String assistantCode = sseEventParam.getQuestion().getAssistantCode();
            String tenantVersion = kmHelper.getTenantVersion(sseEventParam.getUser().getTenantId());
            Assistant assistant = assistantService.getAssistant(assistantCode, tenantVersion);
            String language = sseEventParam.getLanguage();
            // LocalsEnum.isCn picks the simplified-Chinese text. Every other language gets the
            // traditional-Chinese text, and this pattern repeats for each message below.
            if (Objects.isNull(assistant)||!assistantSubType.contains(assistant.getAssistantSubType())) {
                // 获取当前语言环境
                String msg = LocalsEnum.isCn(language)
                        ? "抱歉，您请求的助理无权限或不存在，请咨询租户管理员。"
                        : "抱歉，您請求的助理無權限或不存在，請諮詢租戶管理員。";
                throw BusinessException.create(msg);
            }
            // Composite assistants skip the application-authorization check. All other subtypes
            // need cacHelper.hasApplicationAuth for the user and assistant code.
            if(!Objects.equals(assistant.getAssistantSubType(),AssistantSubTypeEnum.COMPOSITE.getType())&&
                    !cacHelper.hasApplicationAuth(sseEventParam.getUser(), assistantCode)){
                // 获取当前语言环境
                String msg = LocalsEnum.isCn(sseEventParam.getLanguage())
                        ?   "抱歉，您请求的助理未授权，请咨询租户管理员或者顾问授权开通。"
                        :   "抱歉，您請求的助理未授權，請聯系租戶管理員或顧問授權開通。";
                throw BusinessException.create(msg);
            }
            // && binds tighter than ||, so this reads as subtype 4, or subtype 3 without
            // sourceCustom set to true. For example, subtype 3 with sourceCustom null must have an
            // AiProject, while subtype 3 with sourceCustom true skips this check.
            if (assistant.getAssistantSubType().intValue() == 4||
                    assistant.getAssistantSubType().intValue() == 3 &&
                            !BooleanUtils.isTrue(assistant.getSourceCustom())) {
                AiProject aiProject = assistant.getAiProject();
                if (Objects.isNull(aiProject)) {
                    // 获取当前语言环境
                    String msg = LocalsEnum.isCn(language)
                            ? "抱歉，您请求的助理ai语义资料不完整，请咨询租户管理员。"
                            : "抱歉，您請求的助理ai語義資料不完整，請諮詢租戶管理員。";
                    throw BusinessException.create(msg);
                }
            }
            // Setting the assistant only at the end means any throw above leaves it unset, and nlp
            // relies on that to stop.
            sseEventParam.setAssistant(assistant);
        } catch (Exception ex) {
            log.error("AssistantSSeComponent.checkSseEventParams is error sseEventParam:{}", BaseUseUtils.toJsonString(sseEventParam),ex);
            // A BusinessException supplies its own message as the answer. Any other exception, or
            // an empty message, falls back to the generic localized error below.
            String answer = null;
            // 根据不同的异常类型进行处理
            if (ex instanceof BusinessException) {
                BusinessException businessException = (BusinessException) ex;
                answer =  businessException.getMessage();
            }
            if(StringUtils.isEmpty(answer)) {
                // 获取当前语言环境
                answer = LocalsEnum.isCn(sseEventParam.getLanguage())
                        ? "抱歉，您请求的助理异常，如果问题持续，请咨询租户管理员或者顾问咨询。"
                        : "抱歉，您請求的助理異常，如果問題持續，請聯系租戶管理員或顧問諮詢。";
            }
            // The failure reason goes to the client as a normal text answer delta. The answer-done
            // event is not sent here but by nlp after this method returns.
            EventData eventData = new EventData(
                    SseEventlEnum.MESSAGE_DELTA.getEvent(),
                    SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType(),
                    SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType(),
                    answer
            );
            sseEventDataService.sendEventData(sseEventParam, eventData);
        }
    }



}
