/*
 * Event wrapping an activity payload with the acting user. The two-argument constructor leaves
 * operatorType and hasException null, so they must be set through setters when needed.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ActivityEvent
 */
@Data
@NoArgsConstructor
public class ActivityEvent {
    private ActivityEventDTO content;
    private String operatorType;
    private AuthoredUser authoredUser;
    private Boolean hasException;

    public ActivityEvent(ActivityEventDTO content, AuthoredUser authoredUser) {
        this.content = content;
        this.authoredUser = authoredUser;
    }
}
