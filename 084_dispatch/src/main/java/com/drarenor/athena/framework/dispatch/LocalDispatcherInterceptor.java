/*
 * Serves outgoing client HTTP calls in-process when this application has a matching controller,
 * instead of sending them over the network. intercept sends a call remotely through
 * execution.execute when dispatch is disabled, the call already carries the local-call header, its
 * path matches an exclude pattern, or LocalControllerMatcher rejects its path and method.
 * Otherwise forwardLocally builds a MockHttpServletRequest from the method, path, body, decoded
 * query parameters, headers and the current thread's request attributes, and runs it through the
 * DispatcherServlet. The filled MockHttpServletResponse is then wrapped as a ClientHttpResponse.
 */
package com.drarenor.athena.framework.dispatch;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * 本地请求拦截器，检测请求信息中，是否能通过本地能处理，
 * 如能处理，则通过构造MockHttpServletRequest自行调用DispatchServlet处理。
 *
 */
public class LocalDispatcherInterceptor implements ClientHttpRequestInterceptor {

    private final static Logger log = LoggerFactory.getLogger(LocalDispatcherInterceptor.class);

    private final DispatcherServlet dispatcherServlet;
    /**
     * Built from the application's RequestMappingHandlerMapping and decides per path and HTTP
     * method whether the call can be handled locally.
     */
    private final LocalControllerMatcher matcher;
    private final WebApplicationContext context;
    private final RestLocalProperties properties;
    private final AntPathMatcher pathMatcher = new AntPathMatcher();

    /**
     * Added to every locally dispatched request; a call already carrying it always goes remote,
     * whatever its value.
     */
    private final static String LOCAL_CALL_HEADER = "digi-local-call";

    public LocalDispatcherInterceptor(WebApplicationContext context, RequestMappingHandlerMapping mapping, DispatcherServlet dispatcherServlet, RestLocalProperties properties) {
        this.context = context;
        this.dispatcherServlet = dispatcherServlet;
        this.matcher = new LocalControllerMatcher(mapping);
        this.properties = properties;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // Only the path and method decide routing; host, port and query string are ignored here.
        String path = request.getURI().getPath();
        HttpMethod method = request.getMethod();

        // 未启用、已本地调用过或路径被排除时，直接走远程
        if (!properties.isEnabled()
                || request.getHeaders().containsKey(LOCAL_CALL_HEADER)
                || isExcludedPath(path)) {
            return execution.execute(request, body);
        }

        // 查询本地controller
        if (matcher.matches(path, method)) {
            // 存在本地controller匹配，本地处理
            log.info("LocalDispatcherInterceptor url:{},走本地", path);
            return forwardLocally(request, body);
        } else {
            log.info("LocalDispatcherInterceptor url:{},走远程", path);
            return execution.execute(request, body);
        }
    }

    /**
     * A null excludes list excludes nothing, as does an empty one, because anyMatch on an empty
     * stream is false.
     */
    private boolean isExcludedPath(String path) {
        if (properties.getExcludes() == null) {
            return false;
        }

        return properties.getExcludes().stream()
                .anyMatch(pattern -> pathMatcher.match(pattern, path));
    }

    private ClientHttpResponse forwardLocally(HttpRequest request, byte[] body) throws IOException {
        // Bound to the application's own servlet context, so the dispatched handler runs against
        // the same context as real requests.
        MockHttpServletRequest servletRequest = new MockHttpServletRequest(this.context.getServletContext());
        servletRequest.setMethod(request.getMethod().name());
        // The query string is not part of the request URI; it is turned into parameters below
        // instead.
        servletRequest.setRequestURI(request.getURI().getPath());
        servletRequest.setContent(body);
        servletRequest.addHeader(LOCAL_CALL_HEADER, "true");

        // 取原始查询串，逐个键值对解码后作为请求参数
        String query = request.getURI().getRawQuery();
        if (query != null) {
            // Each pair is split at its first '='; a pair without '=' gets an empty value. For
            // "a=1&b&c=x=y&d=", the parameters are a=1, b="", c="x=y" and d="".
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                // Pairs with an empty name, such as "=5" or the empty piece left by "&&", are
                // dropped.
                if (!kv[0].isEmpty()) {
                    servletRequest.addParameter(
                            URLDecoder.decode(kv[0], "UTF-8"),
                            kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }

        // Runs after the marker header is added, so that header is already present when the copied
        // headers are applied.
        HttpHeaderUtils.copyHeaders(request.getHeaders(), servletRequest);

        // 复制当前请求的attribute
        copyAttribute(servletRequest);

        MockHttpServletResponse servletResponse = new MockHttpServletResponse();

        try {
            // service runs synchronously, so the whole response is in the mock buffer by the time
            // it returns; checked servlet exceptions are wrapped to fit the interceptor's
            // IOException contract.
            this.dispatcherServlet.service(servletRequest, servletResponse);
        } catch (Exception e) {
            throw new IOException("Local dispatch failed: " + request.getURI(), e);
        }

        return new ClientHttpResponse() {
            @Override
            public HttpStatus getStatusCode() {
                // HttpStatus.valueOf throws for a code missing from the enum, such as 599;
                // getRawStatusCode below returns it unchanged.
                return HttpStatus.valueOf(servletResponse.getStatus());
            }

            @Override
            public int getRawStatusCode() {
                return servletResponse.getStatus();
            }

            @Override
            public String getStatusText() {
                // The mock only records an error message when the handler called sendError;
                // otherwise the text is empty.
                return Optional.ofNullable(servletResponse.getErrorMessage()).orElse("");
            }

            // Nothing to release, because the status, headers and body are already held in memory.
            @Override
            public void close() {
                // NO OP
            }

            @Override
            public InputStream getBody() {
                // Each call wraps the buffered bytes in a new stream, so the body can be read more
                // than once.
                return new ByteArrayInputStream(servletResponse.getContentAsByteArray());
            }

            @Override
            public HttpHeaders getHeaders() {
                // Rebuilt on every call, with each header's values put into a fresh list.
                HttpHeaders headers = new HttpHeaders();
                for (String name : servletResponse.getHeaderNames()) {
                    headers.put(name, new ArrayList<>(servletResponse.getHeaders(name)));
                }
                return headers;
            }
        };
    }

    /**
     * Outside a request-bound thread getRequestAttributes returns null and no attributes are
     * copied.
     */
    public void copyAttribute(MockHttpServletRequest servletRequest) {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes != null) {
            HttpServletRequest currentRequest = attributes.getRequest();
            Enumeration<String> attrNames = currentRequest.getAttributeNames();
            while (attrNames.hasMoreElements()) {
                String name = attrNames.nextElement();
                Object value = currentRequest.getAttribute(name);
                servletRequest.setAttribute(name, value);
            }
        }
    }
}
