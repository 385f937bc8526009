/*
 * Query filter for an app list: project and app codes, a start-to-end date range and a state.
 */
package com.drarenor.athena.atmc.devops.model;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * DevopsAppListReuqestDTO
 */
@Data
public class DevopsAppListReuqestDTO {
    private String tmProjectCode;
    private String appCode;
    private LocalDateTime startDate;
    private LocalDateTime endDate;
    private String state;
}
