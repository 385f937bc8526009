/*
 * Holds one action's definition: its id, type, request parameter and response field definitions,
 * plus loosely typed settings held as Object. Lombok @Data generates the getters, setters, equals,
 * hashCode and toString.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class ActionDefinitionDTO {
  private String actionId;
  private ActionTypeEnum type;
  private ActionRequestDefinitionDTO request;
  private ActionResponseDefinitionDTO response;
  private Object querySchema;
  private Object microTrans;
  private String spName;
  private Object fixSetting;
  private Object apiMeta;
  private String productLine;
  private String actionName;
  private String actionTypeDescription;
  private Object bizParamMeta;
  private Object actionMode;
  private Object aggregation;
}
