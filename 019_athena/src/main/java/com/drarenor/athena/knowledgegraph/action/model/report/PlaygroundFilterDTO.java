/*
 * Lombok data holder for one node of a filter tree, with left and right values, an operator and a
 * logical string.
 */
package com.drarenor.athena.knowledgegraph.action.model.report;

import lombok.Data;

import java.util.List;

@Data
public class PlaygroundFilterDTO {
    /**
     * This self-referencing list makes the filter a tree, and Lombok's generated equals, hashCode
     * and toString recurse through it.
     */
    private List<PlaygroundFilterDTO> children;
    private String leftValue;
    private String logical;
    private String operator;
    private RightType rightType;
    private String rightValue;
}
