/*
 * executeCql runs one statement, and executeCqlTrans runs a list in one write transaction. Both go
 * through the drivers in argument order and open and close a session for each driver.
 */
package com.drarenor.athena.kmservice.neo4j;

import java.util.List;
import java.util.Map;

import org.neo4j.driver.Driver;
import org.neo4j.driver.Session;

/**
 * Runs the same writes on every configured graph (domain1 and domain2); a null driver is skipped.
 */
public class Neo4jMultipleUtil {

    public static void executeCql(String cql, Map<String, Object> params, Driver... drivers) {
        for (Driver driver : drivers) {
            if (driver == null) {
                continue;
            }
            try (Session session = driver.session()) {
                // consume() drains the result inside the transaction, so the write has finished
                // before commit.
                session.writeTransaction(tx -> tx.run(cql, params).consume());
            }
        }
    }

    public static void executeCqlTrans(List<Cql> cqlList, Driver... drivers) {
        for (Driver driver : drivers) {
            if (driver == null) {
                continue;
            }
            try (Session session = driver.session()) {
                // A driver's statements commit together; a failure rolls back that driver's batch
                // and stops the loop, but drivers handled earlier stay committed.
                session.writeTransaction(tx -> {
                    for (Cql cql : cqlList) {
                        tx.run(cql.getCql(), cql.getParams());
                    }
                    return null;
                });
            }
        }
    }
}
