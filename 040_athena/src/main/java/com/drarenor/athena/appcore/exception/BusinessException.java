/*
 * Unchecked exception for business failures, built mostly through static create overloads that set
 * status, error code, message, type, debug text and description in different combinations. Status
 * is 500 unless a factory sets it, and errorMessage matches the exception message in every factory
 * except buildErrorCode. GlobalExceptionHandler builds the response from its status and message.
 */
package com.drarenor.athena.appcore.exception;

import lombok.Getter;
import lombok.Setter;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Business failure carrying the HTTP status, the error code and message for the caller, the
 * business code and message and a description for the user.
 */
@Getter
@Setter
public class BusinessException extends RuntimeException {

    private static final Logger log = LoggerFactory.getLogger(BusinessException.class);

    private static final int DEFAULT_STATUS = 500;

    /**
     * The default of 500 applies to every factory that takes no status, such as create(String) and
     * create(errorCode, errorMessage).
     */
    private int status = DEFAULT_STATUS;

    private String errorCode;

    private String errorMessage;

    private String bizErrorCode;

    private String bizErrorMsg;

    private String errorType;

    private String debugInfo;

    private String description;

    private Map<String, Object> errorInstructors;

    private Map<String, Object> execution;

    public BusinessException() {
        super();
    }

    public BusinessException(String message) {
        super(message);
        this.errorMessage = message;
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
        this.errorMessage = message;
    }

    public static BusinessException create(String errorMessage) {
        return new BusinessException(errorMessage);
    }

    public static BusinessException create(Throwable cause) {
        // Takes the cause's message as its own, and that message may be null.
        return new BusinessException(cause.getMessage(), cause);
    }

    public static BusinessException create(int status, String errorMessage) {
        BusinessException exception = new BusinessException(errorMessage);
        exception.status = status;
        return exception;
    }

    public static BusinessException create(String errorCode, String errorMessage) {
        BusinessException exception = new BusinessException(errorMessage);
        exception.errorCode = errorCode;
        return exception;
    }

    public static BusinessException create(String errorCode, Throwable cause) {
        return create(errorCode, cause.getMessage(), cause);
    }

    public static BusinessException create(String errorCode, String errorMessage, Throwable cause) {
        BusinessException exception = new BusinessException(errorMessage, cause);
        exception.errorCode = errorCode;
        return exception;
    }

    public static BusinessException create(String errorCode, String errorMessage, String errorType) {
        // Built on the two-argument code factory, so the status stays 500.
        BusinessException exception = create(errorCode, errorMessage);
        exception.errorType = errorType;
        return exception;
    }

    public static BusinessException create(int status, String errorCode, String errorMessage) {
        // Set after create(errorCode, errorMessage) runs, replacing the 500 default.
        BusinessException exception = create(errorCode, errorMessage);
        exception.status = status;
        return exception;
    }

    /**
     * The only factory that sets debugInfo and description.
     */
    public static BusinessException create(int status, String errorCode, String errorMessage, String debugInfo,
                                           String description, Throwable cause) {
        BusinessException exception = new BusinessException(errorMessage, cause);
        exception.status = status;
        exception.errorCode = errorCode;
        exception.debugInfo = debugInfo;
        exception.description = description;
        return exception;
    }

    /**
     * An exception with only the error code; its message is looked up from the code.
     */
    public static BusinessException buildErrorCode(String errorCode) {
        // getMessage returns the code itself, while errorMessage is cleared to null.
        BusinessException exception = new BusinessException(errorCode);
        exception.errorCode = errorCode;
        exception.errorMessage = null;
        return exception;
    }

    /**
     * Writes the text to the error log and returns this exception.
     */
    public BusinessException buildLog(String logMessage) {
        // Logs at error level as "[code] text", and the bracket shows null when no code is set.
        // Because it returns this, a caller can write throw create(...).buildLog(...).
        log.error("[{}] {}", errorCode, logMessage);
        return this;
    }
}
