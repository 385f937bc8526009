/*
 * Serializable holder for a sub-tenant id and name, with Lombok-generated accessors, equals and
 * hashCode.
 */
package com.drarenor.athena.semc.vo.temp;

import java.io.Serializable;

import lombok.Data;

@Data
public class TemplateTenantVO implements Serializable {
    private String subTenantId;
    private String subTenantName;
}
