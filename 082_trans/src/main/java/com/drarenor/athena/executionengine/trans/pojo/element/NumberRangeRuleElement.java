/*
 * One range rule: lower and upper bounds, each with its own type and data type, plus a value,
 * decision and their types.
 */
package com.drarenor.athena.executionengine.trans.pojo.element;

import lombok.Data;

@Data
public class NumberRangeRuleElement {
    private String lower;
    private String lowerType;
    private String lowerDataType;
    private String upper;
    private String upperType;
    private String upperDataType;
    private String value;
    private String decision;
    private String valueType;
    private String valueDataType;
}
