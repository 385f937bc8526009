/*
 * Lombok data holder for one publish request, bundling string metadata, an Integer order, the
 * TenantUser entries and a nested AppPublishParam holding the assets.
 */
package com.drarenor.athena.ide.entity.dto;

import java.util.List;

import lombok.Data;

@Data
public class ApplicationPublishDto {
    private String application;
    private String assetVersionCode;
    private String deployNo;
    private String type;
    private Integer order;
    private String status;
    private String env;
    private String compileDataCode;
    private List<TenantUser> tenantUsers;
    private AppPublishParam publishParam;
}
