/*
 * Unchecked exception built from a message alone; no cause or code is kept.
 */
package com.drarenor.athena.executionengine.trans.core.exception;

/**
 * 校验异常
 */
public class VerificationException extends RuntimeException {
    public VerificationException(String message){super(message);}
}
