/*
 * Input for a DEA data fetch. When bean validation runs, tenantId, productName and rule must be
 * non-blank, while both time bounds may be absent.
 */
package com.drarenor.athena.cdme.pojo.request;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * DEA 取数: 租户、产品、规则 (JSON) 与时间区间 (yyyy-MM-dd HH:mm:ss)
 */
@Data
public class DeaDataRequest {

    @NotBlank
    private String tenantId;

    @NotBlank
    private String productName;

    @NotBlank
    private String rule;

    private String startTime;

    private String endTime;
}
