package com.drarenor.athena.cdme.service.facade.auth;

/**
 * Token access
 */
public interface ITokenFacadeService {
    /**
     * Tenant Token Search
     * @param token
     * @return
     */
    String getTenantToken(String token);
}
