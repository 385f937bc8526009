/*
 * Request body listing the conversation IDs to delete; bean validation rejects a null or empty
 * list.
 */
package com.drarenor.athena.ania.dto.conversation;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class ConversationDeleteDto {
    @NotEmpty(message = "conversationIds is empty")
    private List<String> conversationIds;
}
