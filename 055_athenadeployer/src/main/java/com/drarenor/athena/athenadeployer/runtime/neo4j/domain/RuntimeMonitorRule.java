/*
 * Spring Data Neo4j entity stored under the "MonitorRule" label, with Lombok generating its
 * accessors, equals and hashCode. Most settings are plain string properties, and the linked Action
 * nodes are mapped as relationships.
 */
package com.drarenor.athena.athenadeployer.runtime.neo4j.domain;

import com.drarenor.athena.athenadeployer.domain.action.Action;

import java.util.List;

import lombok.Data;

import org.springframework.data.neo4j.core.schema.Node;
import org.springframework.data.neo4j.core.schema.Relationship;

@Data
@Node("MonitorRule")
public class RuntimeMonitorRule extends DomainEntity {

    private String name;
    private String code;
    private String entity;
    /**
     * Maps Action nodes reached through "Triggers" relationships, which Spring Data Neo4j treats
     * as outgoing by default.
     */
    @Relationship(type = "Triggers")
    private List<Action> actions;
    private String returnFields;
    private String standardPollingRule;
    private String type;
    private String category;
    private String dynamicConditionFields;
    private String  pollingInterval;
    /**
     * Defaults to false for newly built instances.
     */
    private Boolean isContinue = false;
    private String monitorActionId;
    private String dynamicParams;
    private String description;
    private Integer executable;
    private String periodEnable;
    private String backtrackDate;
    private Boolean executeOnStartup;
    private Boolean autoRun;
}
