/*
 * Lombok bean that holds tenant, corp and factory identifiers as strings.
 */
package com.drarenor.athena.knowledgegraph.service.model;

import lombok.Data;

@Data
public class MonitorRuleConfigRemoveDto {
    private String tenantId;
    private String corpId;
    private String factoryId;
}
