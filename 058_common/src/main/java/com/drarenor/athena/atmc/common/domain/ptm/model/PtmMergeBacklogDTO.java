/*
 * Merged backlog summary with the backlog id, earliest and latest planned end times, a closed flag
 * and the task name.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * PtmMergeBacklogDTO
 */
@Data
public class PtmMergeBacklogDTO {
    private Long backlogId;
    private LocalDateTime planEndTimeMin;
    private LocalDateTime planEndTimeMax;
    private boolean closed;
    private String taskName;
}
