package com.drarenor.athena.executionengine.service.facade.mapping.test;

import lombok.Data;

/**
 * One test case of the data mapping: its data, the request/response action pair, the path to
 * check and the expected result.
 */
@Data
public class CaseModule {
    private String description;
    private String strData;
    private String isMap;
    private String requestActionId;
    private String responseActionId;
    private boolean isForeach;
    private String paramPath;
    private String fixedPath;
    private Object testRes;

    /**
     * paramPath, fixedPath and testRes are not set here and stay null until their setters are
     * called. isMap is a String, not a boolean.
     */
    public CaseModule(String description, String strData, String isMap, String requestActionId, String responseActionId, boolean isForeach) {
        this.description = description;
        this.strData = strData;
        this.isMap = isMap;
        this.requestActionId = requestActionId;
        this.responseActionId = responseActionId;
        this.isForeach = isForeach;
    }
}
