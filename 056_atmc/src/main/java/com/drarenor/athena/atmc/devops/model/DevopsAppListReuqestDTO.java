package com.drarenor.athena.atmc.devops.model;

import lombok.Data;

/**
 * DevopsAppListReuqestDTO
 */
@Data
public class DevopsAppListReuqestDTO {
    private String tmProjectCode;
    private String appCode;
    private String startDate;
    private String endDate;
    private String state;
}
