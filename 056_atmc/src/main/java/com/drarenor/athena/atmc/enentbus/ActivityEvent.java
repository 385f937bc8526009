package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import lombok.Data;

/**
 * ActivityEvent
 */
@Data
public class ActivityEvent {
    private ActivityEventDTO content;
    private AuthoredUser authoredUser;
    private String operatorType;
    private boolean hasException;
}
