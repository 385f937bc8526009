/*
 * Action definition that adds a dataEventId string, with Lombok accessors.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class StartDataEventActionDefinitionDTO extends ActionDefinitionDTO {
    private String dataEventId;
}
