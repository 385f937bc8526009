/*
 * Request holding free-form EOC parameters and an app code; Lombok @Data adds accessors.
 */
package com.drarenor.athena.atmc.user.model.req;

import lombok.Data;

import java.util.Map;

/**
 * GetEligibleUserReq
 */
@Data
public class GetEligibleUserReq {
    private Map<String,Object> eocParams;
    private String appCode;
}
