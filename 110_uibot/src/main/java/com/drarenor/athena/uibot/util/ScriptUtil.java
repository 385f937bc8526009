/*
 * Runs JavaScript through one engine, looked up by the name "js" when the class loads and shared
 * by every call. The three-argument evalJs gives each run fresh engine-scope bindings filled from
 * the params map, logs the elapsed time and reports the result or exception to an optional
 * handler. The timed evalJs runs that same method on a worker thread and blocks for at most the
 * timeout. If the wait fails, it cancels the task and reports the failure itself, and a wrapper
 * lets only the first outcome reach the caller's handler.
 */
package com.drarenor.athena.uibot.util;

import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleScriptContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptUtil {
	private static final Logger log = LoggerFactory.getLogger(ScriptUtil.class);

	private static ScriptEngine jsEngine = null;
	static {
		ScriptEngineManager manager = new ScriptEngineManager();
		jsEngine = manager.getEngineByName("js");
	}

	/**
	 * 带超时的JS脚本执行
	 */
	public static void evalJs(String script, Map<String, Object> params, long timeout, TimeUnit timeUnit, ScriptExecuteResultHandler handler) {
		long startTime = System.currentTimeMillis();
		// Runs on its own daemon thread, which is interrupted when the wait times out.
		AtomicBoolean finished = new AtomicBoolean(false);
		// Null exactly when handler is null, which is why the catch below can test handler before
		// using once. A worker that completes after the timeout path has already called fail finds
		// the flag set, and its outcome is dropped.
		ScriptExecuteResultHandler once = null == handler ? null : new ScriptExecuteResultHandler() {
			@Override
			public void success(ScriptEngine engine, Object result) {
				if (finished.compareAndSet(false, true)) {
					handler.success(engine, result);
				}
			}

			@Override
			public void fail(ScriptEngine engine, Exception exception) {
				if (finished.compareAndSet(false, true)) {
					handler.fail(engine, exception);
				}
			}
		};
		FutureTask<Void> task = new FutureTask<>(() -> ScriptUtil.evalJs(script, params, once), null);
		Thread worker = new Thread(task, "js-eval");
		worker.setDaemon(true);
		worker.start();
		try {
			// Any exception from get lands in the catch below, not only TimeoutException. An
			// interrupted wait, or an ExecutionException wrapping anything the three-argument
			// evalJs lets escape, is logged with the same timeout message.
			task.get(timeout,timeUnit);
		} catch (Exception ex) {
			task.cancel(true);
			log.error("执行JS脚本情况：执行超时，脚本：{}，耗时：{}", script, System.currentTimeMillis() - startTime);
			if (null != handler) {
				// The handler is called only once, either from the async run or here when the wait
				// fails.
				once.fail(jsEngine, ex);
			}
		}
	}

	/**
	 * js脚本执行
	 */
	public static void evalJs(String script, Map<String, Object> params, ScriptExecuteResultHandler handler) {

		ScriptContext ctx = new SimpleScriptContext();
		Bindings bindings = jsEngine.createBindings();
		// putAll sits outside the try, so a null params map throws to the caller instead of
		// reaching handler.fail. In the timed variant it fails the task and takes the catch there
		// instead.
		bindings.putAll(params);
		ctx.setBindings(bindings, ScriptContext.ENGINE_SCOPE);

		long startTime = System.currentTimeMillis();
		try {
			Object result = jsEngine.eval(script, ctx);
			log.info("执行JS脚本情况：执行成功，脚本：{}，耗时：{}", script, System.currentTimeMillis() - startTime);
			if (null != handler) {
				handler.success(jsEngine, result);
			}
		} catch (Exception ex) {
			log.error("执行JS脚本情况：执行失败，脚本：{}，耗时：{}，异常：{}", script, System.currentTimeMillis() - startTime, ex.getMessage());
			if (null != handler) {
				handler.fail(jsEngine, ex);
			}
		}
	}

	public interface ScriptExecuteResultHandler {
		void success(ScriptEngine engine, Object result);
		default void fail(ScriptEngine engine, Exception exception) {
		}
	}
}
