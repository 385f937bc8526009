package com.drarenor.athena.atmc.devops.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * SolveProjectEvent
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SolveProjectEvent {
    private AuthoredUser authoredUser;
}
