/*
 * Holds one process-wide map from reflected methods to their RabbitRetryMethod entries, handed out
 * through a static getter.
 */
package com.drarenor.athena.framework.mq.retry.support;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RetrySingleton {

    private RetrySingleton() {

    }

    private static RetrySingleton instance;

    private static Map<Method, RabbitRetryMethod> mapInstandce = null;

    /**
     * Synchronized so that concurrent first calls create only one map; every later call returns
     * that same map.
     */
    public static synchronized Map<Method, RabbitRetryMethod> getInstance() {
        if (mapInstandce == null) {
            mapInstandce = new ConcurrentHashMap<>();
        }

        return mapInstandce;
    }
}
