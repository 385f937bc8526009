/*
 * An execution entry that carries an endpoint URL plus product and service identifiers, with
 * Lombok-generated accessors.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

/**
 * esp接口代理类型
 */
@Data
public class ESPActionExecutionDTO extends ActionExecutionDTO {
  private String url;
  private String productUid;
  private String productName;
  private String serviceName;
}
