/*
 * One user-behaviour track record: user and tenant ids, a Long timestamp, the operation name, and
 * the work type and code.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

/**
 * UserTrackExtendDTO
 */
@Data
public class UserTrackExtendDTO {
    private String source;
    private String userId;
    private String tenantId;
    private Long timestamp;
    private String operationName;
    private String workType;
    private String workCode;
}
