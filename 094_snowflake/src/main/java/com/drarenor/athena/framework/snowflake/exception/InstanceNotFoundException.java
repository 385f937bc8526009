/*
 * Init failure for when the current instance isn't registered, with no cause attached.
 */
package com.drarenor.athena.framework.snowflake.exception;

public class InstanceNotFoundException extends SnowflakeInitException {
    public InstanceNotFoundException(String message) {
        super(message,null);
    }
}
