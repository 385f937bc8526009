/*
 * Names the tenants to relate to an application's nodes, along with the version strings involved.
 * Setters chain through Lombok.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;
import java.util.Map;

@Data
@Accessors(chain = true)
public class Tenant2NodeRelationParam {
    private List<String> tenantIds;
    private String application;
    private String tenantVersion;
    private String appVersion;
    private String targetVersion;
    /**
     * Maps string keys to version strings. Like every field here, it stays null if never set.
     */
    private Map<String,String> tenantVersionMap;
    private Boolean commonApp;
}
