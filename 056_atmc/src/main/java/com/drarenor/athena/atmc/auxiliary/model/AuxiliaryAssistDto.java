/*
 * Plain data holder for one assist entry tied to a tenant and an activity; Lombok generates
 * accessors.
 */
package com.drarenor.athena.atmc.auxiliary.model;

import lombok.Data;

/**
 * AuxiliaryAssistDto
 */
@Data
public class AuxiliaryAssistDto {
    private String tmActivityId;
    private String tenantId;
    private String bpmActivityOid;
    private long id;
    private String assistId;
    private String assistName;
}
