/*
 * Runs steps after a publish: links tenant nodes to an application node in Neo4j, asks the KM and
 * ATMC backends to reset caches, and triggers a KM data-map graph rebuild over HTTP. cacheReset
 * and dataMapGraphRebuild read the current user from AthenaUserLocal, so they need a user bound to
 * the calling thread.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.http.HttpUtil;

import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.config.neo4j.Neo4jManager;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.service.PublishAfterService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 发布后的动作：租户实体与应用的依赖、KM/ATMC 缓存重置、数据地图重建
 */
@Service
public class PublishAfterServiceImpl implements PublishAfterService {

    /**
     * Lazy, so the helper is resolved on first use rather than when this bean is built.
     */
    @Autowired
    @Lazy
    private BackendApiHelper backendApiHelper;

    @Autowired
    private ModuleConfig moduleConfig;

    @Value("${environment}")
    private String environment;

    /**
     * 让每个租户实体依赖该应用实体
     */
    @Override
    public void createTenantEntityDependency(String tenantId) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", tenantId);
        // The argument is bound to $code and matched against AppEntity.code. MERGE adds a USE
        // relation from every TenantEntity node to that app only where none exists, so repeat
        // calls create no duplicates, and no matching app means nothing is written.
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (tenant:TenantEntity), (app:AppEntity {code: $code}) merge (tenant)-[:USE]->(app)", params);
    }

    @Override
    public void cacheReset() {
        // The KM reset is scoped to the current user's tenant, while the ATMC reset is scoped only
        // to the environment.
        backendApiHelper.kmCacheReset(environment, AthenaUserLocal.getUser().getTenantId());
        backendApiHelper.atmcCacheReset(environment);
    }

    @Override
    public void dataMapGraphRebuild() {
        // The user's token travels in a token header; the response is not checked.
        HttpUtil.createPost(moduleConfig.getKm().getDomain() + "/restful/service/knowledgegraph/dataMap/graphRebuild")
                .header("token", AthenaUserLocal.getUser().getToken()).execute();
    }
}
