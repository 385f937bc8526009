/*
 * Checked exception that only carries a message and adds no fields.
 */
package com.drarenor.athena.esp.sdk.exception;

public class TenantInfoNotFoundException extends Exception {

    public TenantInfoNotFoundException(String message) {
        super(message);
    }
}
