/*
 * Identifies one action in an execution path by its actionId alone.
 */
package com.drarenor.athena.agiledataquery.domain.action.execution.model;

import lombok.Data;

@Data
public class ActionDefinitionDTO {

    private String actionId;
}
