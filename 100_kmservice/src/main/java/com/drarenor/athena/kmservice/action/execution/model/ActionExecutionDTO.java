/*
 * Lombok data holder for an action execution: action id, app code, action type, app version of any
 * type, and a list of parameters.
 */
package com.drarenor.athena.kmservice.action.execution.model;

import java.util.List;
import lombok.Data;

@Data
public class ActionExecutionDTO {

    private String actionId;

    private List<ActionExecutionParamDTO> params;

    private String appCode;

    private ActionTypeEnum type;

    private Object appVersion;
}
