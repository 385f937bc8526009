/*
 * Mutable data holder for a tenant switch; Lombok generates accessors, equality and toString over
 * all four fields.
 */
package com.drarenor.athena.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class UserChangeTenantDto {
    String name;
    String tenantId;
    boolean testTenant;
    private Boolean experience;

}
