/*
 * Definition DTO subtype carrying a service composer id and an async-completion flag, false by
 * default.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class StartServiceComposerActionDefinitionDTO extends ActionDefinitionDTO{
    private boolean asyncComplete;
    private String serviceComposerId;
}
