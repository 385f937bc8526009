/*
 * Checked exception that only carries a message and adds no fields.
 */
package com.drarenor.athena.esp.sdk.exception;

public class JsonFormatException extends Exception {

    public JsonFormatException(String message) {
        super(message);
    }
}
