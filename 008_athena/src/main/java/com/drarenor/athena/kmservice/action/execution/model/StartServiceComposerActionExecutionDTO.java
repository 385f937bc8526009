/*
 * Extends the base execution DTO with a locale; StartServiceComposerHandlerImpl leaves it unset.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class StartServiceComposerActionExecutionDTO extends ActionExecutionDTO {

    private String locale;
}
