/*
 * Checked exception for JSON that fails format validation; it carries no cause and defaults to a
 * fixed message when none is given.
 */
package com.drarenor.athena.itsys.exception;

public class JsonFormatValidationException extends BaseException {

    public JsonFormatValidationException(Class<?> pSource) {
        this("json format validation failed", pSource);
    }

    public JsonFormatValidationException(String pMessage, Class<?> pSource) {
        super(pMessage, null, pSource);
    }
}
