package com.drarenor.athena.atmc.common.domain.backlog;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ReplyTaskMessageDTO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReplyTaskMessageDTO {
    /**
     * the WorkitemAppendixType value of the reply task
     */
    private String type;
    /**
     * Translated text for type, built by BpmWorkitemAppendixServiceImpl.translateReplyTaskMessage.
     */
    private String message;
}
