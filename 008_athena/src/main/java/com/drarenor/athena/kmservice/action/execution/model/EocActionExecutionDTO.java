/*
 * Adds an allocate type to action execution data; generated equals and hashCode compare only that
 * field.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class EocActionExecutionDTO  extends  ActionExecutionDTO {
    private String allocateType;
}
