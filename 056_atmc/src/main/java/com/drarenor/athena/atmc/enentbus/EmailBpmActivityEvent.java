package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import lombok.Data;

/**
 * EmailBpmActivityEvent
 */
@Data
public class EmailBpmActivityEvent {
    private boolean hasException;
    private ActivityEventDTO content;
    private AuthoredUser authoredUser;
}
