/*
 * Names an action by id together with an array of existing action parameter strings. The setter
 * stores the array reference as given and the getter returns that same reference.
 */
package com.drarenor.athena.kmservice.action.execution.model;

public class ActionExecutionPathRequestDTO {
  private String actionId;
  private String [] existingActionParams;

  public String getActionId() {
    return actionId;
  }

  public void setActionId(String actionId) {
    this.actionId = actionId;
  }

  public String[] getExistingActionParams() {
    return existingActionParams;
  }

  public void setExistingActionParams(String[] existingActionParams) {
    this.existingActionParams = existingActionParams;
  }
}
