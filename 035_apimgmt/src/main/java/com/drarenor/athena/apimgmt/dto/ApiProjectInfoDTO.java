package com.drarenor.athena.apimgmt.dto;

import lombok.Data;

/**
 * One row of an API's project binding: the project and one bound version name (null when bound to the whole project).
 */
@Data
public class ApiProjectInfoDTO {
    private Long apiId;
    private String projectName;
    /**
     * A Boolean, so unlike a primitive it can be null when not filled.
     */
    private Boolean projectHasVersion;
    private String projectVersionName;
}
