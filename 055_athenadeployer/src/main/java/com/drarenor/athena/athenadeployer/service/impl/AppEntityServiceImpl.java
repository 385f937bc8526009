/*
 * Sets a version on application-entity nodes in the graph database through the shared Neo4j
 * manager.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.drarenor.athena.athenadeployer.config.neo4j.Neo4jManager;
import com.drarenor.athena.athenadeployer.service.AppEntityService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 图谱中应用实体（AppEntity）的版本
 */
@Service
public class AppEntityServiceImpl implements AppEntityService {

    @Override
    public void updateVersion(String version) {
        Map<String, Object> params = new HashMap<>();
        params.put("version", version);
        // The match has no filter, so every AppEntity node gets the same version; the value is
        // bound as the $version parameter rather than concatenated into the query.
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (app:AppEntity) set app.version = $version", params);
    }
}
