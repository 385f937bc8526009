/*
 * Runs a supplied call that yields a JaResultParseHandler and unwraps it: a null handler gives
 * null, a successful one gives its data, and a failed one becomes a thrown BusinessException.
 */
package com.drarenor.athena.common.sdk.manager.util;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.galritor.agile.framework.meta.handler.JaResultParseHandler;

public class DwHttpResultWapperUtil {

    public static <T> T parseResult(JaFunctionTR<JaResultParseHandler> business) {
        return parseResult(business, false);
    }

    public static <T> T parseI18nResult(JaFunctionTR<JaResultParseHandler> business, boolean isNeedI18n) {
        return parseResult(business, true);
    }

    public static <T> T parseResult(JaFunctionTR<JaResultParseHandler> business, boolean isNeedI18n) {
        JaResultParseHandler<T> result = null;
        try {
            result = business.apply();
        } catch (Exception ex) {
            throw ex;
        }
        if (null == result) {
            return null;
        }
        // With isNeedI18n the exception is built from the error code alone and the message only
        // goes to the log; otherwise code and message are both passed in.
        if (!result.success()) {
            if (isNeedI18n) {
                throw BusinessException.buildErrorCode(result.code()).buildLog(result.message());
            }
            throw BusinessException.create(result.code(), result.message()).buildLog(result.message());

        }
        return result.data();
    }

    @FunctionalInterface
    public interface JaFunctionTR<R> {
        R apply();
    }
}
