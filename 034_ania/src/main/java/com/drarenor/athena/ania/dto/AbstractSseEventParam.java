package com.drarenor.athena.ania.dto;

import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.drarenor.athena.appcore.auth.AppAuthContext;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.io.Serializable;

import lombok.Data;

/**
 * What every answer stream carries: its id, the user and language, the trace, and the question and
 * answer messages it belongs to.
 */
@Data
public abstract class AbstractSseEventParam implements Serializable {

    private String id;

    private AuthoredUser user;

    private AppAuthContext appAuthContext;

    private String language;

    private String traceId;

    private Integer assistantType;

    private ConversationMessage questionMessage;

    /**
     * The answer is referenced by id and index, while the question is carried as the whole
     * message.
     */
    private String answerMessageId;

    /**
     * Integer, so it is null until set.
     */
    private Integer answerMessageIndex;
}
