/*
 * Stores a report query condition string with a time to live and returns its generated code, then
 * reads, removes, or re-times that entry by the code.
 */
package com.drarenor.athena.atmc.report.dao;

import java.util.concurrent.TimeUnit;

public interface ConditionCacheDao {

    /**
     * 添加查询条件数据
     */
    String addConditionCacheData(String cacheValue, long ttl, TimeUnit timeUnit);

    /**
     * 获取报表查询条件
     */
    String getConditionCacheData(String conditionCode);

    /**
     * 移除查询条件
     */
    Boolean removeConditionCacheData(String conditionCode);

    /**
     * 更新查询条件的过期时间
     */
    Boolean updateExpireTime(String hashCode, long ttl, TimeUnit timeUnit);
}
