/*
 * Wraps one Neo4j Java driver and runs Cypher through short-lived sessions: plain statements,
 * queries whose records become lists of maps, and statement lists run either in one retried
 * transaction or one by one. Query values pass through ParseNode, which unwraps driver values into
 * Java types. Every method opens its session in try-with-resources, so it closes on success and
 * failure alike.
 */
package com.drarenor.athena.kmservice.neo4j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.neo4j.driver.Driver;
import org.neo4j.driver.Record;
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
     * Total attempts including the first, not extra retries.
     */
    private static final Integer RETRY_TIMES = 4;

    public Neo4jManager(Driver driver) {
        this.driver = driver;
    }


    public void ExecuteNoQuery(String statement){
        try (Session session = driver.session()) {
            session.run(statement);
        }
    }

    public void ExecuteNoQuery(String statement,Map<String,Object> params){
        try (Session session = driver.session()) {
            session.run(statement,params);
        }
    }

    public List<Map<String, Object>> ExecuteQuery(String statement){
        List<Map<String,Object>> mapObjects = null;
        try (Session session = driver.session()) {
            Result result = session.run(statement);
            mapObjects = new ArrayList<>();
            // All records are read while the session is still open, since a result cannot be
            // consumed after its session closes.
            while(result.hasNext()){
                Record record = result.next();
                List<Pair<String, Value>> fields = record.fields();
                Map<String, Object> recordAsMap = new HashMap<>();
               for (Pair<String, Value> field : fields) {
                   recordAsMap.put(field.key(), ParseNode(field.value()));
                }
                mapObjects.add(recordAsMap);
            }
        } catch (Exception e) {
            throw e;
        }
        return mapObjects;
    }

    public List<Map<String, Object>> ExecuteQuery(String statement, Map<String, Object> params){
        List<Map<String,Object>> mapObjects = null;
        try (Session session = driver.session()) {
            Result result = session.run(statement,params);
            mapObjects = new ArrayList<>();
            while(result.hasNext()){
                Record record = result.next();
                List<Pair<String, Value>> fields = record.fields();
                Map<String, Object> recordAsMap = new HashMap<>();
                for (Pair<String, Value> field : fields) {
                    recordAsMap.put(field.key(), ParseNode(field.value()));
                }
                mapObjects.add(recordAsMap);
            }
        } catch (Exception e) {
            throw e;
        }
        return mapObjects;
    }

    /**
     * All statements share one transaction with a single commit, so they apply together or not at
     * all. Only a TransientException whose message starts with LockClient is retried, after a
     * one-second pause: retryCount 0, 1 and 2 sleep and retry, and a failure at 3 is thrown. Any
     * other exception is thrown at once.
     */
    public void ExecuteTransactionNoQuery(List<Cql> statementsAndParams) {
        int retryCount = 0;
        while (retryCount < RETRY_TIMES) {
            try (Session session = driver.session()) {
                try (Transaction tx = session.beginTransaction()) {
                    for (Cql cql : statementsAndParams) {
                        // A Cql without params runs with its statement alone.
                        if (Objects.isNull(cql.getParams())) {
                            tx.run(cql.getCql());
                        } else {
                            tx.run(cql.getCql(), cql.getParams());
                        }
                    }
                    tx.commit();
                    // Ends the loop after a successful commit; without it the same statements
                    // would be committed again.
                    break;
                } catch (Exception e) {
                    throw e;
                }
            } catch (TransientException e) {
                String message = e.getMessage();
                if (message.startsWith("LockClient")) {
                    if (retryCount < RETRY_TIMES - 1) {
                        try {
                            Thread.sleep(1000);
                            retryCount++;
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();  // Restore the interrupted status
                            throw new RuntimeException(ex);
                        }
                    } else {
                        throw e;
                    }
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Each statement runs on its own in one auto-commit session, with no shared transaction and no
     * retry, so statements before a failing one stay applied.
     */
    public void ExecuteOnCqlList(List<Cql> statementsAndParams) {
        try (Session session = driver.session()) {
            statementsAndParams.forEach(cql -> {
                session.run(cql.getCql(), cql.getParams());
            });
        }
    }

    /**
     * Chooses the conversion by the value's concrete driver class; any other type, such as a
     * relationship or path, is returned as it came.
     */
    private static Object ParseNode(Object value) {
        if (value instanceof NodeValue) {
            return ((NodeValue) value).asNode();
        } else if (value instanceof StringValue) {
            return ((StringValue) value).asString();
        } else if (value instanceof BooleanValue) {
            return ((BooleanValue) value).asBoolean();
        } else if (value instanceof IntegerValue) {
            long val = ((IntegerValue) value).asLong();

            // 检查是否超出了int的范围
            if (val <= Integer.MAX_VALUE && val >= Integer.MIN_VALUE) {
                return ((IntegerValue) value).asInt();
            } else { // 如果超出范围，则返回long
                return val;
            }
        } else if (value instanceof FloatValue) {
            // Converted to a double, matching the precision the database stores.
            return ((FloatValue) value).asDouble();
        } else if (value instanceof ListValue) {
            // Each element goes back through ParseNode into a new ArrayList.
            ArrayList<Object> parsedValue = new ArrayList<>();
            List<Object> valueAsList = ((ListValue) value).asList();
            for (Object element : valueAsList) {
                parsedValue.add(ParseNode(element));
            }
            return parsedValue;
        } else if (value instanceof MapValue) {
            // The map from asMap is returned without passing its entries through ParseNode.
            return ((MapValue) value).asMap();
        }
        return value;
    }
}
