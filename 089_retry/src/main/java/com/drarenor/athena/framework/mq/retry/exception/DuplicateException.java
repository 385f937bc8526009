/*
 * Unchecked exception that carries only a message, so methods throwing it need not declare it.
 */
package com.drarenor.athena.framework.mq.retry.exception;

/**
 * Duplicate exception
 *
 */
public class DuplicateException extends RuntimeException {
	public DuplicateException(String msg) {
		super(msg);
	}

}
