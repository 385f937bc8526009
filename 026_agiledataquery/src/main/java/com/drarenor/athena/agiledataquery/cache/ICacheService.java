/*
 * Contract for deleting cached keys in bulk by pattern.
 */
package com.drarenor.athena.agiledataquery.cache;

import java.util.List;

public interface ICacheService {

    Object deleteWithPattern(List<String> patterns) throws Exception;
}
