/*
 * Static alias that returns the shared Neo4jManager instance for the first graph database.
 */
package com.drarenor.athena.athenadeployer.config.neo4j;

/**
 * 第一个图数据库（主库），即 Neo4jManager 所管理的 driver
 */
public class Neo4j1Manager {

    public static Neo4jManager getNeo4jManager() {
        return Neo4jManager.getNeo4jManager();
    }
}
