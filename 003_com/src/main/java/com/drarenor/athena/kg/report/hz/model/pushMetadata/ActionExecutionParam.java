package com.drarenor.athena.kg.report.hz.model.pushMetadata;

import lombok.Data;

@Data
public class ActionExecutionParam {

    private String actionId;

    private Object executionParam;
}
