/*
 * Links a tenant id to an app code; its two domain flags are Boolean objects, so they may be null.
 */
package com.drarenor.athena.agiledataquery.domain.app;

import lombok.Data;

@Data
public class TenantAppRelation {

    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 应用编号
     */
    private String appCode;

    /**
     * 是否独立域
     */
    private Boolean individual;

    /**
     * 是否独立所有域
     */
    private Boolean individualAll;
}
