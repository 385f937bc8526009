/*
 * Declares the strategy for the long dialogue mode: its mode key comes from
 * DialogueModeEnum.longDialogueMode, and the intent request step is overridden with an empty body,
 * so it does nothing there.
 */
package com.drarenor.athena.ania.agent.server.chat;

import com.drarenor.athena.ania.agent.server.AgentDialogueStrategy;
import com.drarenor.athena.ania.common.DialogueModeEnum;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * <p>
 * 长会话
 * </p>
 */
@Slf4j
@Component
public class LongConversationService extends AgentDialogueStrategy {

    @Override
    public String getAgentDialogueMode() {
        return DialogueModeEnum.longDialogueMode.getModel();
    }

    @Override
    protected void intentRequestAction(SseEventParams sseEventParam) {
    }


}
