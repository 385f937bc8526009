package com.drarenor.athena.kmservice.action.execution.model;

import java.util.List;
import lombok.Data;

@Data
public class ActionExecutionDTO {

    private String serviceName;

    private String actionId;

    private String productName;

    private List<ActionExecutionParamDTO> params;

    private String appCode;

    private ActionTypeEnum type;

    private Object appVersion;
}
