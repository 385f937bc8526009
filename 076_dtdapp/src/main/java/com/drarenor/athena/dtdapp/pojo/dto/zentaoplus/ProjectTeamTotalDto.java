/*
 * Immutable per-user totals for a project, built by a generated constructor that takes the four
 * fields in declaration order.
 */
package com.drarenor.athena.dtdapp.pojo.dto.zentaoplus;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ProjectTeamTotalDto {
    private final int projectId;
    private final int userId;
    private final double estimate;
    private final double consumed;
}
