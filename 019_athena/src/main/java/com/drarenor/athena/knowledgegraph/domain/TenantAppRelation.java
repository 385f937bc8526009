/*
 * Plain data holder that links a tenant id to an app code with two Boolean individual flags.
 */
package com.drarenor.athena.knowledgegraph.domain;

import lombok.Data;

@Data
public class TenantAppRelation {
    private String tenantId;
    private String appCode;
    private Boolean individual;
    private Boolean individualAll;
}
