/*
 * Execution parameter whose values are a list of pulling parameter objects.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import java.util.List;

import lombok.Data;

@Data
public class MultiPathActionExecutionParamDTO extends ActionExecutionParamDTO {
    private List<PullingActionExecutionParamDTO> values;
}
