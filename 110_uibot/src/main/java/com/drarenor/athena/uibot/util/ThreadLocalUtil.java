/*
 * Keeps one context object per thread in a TransmittableThreadLocal, so set, get and clear act on
 * the current thread's value and TTL-wrapped tasks can carry it across threads.
 */
package com.drarenor.athena.uibot.util;

import com.alibaba.ttl.TransmittableThreadLocal;

public final class ThreadLocalUtil {
	private static final ThreadLocal<Object> contextHolder = new TransmittableThreadLocal<>();

	ThreadLocalUtil() {
	}

	public static void clearContext() {
		contextHolder.remove();
	}

	public static Object getContext() {
		return contextHolder.get();
	}

	public static void setContext(Object context) {
		contextHolder.set(context);
	}
}
