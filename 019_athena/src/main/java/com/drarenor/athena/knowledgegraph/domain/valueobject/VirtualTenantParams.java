/*
 * Lombok @Data value object that carries application, app version and tenant version strings.
 */
package com.drarenor.athena.knowledgegraph.domain.valueobject;

import lombok.Data;

@Data
public class VirtualTenantParams {

    private String application;

    private String appVersion;

    private String tenantVersion;
}
