/*
 * Quantity condition: an operator, a value type and a quantity field, with fixed and variable
 * value specs.
 */
package com.drarenor.athena.mechanism.widgets.condition;

import lombok.Data;

@Data
public class ByQuantityCondition {

    private String valueType;

    private String operator;

    private String quantityField;

    private QuantityFixed fixed;

    private QuantityVar var;
}
