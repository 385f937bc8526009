/*
 * One value with its value source, a calculation operator and a quantity field.
 */
package com.drarenor.athena.mechanism.widgets.condition;

import lombok.Data;

@Data
public class QuantityVarDetail {

    private String value;

    private String valueSource;

    private String calOperator;

    private String quantityField;
}
