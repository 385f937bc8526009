/*
 * Action definition subtype adding the service name that EspActionMetadataGenerator fills.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class ESPActionDefinitionDTO extends ActionDefinitionDTO {

    private String serviceName;
}
