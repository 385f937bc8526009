/*
 * Extends the base action definition with method, module and url strings; Lombok supplies
 * accessors.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class AthenaActionDefinitionDTO extends ActionDefinitionDTO {

    private String method;

    private String module;

    private String url;
}
