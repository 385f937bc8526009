/*
 * Flat record joining a project card id, BPM process, activity and step ids, tenant and app,
 * request and creation times, and exception text. It also holds an integer error flag and an
 * integer state, the project code and name, the person in charge, a source id and the engine type.
 */
package com.drarenor.athena.atmc.devops.model;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * DevopsExtendDTO
 */
@Data
public class DevopsExtendDTO {
    private Long id;
    private Long projectCardId;
    private String appId;
    private String tenantId;
    private LocalDateTime requestTime;
    private String exception;
    private String bpmActivityStepId;
    private String bpmActivityId;
    private String bpmProcessId;
    private Integer isError;
    private Integer state;
    private String projectCode;
    private String projectName;
    private String personInChargeId;
    private String personInChargeName;
    private String sourceId;
    private LocalDateTime createdTime;
    private String engineType;
}
