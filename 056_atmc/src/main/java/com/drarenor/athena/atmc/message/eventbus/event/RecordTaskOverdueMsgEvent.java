/*
 * Event to record an overdue message with the acting user; content is typed Object, so receivers
 * must cast it to the payload type they expect.
 */
package com.drarenor.athena.atmc.message.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import lombok.Data;

/**
 * RecordTaskOverdueMsgEvent
 */
@Data
public class RecordTaskOverdueMsgEvent {
    private Object content;
    private AuthoredUser authoredUser;
}
