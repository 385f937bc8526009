package com.drarenor.athena.esp.sdk;

/**
 * Hands out one shared instance of each invoker type: every getter builds its invoker on the first
 * call, keeps it in a static field, and returns that same object on later calls, so invokers are
 * reused across requests.
 */
class InvokerFactory {
	
	private static EspInvoker espInvoker;
	private static AppInvoker appInvoker;
	private static EspdpInvoker espdpInvoker;
	private static DapLocalInvoker dapInvoker;

	protected static EspInvoker getEspInvoker() {
		if (espInvoker == null) {
			espInvoker = new EspInvoker();
		}
		
		return espInvoker;
	}
	
	protected static AppInvoker getAppInvoker() {
		if (appInvoker == null) {
			appInvoker = new AppInvoker();
		}
		
		return appInvoker;
	}
	
	protected static EspdpInvoker getEspdpInvoker() {
		if (espdpInvoker == null) {
			espdpInvoker = new EspdpInvoker();
		}
		
		return espdpInvoker;
	}
	
	protected static DapLocalInvoker getDapInvoker() {
		if (dapInvoker == null) {
			dapInvoker = new DapLocalInvoker();
		}
		
		return dapInvoker;
	}
}
