package com.drarenor.athena.ania.dto.conversation;

import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;

import lombok.Data;

/**
 * 会话详情Vo
 */
@Data
public class ConversationInfoVo {
    /**
     * 会话信息
     */
    private ConversationVo conversation;
    /**
     * 智能体信息
     */
    private FusionAssistantVo agentInfo;
}
