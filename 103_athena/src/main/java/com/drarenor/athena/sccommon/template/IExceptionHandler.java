package com.drarenor.athena.sccommon.template;

import java.util.Map;

/**
 * Turns an exception raised during template processing into a result map for the given params.
 */
public interface IExceptionHandler {
    /**
     * handle exception
     *
     * @param exception exception
     * @param params params
     * @return result map
     */
    Map<String, Object> handle(Exception exception, Map<String, Object> params);
}
