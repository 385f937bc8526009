package com.drarenor.athena.appcore.util;

import com.drarenor.athena.appcore.exception.BusinessException;

public class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * A BusinessException is passed on as it is; any other failure becomes one with the error code.
     */
    public static BusinessException wrap(String errorCode, Throwable e) {
        // An existing BusinessException keeps its own code and status; the errorCode argument is
        // then ignored.
        if (e instanceof BusinessException) {
            return (BusinessException) e;
        }
        return BusinessException.create(errorCode, e.getMessage(), e);
    }
}
