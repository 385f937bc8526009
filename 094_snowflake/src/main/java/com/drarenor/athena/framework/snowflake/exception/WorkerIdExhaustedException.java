/*
 * Init failure raised when every worker id is already taken, with no cause.
 */
package com.drarenor.athena.framework.snowflake.exception;

public class WorkerIdExhaustedException extends SnowflakeInitException{
    public WorkerIdExhaustedException(String message) {
        super(message, null);
    }
}
