/*
 * Refers to a task and a flow by code, with field names, a data variable, a condition, a performer
 * value and input variable names.
 */
package com.drarenor.athena.agiledataquery.domain.definition;

import java.util.List;

import lombok.Data;

@Data
public class AssistantTaskRef {
  private String taskCode;
  private String flowCode;
  private List<String> fieldName;
  private String dataVariable;
  private String condition;
  private String performerValue;
  private List<String> inputVariables;
}
