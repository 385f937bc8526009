/*
 * Wraps a platform reply as a numeric status, an untyped payload and a status description; ok()
 * builds a status-200 reply around a payload.
 */
package com.drarenor.athena.atdm.importstatistics.common.api;

import lombok.Data;

/**
 * 平台接口的统一返回
 */
@Data
public class DapResponse {

    private Integer status;

    private Object response;

    private String statusDescription;

    public static DapResponse ok(Object response) {
        DapResponse dapResponse = new DapResponse();
        dapResponse.setStatus(200);
        dapResponse.setResponse(response);
        return dapResponse;
    }
}
