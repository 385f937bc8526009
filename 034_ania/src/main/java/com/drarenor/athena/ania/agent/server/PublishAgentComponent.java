/*
 * Strategy for published assistants: registered under the PUBLISH_ASSISTANT type code, it keeps
 * AgentStrategy's full execute flow and leaves both extension hooks empty, so logging and
 * dialogue-mode dispatch run unchanged.
 */
package com.drarenor.athena.ania.agent.server;

import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/*
    发布助理策略实现类
 */
@Component
public class PublishAgentComponent extends AgentStrategy {
    private static final Logger log = LoggerFactory.getLogger(PublishAgentComponent.class);

    @Override
    public Integer getAgentType() {
        return AssistantType.PUBLISH_ASSISTANT.getType();
    }

    @Override
    public void beforeExecuteExtend(SseEventParams sseEventParams) {
        // 待扩展
    }

    @Override
    public void afterExecuteExtend(SseEventParams sseEventParams) {
        // 待扩展
    }

}
