/*
 * Project card with id, names, person in charge, start and end times, project code, engine, target
 * and state.
 */
package com.drarenor.athena.atmc.common.domain.ptm.model;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * PtmProjectCardDTO
 */
@Data
public class PtmProjectCardDTO {
    private Long id;
    /**
     * Boxed flags and state, so each can be null when not set.
     */
    private Boolean hidden;
    private String personInCharge;
    private String name;
    private String projectName;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String projectCode;
    private String engine;
    private String personInChargeName;
    private String targetName;
    private Boolean completedReport;
    private Integer state;
    private String targetId;
}
