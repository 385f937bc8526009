/*
 * Caches AuthoredUser objects per tenant id in one static Caffeine cache of at most 10000 entries.
 * On a miss, the loader is called for that key, and an entry expires 30 minutes after it was
 * written, so the next get loads it again.
 */
package com.drarenor.athena.appcore.util;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.time.Duration;
import java.util.function.Function;

/**
 * Integration accounts per tenant, kept for 30 minutes.
 */
public class TokenCache {

    private static final Cache<String, AuthoredUser> AUTHORED_USERS = Caffeine.newBuilder()
            .expireAfterWrite(Duration.ofMinutes(30))
            .maximumSize(10000)
            .build();

    private TokenCache() {
    }

    public static AuthoredUser getOrLoadAuthoredUser(String tenantId, Function<String, AuthoredUser> loader) {
        return AUTHORED_USERS.get(tenantId, loader);
    }
}
