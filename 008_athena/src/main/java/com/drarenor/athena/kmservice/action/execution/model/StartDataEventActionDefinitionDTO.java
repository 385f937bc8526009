/*
 * Definition DTO subtype carrying the id of the data event to start.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class StartDataEventActionDefinitionDTO extends ActionDefinitionDTO{
    private String dataEventId;
}
