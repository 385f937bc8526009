package com.drarenor.athena.knowledgegraph.rule.model.parameter;

import lombok.Data;

@Data
public class MechanismParameterReqDO {

    private String variableCode;

    private String tenantId;

    private String type;

    private String actionId;
}
