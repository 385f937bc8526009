/*
 * Adds nothing to ActionExecutionDTO, so it differs from its parent only by class.
 */
package com.drarenor.athena.kmservice.action.execution.model;

public class DataPullingActionExecutionDTO extends ActionExecutionDTO {

}
