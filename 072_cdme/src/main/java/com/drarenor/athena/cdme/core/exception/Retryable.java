/*
 * Marker for retryable failures; the consumer error handler requeues such messages once.
 */
package com.drarenor.athena.cdme.core.exception;

public interface Retryable {
}
