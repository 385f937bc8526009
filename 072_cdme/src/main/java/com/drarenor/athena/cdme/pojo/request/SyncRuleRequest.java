/*
 * Carries a rule-sync call with a raw unit map. equals and hashCode ignore the superclass fields,
 * including tenantId from BaseRequest.
 */
package com.drarenor.athena.cdme.pojo.request;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 规则同步请求
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class SyncRuleRequest extends BaseRequest {

    private String ruleId;

    private String changeType;

    private Map<String, String> eocMap;

    private String enableStatus;

    private String backtrackDate;
}
