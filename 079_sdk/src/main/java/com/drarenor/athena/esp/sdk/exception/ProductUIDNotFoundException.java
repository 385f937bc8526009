/*
 * Checked exception that only carries a message and adds no fields.
 */
package com.drarenor.athena.esp.sdk.exception;

public class ProductUIDNotFoundException extends Exception {

    public ProductUIDNotFoundException(String message) {
        super(message);
    }
}
