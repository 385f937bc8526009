/*
 * Extends the base action definition with method and url strings; Lombok supplies accessors.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class EocActionDefinitionDTO extends ActionDefinitionDTO {

    private String method;

    private String url;
}
