/*
 * Generic reply wrapper for a service call; getResponseModel converts the untyped response payload
 * into a requested class.
 */
package com.drarenor.athena.bpm.api.model;

import com.drarenor.athena.bpm.common.util.GsonUtils;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

/**
 * DAP 服务的回传：{status, statusDescription, response} 或 {errorCode, errorMessage, debugInfo}
 */
@Getter
@Setter
public class DAPResponse<T> {
    private Integer status;
    private String statusDescription;
    private String errorCode;
    private String errorMessage;
    private String debugInfo;
    private T response;

    public <E> E getResponseModel(Class<E> clazz) {
        if (Objects.isNull(this.response)) {
            return null;
        }
        // Converts the payload by writing it to JSON with GsonUtils and reading it back as clazz,
        // so a map payload becomes a typed model. A null response returns null without
        // serializing.
        return GsonUtils.toObject(GsonUtils.toJson(this.response), clazz);
    }
}
