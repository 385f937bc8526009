package com.drarenor.athena.apimgmt.facade.dto;

import lombok.Data;

/**
 * A project version bound to an API.
 */
@Data
public class ApiMgmtApiProjectVerDTO {
    private Long apiId;
    private Long projectId;
    private Long projectVersionId;
    private String projectVersionName;
}
