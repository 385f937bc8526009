/*
 * Event for recording a new task: a task payload, an operator type string and the acting user.
 * Unlike TaskEvent, it has no constructor taking OperatorType.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.TaskEventDTO;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * RecordNewTaskEvent
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RecordNewTaskEvent {
    private TaskEventDTO content;
    private String operatorType;
    private AuthoredUser authoredUser;
}
