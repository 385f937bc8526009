/*
 * Exercises three parts of the core framework in isolation: trace context propagation through
 * JaMapContextChain and JaConcurrentTasks, the escaping of alarm and notice texts handed to
 * pluggable handlers, and per-method Dapper policy lookup in JaNodeSpanResolver.Container. Each
 * test changes static or thread state and undoes it afterwards, by remove or in a finally block,
 * so the tests do not leak into each other.
 */
package com.galritor.agile.framework.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.core.dapper.alarm.JaAlarm;
import com.galritor.agile.framework.core.dapper.alarm.JaNotify;
import com.galritor.agile.framework.core.dapper.aspect.JaNodeSpanResolver;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.dapper.meta.Dapper;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.meta.RespSpan;
import com.galritor.agile.framework.core.util.concurrent.JaConcurrentTasks;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ReflectiveMethodInvocation;

class JaCoreTest {

    @Test
    void traceIdIsInheritedPassedToPoolAndTransmitted() {
        JaMapContextChain.getInstance().inherit(Collections.singletonMap(JaMDC.TraceId, "t-1"));
        AtomicReference<String> inPool = new AtomicReference<>();
        // get() waits for the task, so inPool is set before it is read; seeing the value on a pool
        // thread shows that the inherited trace id follows the task there.
        JaConcurrentTasks.build().add(() -> inPool.set(JaMDC.get())).get();
        Map<String, String> headers = JaMapContextChain.getInstance().transmit();
        // remove runs before the asserts so the final null check proves the context was cleared on
        // this thread; the headers map was already captured above.
        JaMapContextChain.getInstance().remove();

        Assertions.assertEquals("t-1", inPool.get());
        Assertions.assertEquals("t-1", headers.get(JaMDC.TraceId));
        Assertions.assertNull(JaMDC.get());
    }

    @Test
    void alarmAndDeployNoticeReachTheirHandlersAsJsonText() throws Exception {
        RuntimeException failure = new RuntimeException("field \"name\" is required");
        failure.setStackTrace(new StackTraceElement[0]);
        List<String> sent = new ArrayList<>();
        JaEnvProperty.getEntity().setImageEnv("test");
        JaAlarm.setAlarmHandler(sent::add);
        JaNotify.setNotifyHandler(sent::add);
        try {
            // An entry span without a policy, as JaHttpClient builds one for a request without one.
            NodeSpan nodeSpan = NodeSpan.builder().nodeKind(NodeKind.builder().kind("web").entry(true).build()).build();
            JaAlarm.alarmByResp(RespSpan.builder().nodeSpan(nodeSpan).throwable(failure).end(nodeSpan.getTimestamp()).build());
            // notifyRun has to call the notify handler and then rethrow the very same instance,
            // which assertSame checks by identity.
            Assertions.assertSame(failure, Assertions.assertThrows(RuntimeException.class, () -> JaNotify.notifyRun(() -> {
                throw failure;
            })));
        } finally {
            JaEnvProperty.getEntity().setImageEnv(null);
            JaAlarm.setAlarmHandler(null);
            JaNotify.setNotifyHandler(null);
        }

        // One message comes from alarmByResp and one from notifyRun.
        Assertions.assertEquals(2, sent.size());
        for (String message : sent) {
            // Wrapping the text in quotes and parsing it as a JSON string only succeeds if each
            // quote in the exception text arrives as backslash-quote; parsing then turns it back
            // into field "name" is required, which the assert looks for.
            String text = new ObjectMapper().readValue("\"" + message + "\"", String.class);
            Assertions.assertTrue(text.contains("field \"name\" is required"), text);
        }
    }

    @Test
    void overloadsKeepTheirOwnDapperPolicy() throws Exception {
        JaNodeSpanResolver.Container.init(new ArrayList<>());
        try {
            // Both overloads are named run, so the container must key on the full Method: the
            // no-arg one carries @Dapper(skip = true) and must resolve to skip, the String one has
            // no annotation and must not.
            Assertions.assertTrue(JaNodeSpanResolver.Container.get(invocation(Overloads.class.getMethod("run"))).getDapperAnnotation().isSkip());
            Assertions.assertFalse(JaNodeSpanResolver.Container.get(invocation(Overloads.class.getMethod("run", String.class))).getDapperAnnotation().isSkip());
        } finally {
            // init(null) resets the static container for other tests.
            JaNodeSpanResolver.Container.init(null);
        }
    }

    private static MethodInvocation invocation(Method method) {
        // The empty braces make an anonymous subclass because ReflectiveMethodInvocation's
        // constructor is protected; the proxy is null and the argument array holds one null per
        // parameter.
        return new ReflectiveMethodInvocation(null, new Overloads(), method, new Object[method.getParameterCount()], Overloads.class, Collections.emptyList()) {
        };
    }

    static class Overloads {

        @Dapper(skip = true)
        public void run() {
        }

        public void run(String arg) {
        }
    }
}
