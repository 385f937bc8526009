/*
 * Unchecked base for snowflake setup failures, so callers need not declare them; the cause is
 * optional.
 */
package com.drarenor.athena.framework.snowflake.exception;

public class SnowflakeInitException extends RuntimeException{

    public SnowflakeInitException(String message, Throwable cause) {
        super(message, cause);
    }

    public SnowflakeInitException(String message) {
        super(message);
    }

}
