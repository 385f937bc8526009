/*
 * An execution entry that adds one allocateType string, with Lombok-generated accessors and
 * equality.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class EocActionExecutionDTO extends ActionExecutionDTO {
  private String allocateType;
}
