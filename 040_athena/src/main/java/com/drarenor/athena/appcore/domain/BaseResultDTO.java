package com.drarenor.athena.appcore.domain;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.util.Objects;

import org.springframework.http.HttpStatus;

/**
 * Response envelope of the platform's services.
 */
@Data
public class BaseResultDTO<T> {

    private Integer status;

    private String statusDescription;

    private T response;

    private String errorCode;

    private Object errorMessage;

    private String bizErrorCode;

    private String bizErrorMsg;

    private String errorType;

    private String path;

    private Long serverTime;

    /**
     * Kept out of the JSON so the check is not written as an extra "ok" property.
     */
    @JsonIgnore
    public boolean isOK() {
        // Only status 200 counts as success; a null status is a failure.
        return Objects.equals(status, HttpStatus.OK.value());
    }

    /**
     * The response when the call succeeded, otherwise a BusinessException with the error code and
     * the given text followed by the error message.
     */
    public T getResponseWithException(String message) {
        if (isOK()) {
            return response;
        }
        // A missing status is reported as 500. The text is the given message followed directly by
        // the error message, e.g. "load failed: " and "timeout" give "load failed: timeout"; a
        // null error message adds nothing.
        throw BusinessException.create(status == null ? HttpStatus.INTERNAL_SERVER_ERROR.value() : status,
                errorCode, message + (errorMessage == null ? "" : errorMessage));
    }
}
