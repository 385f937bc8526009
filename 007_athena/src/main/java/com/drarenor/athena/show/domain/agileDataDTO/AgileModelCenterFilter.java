/*
 * Lombok data holder for one filter condition of left value, operator and right value.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

import java.util.List;

@Data
public class AgileModelCenterFilter {
    private String leftValue;
    private String operator;
    private String rightValue;
    private String rightType;
    private String logical;
    /**
     * Uses the enclosing type, so filters nest to any depth.
     */
    private List<AgileModelCenterFilter> children;
}
