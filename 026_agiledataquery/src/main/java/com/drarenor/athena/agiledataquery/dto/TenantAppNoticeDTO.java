/*
 * Pairs an app code with a tenant id.
 */
package com.drarenor.athena.agiledataquery.dto;

import lombok.Data;

@Data
public class TenantAppNoticeDTO {

    private String appCode;

    private String tenantId;
}
