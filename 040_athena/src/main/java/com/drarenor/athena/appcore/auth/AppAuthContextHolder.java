/*
 * Holds the current AppAuthContext in a JaThreadLocal slot; getContext never returns null, because
 * it creates and stores an empty context when none is set.
 */
package com.drarenor.athena.appcore.auth;

import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;

public class AppAuthContextHolder {

	private static final JaThreadLocal<AppAuthContext> contextHolder = new JaThreadLocal<>();

	AppAuthContextHolder() {

	}

	public static void clearContext() {
		contextHolder.remove();
	}

	public static AppAuthContext getContext() {
		AppAuthContext ctx = contextHolder.get();

		// The empty context is stored, so later reads return that same instance until clearContext
		// runs.
		if (ctx == null) {
			ctx = createEmptyContext();
			contextHolder.set(ctx);
		}

		return ctx;
	}

	public static void setContext( AppAuthContext context) {
		contextHolder.set(context);
	}

	public static AppAuthContext createEmptyContext() {
		return new AppAuthContext();
	}

}
