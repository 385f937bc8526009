/*
 * Declares a data-access contract with no implementation here: batch-adding a set to a named
 * collection, a Redis-to-Mongo transfer, paged queries, counts and a check.
 */
package com.drarenor.athena.atmc.trans.dao;

import com.drarenor.athena.atmc.util.CountUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TranslateDataDao {
    <T> CountUtil addToMongodbBatchly(Set<T> keysTmp,String collection);

    CountUtil transRedisToMongo(int countSize, int type);

    /**
     * Results come back as raw maps, so callers must know the stored field names.
     */
    List<Map> queryFromMongo(String coll, int pageNo, int pageSize, Map<String, Object> param);

    int count(String collectionName, Map<String, Object> queryparam);

    Map check(Map<String, Object> queryparam);

}
