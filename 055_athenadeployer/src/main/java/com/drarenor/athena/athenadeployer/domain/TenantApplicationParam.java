/*
 * Pairs an application and a tenant id with a version, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TenantApplicationParam {
    private String application;
    private String tenantId;
    private String version;
}
