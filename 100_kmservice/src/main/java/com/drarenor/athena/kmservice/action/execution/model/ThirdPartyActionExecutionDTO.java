/*
 * Adds no members, so it carries only the inherited execution state.
 */
package com.drarenor.athena.kmservice.action.execution.model;

public class ThirdPartyActionExecutionDTO extends ActionExecutionDTO {

}
