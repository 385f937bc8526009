/*
 * Backlog summary with a plan-end-time range held as separate minimum and maximum values.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import lombok.Data;

import java.time.LocalDateTime;

@Data
public class PtmMergeBacklogBO {
    private Long backlogId;
    private Long workitem;
    private LocalDateTime planEndTimeMin;
    private LocalDateTime planEndTimeMax;
    private String taskName;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean closed;
}
