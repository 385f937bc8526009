/*
 * Declares calls to clean, read and set a cache, each with and without a body, plus calls that
 * read and clean a rule cache.
 */
package com.drarenor.athena.cdme.provider;

import com.drarenor.app.service.DWService;

import java.util.Map;

public interface IOptRedisService extends DWService {

    /**
     * Headers here are Map<String, Object>, where the other services in this package use
     * Map<String, String>.
     */
    String postCleanCache(Map<String, Object> headers);

    String postReadCache(Map<String, Object> headers);

    String postSetCache(Map<String, Object> headers);

    String postCleanCache(Map<String, Object> headers, String body);

    String postReadCache(Map<String, Object> headers, String body);

    String postSetCache(Map<String, Object> headers, String body);

    String postReadRuleCache(Map<String, Object> headers);

    String postCleanRuleCache(Map<String, Object> headers);
}
