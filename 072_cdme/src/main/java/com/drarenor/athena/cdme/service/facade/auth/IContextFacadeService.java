package com.drarenor.athena.cdme.service.facade.auth;

/**
 * Context Storage
 */
public interface IContextFacadeService {

    /**
     * Store context
     * @param token
     * @throws Exception
     */
    void constructContext(String token) throws Exception;

    /**
     * Declares Exception like constructContext, so callers must handle any failure.
     */
    void constructIntegrationContext(String token) throws Exception;
}
