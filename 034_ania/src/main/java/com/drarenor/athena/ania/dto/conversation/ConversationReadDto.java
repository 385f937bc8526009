/*
 * Request body marking a conversation as read up to readIndex; bean validation requires both
 * fields.
 */
package com.drarenor.athena.ania.dto.conversation;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ConversationReadDto {
    @NotBlank(message = "conversationId不能为空")
    private String conversationId;
    @NotNull(message = "readIndex不能为空")
    private Integer readIndex;
}
