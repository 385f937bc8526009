/*
 * Immutable, builder-made description of one kind of traced call: its name, timeout and loop
 * thresholds, policy, and the hooks that compute an id, rewrite arguments and results, and run at
 * the start and end of an aspect.
 */
package com.galritor.agile.framework.core.dapper.meta;

import com.galritor.agile.framework.core.meta.function.JaFunctionP3;
import com.galritor.agile.framework.core.meta.function.JaFunctionRP;
import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;

import lombok.Builder;
import lombok.Getter;

import org.aopalliance.intercept.MethodInvocation;

/**
 * Kind of traced node (http, db, mq ...) with its thresholds and handlers.
 */
@Getter
@Builder
public class NodeKind {

    private String kind;

    /**
     * 入口节点
     */
    private boolean entry;

    /**
     * 超时告警阈值 ms
     */
    @Builder.Default
    private long timeout = 3000L;

    /**
     * 内部调用次数告警阈值
     */
    @Builder.Default
    private int loop = 100;

    private DapperAnnotation dapperAnnotation;

    private JaFunctionRP<String, MethodInvocation> idHandler;

    private JaFunctionRP<Object[], Object[]> reqArgsHandler;

    private JaFunctionRP<Object, Object> responseHandler;

    /**
     * These hooks take the call arguments, the span and the invocation and return nothing, so they
     * act only through side effects.
     */
    private JaFunctionP3<Object[], NodeSpan, MethodInvocation> aspectInitialHandler;

    private JaFunctionP3<Object[], NodeSpan, MethodInvocation> aspectFinalHandler;

    private JaThreadLocal<String> requestIdThreadLocal;

    public static class Constant {

        private Constant() {
        }

        /**
         * Built with only a name, so they use the default thresholds of 3000 ms and 100, with no
         * policy and no handlers.
         */
        public static final NodeKind Unknown = NodeKind.builder().kind("unknown").build();

        public static final NodeKind Http = NodeKind.builder().kind("http").build();
    }
}
