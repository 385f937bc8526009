/*
 * Lombok data holder with three strings: application, app version and tenant version.
 */
package com.drarenor.athena.agiledataquery.domain.valueobject;

import lombok.Data;

@Data
public class VirtualTenantParams {

    private String application;

  private String appVersion;

  private String tenantVersion;

}
