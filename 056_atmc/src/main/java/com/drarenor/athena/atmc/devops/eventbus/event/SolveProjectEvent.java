/*
 * Event payload describing a project failure: the user, a trace id, an error code and exception
 * text, the process serial number, the tenant and a creation time, built through Lombok's builder
 * or either constructor.
 */
package com.drarenor.athena.atmc.devops.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;

/**
 * SolveProjectEvent
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SolveProjectEvent {
    private AuthoredUser authoredUser;
    private String traceId;
    private String errorCode;
    private String exception;
    private String processSerialNumber;
    private String tenantId;
    private LocalDateTime createTime;
}
