/*
 * Runs Cypher statements against Neo4j through a Spring-injected Driver and turns query results
 * into plain Java lists and maps. Each public method opens its own session, runs its statements
 * there, and closes the session when it leaves. The query methods walk every record and convert
 * each column value with ParseNode. Callers then get maps, strings, booleans, longs, doubles and
 * lists instead of driver types. Once Spring has set the driver, afterPropertiesSet stores the
 * bean in a static field so code outside Spring can reach it.
 */
package com.drarenor.athena.knowledgegraph.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.neo4j.driver.internal.value.BooleanValue;
import org.neo4j.driver.internal.value.FloatValue;
import org.neo4j.driver.internal.value.IntegerValue;
import org.neo4j.driver.internal.value.ListValue;
import org.neo4j.driver.internal.value.NodeValue;
import org.neo4j.driver.internal.value.StringValue;
import org.neo4j.driver.Driver;
import org.neo4j.driver.Record;
import org.neo4j.driver.Session;
import org.neo4j.driver.Result;
import org.neo4j.driver.Value;
import org.neo4j.driver.util.Pair;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class Neo4jManager implements InitializingBean {

    private static Log log = LogFactory.getLog(Neo4jManager.class);
    /**
     * Stays null until afterPropertiesSet runs, so getNeo4jManager returns null before the
     * container has finished creating this bean.
     */
    private static Neo4jManager neo4jManager = null;

    public static Neo4jManager getNeo4jManager() {
        return neo4jManager;
    }

    @Autowired
    private Driver driver;

    /**
     * 執行基本的不需回傳資料的Neo4j 語法
     */
    public void ExecuteNoQuery(String statement) {
        // The try-with-resources closes the session even when run throws.
        try (Session session = driver.session()) {
            session.run(statement);
        }
    }

    /**
     * 執行基本的不需回傳資料的Neo4j 語法
     */
    public void ExecuteNoQuery(List<String> statements) {
        // All statements share one session and run in list order; when one throws, the later ones
        // are skipped and the exception propagates.
        try (Session session = driver.session()) {
            for (String statement : statements) {
                session.run(statement);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * 執行Neo4j 查詢語法並回傳資料
     */
    public List<Map<String, Object>> ExecuteQuery(String statement) {
        try (Session session = driver.session()) {
            Result result = session.run(statement);
            // Each record becomes one HashMap from column name to parsed value, so column order is
            // not kept; an empty result gives an empty list.
            List<Map<String, Object>> mapObjects = new ArrayList<>();
            while (result.hasNext()) {
                Record record = result.next();
                List<Pair<String, Value>> fields = record.fields();
                Map<String, Object> recordAsMap = new HashMap<>();
                for (Pair<String, Value> field : fields) {
                    recordAsMap.put(field.key(), ParseNode(field.value()));
                }
                mapObjects.add(recordAsMap);
            }
            return mapObjects;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * 執行Neo4j 查詢語法並回傳資料(含參數)
     *
     * @param statement statement 含:paramName 字串 ，sqlParams map型態
     * @param sqlParams params
     */
    public List<Map<String, Object>> ExecuteQuery(String statement, Map<String, Object> sqlParams) {

        try (Session session = driver.session()) {
            // Values in sqlParams are bound by name to parameters in the statement; records are
            // converted the same way as in the one-argument ExecuteQuery.
            Result result = session.run(statement, sqlParams);
            List<Map<String, Object>> mapObjects = new ArrayList<>();
            while (result.hasNext()) {
                Record record = result.next();
                List<Pair<String, Value>> fields = record.fields();
                Map<String, Object> recordAsMap = new HashMap<>();
                for (Pair<String, Value> field : fields) {
                    recordAsMap.put(field.key(), ParseNode(field.value()));
                }
                mapObjects.add(recordAsMap);
            }
            return mapObjects;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * 解析Neo4j回傳的節點型態
     */
    private static Object ParseNode(Object value) {

        // A node becomes a map of its properties only; its labels and id are not included.
        if (value instanceof NodeValue) {
            return ((Value) value).asMap();
        }
        else if (value instanceof StringValue) {
            return ((Value) value).asString();
        }
        else if (value instanceof BooleanValue) {
            return ((Value) value).asBoolean();
        }
        else if (value instanceof IntegerValue) {
            // asLong() keeps the full 64-bit Neo4j integer, e.g. 3000000000.
            return ((Value) value).asLong();
        }
        else if (value instanceof FloatValue) {
            // asDouble() keeps the 64-bit Neo4j float as a Java double, so no precision is lost.
            return ((Value) value).asDouble();
        }
        else if (value instanceof ListValue) {
            ArrayList<Object> parsedValue = new ArrayList<>();
            List<Object> valueAsList = ((Value) value).asList();
            // Each element passes through ParseNode again; an element matching none of the checks
            // is kept as asList returned it.
            for (Object element : valueAsList) {
                parsedValue.add(ParseNode(element));
            }
            return parsedValue;
        }
        else {
            // Any other value, such as a relationship, path, map or null value, is returned as the
            // driver object unchanged.
            return value;
        }
    }

    /*
     * Neo4j Manager 的 InitailBean
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Lets getNeo4jManager reach this bean only after Spring has injected the driver.
        neo4jManager = this;
    }

}
