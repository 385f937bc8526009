/*
 * Declares two lookups of IamLoginInfo keyed by a request id, one named as cached.
 */
package com.drarenor.athena.http.iam.service;

import com.drarenor.athena.http.iam.dto.IamLoginInfo;

public interface TokenService {

    IamLoginInfo getIntegrationTokenWithCache(String requestId);

    IamLoginInfo getIntegrationToken(String requestId);

}
