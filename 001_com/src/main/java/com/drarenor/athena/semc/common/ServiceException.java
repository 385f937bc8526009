package com.drarenor.athena.semc.common;

import lombok.Getter;

/**
 * System error with a code that ResultPageBean reports with the system error status.
 */
@Getter
public class ServiceException extends RuntimeException {

    /**
     * Sent as errorCode via String.valueOf, so null becomes "null".
     */
    private final Integer code;

    public ServiceException(Integer code, String message) {
        super(message);
        this.code = code;
    }
}
