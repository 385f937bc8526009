/*
 * An abstract base that adds nothing to Spring's HandlerInterceptor, whose methods all have
 * defaults.
 */
package com.drarenor.athena.flowlimit.intercept;

import org.springframework.web.servlet.HandlerInterceptor;

public abstract class HttpIntercept implements HandlerInterceptor {
}
