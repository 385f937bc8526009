package com.drarenor.athena.atmc.devops.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.Builder;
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
    private String createTime;
    private String tenantId;

    @Data
    public static class SubmitActionDTO {
    }
}
