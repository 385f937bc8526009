/*
 * Lombok data holder for one action parameter (name, value, type), with a no-argument constructor
 * and a full one.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ActionExecutionParamDTO {

    private String value;

    private String name;

    private ActionParamTypeEnum type;

    /**
     * The arguments run name, value, type, which differs from the field order value, name, type,
     * so callers must not swap name and value.
     */
    public ActionExecutionParamDTO(String name, String value, ActionParamTypeEnum type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }
}
