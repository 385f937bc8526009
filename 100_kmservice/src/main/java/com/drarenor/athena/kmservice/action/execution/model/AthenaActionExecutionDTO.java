/*
 * Adds no members to ActionExecutionDTO, so only its class tells it apart.
 */
package com.drarenor.athena.kmservice.action.execution.model;

public class AthenaActionExecutionDTO extends ActionExecutionDTO {

}
