package com.drarenor.athena.ania.common;

import lombok.Getter;

/**
 * System error with a code; without one the code is 500.
 */
@Getter
public class ServiceException extends RuntimeException {

    private final Integer code;

    public ServiceException(String message) {
        // Defaults the code to 500, which ResultBean also takes as the status.
        this(500, message);
    }

    public ServiceException(Integer code, String message) {
        super(message);
        this.code = code;
    }
}
