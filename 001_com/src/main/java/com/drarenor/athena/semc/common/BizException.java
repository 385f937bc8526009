package com.drarenor.athena.semc.common;

import lombok.Getter;

/**
 * Business error with a code that ResultPageBean reports with the business error status.
 */
@Getter
public class BizException extends RuntimeException {

    /**
     * ResultPageBean turns this into the error code with String.valueOf, so a null code is sent as
     * the text "null".
     */
    private final Integer code;

    public BizException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public static BizException getDefaultBizException(Integer code, String message) {
        return new BizException(code, message);
    }
}
