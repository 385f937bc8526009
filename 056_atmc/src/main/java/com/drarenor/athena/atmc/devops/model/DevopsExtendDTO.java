package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

/**
 * DevopsExtendDTO
 */
@Data
public class DevopsExtendDTO {
    private String id;
    private String projectCardId;
    private String appId;
    private String tenantId;
    private String requestTime;
    private String exception;
    private String bpmActivityStepId;
    private String bpmActivityId;
    private String bpmProcessId;
    private String isError;
    private String state;
    private String projectCode;
    private String projectName;
    private String personInChargeId;
    private String personInChargeName;
    private String sourceId;
    private String createdTime;
    private String engineType;
}
