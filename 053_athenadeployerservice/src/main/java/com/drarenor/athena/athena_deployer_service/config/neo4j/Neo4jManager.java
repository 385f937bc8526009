/*
 * Runs Cypher statements on a Neo4j Driver and turns results into plain Java values. Each public
 * method opens its own session from the driver and closes it before returning, so calls hold no
 * state besides the driver. Query methods read every record into a list of maps, converting driver
 * values through ParseNode. executeQueryList and executeQueryOne then map those rows onto a target
 * type by a JSON round trip. ExecuteTransactionNoQuery runs a list of Cql statements in one
 * transaction and retries lock conflicts, while ExecuteOnCqlList runs them one by one without a
 * shared transaction.
 */
package com.drarenor.athena.athena_deployer_service.config.neo4j;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.neo4j.driver.Driver;
import org.neo4j.driver.Result;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.Value;
import org.neo4j.driver.exceptions.TransientException;
import org.neo4j.driver.internal.value.BooleanValue;
import org.neo4j.driver.internal.value.FloatValue;
import org.neo4j.driver.internal.value.IntegerValue;
import org.neo4j.driver.internal.value.ListValue;
import org.neo4j.driver.internal.value.MapValue;
import org.neo4j.driver.internal.value.NodeValue;
import org.neo4j.driver.internal.value.StringValue;
import org.neo4j.driver.util.Pair;

public class Neo4jManager {
    private Driver driver;

    /**
     * Total number of attempts ExecuteTransactionNoQuery makes on a LockClient conflict, counting
     * the first one.
     */
    private static final Integer RETRY_TIMES = 4;

    public Neo4jManager(Driver driver) {
        this.driver = driver;
    }

    /**
     * 同步执行，无返回值
     *
     * @param statement
     */
    public void ExecuteNoQuery(String statement) {
        try (Session session = driver.session()) {
            session.run(statement);
        }
    }

    /**
     * 同步执行，有参数无返回值
     *
     * @param statement
     * @param params
     */
    public void ExecuteNoQuery(String statement, Map<String, Object> params) {
        try (Session session = driver.session()) {
            session.run(statement, params);
        }
    }

    /**
     * 返回对象
     *
     * @param statement
     * @return
     */
    public List<Map<String, Object>> ExecuteQuery(String statement) {
        // The result is read fully inside the try block because its records cannot be read once
        // the session is closed.
        try (Session session = driver.session()) {
            Result result = session.run(statement);
            List<Map<String, Object>> mapObjects = new ArrayList<>();
            while (result.hasNext()) {
                var record = result.next();
                var nodes = record.fields();
                Map<String, Object> recordAsMap = new HashMap<>();
                for (var node : nodes) {
                    // Each column of the record becomes one map key; a query returning n and m
                    // yields a map {n, m} per row.
                    recordAsMap.put(node.key(), ParseNode(node.value()));
                }
                mapObjects.add(recordAsMap);
            }
            return mapObjects;
        } catch (Exception ex) {
            // The exception is rethrown as is; the catch only marks the spot, and the session is
            // still closed by try-with-resources.
            throw ex;
        }
    }

    /**
     * 返回对象，带参数
     *
     * @param statement
     * @return
     */
    public List<Map<String, Object>> ExecuteQuery(String statement, Map<String, Object> params) {
        try (Session session = driver.session()) {
            Result result = session.run(statement, params);
            List<Map<String, Object>> mapObjects = new ArrayList<>();
            while (result.hasNext()) {
                var record = result.next();
                var nodes = record.fields();
                Map<String, Object> recordAsMap = new HashMap<>();
                for (var node : nodes) {
                    recordAsMap.put(node.key(), ParseNode(node.value()));
                }
                mapObjects.add(recordAsMap);
            }
            return mapObjects;
        } catch (Exception ex) {
            throw ex;
        }
    }

    public <T> List<T> executeQueryList(String statement, Map<String, Object> params, Class<T> targetType) {
        List<Map<String, Object>> resList = ExecuteQuery(statement, params);
        List<T> res = new ArrayList<>();
        if (resList.isEmpty()) {
            return res;
        }
        for (Map<String, Object> map : resList) {
            // Each row is serialized to JSON and parsed into targetType, so row keys must match
            // the target's property names; unknown keys are dropped by fastjson.
            res.add(JSONObject.parseObject(JSONObject.toJSONString(map), targetType));
        }
        return res;
    }

    public <T> T executeQueryOne(String statement, Map<String, Object> params, Class<T> targetType) {
        List<T> res = executeQueryList(statement, params, targetType);
        // Returns the first mapped row or null when there are none; further rows are still read
        // and converted, then ignored.
        return res.isEmpty() ? null : res.get(0);
    }

    /**
     * 带事务控制的非返回值执行，遇到LockClient类的瞬时异常时重试
     *
     * @param statementsAndParams
     */
    public void ExecuteTransactionNoQuery(List<Cql> statementsAndParams) {
        // i counts failed attempts. With RETRY_TIMES 4, failures at i = 0, 1 and 2 sleep 1 s and
        // retry; a fourth failure at i = 3 is rethrown, so at most four attempts.
        int i = 0;
        do {
            try (Session session = driver.session()) {
                try (Transaction tx = session.beginTransaction()) {
                    for (Cql statementAndParam : statementsAndParams) {
                        // A Cql with null params is run without a parameter map.
                        if (Objects.isNull(statementAndParam.getParams())) {
                            tx.run(statementAndParam.getCql());
                        } else {
                            tx.run(statementAndParam.getCql(), statementAndParam.getParams());
                        }
                    }
                    tx.commit();
                    // break is the only normal exit from the loop, reached only after a successful
                    // commit.
                    break;
                }
            } catch (TransientException e) {
                var msg = e.getMessage();
                // Only conflicts whose message starts with LockClient are retried; any other
                // transient error is rethrown on the first failure.
                var flag = msg.startsWith("LockClient");
                if (flag && i < RETRY_TIMES - 1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // The interrupt flag is restored before wrapping, so code further up can
                        // still see that the thread was interrupted.
                        Thread.currentThread().interrupt();
                        throw new RuntimeException(ex);
                    }
                    ++i;
                } else {
                    throw e;
                }
            }
        } while (true);
    }

    /**
     * 在同一会话中逐条执行
     */
    public void ExecuteOnCqlList(List<Cql> statementsAndParams) {
        try (Session session = driver.session()) {
            // Each statement runs in its own auto-commit call on the shared session, so statements
            // that already ran stay committed if a later one fails.
            statementsAndParams.forEach(statementAndParam -> {
                session.run(statementAndParam.getCql(), statementAndParam.getParams());
            });
        }
    }

    /**
     * Converts driver values to Java types: nodes stay Node, strings and booleans become String
     * and Boolean, integers become Integer or Long, floats become Double, lists are converted
     * element by element, and maps become Map.
     */
    private static Object ParseNode(Object value) {
        //实际上抽象成了套娃递归解析
        if (value instanceof NodeValue) {
            return ((Value) value).asNode();
        } else if (value instanceof StringValue) {
            return ((Value) value).asString();
        } else if (value instanceof BooleanValue) {
            return ((Value) value).asBoolean();
        } else if (value instanceof IntegerValue) {
            long val = ((IntegerValue) value).asLong();
            // Narrows to Integer when the value fits; 42 becomes Integer 42, while 3000000000
            // stays a Long.
            if (val <= Integer.MAX_VALUE && val >= Integer.MIN_VALUE) {
                return ((Value) value).asInt();
            }
            return val;
        } else if (value instanceof FloatValue) {
            return ((Value) value).asDouble();
        } else if (value instanceof ListValue) {
            var parsedValue = new ArrayList<>();
            // Each element is passed back through ParseNode, so nested lists are converted at
            // every depth.
            var valueAsList = ((Value) value).asList();
            for (var item : valueAsList) {
                parsedValue.add(ParseNode(item));
            }
            return parsedValue;
        } else if (value instanceof MapValue) {
            // Map entries are not passed through ParseNode; asMap() is used as the driver returns
            // it.
            return ((MapValue) value).asMap();
        } else {
            // Any other value type, such as a relationship, path or null value, is returned as the
            // driver value itself.
            return value;
        }
    }
}
