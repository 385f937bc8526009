/*
 * Wraps the list of field definitions that make up an action's request parameters, with a plain
 * getter and setter.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import java.util.List;

public class ActionRequestDefinitionDTO {
  private List<ApiDataFieldDefinitionDTO> parameters;

  public List<ApiDataFieldDefinitionDTO> getParameters() {
    return parameters;
  }

  public void setParameters(List<ApiDataFieldDefinitionDTO> parameters) {
    this.parameters = parameters;
  }
}
