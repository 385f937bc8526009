/*
 * A monitor rule stored as a Neo4j node, extending CodedEntity with its settings. Most settings
 * are strings, some holding serialized content such as dynamicParams, alongside lists of actions
 * and static parameters. Equality covers the parent's fields too.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.kg.action.Action;
import com.drarenor.athena.kg.domain.CodedEntity;
import com.drarenor.athena.kg.monitorRule.DynamicParam;
import java.util.List;
import lombok.Data;
import lombok.EqualsAndHashCode;
import org.neo4j.ogm.annotation.NodeEntity;

@Data
@NodeEntity
@EqualsAndHashCode(callSuper = true)
public class MonitorRule extends CodedEntity {

    private String productName;

    private String dynamicConditionFields;

    private String monitorActionId;

    private String actionType;

    private Integer chillInterval;

    private Boolean executeOnStartup;

    private String type;

    /**
     * A primitive, so it defaults to false, while the other flags are nullable Booleans.
     */
    private boolean dataCheck;

    private String returnFields;

    private Boolean isContinue;

    private String actionCommonId;

    private String backtrackDate;

    private String standardPollingRule;

    private String mqttTopic;

    private String dynamicParams;

    private String category;

    private String scene;

    private List<Action> actions;

    private String mqttSource;

    private Object backtrackDateEqualsStartTime;

    private String name;

    private String dynamicParamsDto;

    private List<DynamicParam> staticParams;
}
