/*
 * Runs an action at most once at a time for each import id in this instance; a second concurrent
 * call for the same id is rejected at once instead of waiting.
 */
package com.drarenor.athena.service.assembly.importexport.session;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.springframework.stereotype.Component;

/**
 * 同一导入（importId）同时只执行一次
 */
@Component
public class ConcurrentImportGuard {

    private final Set<String> running = ConcurrentHashMap.newKeySet();

    public <T> T executeWithLock(String importId, Supplier<T> action) {
        // Set.add on the concurrent key set is atomic, so only one caller can add the id; a
        // rejected caller throws before the try and so never removes the running caller's entry.
        if (!running.add(importId)) {
            throw new IllegalStateException("该导入正在执行中，请勿重复提交: " + importId);
        }
        try {
            return action.get();
        } finally {
            // Runs even when the action throws, so the same import id can be submitted again
            // afterwards.
            running.remove(importId);
        }
    }
}
