/*
 * Lombok data holder returned by getActivityState; start and end times are strings, and overdue, a
 * primitive, defaults to false.
 */
package com.drarenor.athena.atmc.bpm.domain;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * TaskState
 */
@Data
public class TaskState {
    private String state;
    private Short executeState;
    private String startTime;
    private String endTime;
    private String description;
    private Long backlogId;
    private boolean overdue;
}
