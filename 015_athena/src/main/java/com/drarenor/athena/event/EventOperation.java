/*
 * The operations an AssetTypeEvent can report.
 */
package com.drarenor.athena.event;

public enum EventOperation {
    UPDATE,
    DELETE
}
