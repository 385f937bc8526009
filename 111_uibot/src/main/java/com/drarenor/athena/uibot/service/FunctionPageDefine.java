package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import lombok.Data;

@Data
public class FunctionPageDefine {
    private Object actionId;
    private Boolean canEdit;
    private String category;
    private DataSourceSetDTO dataSourceSet;
    private Object dataStateCode;
    private Object referenceReportParameters;
    private Object uniqueId;
}
