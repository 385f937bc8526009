/*
 * Runs Cypher through the Neo4j Java driver and turns query results into plain Java lists and
 * maps. Statements sent through the two ExecuteNoQuery overloads and ExecuteTransactionNoQuery go
 * to the main driver and are repeated on domain2Driver when that bean exists. ExecuteQuery reads
 * only from the main driver and passes each column value to ParseNode. Code outside Spring
 * injection reaches the bean through getNeo4jManager.
 */
package com.drarenor.athena.athenadeployer.config.neo4j;

import com.drarenor.athena.athenadeployer.domain.Cql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.log4j.Log4j2;

import org.neo4j.driver.Driver;
import org.neo4j.driver.Result;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.Value;
import org.neo4j.driver.internal.value.BooleanValue;
import org.neo4j.driver.internal.value.FloatValue;
import org.neo4j.driver.internal.value.IntegerValue;
import org.neo4j.driver.internal.value.ListValue;
import org.neo4j.driver.internal.value.NodeValue;
import org.neo4j.driver.internal.value.StringValue;
import org.neo4j.driver.util.Pair;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Log4j2
@Component
public class Neo4jManager implements InitializingBean {

    /**
     * Filled in afterPropertiesSet, so getNeo4jManager returns null until Spring has initialized
     * this bean.
     */
    private static Neo4jManager neo4jManager = null;

    @Autowired
    private Driver driver;

    /**
     * Null when no Driver bean named domain2Driver exists, and each write method then skips the
     * second database.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private Driver domain2Driver;

    public void afterPropertiesSet() {
        neo4jManager = this;
    }

    public static Neo4jManager getNeo4jManager() {
        return neo4jManager;
    }

    /**
     * The two runs are separate auto-commit statements with no shared transaction.
     */
    public void ExecuteNoQuery(String statement) {
        try (Session session = this.driver.session()) {
            session.run(statement);

            if (this.domain2Driver != null) {
                try (Session domain2Session = this.domain2Driver.session()) {
                    domain2Session.run(statement);
                }
            }
        }
    }

    /**
     * The same params map is sent to both databases and fills $-placeholders such as $name.
     */
    public void ExecuteNoQuery(String statement, Map<String, Object> params) {
        try (Session session = this.driver.session()) {
            session.run(statement, params);

            if (this.domain2Driver != null) {
                try (Session domain2Session = this.domain2Driver.session()) {
                    domain2Session.run(statement, params);
                }
            }
        }
    }

    /**
     * Both transactions stay open together: the main one runs every statement in list order, then
     * the second database runs the same list and commits, and the main transaction commits last. A
     * statement that throws before a commit leaves its transaction uncommitted, and closing it in
     * try-with-resources rolls it back.
     */
    public void ExecuteTransactionNoQuery(List<Cql> statementsAndParams) {

        try (Session session = this.driver.session();
             Transaction tx = session.beginTransaction()) {


            for (var cqlAndParams : statementsAndParams) {


                // A null params map means the statement runs without parameters.
                if (Objects.isNull(cqlAndParams.getParams())) {
                    tx.run(cqlAndParams.getCql());
                } else {
                    tx.run(cqlAndParams.getCql(), cqlAndParams.getParams());
                }
            }

            if (this.domain2Driver != null) {
                try (Session domain2Session = this.domain2Driver.session();
                     Transaction tx2 = domain2Session.beginTransaction()) {

                    for (var cqlAndParams : statementsAndParams) {

                        if (Objects.isNull(cqlAndParams.getParams())) {
                            tx2.run(cqlAndParams.getCql());
                        } else {
                            tx2.run(cqlAndParams.getCql(), cqlAndParams.getParams());
                        }
                    }

                    tx2.commit();
                }
            }

            tx.commit();
        }
    }

    /**
     * Records keep their result order, each as a HashMap from column name to converted value, and
     * no rows give an empty list. For RETURN n, n.age AS age on a node with age 30, a row is {n:
     * property map of n, age: Integer 30}.
     */
    public List<Map<String, Object>> ExecuteQuery(String statement) {
        try (Session session = this.driver.session()) {
            Result result = session.run(statement);
            List<Map<String, Object>> mapObjects = new ArrayList<>();

            while (result.hasNext()) {
                org.neo4j.driver.Record r = result.next();
                List<Pair<String, Value>> fields = r.fields();
                Map<String, Object> recordAsMap = new HashMap<>();
                for (Pair<String, Value> field : fields) {
                    recordAsMap.put(field.key(), ParseNode(field.value()));
                }
                mapObjects.add(recordAsMap);
            }

            return mapObjects;
        } catch (Exception e) {
            throw e;
        }
    }

    public List<Map<String, Object>> ExecuteQuery(String statement, Map<String, Object> params) {
        try (Session session = this.driver.session()) {
            Result result = session.run(statement, params);
            List<Map<String, Object>> mapObjects = new ArrayList<>();

            while (result.hasNext()) {
                org.neo4j.driver.Record r = result.next();
                List<Pair<String, Value>> fields = r.fields();
                Map<String, Object> recordAsMap = new HashMap<>();
                for (Pair<String, Value> field : fields) {
                    recordAsMap.put(field.key(), ParseNode(field.value()));
                }
                mapObjects.add(recordAsMap);
            }

            return mapObjects;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Chooses by the value's runtime class. A node becomes its property map without labels or id,
     * and strings, booleans and floats become String, Boolean and Double. Any other value, such as
     * a relationship or map, is returned unchanged.
     */
    private static Object ParseNode(Object value) {
        var parsedValue = new Object();
        if (value instanceof NodeValue) {
            parsedValue = ((Value) value).asMap();
        } else if (value instanceof StringValue) {
            parsedValue = ((Value) value).asString();
        } else if (value instanceof BooleanValue) {
            parsedValue = ((Value) value).asBoolean();
        } else if (value instanceof IntegerValue) {
            var val = ((IntegerValue) value).asLong();

            // Integers that fit in an int come back as Integer, so 42 gives Integer 42, while
            // 3000000000 is above 2147483647 and stays a Long.
            return val <= Integer.MAX_VALUE && val >= Integer.MIN_VALUE ? ((Value) value).asInt() : val;
        } else if (value instanceof FloatValue) {
            // Float values stay a Java double, so no precision is lost.
            parsedValue = ((Value) value).asDouble();
        } else if (value instanceof ListValue) {
            // Each element from asList goes through ParseNode again, and one that does not match a
            // handled driver type is kept as it is.
            parsedValue = new ArrayList<>();
            List<Object> valueAsList = ((Value) value).asList();
            for (var obj : valueAsList) {
                ((ArrayList<Object>) parsedValue).add(ParseNode(obj));
            }
        } else {
            return value;
        }

        return parsedValue;
    }
}
