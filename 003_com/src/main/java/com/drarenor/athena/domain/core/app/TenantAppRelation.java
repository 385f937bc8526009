/*
 * Links a tenant ID to an application code; its boxed Boolean flags can be null as well as true or
 * false.
 */
package com.drarenor.athena.domain.core.app;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class TenantAppRelation {

    private String tenantId;

    private String appCode;

    /**
     * true : 表示可选择租户 ;
     */
    private Boolean individual;

    /**
     * true : 表示可个性化选取 ;
     */
    private Boolean individualAll;
}
