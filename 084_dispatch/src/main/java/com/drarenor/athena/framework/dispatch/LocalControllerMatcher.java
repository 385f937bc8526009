/*
 * Tells whether this application's own request mappings have a handler for a path and HTTP method,
 * by building a mock request and asking the RequestMappingHandlerMapping.
 */
package com.drarenor.athena.framework.dispatch;

import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.util.ServletRequestPathUtils;

public class LocalControllerMatcher {

    private final RequestMappingHandlerMapping mapping;

    public LocalControllerMatcher(RequestMappingHandlerMapping mapping) {
        this.mapping = mapping;
    }

    public boolean matches(String path, HttpMethod method) {
        MockHttpServletRequest request = new MockHttpServletRequest(method.name(), path);
        // The handler mapping reads the parsed path from the request, so it is parsed and cached
        // first.
        ServletRequestPathUtils.parseAndCache(request);
        try {
            HandlerExecutionChain chain = mapping.getHandler(request);
            return chain != null;
        } catch (Exception e) {
            return false;
        }
    }
}
