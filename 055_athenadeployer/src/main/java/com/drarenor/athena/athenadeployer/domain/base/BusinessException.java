/*
 * Unchecked exception, so methods need not declare it. The three constructors mirror
 * RuntimeException's message-only, message-with-cause and cause-only forms.
 */
package com.drarenor.athena.athenadeployer.domain.base;

public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    public BusinessException(Throwable cause) {
        super(cause);
    }
}
