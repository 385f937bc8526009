/*
 * Tenant-scoped record of a company id, a site id and a region.
 */
package com.drarenor.athena.agiledataquery.domain.definition;

import com.drarenor.athena.agiledataquery.domain.common.TenantObject;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hashing compare only these three fields and ignore the inherited TenantObject
 * state.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class EocUnit extends TenantObject {

  private String eoc_company_id;

  private String eoc_site_id;

  private String region;

}
