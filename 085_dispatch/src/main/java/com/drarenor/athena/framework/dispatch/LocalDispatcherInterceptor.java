/*
 * Lets outgoing Spring HTTP client calls be served inside this application when their path and
 * method match one of its own request mappings. intercept chooses the route: if local calls are
 * disabled, the request already carries the local-call header, or the path is excluded, it goes
 * down the normal execution chain. Otherwise a match sends it to forwardLocally, which builds a
 * mock servlet request, runs it through the DispatcherServlet, and wraps the mock response as a
 * ClientHttpResponse.
 */
package com.drarenor.athena.framework.dispatch;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Optional;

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
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

public class LocalDispatcherInterceptor implements ClientHttpRequestInterceptor {

	private final DispatcherServlet dispatcherServlet;
	private final LocalControllerMatcher matcher;
	private final WebApplicationContext context;
	private final RestLocalProperties properties;
	private final AntPathMatcher pathMatcher   = new AntPathMatcher();
	/**
	 * intercept checks for this header, and forwardLocally adds it to every request it dispatches.
	 */
	private static final String  LOCAL_CALL_HEADER = "X-Local-Call";
	public LocalDispatcherInterceptor(WebApplicationContext context,
									  RequestMappingHandlerMapping mapping,
									  DispatcherServlet dispatcherServlet,
									  RestLocalProperties properties) {
		this.context = context;
		this.dispatcherServlet = dispatcherServlet;
		this.matcher = new LocalControllerMatcher(mapping);
		this.properties = properties;
	}

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
		// Only the path and method are matched, so the host and query string never affect whether
		// a call is served locally.
		String path = request.getURI().getPath();
		HttpMethod method = request.getMethod();

		// 检查是否禁用本地调用、已是本地调用或在排除列表中
		if (!properties.isEnabled() ||
			request.getHeaders().containsKey(LOCAL_CALL_HEADER) ||
			isExcludedPath(path)) {

			return execution.execute(request, body);
		}

		// 是否为本地注册接口
		if (matcher.matches(path, method)) {
			return forwardLocally(request, body);
		}

		return execution.execute(request, body);
	}
	private boolean isExcludedPath(String path) {
		if (properties.getExcludes()==null) return false;
		return properties.getExcludes().stream().anyMatch(pattern -> pathMatcher.match(pattern, path));
	}

	private ClientHttpResponse forwardLocally(HttpRequest request, byte[] body) throws IOException {
		MockHttpServletRequest servletRequest = new MockHttpServletRequest(context.getServletContext());
		servletRequest.setMethod(request.getMethod().name());
		servletRequest.setRequestURI(request.getURI().getPath());
		servletRequest.setContent(body);
		servletRequest.addHeader(LOCAL_CALL_HEADER,"true");
		// 解析原始查询参数
		String query = request.getURI().getRawQuery();
		if (query != null) {
			// Segments are split on "&", and empty ones, as between the two "&" in "a=1&&b=2", are
			// skipped. URLDecoder also turns "+" into a space, so "b=x+y" gives b = "x y".
			for (String pair : query.split("&")) {
				// A pair with no "=" (such as "a") gets an empty value; only the first "=" (as in
				// "a=b=c") separates the name from the value.
				String[] kv = pair.split("=", 2);
				if (!pair.isEmpty()) {
					servletRequest.addParameter(
							java.net.URLDecoder.decode(kv[0], "UTF-8"),
							kv.length == 2 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : ""
					);
				}
			}
		}

		// 添加原始请求头
		request.getHeaders().forEach((key, values) ->
				values.forEach(value -> servletRequest.addHeader(key, value))
		);

		MockHttpServletResponse servletResponse = new MockHttpServletResponse();

		try {
			dispatcherServlet.service(servletRequest, servletResponse);
		} catch (Exception e) {
			// Any failure from the servlet, checked or not, is rethrown as an IOException with the
			// request URI, so callers handle it like a transport error.
			throw new IOException("Local dispatch failed: " + request.getURI(), e);
		}

		return new ClientHttpResponse() {
			@Override
			public HttpStatus getStatusCode() {
				return HttpStatus.valueOf(servletResponse.getStatus());
			}

			@Override
			public int getRawStatusCode() {
				return servletResponse.getStatus();
			}

			@Override
			public String getStatusText() {
				// The error message is set only when the handler used sendError. Otherwise an
				// empty string is returned, never null.
				return Optional.ofNullable(servletResponse.getErrorMessage()).orElse("");
			}

			@Override
			public void close() {
				/**  nothing */
			}

			@Override
			public InputStream getBody() {
				// Each call opens a new stream over the full buffered content, so the body can be
				// read more than once.
				return new ByteArrayInputStream(servletResponse.getContentAsByteArray());
			}

			@Override
			public HttpHeaders getHeaders() {
				HttpHeaders headers = new HttpHeaders();
				for (String name : servletResponse.getHeaderNames()) {
					// The headers are rebuilt on each call, copying every value of each name into
					// a new list.
					headers.put(name, new ArrayList<>(servletResponse.getHeaders(name)));
				}
				return headers;
			}
		};
	}
}
