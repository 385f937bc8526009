/*
 * Declares four in-memory Caffeine caches as beans, each bounded by entry count; once a cache
 * passes its maximumSize, Caffeine evicts entries from it.
 */
package com.drarenor.athena.ania.configuration;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CaffeineConfig {


    @Bean
    public Cache<String, String> promptCaffeineCache() {
        return Caffeine.newBuilder()
                .initialCapacity(10)
                .maximumSize(100)
                .build();
    }

    @Bean
    public Cache<String,String> templateCaffeineCache() {
        return Caffeine.newBuilder()
                .initialCapacity(10)
                .maximumSize(200)
                .build();
    }

    @Bean
    public Cache<String, List<String>> corpusCaffeineCache() {
        return Caffeine.newBuilder()
                .initialCapacity(10)
                .maximumSize(200)
                .build();
    }

    /**
     * Only this cache also expires entries, two hours after they were written. A lookup after that
     * misses, and the caller has to load the value again.
     */
    @Bean
    public Cache<String, String> moduleTokenCache() {
        return Caffeine.newBuilder()
                .initialCapacity(10)
                .maximumSize(100)
                .expireAfterWrite(2, TimeUnit.HOURS)
                .build();
    }
}
