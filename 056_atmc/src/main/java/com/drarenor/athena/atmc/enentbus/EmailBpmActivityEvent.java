/*
 * Same shape as ActivityEvent: an activity payload, operator type, user and exception flag. The
 * two-argument constructor sets only the payload and user, leaving the rest null.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * EmailBpmActivityEvent
 */
@Data
@NoArgsConstructor
public class EmailBpmActivityEvent {
    private ActivityEventDTO content;
    private String operatorType;
    private AuthoredUser authoredUser;
    private Boolean hasException;

    public EmailBpmActivityEvent(ActivityEventDTO content, AuthoredUser authoredUser) {
        this.content = content;
        this.authoredUser = authoredUser;
    }
}
