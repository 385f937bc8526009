/*
 * Keeps the token and its absolute expiry in memory, with a ReentrantLock for callers that refresh
 * it.
 */
package com.drarenor.athena.ania.service.token.base.impl;

import com.drarenor.athena.ania.service.token.base.TokenConfig;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultTokenConfigImpl implements TokenConfig {

    protected volatile String token;
    protected Lock tokenLock;

    /**
     * Absolute expiry in epoch milliseconds; 0 makes isTokenExpired true at once.
     */
    protected volatile long expiresTime;

    public DefaultTokenConfigImpl(){
        this.tokenLock = new ReentrantLock();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public Lock getTokenLock() {
        return tokenLock;
    }

    @Override
    public boolean isTokenExpired() {
        return isExpired(expiresTime);
    }

    @Override
    public Long tokenExpiredTime() {
        return expiresTime;
    }

    @Override
    public void expireToken() {
        // A zero expiry plus a null token makes the next non-forced getToken in BaseTokenService
        // refetch.
        this.expiresTime = 0;
        this.token = null;
    }

    @Override
    public synchronized void updateApplicationToken(String token, long expiresInSeconds) {
        this.setToken(token);
        this.setExpiresTime(this.expiresAheadInMillis(expiresInSeconds));
    }

    /**
     * token expired
     */
    protected boolean isExpired(long expiresTime) {
        return System.currentTimeMillis() > expiresTime;
    }

    /**
     * extend
     */
    protected long expiresAheadInMillis(long expiresInSeconds) {
        return System.currentTimeMillis() + (expiresInSeconds * 1000);
    }


}
