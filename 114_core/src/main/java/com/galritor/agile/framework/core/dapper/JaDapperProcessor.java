package com.galritor.agile.framework.core.dapper;

import com.galritor.agile.framework.core.dapper.meta.Dapper;
import com.galritor.agile.framework.core.dapper.meta.RespSpan;

import java.lang.reflect.Method;

public class JaDapperProcessor {

    private JaDapperProcessor() {
    }

    /**
     * Hooks run around every traced call when set.
     */
    public static ChainHook DapperChainHook;

    /**
     * The method's annotation wins over the one on its class.
     */
    public static Dapper getDapperAnnotation(Method method) {
        // The method annotation replaces the class one as a whole; flags are not merged.
        Dapper dapper = method.getAnnotation(Dapper.class);
        // Only the declaring class is read, so an annotation on a subclass is not seen. Null when
        // neither has one.
        return null == dapper ? method.getDeclaringClass().getAnnotation(Dapper.class) : dapper;
    }

    public interface ChainHook {

        void respHook(RespSpan respSpan);

        void throwableHook(RespSpan respSpan);

        void finalHook(Object[] args, RespSpan respSpan);
    }
}
