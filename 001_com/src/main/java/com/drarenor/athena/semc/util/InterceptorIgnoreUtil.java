/*
 * Runs a database call with the MyBatis-Plus tenant line interceptor skipped, then restores it.
 */
package com.drarenor.athena.semc.util;

import com.baomidou.mybatisplus.core.plugins.IgnoreStrategy;
import com.baomidou.mybatisplus.core.plugins.InterceptorIgnoreHelper;

import java.util.function.Supplier;

/**
 * Runs a database call with the tenant line interceptor switched off.
 */
public class InterceptorIgnoreUtil {

    private InterceptorIgnoreUtil() {
    }

    public static <T> T handler(Supplier<T> supplier) {
        InterceptorIgnoreHelper.handle(IgnoreStrategy.builder().tenantLine(true).build());
        try {
            return supplier.get();
        } finally {
            // Cleared in finally so the switch-off ends even when the call throws. A nested
            // handler clears it too, so later statements of the outer call are filtered again.
            InterceptorIgnoreHelper.clearIgnoreStrategy();
        }
    }

    public static void handler(Runnable runnable) {
        handler(() -> {
            runnable.run();
            return null;
        });
    }
}
