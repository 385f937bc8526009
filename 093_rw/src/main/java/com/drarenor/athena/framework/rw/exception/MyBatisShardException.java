/*
 * Unchecked failure type for sharding; ShardProcessor throws it for unknown read or write modes
 * and wraps double-write errors in it.
 */
package com.drarenor.athena.framework.rw.exception;

/**
 * MyBatis分库异常
 */
public class MyBatisShardException extends RuntimeException {

	/**
	 * Auto generated serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	public MyBatisShardException(String message) {
		super(message);
	}

	public MyBatisShardException(Throwable throwable) {
		super(throwable);
	}

	public MyBatisShardException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
