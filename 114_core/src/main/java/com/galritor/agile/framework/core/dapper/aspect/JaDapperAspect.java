/*
 * Intercepts method calls and routes them through JaDapper tracing. The interceptor resolves each
 * call's NodeSpan, maps the arguments through the node kind's handler, and runs the kind's initial
 * hook. It then traces the call, adding the shared chain hooks when they are set, and runs the
 * kind's final hook.
 */
package com.galritor.agile.framework.core.dapper.aspect;

import com.galritor.agile.framework.core.dapper.JaDapper;
import com.galritor.agile.framework.core.dapper.JaDapperProcessor;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.meta.function.JaFunctionRP;

import org.aopalliance.intercept.Joinpoint;
import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class JaDapperAspect implements MethodInterceptor {

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        NodeSpan nodeSpan = JaNodeSpanResolver.Container.get(invocation);
        // The result is null when the resolver container was never initialised, and then the call
        // runs untraced.
        if (null == nodeSpan) {
            return invocation.proceed();
        }
        NodeKind nodeKind = nodeSpan.getNodeKind();
        Object[] arguments = invocation.getArguments();
        JaFunctionRP<Object[], Object[]> reqArgsHandler = nodeKind.getReqArgsHandler();
        // Only the traced copy of the arguments is transformed. proceed still uses the
        // invocation's own arguments.
        Object[] reqArgs = null == reqArgsHandler ? arguments : reqArgsHandler.apply(arguments);
        // The initial handler runs inside the try, so the final handler still runs if the initial
        // handler throws.
        try {
            if (null != nodeKind.getAspectInitialHandler()) {
                nodeKind.getAspectInitialHandler().apply(reqArgs, nodeSpan, invocation);
            }
            return null == JaDapperProcessor.DapperChainHook ? JaDapper.dapper(nodeSpan, reqArgs, ((Joinpoint) invocation)::proceed) : JaDapper.dapper(nodeSpan, reqArgs, ((Joinpoint) invocation)::proceed
                    , JaDapperProcessor.DapperChainHook::respHook, JaDapperProcessor.DapperChainHook::throwableHook, JaDapperProcessor.DapperChainHook::finalHook);
        } finally {
            if (null != nodeKind.getAspectFinalHandler()) {
                nodeKind.getAspectFinalHandler().apply(reqArgs, nodeSpan, invocation);
            }
        }
    }

}
