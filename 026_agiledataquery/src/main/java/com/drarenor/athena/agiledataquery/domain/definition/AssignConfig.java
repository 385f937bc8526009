/*
 * Holds assignment settings: an allowed flag, a target user definition, an untyped action and a
 * close flag.
 */
package com.drarenor.athena.agiledataquery.domain.definition;

import lombok.Data;

@Data
public class AssignConfig {

  /**
   * These are boxed Booleans, so they may be null as well as true or false.
   */
  private Boolean assignAble;

  private UserDefinition assignTo;

  private Object action;

  private Boolean closeIfExists;
}
