/*
 * Each builder formats the error code's message template with the given args and pairs the result
 * with the code. The exception is returned, not thrown, so callers write throw
 * buildBusinessException(...).
 */
package com.drarenor.athena.executionengine.util;

import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.exception.BusinessException;
import com.drarenor.athena.executionengine.exception.VerificationException;

/**
 * Builds exceptions whose message is the error code's template filled with the given values.
 */
public class ExceptionUtils {

    public static BusinessException buildBusinessException(ErrorCodeEnum errorCodeEnum, Object... args) {
        // For a template with one %s and args ("a1"), the message holds a1 in that place. A
        // missing argument throws MissingFormatArgumentException, and extra arguments are ignored.
        return new BusinessException(errorCodeEnum.getCode(), String.format(errorCodeEnum.getMessage(), args));
    }

    public static VerificationException buildVerificationException(ErrorCodeEnum errorCodeEnum, Object... args) {
        return new VerificationException(errorCodeEnum.getCode(), String.format(errorCodeEnum.getMessage(), args));
    }
}
