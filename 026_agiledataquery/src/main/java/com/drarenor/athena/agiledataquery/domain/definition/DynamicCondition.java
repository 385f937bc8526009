/*
 * Describes a condition as a type and an op between a left and a right operand, each with its own
 * value type.
 */
package com.drarenor.athena.agiledataquery.domain.definition;

import lombok.Data;

@Data
public class DynamicCondition {
  private String type;
  private String left;
  private String leftValueType;

  private String op;

  private String right;
  private String rightValueType;
}
