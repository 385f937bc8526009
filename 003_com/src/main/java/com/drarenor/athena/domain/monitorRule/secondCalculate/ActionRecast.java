/*
 * Pairs an action id with a list of query steps that recast that action's parameters.
 */
package com.drarenor.athena.domain.monitorRule.secondCalculate;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for both fields.
 */
@Data
public class ActionRecast {

    /**
     * 动作唯一标识
     */
    private String actionId;

    /**
     * 动作参数重铸
     */
    private List<QueryStepDTO> recast;
}
