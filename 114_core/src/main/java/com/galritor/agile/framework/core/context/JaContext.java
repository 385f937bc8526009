/*
 * Gives each entity type one thread-local slot; the constructor records the instance in a shared
 * map keyed by entity class, so other code can find a context from its class.
 */
package com.galritor.agile.framework.core.context;

import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread context of one entity type; each instance registers itself under its entity class.
 */
public abstract class JaContext<T> {

    protected static final Map<Class<?>, JaContext<?>> contextMap = new ConcurrentHashMap<>();

    protected final Class<T> entityClass;

    private final JaThreadLocal<T> threadLocal = new JaThreadLocal<>();

    protected JaContext(Class<T> entityClass) {
        this.entityClass = entityClass;
        // A second context for the same class replaces the first in the map.
        contextMap.put(entityClass, this);
    }

    public T get() {
        return threadLocal.get();
    }

    public void set(T t) {
        threadLocal.set(t);
    }

    public void remove() {
        threadLocal.remove();
    }
}
