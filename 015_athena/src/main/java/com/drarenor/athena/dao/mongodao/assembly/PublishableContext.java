/*
 * Holds, for each thread, which Mongo repository decorator data access should use. withRuntime
 * switches the thread to the runtime decorator for the length of a block and then restores the
 * earlier choice. getDecorator returns that choice, or the primary decorator when none is set. A
 * separate per-thread flag, set by withRuntimeReq, marks whether the current request came through
 * a runtime endpoint. Spring injects both decorators through instance setters into static fields,
 * so the static methods see them only after this bean has been created.
 */
package com.drarenor.athena.dao.mongodao.assembly;

import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;
import com.drarenor.athena.mongodb.repository.MongoRuntimeRepositoryDecorator;
import com.drarenor.athena.mongodb.repository.MongoUserRepositoryDecorator;

import java.util.function.Supplier;

import lombok.NoArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@NoArgsConstructor
public class PublishableContext {
    /**
     * An empty slot means no override is active, and getDecorator then falls back to the primary
     * decorator.
     */
    protected static final ThreadLocal<MongoUserRepositoryDecorator> DAO_HOLDER = new ThreadLocal<>();
    protected static final ThreadLocal<Boolean> REQUEST_IS_RUNTIME = new ThreadLocal<>();
    protected static MongoRuntimeRepositoryDecorator runtimeDecorator;
    protected static MongoPrimaryRepositoryDecorator primaryDecorator;

    /**
     * 根据当前请求是否是runtime接口判断
     */
    public static boolean isRuntimeReq() {
        // A thread that never set the flag returns null here, and this comparison turns that into
        // false.
        return Boolean.TRUE.equals(REQUEST_IS_RUNTIME.get());
    }

    /**
     * 当前上下文是否处于runtime
     */
    public static boolean isRuntime() {
        // Compares by identity, so this is true only while the thread's slot holds the injected
        // runtime instance, as it does inside withRuntime.
        return DAO_HOLDER.get() == runtimeDecorator;
    }

    /**
     * 获取正确的DAO实现，若未调用withRuntime，则返回主表实现
     */
    public static MongoUserRepositoryDecorator getDecorator() {
        MongoUserRepositoryDecorator dao = DAO_HOLDER.get();
        return dao != null ? dao : primaryDecorator;
    }

    /**
     * 在关联请求是runtime时执行
     */
    public static <T> T withRuntimeReq(final Supplier<T> callable) {
        // The flag is reset to false afterwards, so later work on a pooled thread is not treated
        // as a runtime request.
        REQUEST_IS_RUNTIME.set(true);
        try {
            return callable.get();
        } finally {
            REQUEST_IS_RUNTIME.set(false);
        }
    }

    /**
     * 在runnable中强制使用runtime表
     */
    public static void withRuntime(final Runnable runnable) {
        // Remembers the outer decorator so it can be put back once the block ends, even if the
        // block throws.
        final MongoUserRepositoryDecorator previous = DAO_HOLDER.get();
        DAO_HOLDER.set(runtimeDecorator);
        try {
            runnable.run();
        } finally {
            // Restores the previous value, so nested withRuntime calls leave the outer block
            // with its decorator after the inner one returns.
            if (previous == null) {
                // Removes the entry instead of storing null, so the thread returns to its
                // untouched state.
                DAO_HOLDER.remove();
            } else {
                DAO_HOLDER.set(previous);
            }
        }
    }

    /**
     * @see #withRuntime(Runnable)
     */
    public static <T> T withRuntime(final Supplier<T> callable) {
        // Follows the same save, switch and restore steps as the Runnable variant, but passes the
        // supplier's result back.
        final MongoUserRepositoryDecorator previous = DAO_HOLDER.get();
        DAO_HOLDER.set(runtimeDecorator);
        try {
            return callable.get();
        } finally {
            if (previous == null) {
                DAO_HOLDER.remove();
            } else {
                DAO_HOLDER.set(previous);
            }
        }
    }

    @Autowired
    public void setRuntimeDecorator(final MongoRuntimeRepositoryDecorator runtimeDecorator) {
        // The instance setter writes to a static field, which makes the injected bean reachable
        // from the static helpers.
        PublishableContext.runtimeDecorator = runtimeDecorator;
    }

    @Autowired
    public void setPrimaryDecorator(final MongoPrimaryRepositoryDecorator primaryDecorator) {
        PublishableContext.primaryDecorator = primaryDecorator;
    }
}
