/*
 * Slimmer submission event holding only the acting user and the submitted actions, without the
 * error, tenant or time fields of TaskSubmitEvent.
 */
package com.drarenor.athena.atmc.devops.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.Builder;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * TaskSubmitOperationEvent
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskSubmitOperationEvent {
    private AuthoredUser authoredUser;
    private List<SubmitActionDTO> actionList;

}
