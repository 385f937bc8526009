/*
 * One tenant entry: string id and name, Long sid, Integer option.
 */
package com.drarenor.athena.ide.entity.dto;

import lombok.Data;

@Data
public class TenantUser {
    private String tenantId;
    private String tenantName;
    private Long tenantSid;
    private Integer option;
}
