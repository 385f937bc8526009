/*
 * Common part of a detection-result log request: tenant, rule code and operating unit.
 */
package com.drarenor.athena.cdme.service.client.request;

import com.drarenor.athena.cdme.pojo.dto.EocDto;

import lombok.Data;

/**
 * 侦测结果日志的公共部分: 租户、规则、运营单元
 */
@Data
public class BaseMonitorResultLogReq {

    private String tenantId;

    private String ruleCode;

    private EocDto eocId;
}
