/*
 * Template for per-assistant-type chat handling: execute logs the question start, then, only while
 * an SSE emitter is registered under the request id, runs the subclass hook, dispatches to a
 * dialogue-mode strategy and runs the closing hook. Dialogue-mode strategies from every injected
 * AgentDialogueStrategy go into a static map keyed by mode name, shared by all subclasses. A
 * request with no dialogue mode, or a mode with no registered strategy, is answered with
 * sendAgentAnswerDone(..., false) instead.
 */
package com.drarenor.athena.ania.agent.server;

import com.drarenor.athena.ania.agent.context.AgentContext;
import com.drarenor.athena.ania.dto.AniaEventLogBuilder;
import com.drarenor.athena.ania.knowledge.server.SseEventDataService;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;
import com.drarenor.athena.ania.util.LmcClientUtils;
import com.drarenor.dap.middleware.lmc.request.SaveEventLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Strategy abstract class
 */
public abstract class AgentStrategy {
    private static final Logger log = LoggerFactory.getLogger(AgentStrategy.class);

    /**
     * Static, so every AgentStrategy bean reads and writes the same map; each subclass's injection
     * re-puts the same entries.
     */
    private static final Map<String, AgentDialogueStrategy> AGENT_DIALOGUE_MODE = new HashMap<>();

    @Autowired
    protected SseEventDataService sseEventDataService;

    @Autowired
    public void setAgentDialogueMode(List<AgentDialogueStrategy> agentDialogueStrategyList){
        // A later strategy reporting the same mode name replaces the earlier one.
        agentDialogueStrategyList.forEach(agentDialogueStrategy -> {
            AgentDialogueStrategy strategy = AGENT_DIALOGUE_MODE.put(agentDialogueStrategy.getAgentDialogueMode(), agentDialogueStrategy);
        });
    }


    /**
     * Agent type handled by this strategy
     * @return Integer
     */
    public abstract Integer getAgentType();

    /**
     * execute
     * @param sseEventParam main process parameters
     */
    public void execute(SseEventParams sseEventParam){
        this.beforeExecute(sseEventParam);
        // The emitter check follows logging, so the question start is recorded even when no
        // emitter is registered under the id; hooks and dispatch are then skipped.
        if (AgentContext.getSseEmitter(sseEventParam.getId()) != null) {
            beforeExecuteExtend(sseEventParam);
            dispatchIntentRequest(sseEventParam);
            afterExecuteExtend(sseEventParam);
        }
    }


    /**
     * 执行之前
     * @param sseEventParam
     */
    protected void beforeExecute(SseEventParams sseEventParam){
        //logging
        Map<String,Object> content = new HashMap<>();
        // Requires agent chat info, its message and the user to be present; the content holds the
        // assistant code and the whole chat info, while the request parameter is only the message
        // text.
        content.put("assistantCode", sseEventParam.getAgentChatInfo().getAssistantCode());
        content.put("question", sseEventParam.getAgentChatInfo());
        SaveEventLog eventLog = AniaEventLogBuilder.anAniaEventLog()
                .withEventId(sseEventParam.getId())
                .withEventName("Assistant Question Start")
                .withEventSource(sseEventParam.getTraceId())
                .withEventType(1)
                .withRequestUrl(null)
                .withStatus(0)
                .withTenantId(sseEventParam.getUser().getTenantId())
                .withTenantName(sseEventParam.getUser().getTenantName())
                .withUserId(sseEventParam.getUser().getUserId())
                .withUserName(sseEventParam.getUser().getUserName())
                .withRequestParam(sseEventParam.getAgentChatInfo().getMessage().getContent())
                .withContent(content)
                .build();
        // The event log is saved with the requesting user's token.
        LmcClientUtils.saveEventLog(eventLog, sseEventParam.getUser().getToken());
    }

    /**
     * Expand before execution
     */
    public abstract void beforeExecuteExtend(SseEventParams sseEventParams);

    /**
     * Distribution Execution Policy
     * @param sseEventParams
     */
    protected void dispatchIntentRequest(SseEventParams sseEventParams){
        AgentDialogueStrategy agentDialogueStrategy = null;
        if (Objects.nonNull(sseEventParams.getFusionAssistant().getDialogueMode())) {
            // The mode name is read from the "mode" key, e.g. a dialogue mode of {"mode":"x"}
            // selects the strategy registered as x.
            agentDialogueStrategy = AGENT_DIALOGUE_MODE.get(sseEventParams.getFusionAssistant().getDialogueMode().getString("mode"));
        }
        if(Objects.isNull(agentDialogueStrategy)) {
            // With no matching strategy the answer is closed at once rather than left open.
            sseEventDataService.sendAgentAnswerDone(sseEventParams, false);
        }else {
            agentDialogueStrategy.intentRequestAction(sseEventParams);
        }
    }


    /**
     * Expand after execution
     */
    public abstract void afterExecuteExtend(SseEventParams sseEventParams);
}
