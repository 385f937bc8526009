/*
 * Pairs a sub-tenant id with its name, both as strings.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

import java.io.Serializable;

@Data
public class TemplateTenantVO implements Serializable {
    private String subTenantId;
    private String subTenantName;
}
