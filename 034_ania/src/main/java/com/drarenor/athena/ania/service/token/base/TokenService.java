/*
 * Hands out the cached token, fetching a new one when forced or when none is usable, over a
 * swappable TokenConfig.
 */
package com.drarenor.athena.ania.service.token.base;

import com.drarenor.athena.appcore.exception.BusinessException;

public interface TokenService {


    String getToken() throws BusinessException;

    String getToken(boolean isForced) throws BusinessException;


    TokenConfig getTokenConfig();

    void setTokenConfig(TokenConfig config);

}
