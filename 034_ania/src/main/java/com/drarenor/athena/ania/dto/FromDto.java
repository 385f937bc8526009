/*
 * Holds a sender's user id, tenant id and a target tenant id as plain Lombok data.
 */
package com.drarenor.athena.ania.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class FromDto {

    private String userId;

    private String tenantId;

    private String targetTenantId;
}
