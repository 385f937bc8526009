/*
 * Execution DTO subtype adding an allocation type string, with Lombok-generated accessors.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;

@Data
public class IamActionExecutionDTO extends ActionExecutionDTO {
    private String allocateType;
}
