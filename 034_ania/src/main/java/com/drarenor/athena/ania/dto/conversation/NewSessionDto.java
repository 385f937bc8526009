/*
 * Request carrying the conversation to open a new session in; validation rejects null, empty or
 * whitespace-only ids.
 */
package com.drarenor.athena.ania.dto.conversation;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class NewSessionDto {
    @NotBlank(message = "conversationId is blank")
    private String conversationId;
}
