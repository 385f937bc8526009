package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

/**
 * BizUnitInfoDTO
 */
@Data
public class BizUnitInfoDTO {
    private String eocCode;
    private String eocName;
    /**
     * Integer wrapper, so eocType stays null when unset.
     */
    private Integer eocType;
}
