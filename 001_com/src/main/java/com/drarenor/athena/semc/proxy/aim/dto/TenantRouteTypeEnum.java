/*
 * Two routing kinds a tenant can resolve to: pre-production and production.
 */
package com.drarenor.athena.semc.proxy.aim.dto;

public enum TenantRouteTypeEnum {

    /**
     * 预生产
     */
    PRE,

    /**
     * 生产
     */
    PROD;


}
