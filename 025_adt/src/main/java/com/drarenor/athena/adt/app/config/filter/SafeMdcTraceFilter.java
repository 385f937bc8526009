/*
 * A servlet filter that fixes a trace id and a request id in the logging MDC for each HTTP
 * request, echoes both as response headers, and hides common tracing headers from code further
 * down the chain. The trace id reuses a PtxId already in the MDC, or is generated with an adt-
 * prefix. Any upstream trace header is kept separately under upstream-trace-id. A request
 * attribute stops the same request from being wrapped twice during one pass, and all keys this
 * filter sets are cleared in a finally block.
 */
package com.drarenor.athena.adt.app.config.filter;

import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.meta.adapter.JaCoreAdapter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;

@Component
public class SafeMdcTraceFilter implements Filter {

	private static final org.slf4j.Logger log = LoggerFactory.getLogger(SafeMdcTraceFilter.class);
	// 常用 key
	private static final String JA_TRACE_ID = "ja-trace-id";
	private static final String JA_REQ_ID   = "ja-req-id";

	private static final String TRACE_ID   = "traceId";
	private static final String PTX_ID   = "PtxId";
	private static final String UPSTREAM_TRACE_ID   = "upstream-trace-id";

	// 防重复注册
	private static final String APPLIED_ATTR =
			SafeMdcTraceFilter.class.getName() + ".APPLIED";

	// 统一小写存储，比较时再小写化
	private static final Set<String> BLOCKED_HEADERS = new HashSet<>(Arrays.asList(
			// DWAF X-*
			"x-transactionid","x-spanid","x-parentspanid","x-sampled","x-flags",
			// W3C/Brave
			"traceparent","tracestate",
			// B3
			"x-b3-traceid","x-b3-spanid","x-b3-parentspanid","x-b3-sampled","x-b3-flags"
	));

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// 仅处理 HTTP
		if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
			chain.doFilter(request, response);
			return;
		}
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;

		// 避免同一请求重复包裹
		if (req.getAttribute(APPLIED_ATTR) != null) {
			chain.doFilter(request, response);
			return;
		}
		// The attribute is set before the chain runs and removed in finally, so only nested passes
		// during this call are skipped.
		req.setAttribute(APPLIED_ATTR, Boolean.TRUE);
		// These logs only report the PtxId each MDC view holds on entry; nothing below depends on
		// them.
		log.info("这是mdc的链路ID"+MDC.get(PTX_ID));
		log.info("这是JaMDC的链路ID"+JaMDC.get(PTX_ID));
		log.info("这是JaCoreAdapter的链路ID"+JaCoreAdapter.getTraceId());
		org.slf4j.spi.MDCAdapter mdc = org.slf4j.MDC.getMDCAdapter();
		// Logback's adapter exposes its live property map, which may be null; other adapters are
		// read through a copy.
		if (mdc instanceof ch.qos.logback.classic.util.LogbackMDCAdapter) {
			ch.qos.logback.classic.util.LogbackMDCAdapter logback =
					(ch.qos.logback.classic.util.LogbackMDCAdapter) mdc;
			java.util.Map<String, String> props = logback.getPropertyMap();
			log.info("这是LogbackMDCAdapter的链路ID"+(props == null ? null : props.get(PTX_ID)));
		} else{
			java.util.Map<String, String> contextMap = mdc.getCopyOfContextMap();
			log.info("这是contextMap的链路ID"+	(contextMap == null ? null : contextMap.get(PTX_ID)));
		}
		// --- 链路/请求ID ---
		String upstream = firstNonBlank(
				header(req, JA_TRACE_ID),
				header(req, "x-b3-traceid"),
				header(req, "traceparent")
		);

		// Reading PtxId through the adapter means an id already in the MDC is reused. Request
		// headers never set the trace id.
		String traceId = mdc.get(PTX_ID);
		if (StringUtils.isBlank(traceId)) {
			// Falls back to adt- followed by a new id, which is a 32-character hex UUID when JaMDC
			// cannot create one.
			traceId = "adt-" + safeCreateTraceId();
		}
		// Prefers ja-req-id over x-request-id. If both are blank, a 32-character hex UUID is used.
		String reqId   = firstNonBlank(header(req, JA_REQ_ID), header(req, "x-request-id"));
		if (isBlank(reqId))   reqId   = genId();

		try {
			// 写入 MDC
			MDC.put(JA_TRACE_ID, traceId);
			MDC.put(PTX_ID, traceId);
			MDC.put(JA_REQ_ID, reqId);
			JaMDC.put(traceId);
			// The same id also goes to JaMDC and through the adapter instance captured above, so
			// every view logged earlier now agrees.
			mdc.put(PTX_ID, traceId);
			if (!isBlank(upstream)) MDC.put(UPSTREAM_TRACE_ID, upstream);

			// 可选：把 traceId 回写给客户端
			resp.setHeader(JA_TRACE_ID, traceId);
			resp.setHeader(JA_REQ_ID,   reqId);

			// 继续链路
			chain.doFilter(new HeaderMaskingRequest(req, BLOCKED_HEADERS), response);
		} finally {
			// 清理 MDC & 属性
			MDC.remove(JA_TRACE_ID);
			MDC.remove(JA_REQ_ID);
			MDC.remove(TRACE_ID);
			// PtxId is removed even when it was present before this filter ran, and the earlier
			// value is not restored. traceId is removed although this filter never sets it.
			MDC.remove(PTX_ID);
			MDC.remove(UPSTREAM_TRACE_ID);
			MDC.remove(PTX_ID);
			JaMDC.remove();
			req.removeAttribute(APPLIED_ATTR);
		}
	}

	/** 屏蔽指定请求头（对外可见 getHeader/getHeaders/getHeaderNames） */
	private static class HeaderMaskingRequest extends HttpServletRequestWrapper {
		private final Set<String> blockedLower;

		/**
		 * Copies the names into a new lowercased, unmodifiable set, so lookups are
		 * case-insensitive and later changes to the passed set have no effect.
		 */
		HeaderMaskingRequest(HttpServletRequest request, Set<String> blocked) {
			super(request);
			Set<String> s = new HashSet<>();
			for (String h : blocked) s.add(h.toLowerCase(Locale.ROOT));
			this.blockedLower = Collections.unmodifiableSet(s);
		}

		private boolean blocked(String name) {
			// A null name is never blocked.
			return name != null && blockedLower.contains(name.toLowerCase(Locale.ROOT));
		}

		@Override public String getHeader(String name) {
			if (blocked(name)) return null;
			return super.getHeader(name);
		}

		@Override public Enumeration<String> getHeaders(String name) {
			if (blocked(name)) return Collections.emptyEnumeration();
			return super.getHeaders(name);
		}

		@SuppressWarnings("unchecked")
		@Override public Enumeration<String> getHeaderNames() {
			// Copies the names into a list so blocked ones can be removed without touching the
			// wrapped request.
			List<String> names = Collections.list(super.getHeaderNames());
			names.removeIf(this::blocked);
			return Collections.enumeration(names);
		}
	}

	/* ====== 小工具 ====== */

	private static String header(HttpServletRequest req, String name) {
		// Returns the trimmed value, or null when the header is absent.
		String v = req.getHeader(name);
		return v == null ? null : v.trim();
	}

	/**
	 * Splits on '-' and returns the second field, so 00-abc-def-01 gives abc. Fewer than four
	 * fields gives null.
	 */
	private static String parseTraceParent(String traceparent) {
		if (isBlank(traceparent)) return null;
		String[] parts = traceparent.split("-");
		if (parts.length >= 4) return parts[1];
		return null;
	}

	private static boolean isBlank(String v) {
		return v == null || v.trim().isEmpty();
	}

	/**
	 * Returns the first value that is neither null nor whitespace, trimmed. It returns null when
	 * there is no such value or when the array itself is null.
	 */
	private static String firstNonBlank(String... arr) {
		if (arr == null) return null;
		for (String s : arr) if (!isBlank(s)) return s.trim();
		return null;
	}

	private static String genId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Catching Throwable means even linkage errors from JaMDC fall back to a plain UUID id.
	 */
	private static String safeCreateTraceId() {
		try {
			return JaMDC.createTraceId();
		} catch (Throwable ignore) {
			return genId();
		}
	}
}
