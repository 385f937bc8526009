/*
 * Mutable record of a group, an input and a map of string outputs.
 */
package com.drarenor.athena.agiledataquery.domain.core;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Two instances are equal when their input values match, whatever their group or output hold.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "input")
public class StateMap {
  private String group;
  private String input;
  /**
   * Starts as an empty map until setOutput replaces it.
   */
  private Map<String, String> output = new HashMap<>();
}
