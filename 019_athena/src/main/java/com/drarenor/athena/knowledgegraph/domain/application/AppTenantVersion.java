/*
 * Records which version of an app a tenant uses, under its own id.
 */
package com.drarenor.athena.knowledgegraph.domain.application;

import lombok.Data;

@Data
public class AppTenantVersion {

    private String id;

    private String tenantId;

    private String appCode;

    private String appVersion;
}
