/*
 * Unchecked exception carrying only a message, so methods can throw it without declaring it.
 */
package com.drarenor.athena.common.exception;

/**
 * 业务异常
 */
public class BizException extends RuntimeException {

    public BizException(String message) {
        super(message);
    }
}
