/*
 * Every method visits the given drivers in order and opens a fresh session for each one; null
 * params in a Cql become an empty map.
 */
package com.drarenor.athena.athena_deployer_service.util;

import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.neo4j.driver.Driver;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;

/**
 * 在多个图库（主库及可选的备份库）上执行相同的cql，未配置的库（null）跳过
 */
@Slf4j
public class Neo4jMultipleUtil {

    public static void executeCql(String cql, Driver... drivers) {
        executeCql(cql, Collections.emptyMap(), drivers);
    }

    public static void executeCql(String cql, Map<String, Object> params, Driver... drivers) {
        for (Driver driver : drivers) {
            if (driver == null) {
                continue;
            }
            try (Session session = driver.session()) {
                session.run(cql, params);
            }
        }
    }

    /**
     * 逐条执行，不在同一事务中
     */
    public static void executeCql(List<Cql> cqlList, Driver... drivers) {
        // Each statement runs on every driver before the next statement starts, so a failure stops
        // the loop with earlier statements already applied.
        for (Cql cql : cqlList) {
            executeCql(cql.getCql(), cql.getParams() == null ? Collections.emptyMap() : cql.getParams(), drivers);
        }
    }

    /**
     * 每个库在一个事务中执行全部cql，任一条失败则该库回滚
     */
    public static void executeCqlTrans(List<Cql> cqlList, Driver... drivers) {
        for (Driver driver : drivers) {
            if (driver == null) {
                continue;
            }
            // If a statement throws, the transaction is closed without commit, which rolls back
            // that database; drivers handled earlier keep their committed changes.
            try (Session session = driver.session(); Transaction tx = session.beginTransaction()) {
                for (Cql cql : cqlList) {
                    tx.run(cql.getCql(), cql.getParams() == null ? Collections.emptyMap() : cql.getParams());
                }
                tx.commit();
            }
        }
    }
}
