/*
 * Request body renaming a conversation's topic; bean validation requires the ID and the new topic
 * to be non-blank.
 */
package com.drarenor.athena.ania.dto.conversation;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 请求参数Dto
 */
@Data
public class ConversationUpdateDto {

    @NotBlank(message = "conversationId is blank")
    private String conversationId;
    @NotBlank(message = "newTopic is blank")
    private String newTopic;
}
