/*
 * Identifies one rule by id, tenant and a camelCase operating-unit map; DetectionService and
 * RuleOpsService convert the map into an EocDto.
 */
package com.drarenor.athena.cdme.pojo.request;

import java.util.Map;

import lombok.Data;

/**
 * 规则的键: 规则、租户与运营单元 (eocCompanyId, eocSiteId, eocRegionId)
 */
@Data
public class RuleKeyRequest {

    private String ruleId;

    private String tenantId;

    private Map<String, String> eocMap;
}
