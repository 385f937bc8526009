/*
 * Extends the base execution DTO with a forEach flag and a locale string.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class StartDataEventActionExecutionDTO extends ActionExecutionDTO {

    private Boolean forEach;

    private String locale;
}
