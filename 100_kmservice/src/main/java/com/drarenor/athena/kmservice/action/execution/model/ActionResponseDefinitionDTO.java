/*
 * Wraps the single field definition that describes an action's response data, including any nested
 * fields.
 */
package com.drarenor.athena.kmservice.action.execution.model;

public class ActionResponseDefinitionDTO {
  private ApiDataFieldDefinitionDTO data;

  public ApiDataFieldDefinitionDTO getData() {
    return data;
  }

  public void setData(ApiDataFieldDefinitionDTO data) {
    this.data = data;
  }
}
