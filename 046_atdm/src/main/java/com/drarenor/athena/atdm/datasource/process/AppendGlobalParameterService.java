/*
 * Adds a tenant's system parameters to the result set of task-detail and project-detail pages, as
 * one single-data result named uibot__global_parameter. handelPageData first reads a per-tenant
 * cache entry that holds the parameters as JSON. On a hit it parses that JSON and appends it
 * without a remote call. On a miss it calls the system.parameter.data.get API through espService,
 * caches the JSON for 30 minutes and appends the map. Any exception is logged and swallowed, so
 * page building goes on without the parameters.
 */
package com.drarenor.athena.atdm.datasource.process;

import com.drarenor.athena.appcore.cache.CacheManager;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.datasource.BuildPageDataProcessService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.ESPService;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResult;
import com.drarenor.athena.atdm.datasource.domain.QueryResultSet;

import java.util.HashMap;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 全局参数添加处理
 */
@Slf4j
@Service("appendGlobalParameterService")
public class AppendGlobalParameterService implements BuildPageDataProcessService {
    private static final String keyPrefix = "atdm:cache:";
    @Autowired
    private ESPService espService;
    @Autowired
    private CacheManager cacheManager;

    @Override
    public void handelPageData(ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResultSet queryResultSet) {
        // Other pages, a null result set or one with no query results get nothing appended.
        if (!"task-detail".equals(executeContext.getPageCode()) && !"project-detail".equals(executeContext.getPageCode()))
            return;
        if (queryResultSet == null)
            return;
        if (CollectionUtils.isEmpty(queryResultSet.getQueryResults()))
            return;
        try {
            // The key joins the tenant id and the API name, so tenant t1 gives
            // t1:system.parameter.data.get under the atdm:cache: prefix, and each tenant gets its
            // own entry.
            String cacheKey = executeContext.getTenantId() + ":system.parameter.data.get";
            HashMap map;
            String cache = (String) cacheManager.get(keyPrefix, cacheKey);
            if (cache != null) {//从缓存获取
                map = JsonUtils.jsonToObject(cache, HashMap.class);
                QueryResult parameterData = QueryResult.withSingleData("uibot__global_parameter", map);
                queryResultSet.appendData(parameterData);
                return;
            }

            map = espService.queryByApiName(executeContext, "system.parameter.data.get", null, null, null, null);
            // Only a non-empty map with no empty-string key is cached and appended. With any other
            // response the result set is unchanged and the next request calls the API again.
            if (map != null && !MapUtils.isEmpty(map) && !map.containsKey("")) {
                cacheManager.cache(keyPrefix, cacheKey, JsonUtils.objectToString(map), java.time.Duration.ofMinutes(30));
                QueryResult parameterData = QueryResult.withSingleData("uibot__global_parameter", map);
                queryResultSet.appendData(parameterData);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }
}
