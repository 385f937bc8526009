/*
 * Requests sub-tasks of a main task, whose id must not be blank, with an optional time interval.
 */
package com.drarenor.athena.atmc.domain;

import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * BatchSubTaskReqVO
 */
@Data
public class BatchSubTaskReqVO {
    @NotBlank
    private String mainTaskId;
    private String timeIntervalType;
    private String timeInterval;
}
