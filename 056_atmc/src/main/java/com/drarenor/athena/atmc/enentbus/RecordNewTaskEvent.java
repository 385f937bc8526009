package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import lombok.Data;

/**
 * RecordNewTaskEvent
 */
@Data
public class RecordNewTaskEvent {
    private String content;
    private AuthoredUser authoredUser;
    private String operatorType;
}
