/*
 * Extends the base action definition with one url string; Lombok supplies accessors.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class IamActionDefinitionDTO extends ActionDefinitionDTO {

    private String url;
}
