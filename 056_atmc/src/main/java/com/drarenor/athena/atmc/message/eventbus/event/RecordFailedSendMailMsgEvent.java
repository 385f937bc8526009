/*
 * Event to record a failed mail send, carrying the activity payload, the acting user and the email
 * type that failed.
 */
package com.drarenor.athena.atmc.message.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import lombok.Data;

/**
 * RecordFailedSendMailMsgEvent
 */
@Data
public class RecordFailedSendMailMsgEvent {
    private ActivityEventDTO content;
    private AuthoredUser authoredUser;
    private String emailType;
}
