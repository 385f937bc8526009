package com.drarenor.athena.ania.dto;

import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * A message that another program sends into a user's conversation with an assistant; without a
 * conversation id it goes to the assistant's latest conversation.
 */
@Data
public class ConversationReceiveDto {

    private String conversationId;

    /**
     * Checked only where the caller validates the object; blank ids are then rejected.
     */
    @NotBlank(message = "assistantId is not blank")
    private String assistantId;

    private String tenantId;

    @NotBlank(message = "userId is not blank")
    private String userId;

    private String localMessageId;

    /** 1 user, 2 assistant */
    private Integer userType = 2;

    private String msgType;

    private List<Map> content;

    /**
     * A string here, not a JSON object as in AtzMessageDto.
     */
    private String msgExt;
}
