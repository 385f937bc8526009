/*
 * Declares cache operations: deleting listed keys, deleting by one pattern or a list of patterns,
 * reading a key, and a getSetData call taking a key and a value. Every method is marked
 * AllowAnonymous.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

import java.util.List;

public interface ICacheService extends DWService {
    @AllowAnonymous
    Object deleteKeys(List<String> keys) throws Exception;

    @AllowAnonymous
    Object deleteWithPattern(String pattern) throws Exception;

    @AllowAnonymous
    Object deleteWithPattern(List<String> keyPatterns) throws Exception;

    @AllowAnonymous
    Object getData(String key) throws Exception;

    @AllowAnonymous
    Object getSetData(String key, String value) throws Exception;

}
