/*
 * Unchecked application error that can carry a numeric code, message arguments and a data payload
 * beside the message; each constructor sets a subset and leaves the rest null.
 */
package com.drarenor.athena.base;

import lombok.Getter;

@Getter
public class BusinessException extends RuntimeException {

    private Integer code;

    private Object[] args;

    private Object data;

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Reuses the cause's message; a null cause throws NullPointerException.
     */
    public BusinessException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public BusinessException(Integer code) {
        this.code = code;
    }

    public BusinessException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Leaves the message null. A call with one String argument picks the (Integer, String)
     * constructor instead.
     */
    public BusinessException(Integer code, Object... args) {
        this.code = code;
        this.args = args;
    }

    public BusinessException(Integer code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
