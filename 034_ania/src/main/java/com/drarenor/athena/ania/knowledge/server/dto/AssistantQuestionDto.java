/*
 * Request body that wraps one assistant chat question.
 */
package com.drarenor.athena.ania.knowledge.server.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AssistantQuestionDto {

    private HisAssistantChatDto hisAssistantChat;
}
