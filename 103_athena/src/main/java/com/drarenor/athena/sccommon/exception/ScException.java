/*
 * Runtime exception carrying an IErrorCodeEnum, its creation time and an instructors map.
 * Constructors without a message take the code's message. The constructor with a cause also fills
 * instructors with the message and stack trace of the cause and of its root cause.
 */
package com.drarenor.athena.sccommon.exception;

import com.drarenor.athena.sccommon.constant.IErrorCodeEnum;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Base of the service-composer exceptions: an error code, the time it was raised and, when there
 * is a cause, its messages and stack traces as instructors.
 */
public class ScException extends RuntimeException {

    private static final long serialVersionUID = 2520148815473520386L;

    private final IErrorCodeEnum errorCodeEnum;

    /**
     * Set when the exception object is built, which may differ from when it is thrown.
     */
    private final LocalDateTime createTime = LocalDateTime.now();

    /**
     * Filled only when a non-null cause is given; getInstructors returns this same mutable map.
     */
    private final Map<String, Object> instructors = new HashMap<>();

    public ScException(IErrorCodeEnum errorCodeEnum) {
        this(errorCodeEnum, errorCodeEnum.getMessage());
    }

    public ScException(IErrorCodeEnum errorCodeEnum, Throwable cause) {
        this(errorCodeEnum, errorCodeEnum.getMessage(), cause);
    }

    public ScException(IErrorCodeEnum errorCodeEnum, String message) {
        super(message);
        this.errorCodeEnum = errorCodeEnum;
    }

    public ScException(IErrorCodeEnum errorCodeEnum, String message, Throwable cause) {
        super(message, cause);
        this.errorCodeEnum = errorCodeEnum;
        if (cause != null) {
            instructors.put("message", cause.getMessage());
            instructors.put("stackTrace", ExceptionUtils.getStackTrace(cause));
            // When getRootCause gives null, the cause itself is used, so a cause with nothing
            // behind it reports its own message and stack trace twice.
            Throwable rootCause = ExceptionUtils.getRootCause(cause) == null ? cause : ExceptionUtils.getRootCause(cause);
            instructors.put("rootCauseMessage", rootCause.getMessage());
            instructors.put("rootCauseStackTrace", ExceptionUtils.getStackTrace(rootCause));
        }
    }

    public IErrorCodeEnum getErrorCodeEnum() {
        return errorCodeEnum;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public Map<String, Object> getInstructors() {
        return instructors;
    }
}
