package com.galritor.agile.framework.core.util.concurrent;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.galritor.agile.framework.core.meta.function.JaFunctionP;

/**
 * A thread local that is passed on to pooled threads through the Ttl wrappers. The optional
 * handler gets the passed value on the pooled thread before the task runs.
 */
public class JaThreadLocal<T> extends TransmittableThreadLocal<T> {

    private final JaFunctionP<Object> transmitHandler;

    public JaThreadLocal() {
        this(null);
    }

    public JaThreadLocal(JaFunctionP<Object> transmitHandler) {
        this.transmitHandler = transmitHandler;
    }

    @Override
    protected void beforeExecute() {
        if (null != transmitHandler) {
            // The handler may receive null when the submitter had no value set.
            transmitHandler.apply(get());
        }
    }
}
