/*
 * Provides a nested service that runs SystemLanguageUtils.toTraditional on a background thread and
 * returns the result as a CompletableFuture, so callers can wait for it or chain on it.
 */
package com.drarenor.athena.agiledataecho.service;

import com.drarenor.athena.agiledataecho.util.SystemLanguageUtils;

import java.util.concurrent.CompletableFuture;

/**
 * 知灵通用Service
 */
public abstract class AbsEchoService {

    /**
     * 多语系转换Service
     */
    public static class TranslationService {

        /**
         * 以简体字符串简转换繁体字符串
         *
         * @param originString 简体字符串
         * @return 繁体字符串
         */
        public CompletableFuture<String> translate(String originString) {
            // supplyAsync without an executor runs on the common ForkJoinPool, and an exception
            // inside the conversion completes the future exceptionally instead of being thrown
            // here.
            return CompletableFuture.supplyAsync(() -> {
                return SystemLanguageUtils.toTraditional(originString);
            });
        }
    }
}
