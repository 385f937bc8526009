/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.drarenor.athena.executionengine.trans.core.exception;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException {
    public BusinessException(String message){
        super(message);
    }
}
