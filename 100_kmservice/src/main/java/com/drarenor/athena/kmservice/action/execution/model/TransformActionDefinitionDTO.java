/*
 * Action definition that adds a ruleId string, with Lombok accessors.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class TransformActionDefinitionDTO extends ActionDefinitionDTO {
    private String ruleId;
}
