/*
 * Event carrying a task payload, an operator type string and the acting user.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * CloseMainTaskEvent
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CloseMainTaskEvent {
    private TaskEventDTO content;
    private String operatorType;
    private AuthoredUser authoredUser;

    /**
     * Stores the enum constant's name as the operator type, so constant X becomes "X"; a null
     * operatorType throws NullPointerException.
     */
    public CloseMainTaskEvent(TaskEventDTO content, OperatorType operatorType, AuthoredUser authoredUser) {
        this(content, operatorType.name(), authoredUser);
    }
}
