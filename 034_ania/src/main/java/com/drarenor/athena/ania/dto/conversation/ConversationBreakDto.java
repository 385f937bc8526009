/*
 * Names a reply within a conversation by two IDs; validation rejects either one when blank.
 */
package com.drarenor.athena.ania.dto.conversation;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class ConversationBreakDto {

    @NotBlank(message = "conversationId is blank")
    private String conversationId;

    @NotBlank(message = "replyId is blank")
    private String replyId;
}
