/*
 * Holds a sync entry for one rule and tenant: transaction ids, type, an EocMapDTO, a tenant
 * config, the sent message, creation date, and error count and message.
 */
package com.drarenor.athena.domain.monitorRule;

import java.util.Date;

import lombok.Data;

@Data
public class MonitorRuleSyncRecord {
    private String transactionId;
    private String type;
    private String ruleId;
    private String tenantId;
    private EocMapDTO eocMap;
    private MonitorRuleTenantConfig preTenantConfig;
    private Boolean crossLevel;
    private String sendMessage;
    private Date createDate;
    private Integer errorTimes;
    private String errorMessage;
    private String preTransactionId;
}
