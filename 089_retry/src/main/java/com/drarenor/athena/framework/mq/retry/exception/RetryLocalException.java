/*
 * Unchecked exception that holds only a message, with no cause, so throwing it needs no throws
 * clause.
 */
package com.drarenor.athena.framework.mq.retry.exception;

/**
 * local retry
 *
 */
public class RetryLocalException extends RuntimeException {
	public RetryLocalException(String msg) {
		super(msg);
	}
}
