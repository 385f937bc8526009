/*
 * Sentinel Spring MVC interceptor that names each request's resource after the matched handler
 * pattern. On completion it reports an exception that was already handled when Spring passes none.
 * The base class calls getResourceName when a request arrives to open the Sentinel entry, and
 * afterCompletion closes that entry. Because of this, degrade rules also see errors that an
 * exception handler already turned into a normal response.
 */
package com.drarenor.athena.flowcontrol.sentinel.intercept;

import com.alibaba.csp.sentinel.adapter.spring.webmvc.AbstractSentinelInterceptor;
import com.alibaba.csp.sentinel.adapter.spring.webmvc.config.SentinelWebMvcConfig;
import com.alibaba.csp.sentinel.util.StringUtil;
import com.drarenor.athena.common.FlowControlConstant;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerMapping;

/**
 * Sentinel web interceptor that also traces the exception a global exception handler already handled
 * (put on the request by ExceptionAop), so degrade rules count it.
 */
public class SentinelWebIntercept extends AbstractSentinelInterceptor {

    private final SentinelWebMvcConfig config;

    public SentinelWebIntercept(SentinelWebMvcConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    protected String getResourceName(HttpServletRequest request) {
        // Using the pattern rather than the raw URI keeps path variables from splitting one
        // endpoint into many resources: /user/{id} stays one resource whether the call was /user/7
        // or /user/8. When no pattern was matched, null is returned and the base class opens no
        // entry.
        Object resourceNameObject = request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
        if (!(resourceNameObject instanceof String)) {
            return null;
        }
        String resourceName = (String) resourceNameObject;
        if (config.getUrlCleaner() != null) {
            resourceName = config.getUrlCleaner().clean(resourceName);
        }
        // With HTTP-method mode on, a GET matched to /hello becomes GET:/hello, which is the form
        // the rules in the tests use.
        if (StringUtil.isNotEmpty(resourceName) && config.isHttpMethodSpecify()) {
            resourceName = request.getMethod().toUpperCase() + ":" + resourceName;
        }
        return resourceName;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        Object handledException = request.getAttribute(FlowControlConstant.DEFAULT_REQUEST_EXCEPTION_ATTRIBUTE_NAME);
        // An exception Spring passes takes precedence. The stored one is used only when ex is
        // null, so a single failure is not traced twice.
        if (ex == null && handledException instanceof Exception) {
            ex = (Exception) handledException;
        }
        super.afterCompletion(request, response, handler, ex);
    }
}
