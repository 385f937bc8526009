/*
 * Formula execution settings (expression, target and forEach) that FormulaActionHandlerImpl fills
 * from the match.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class FormulaActionExecutionDTO extends ActionExecutionDTO {

    private String expression;

    private String target;

    private Boolean forEach;
}
