/*
 * Groups four values: the action executions, the action definitions, a list of query steps and a
 * JSON parameter mapping. Each is exposed through a plain getter and setter.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.domain.monitorRule.secondCalculate.QueryStepDTO;

import java.util.List;

/**
 *  最终解析出来的action执行路径
 */
public class ActionExecutionPathDTO {
  private List<ActionExecutionDTO> actions;
  private List<ActionDefinitionDTO> actionMetadatas;
  private List<QueryStepDTO> recast;
  /**
   * Held as a fastjson JSONObject, so its entries are untyped and are read by key.
   */
  private JSONObject standardParameterMapping;



  /**
   * Returns the stored list reference, not a copy, so a caller that changes the list changes this
   * object's state.
   */
  public List<ActionExecutionDTO> getActions() {
    return actions;
  }

  public void setActions(List<ActionExecutionDTO> actions) {
    this.actions = actions;
  }

  public List<ActionDefinitionDTO> getActionMetadatas() {
    return actionMetadatas;
  }

  public void setActionMetadatas(List<ActionDefinitionDTO> actionMetadatas) {
    this.actionMetadatas = actionMetadatas;
  }

  public List<QueryStepDTO> getRecast() {
    return recast;
  }

  public void setRecast(List<QueryStepDTO> recast) {
    this.recast = recast;
  }

  public JSONObject getStandardParameterMapping() {
    return standardParameterMapping;
  }

  public void setStandardParameterMapping(JSONObject standardParameterMapping) {
    this.standardParameterMapping = standardParameterMapping;
  }
}
