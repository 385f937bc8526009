/*
 * Extends the base execution DTO with a variable name and a forEach flag.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class GetMechanismVariableActionExecutionDTO extends ActionExecutionDTO {

    private String variableName;

    private Boolean forEach;
}
