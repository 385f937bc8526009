/*
 * Runs a raw Cypher statement, with an empty parameter map, on the injected "runtimeSession" Neo4j
 * session and turns each returned record into a JSONObject. A record whose "n" column holds a node
 * yields just that node's properties. Any other record is converted to a map by Hutool's bean
 * conversion, passed through FlatMapUtil.flatten, and copied key by key.
 */
package com.drarenor.athena.athenadeployer.runtime.neo4j;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.utils.FlatMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.neo4j.driver.Result;
import org.neo4j.driver.Session;
import org.neo4j.driver.Value;
import org.neo4j.driver.internal.types.TypeConstructor;
import org.neo4j.driver.types.Node;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class RuntimeNeo4j {

    @Autowired(required = false)
    @Qualifier("runtimeSession")
    private Session session;

    public List<JSONObject> execute(String cypherSql) {
        List<JSONObject> result = new ArrayList<>();
        Result query = session.run(cypherSql, new HashMap<>());
        // list() reads every record into memory before any conversion starts, so large results are
        // held in full.
        List<org.neo4j.driver.Record> records = query.list();
        for (org.neo4j.driver.Record record : records) {
            Value value = record.get("n");
            // Compares type names as strings; a record with no "n" column gives a null value,
            // whose type is not NODE, so it takes the else branch.
            if (TypeConstructor.NODE.name().equals(value.type().name())) {
                Node node = value.asNode();
                // Only node properties are copied, so the node's labels and internal id are not in
                // the output.
                Map<String, Object> propertys = node.asMap();
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Object> entry : propertys.entrySet()) {
                    String key = entry.getKey();
                    Object propertyValue = entry.getValue();
                    jsonObject.put(key, propertyValue);
                }
                result.add(jsonObject);
            } else {
                Map<String, Object> propertys = BeanUtil.beanToMap(record);
                // The result of flatten is not assigned, so the map copied below is the same
                // object that was passed in.
                FlatMapUtil.flatten(propertys);
                JSONObject jsonObject = new JSONObject();
                propertys.forEach((k, v) -> {
                    jsonObject.put(k, v);
                });
                result.add(jsonObject);
            }

        }
        return result;
    }
}
