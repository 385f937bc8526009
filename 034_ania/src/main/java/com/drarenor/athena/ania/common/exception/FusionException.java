package com.drarenor.athena.ania.common.exception;

import lombok.Getter;

/**
 * Error of the fusion assistant functions; its message is shown to the user.
 */
@Getter
public class FusionException extends RuntimeException {

    private final Integer code;

    public FusionException(String message) {
        super(message);
        // The code is always 500; no constructor sets another.
        this.code = 500;
    }
}
