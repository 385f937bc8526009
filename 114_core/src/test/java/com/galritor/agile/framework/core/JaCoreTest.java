package com.galritor.agile.framework.core;

import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.core.dapper.log.JaMDC;
import com.galritor.agile.framework.core.util.concurrent.JaConcurrentTasks;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class JaCoreTest {

    @Test
    void traceIdIsInheritedPassedToPoolAndTransmitted() {
        // Stands in for a trace id received from an incoming call.
        JaMapContextChain.getInstance().inherit(Collections.singletonMap(JaMDC.TraceId, "t-1"));
        AtomicReference<String> inPool = new AtomicReference<>();
        // get() waits for the task, so inPool is filled before the asserts.
        JaConcurrentTasks.build().add(() -> inPool.set(JaMDC.get())).get();
        // Headers a downstream call would carry.
        Map<String, String> headers = JaMapContextChain.getInstance().transmit();
        // Cleared before asserting, so the last check proves that remove empties JaMDC.
        JaMapContextChain.getInstance().remove();

        Assertions.assertEquals("t-1", inPool.get());
        Assertions.assertEquals("t-1", headers.get(JaMDC.TraceId));
        Assertions.assertNull(JaMDC.get());
    }
}
