/*
 * Event payload for a task submission: the acting user, the submitted actions, an error code and
 * exception text, the tenant and the event's creation time. Lombok supplies a builder, an empty
 * constructor and an all-fields constructor.
 */
package com.drarenor.athena.atmc.devops.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.Builder;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;

/**
 * TaskSubmitEvent
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskSubmitEvent {
    private AuthoredUser authoredUser;
    private List<SubmitActionDTO> actionList;
    private String errorCode;
    private String exception;
    private LocalDateTime createTime;
    private String tenantId;

}
