/*
 * Action parameter with an extra source field; equals and hashCode include the inherited name,
 * value and type as well as source.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PullingActionExecutionParamDTO extends ActionExecutionParamDTO {

    private String source;
}
