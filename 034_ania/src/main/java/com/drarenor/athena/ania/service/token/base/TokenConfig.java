/*
 * Holds one cached token with its expiry, a refresh lock, and operations to store or clear it.
 */
package com.drarenor.athena.ania.service.token.base;

import java.util.concurrent.locks.Lock;

public interface TokenConfig {

    String getToken();

    Lock getTokenLock();

    boolean isTokenExpired();

    Long tokenExpiredTime();

    void expireToken();

    void updateApplicationToken(String token, long expiresInSeconds);

}
