package com.galritor.agile.framework.core.dapper.aspect;

import com.galritor.agile.framework.core.dapper.JaDapperProcessor;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.dapper.meta.Dapper;
import com.galritor.agile.framework.core.dapper.meta.DapperAnnotation;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.meta.NodeSpanCache;
import com.galritor.agile.framework.core.meta.JaOrder;
import com.galritor.agile.framework.core.util.bytecode.aop.JaAopUtil;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.aopalliance.intercept.MethodInvocation;

/**
 * Decides, per intercepted method, which NodeSpan describes a call. Resolvers are ordered, and the
 * first one that returns a non-null span wins. Container holds the sorted resolvers and a
 * per-Method cache of the static span data: kind, annotation, and an id when the id does not
 * depend on the call. Each call gets a fresh NodeSpan built from the cache, with per-call parts
 * such as a computed id and a request id added.
 */
public interface JaNodeSpanResolver extends JaOrder {

    /**
     * Returns null when this resolver does not handle the invocation, so the next resolver in
     * order is tried.
     */
    NodeSpan getNodeSpan(MethodInvocation invocation);

    default void initNodeSpanResolver() {

    }

    default NodeSpan get(NodeKind staticNode) {
        return NodeSpan.builder().nodeKind(staticNode).build();
    }

    class Container {

        private Container() {

        }

        /**
         * Stays null until init is called. While it is null, get returns null and JaDapperAspect
         * lets calls through untraced.
         */
        private static List<JaNodeSpanResolver> resolverList;

        /**
         * Stores only data that does not change between calls to the same Method. Request ids are
         * never cached.
         */
        private final static Map<Method, NodeSpanCache> cacheMap = new ConcurrentHashMap<>();

        /**
         * Sorts the given list in place in ascending order, so the list must be mutable. Each
         * resolver's initNodeSpanResolver then runs once, in that order.
         */
        public static void init(List<JaNodeSpanResolver> resolverList) {
            if (null != resolverList) {
                resolverList.sort(Comparator.comparing(JaOrder::order));
            }
            Container.resolverList = resolverList;
            if (null != Container.resolverList) {
                Container.resolverList.forEach(JaNodeSpanResolver::initNodeSpanResolver);
            }
        }

        public static NodeSpan get(MethodInvocation invocation) {
            if (null == resolverList) {
                return null;
            }
            NodeSpan nodeSpan = null;
            // The key is the Method itself, so overloads and methods with equal hashes get distinct
            // entries.
            Method cacheKey = invocation.getMethod();
            NodeSpanCache nodeSpanCache = cacheMap.get(cacheKey);
            if (null == nodeSpanCache) {
                for (JaNodeSpanResolver resolver : resolverList) {
                    // The loop stops at the first non-null span. When no resolver matches, the
                    // Unknown kind is used below.
                    if (null != (nodeSpan = resolver.getNodeSpan(invocation))) {
                        break;
                    }
                }
                if (null == nodeSpan) {
                    nodeSpan = NodeSpan.builder().nodeKind(NodeKind.Constant.Unknown).build();
                }
                nodeSpan.setDapperAnnotation(getDapperAnnotation(invocation, nodeSpan));
                // A kind with no idHandler gets a fixed id, the method's full name, which is
                // cached. Otherwise the cached id stays null and is computed on every call below.
                if (null == nodeSpan.getNodeKind().getIdHandler()) {
                    nodeSpan.setId(JaAopUtil.getFullName(invocation));
                }
                // Two first calls that run at the same time may both resolve the span, and the
                // later put replaces the earlier entry.
                cacheMap.put(cacheKey, NodeSpanCache.builder().nodeKind(nodeSpan.getNodeKind()).dapperAnnotation(nodeSpan.getDapperAnnotation()).id(nodeSpan.getId()).build());
            } else {
                nodeSpan = NodeSpan.builder().nodeKind(nodeSpanCache.getNodeKind()).dapperAnnotation(nodeSpanCache.getDapperAnnotation()).id(nodeSpanCache.getId()).build();
            }
            // This branch is reached only when the kind has an idHandler, because every other path
            // has already set the id.
            if (null == nodeSpan.getId()) {
                nodeSpan.setId(nodeSpan.getNodeKind().getIdHandler().apply(invocation));
            }
            // Every call to such a kind gets a new request id, stored both in the kind's
            // thread-local and on the span.
            if (null != nodeSpan.getNodeKind().getRequestIdThreadLocal()) {
                String requestId = JaMDC.createRequestId();
                nodeSpan.getNodeKind().getRequestIdThreadLocal().set(requestId);
                nodeSpan.setRequestId(requestId);
            }
            if (nodeSpan.getNodeKind().isEntry()) {
                DapperAnnotation.setChainDapperAnnotation(nodeSpan.getDapperAnnotation());
            }
            return nodeSpan;
        }

        /**
         * The method's Dapper annotation takes precedence. Without it, the kind's default
         * annotation is used, and without that, DapperAnnotation.InstanceDefault.
         */
        private static DapperAnnotation getDapperAnnotation(MethodInvocation invocation, NodeSpan nodeSpan) {
            Dapper dapper = JaDapperProcessor.getDapperAnnotation(invocation.getMethod());
            return null == dapper ? Optional.ofNullable(nodeSpan.getNodeKind().getDapperAnnotation()).orElse(DapperAnnotation.InstanceDefault) : DapperAnnotation.converter(dapper);
        }
    }
}
