/*
 * Holds one condition: an operator, a type, and left and right operands, each with its value type.
 */
package com.drarenor.athena.atdm.importstatistics.application;

import lombok.Data;

@Data
public class Conditon {

    private String type;

    private String left;

    private String leftValueType;

    private String right;

    private String rightValueType;

    private String op;

}
