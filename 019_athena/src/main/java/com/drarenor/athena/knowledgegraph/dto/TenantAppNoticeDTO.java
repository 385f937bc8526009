/*
 * Pairs an app code with a tenant id for an app notice.
 */
package com.drarenor.athena.knowledgegraph.dto;

import lombok.Data;

@Data
public class TenantAppNoticeDTO {

    private String appCode;

    private String tenantId;
}
