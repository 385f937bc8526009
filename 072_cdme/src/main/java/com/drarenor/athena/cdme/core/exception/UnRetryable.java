/*
 * Marker for failures whose messages the consumer error handler acknowledges and drops without
 * retry.
 */
package com.drarenor.athena.cdme.core.exception;

public interface UnRetryable {
}
