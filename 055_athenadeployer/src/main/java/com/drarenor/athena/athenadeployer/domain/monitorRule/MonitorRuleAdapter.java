/*
 * Plain five-string value holder; Lombok generates accessors, equality, a builder and both
 * constructors.
 */
package com.drarenor.athena.athenadeployer.domain.monitorRule;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MonitorRuleAdapter {
    /**
     * The all-args constructor takes fields in declaration order, so reordering them changes
     * positional calls.
     */
    private String dataEventId;
    private String projectCode;
    private String application;
    private String fromDataStateVariable;
    private String tenantId;
}
