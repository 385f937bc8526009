/*
 * Wraps an optional second Neo4j driver and runs Cypher on it, opening a session for each call and
 * closing it afterwards. After Spring injects the driver, afterPropertiesSet publishes this bean
 * in a static field so static callers can reach it. When no domain2Driver bean exists, that field
 * stays null, and callers must check getNeo4jManager for null before using it.
 */
package com.drarenor.athena.athenadeployer.config.neo4j;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.neo4j.driver.Driver;
import org.neo4j.driver.Session;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 第二个图数据库（domain2Driver）；未配置 domain2Driver 时 getNeo4jManager 返回 null
 */
@Component
public class Neo4j2Manager implements InitializingBean {

    /**
     * Written only in afterPropertiesSet. It is null before this bean initializes, and it stays
     * null if no driver was injected.
     */
    private static Neo4j2Manager neo4jManager = null;

    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private Driver domain2Driver;

    @Override
    public void afterPropertiesSet() {
        if (domain2Driver != null) {
            neo4jManager = this;
        }
    }

    public static Neo4j2Manager getNeo4jManager() {
        return neo4jManager;
    }

    /**
     * Runs the statement without parameters and consumes the result, so it has fully executed
     * before try-with-resources closes the session.
     */
    public void ExecuteNoQuery(String statement) {
        try (Session session = domain2Driver.session()) {
            session.run(statement).consume();
        }
    }

    public List<Map<String, Object>> ExecuteQuery(String statement, Map<String, Object> params) {
        try (Session session = domain2Driver.session()) {
            // list() reads every record before the session closes. Each record becomes a map keyed
            // by column name: node values turn into their property maps and other values into
            // plain Java objects. For example, RETURN n, n.id AS id gives {n: {props of n}, id:
            // 5}.
            return session.run(statement, params).list().stream()
                    .map(record -> record.asMap(value -> value.type().name().equals("NODE") ? value.asMap() : value.asObject()))
                    .collect(Collectors.toList());
        }
    }
}
