/*
 * Loads service providers through ServiceLoader with the calling thread's context class loader;
 * each call builds a new loader, so the providers are instantiated again.
 */
package com.galritor.agile.framework.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class JaSpiUtil {

    private JaSpiUtil() {
    }

    /**
     * All implementations named in META-INF/services, as a mutable list.
     */
    public static <T> List<T> loadServices(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        ServiceLoader.load(clazz, Thread.currentThread().getContextClassLoader()).forEach(list::add);
        return list;
    }
}
