/*
 * Entry point for an assistant chat turn: it announces the created chat to the client, then hands
 * the request to the AgentStrategy registered for the request's assistant type. Strategies arrive
 * through Spring injection of every AgentStrategy bean and are re-keyed by getAgentType, so the
 * map is filled at wiring time and only read afterwards.
 */
package com.drarenor.athena.ania.agent.server;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.ania.service.conversation.ConversationService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Assistant SSE Service
 */
@Component
public class AgentSSeComponent {
    private static final Logger log = LoggerFactory.getLogger(AgentSSeComponent.class);
    @Autowired
    private RedisTemplate redisTemplate;
    @Resource
    private SseEventDataService sseEventDataService;
    @Resource
    private ConversationService conversationService;

    private Map<Integer, AgentStrategy> agentTypeStrategyMap = new HashMap<>();

    @Autowired
    public void setAgentStrategyMap(Map<String, AgentStrategy> agentStrategyMap){
        // Spring's map is keyed by bean name; each strategy is re-keyed by its type code, and a
        // later bean reporting the same type replaces the earlier one.
        agentStrategyMap.forEach((k,v) ->{
            AgentStrategy strategy = agentTypeStrategyMap.put(v.getAgentType(), v);
        });
    }

    /**
     * nlp
     * @param sseEventParam main process parameters
     */
    public void nlp(SseEventParams sseEventParam) {
        // send chat_created
        EventData.EventMessage eventMessage = new EventData.EventMessage();
        eventMessage.setType(SseEventlEnum.SseEventDataTypeEnum.VERBOSE.getType());
        ConversationMessage questionMessage = sseEventParam.getQuestionMessage();
        // The verbose payload carries the conversation, server message and local message ids, so
        // the client can match the new chat to its question.
        eventMessage.setMessage(new JSONObject().fluentPut("conversation_id", questionMessage.getConversationId())
                .fluentPut("message_id", questionMessage.getMessageId())
                .fluentPut("local_message_id", questionMessage.getLocalMessageId())
                .toString());
        EventData eventData = new EventData(SseEventlEnum.CHAT_CREATED.getEvent(), eventMessage);
        eventData.setEventId(sseEventParam.getId());
        // Sent before dispatch so the client receives chat_created ahead of anything the strategy
        // emits.
        sseEventDataService.sendAgentEventData(sseEventParam, eventData);    //use agent api
        // The assistant type must match a registered strategy; otherwise get yields null and this
        // call throws.
        agentTypeStrategyMap.get(sseEventParam.getAssistantType()).execute(sseEventParam);
    }

}
