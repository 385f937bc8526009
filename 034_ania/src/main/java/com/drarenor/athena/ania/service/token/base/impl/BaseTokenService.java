/*
 * Serves a cached token and refetches it under the config's lock, while subclasses supply the
 * fetch itself through getTokenAction. Callers take the stored token while it is unexpired and
 * non-blank. Otherwise they poll the lock every 100 ms, rechecking the cache each time so that a
 * token fetched by another thread is reused. The lock holder fetches and stores the result through
 * extractToken. Spring initialisation forces one fetch, then calls the refresh-schedule hook.
 */
package com.drarenor.athena.ania.service.token.base.impl;

import com.drarenor.athena.ania.service.token.base.TokenConfig;
import com.drarenor.athena.ania.service.token.base.TokenService;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.appcore.exception.BusinessException;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public abstract class BaseTokenService implements TokenService, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(BaseTokenService.class);

    private TokenConfig tokenConfig;

    /**
     * Spring calls this once properties are set, so setTokenConfig must already have been called,
     * because the forced fetch reads the config's lock.
     */
    @Override
    public void afterPropertiesSet() {
        getToken(true);
        startTokenRefreshSchedule();
    }

    @Override
    public String getToken() throws BusinessException {
        return getToken(false);
    }

    @Override
    public String getToken(boolean isForced) throws BusinessException {
        // Fast path without locking; a blank token falls through to a refresh even when the config
        // reports it unexpired.
        if (!isForced && !getTokenConfig().isTokenExpired()) {
            String token = getTokenConfig().getToken();
            if (StringUtils.isNotBlank(token)) {
                return token;
            }
        }
        Lock lock = getTokenConfig().getTokenLock();
        boolean result = false;
        //尝试获取到锁
        try {
            // Loops until tryLock succeeds, but returns early whenever a usable token appears, so
            // waiting threads reuse what the lock holder fetched instead of fetching again.
            do {
                //每隔100毫秒尝试加锁获取到锁
                result = lock.tryLock(100, TimeUnit.MILLISECONDS);
                if (!isForced && !getTokenConfig().isTokenExpired()) {
                    String token = getTokenConfig().getToken();
                    if (StringUtils.isNotBlank(token)) {
                        return token;
                    }
                }
            } while (!result);

            //获取到锁
            Pair<String, Long> tokenWithExpired = getTokenAction();
            return extractToken(tokenWithExpired);
        } catch (InterruptedException e) {
            //恢复线程的中断标记
            Thread.currentThread().interrupt();
            throw BusinessException.create(e);
        } catch (Exception e) {
            // Every other exception, including a BusinessException from getTokenAction, is
            // rewrapped through BusinessException.create.
            throw BusinessException.create(e);
        } finally {
            // Unlocks only if the last tryLock succeeded; an early return after a failed attempt
            // holds nothing.
            if (result) {
                lock.unlock();
            }
        }
    }


    @Override
    public TokenConfig getTokenConfig() {
        return tokenConfig;
    }

    @Override
    public void setTokenConfig(TokenConfig config) {
        this.tokenConfig = config;
    }

    protected abstract Pair<String, Long> getTokenAction() throws BusinessException;

    protected void startTokenRefreshSchedule() throws BusinessException {
    }

    protected String extractToken(Pair<String, Long> tokenWithExpired) {
        log.info(this.getClass().getName() + "->token refreshed");
        BaseUseUtils.isBlankException(tokenWithExpired.getKey(), "BaseTokenService.getTokenAction return token is blank");
        TokenConfig config = this.getTokenConfig();
        config.updateApplicationToken(tokenWithExpired.getKey(),
                Objects.isNull(tokenWithExpired.getValue()) ? 0L : tokenWithExpired.getValue());
        return tokenWithExpired.getKey();
    }

}
