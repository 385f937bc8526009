/*
 * Wraps a method call in a trace span. It logs the request, runs the call, records the result or
 * the throwable into a RespSpan, and logs the response. The AOP entry points adapt either an
 * AOP-alliance invocation or an AspectJ join point and attach the global chain hooks when they
 * exist. The overloads fill in chosen subsets of the three hooks, and all of them end in the
 * six-argument dapper. A global stop flag, refreshed from configuration, turns every path into a
 * plain invocation. A separate executor is exposed for background tracing work.
 */
package com.galritor.agile.framework.core.dapper;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.framework.core.dapper.log.JaDapperLog;
import com.galritor.agile.framework.core.dapper.meta.DapperAnnotation;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.meta.RespSpan;
import com.galritor.agile.framework.core.meta.function.JaFunctionP;
import com.galritor.agile.framework.core.meta.function.JaFunctionP2;
import com.galritor.agile.framework.core.meta.function.JaFunctionRP;
import com.galritor.agile.framework.core.meta.function.JaFunctionTR;
import com.galritor.agile.framework.core.util.concurrent.JaRejectedExecutionPolicy;
import com.galritor.agile.framework.core.util.concurrent.JaThreadFactory;
import com.galritor.agile.framework.core.util.concurrent.migration.JaTtlExecutors;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.aopalliance.intercept.Joinpoint;
import org.aopalliance.intercept.MethodInvocation;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Dapper 服务追踪器
 */
public class JaDapper {

    /**
     * Set by the property listener below whenever common configuration reloads. It is read on
     * every traced call without synchronisation.
     */
    private static boolean isStop;

    static {
        //是否暂停dapper
        JaPropertyListener.addAndRunCommonListener(() -> isStop = JaProperty.getBoolean("ja.dapper.isStop", false));
    }

    private JaDapper() {
    }

    public static boolean isStop() {
        return isStop;
    }

    /**
     * dapperAop
     *
     * @param nodeSpan nodeSpan
     * @param reqArgs   reqArgs
     * @param invocation   invocation
     * @return Object
     */
    public static Object dapperAop(NodeSpan nodeSpan, Object[] reqArgs, MethodInvocation invocation) throws Throwable {
        // When no global chain hook is registered, the call runs with no hooks at all. Otherwise
        // the hook's three methods are bound as the response, throwable and final hooks.
        return null == JaDapperProcessor.DapperChainHook
                ? dapper(nodeSpan, reqArgs, ((Joinpoint) invocation)::proceed)
                : dapper(nodeSpan, reqArgs, ((Joinpoint) invocation)::proceed, JaDapperProcessor.DapperChainHook::respHook, JaDapperProcessor.DapperChainHook::throwableHook, JaDapperProcessor.DapperChainHook::finalHook);
    }

    /**
     * dapperAspect
     *
     * @param nodeSpan nodeSpan
     * @param reqArgs   reqArgs
     * @param pjp       pjp
     * @return Object
     */
    public static Object dapperAspect(NodeSpan nodeSpan, Object[] reqArgs, ProceedingJoinPoint pjp) throws Throwable {
        return null == JaDapperProcessor.DapperChainHook
                ? dapper(nodeSpan, reqArgs, pjp::proceed)
                : dapper(nodeSpan, reqArgs, pjp::proceed, JaDapperProcessor.DapperChainHook::respHook, JaDapperProcessor.DapperChainHook::throwableHook, JaDapperProcessor.DapperChainHook::finalHook);
    }

    public static <T> T dapper(NodeSpan nodeSpan, Object[] args, JaFunctionTR<T> invoke) throws Throwable {
        return dapper(nodeSpan, args, invoke, null, null, null);
    }

    public static <T> T dapperR(NodeSpan nodeSpan, Object[] args, JaFunctionTR<T> invoke, JaFunctionP<RespSpan> respHook) throws Throwable {
        return dapper(nodeSpan, args, invoke, respHook, null, null);
    }

    public static <T> T dapperT(NodeSpan nodeSpan, Object[] args, JaFunctionTR<T> invoke, JaFunctionP<RespSpan> throwableHook) throws Throwable {
        return dapper(nodeSpan, args, invoke, null, throwableHook, null);
    }

    public static <T> T dapperRT(NodeSpan nodeSpan, Object[] args, JaFunctionTR<T> invoke, JaFunctionP<RespSpan> respHook, JaFunctionP<RespSpan> throwableHook) throws Throwable {
        return dapper(nodeSpan, args, invoke, respHook, throwableHook, null);
    }

    public static <T> T dapperTF(NodeSpan nodeSpan, Object[] args, JaFunctionTR<T> invoke, JaFunctionP<RespSpan> throwableHook, JaFunctionP2<Object[], RespSpan> finalHook) throws Throwable {
        return dapper(nodeSpan, args, invoke, null, throwableHook, finalHook);
    }


    /**
     * dapper
     *
     * @param nodeSpan nodeSpan
     * @param chainRespHook   定义在dapper之外 前置添加resp的钩子
     * @param args        args
     * @param invoke       invoke
     * @param chainThrowableHook   定义在dapper之外 前置添加throwable的钩子
     * @param chainFinalHook   定义在dapper之外 前置添加final的钩子
     * @param <T>         <T>
     * @return T
     * @throws Throwable Throwable
     */
    public static <T> T dapper(NodeSpan nodeSpan, Object[] args, JaFunctionTR<T> invoke, JaFunctionP<RespSpan> chainRespHook, JaFunctionP<RespSpan> chainThrowableHook, JaFunctionP2<Object[], RespSpan> chainFinalHook) throws Throwable {
        // Each of the three early returns skips all logging and hooks: dapper is stopped, there is
        // no span, or the annotation asks to skip.
        if (isStop) {
            return invoke.apply();
        }

        if (null == nodeSpan) {
            return invoke.apply();
        }

        // Without an annotation on the span, the shared default instance decides which parts are
        // logged.
        DapperAnnotation annotation = Optional.ofNullable(nodeSpan.getDapperAnnotation()).orElse(DapperAnnotation.InstanceDefault);
        if (annotation.isSkip()) {
            return invoke.apply();
        }

        if (annotation.isHandleRequest()) {
            // Request arguments go to the log only when the annotation asks for them; otherwise
            // null is passed, so only the request itself is logged.
            JaDapperLog.request(nodeSpan, annotation.isHandleRequestArgs() ? args : null);
        }

        // The span is built before the call so that the finally block can log it even when the
        // call throws.
        RespSpan respSpan = RespSpan.builder().nodeSpan(nodeSpan).build();
        try {
            T result;
            result = invoke.apply();
            if (annotation.isHandleResponseArgs()) {
                JaFunctionRP<Object, Object> responseHandler = nodeSpan.getNodeKind().getResponseHandler();
                // The node kind's response handler, when present, transforms what is stored on the
                // span. The value returned to the caller is still the raw result.
                respSpan.setResult(null == responseHandler ? result : responseHandler.apply(result));
                // The response hook runs only when response args are handled, so with that flag
                // off a supplied chainRespHook is never called.
                if (null != chainRespHook) {
                    chainRespHook.apply(respSpan);
                }
            }
            return result;
        } catch (Throwable e) {
            if (annotation.isHandleResponseThrowable()) {
                respSpan.setThrowable(e);
                if (null != chainThrowableHook) {
                    chainThrowableHook.apply(respSpan);
                }
            }
            // The original throwable is rethrown unchanged after being recorded, so tracing never
            // swallows a failure.
            throw e;
        } finally {
            if (annotation.isHandleResponse()) {
                JaDapperLog.response(respSpan);
            }
            // The final hook runs on success and on failure alike, after response logging, and
            // receives the original args.
            if (null != chainFinalHook) {
                chainFinalHook.apply(args, respSpan);
            }
            // Only an entry node clears the per-thread chain state. Nested spans inside the same
            // entry keep sharing it until the entry call finishes.
            if (nodeSpan.getNodeKind().isEntry()) {
                DapperAnnotation.getChainThreadLocal().remove();
            }
        }
    }


    public static class Instance {

        private Instance() {
        }

        /**
         * Pool sizes, keep-alive and queue length come from configuration, with defaults tied to
         * the CPU count. Rejected tasks go to a named rejection policy. The pool is wrapped by
         * JaTtlExecutors.
         */
        public static final ExecutorService Executor = JaTtlExecutors.getTtlExecutorService(new ThreadPoolExecutor(
                JaProperty.getInteger("ja.dapper.threadPool.corePoolSize", Runtime.getRuntime().availableProcessors()),
                JaProperty.getInteger("ja.dapper.threadPool.maximumPoolSize", Runtime.getRuntime().availableProcessors() * 2),
                JaProperty.getLong("ja.dapper.threadPool.keepAliveTime ", 60L),
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(JaProperty.getInteger("ja.dapper.threadPool.queueSize", 1024 * 2)),
                new JaThreadFactory("dapper"),
                new JaRejectedExecutionPolicy("ja.dapper.discard")));

    }
}
