/*
 * Mutable holder, with Lombok getters and setters, for a rule linking a source data code and state
 * to a target data code and state.
 */
package com.drarenor.athena.domain.core;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MonitorRuleAdapter {
    private String dataEventId;
    private String name;
    private String projectCode;
    private String fromDataCode;
    private String fromDataState;
    private String toDataCode;
    private String toDataState;
    private String fromDataStateVariable;
    private String projectId;
    private String tenantId;
    private String application;
}
