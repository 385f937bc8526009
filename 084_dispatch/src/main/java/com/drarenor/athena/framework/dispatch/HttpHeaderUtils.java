/*
 * Copies each value of each header into a mock servlet request, so repeated headers stay separate
 * values.
 */
package com.drarenor.athena.framework.dispatch;

import org.springframework.http.HttpHeaders;
import org.springframework.mock.web.MockHttpServletRequest;

public class HttpHeaderUtils {

    private HttpHeaderUtils() {
    }

    public static void copyHeaders(HttpHeaders headers, MockHttpServletRequest servletRequest) {
        headers.forEach((name, values) -> values.forEach(value -> servletRequest.addHeader(name, value)));
    }
}
