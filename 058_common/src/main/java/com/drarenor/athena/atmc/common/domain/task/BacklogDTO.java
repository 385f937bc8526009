/*
 * Backlog reference with task category, approval state, id and overdue work item id; it can be
 * built through the Lombok builder or the no-args constructor.
 */
package com.drarenor.athena.atmc.common.domain.task;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * BacklogDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BacklogDTO {
    private String tmCategory;
    private String approvalState;
    private Long id;
    private Long overdueWorkitemId;
}
