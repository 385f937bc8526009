package com.drarenor.athena.apimgmt.dto.query;

import lombok.Data;

/**
 * One condition of a group: field, operator (eq, ne, like, gt, ge, lt, le, in) and value.
 */
@Data
public class ConditionRule {
    private String field;
    private String operator;
    /**
     * Always a string; for in it is a comma list, and every other operator uses it as one value.
     */
    private String value;
}
