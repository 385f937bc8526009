/*
 * Extends ApproveItem with a decision config, an on-duty user and a strategy map, all exposed
 * through Lombok-generated accessors.
 */
package com.drarenor.athena.kg.activity;

import com.drarenor.athena.domain.core.process.ProcessDecisionConfig;
import com.drarenor.athena.domain.definition.UserDefinition;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok equality here compares only these three fields and leaves inherited ApproveItem fields
 * out.
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
public class ApproveDecisionV2Item extends ApproveItem {
    private ProcessDecisionConfig decisionConfig;
    private UserDefinition personOnDuty;
    private Map<String, Object> multiplayerStrategyConfig;
}
