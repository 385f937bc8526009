/*
 * Runs a Cypher string on an injected driver Session with no parameters and turns each result
 * record into a JSONObject. Queries are read through a column named n: when it holds a node, the
 * node's properties become the JSON fields; otherwise the whole record is turned into a map by
 * bean introspection, flattened by FlatMapUtil and copied in.
 */
package com.drarenor.athena.athenadeployer.neo4j;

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
import org.springframework.stereotype.Service;

@Service
public class Neo4j {
    @Autowired
    private Session session;

    public List<JSONObject> execute(String cypherSql) {
        List<JSONObject> result = new ArrayList<>();
        // list() reads the whole result into memory before any record is converted.
        Result query = session.run(cypherSql, new HashMap<>());
        List<org.neo4j.driver.Record> records = query.list();
        for (org.neo4j.driver.Record record : records) {
            // A record without an n column, or whose n is null or not a node, takes the else
            // branch.
            Value value = record.get("n");
            if (TypeConstructor.NODE.name().equals(value.type().name())) {
                Node node = value.asNode();
                Map<String, Object> properties = node.asMap();
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    String key = entry.getKey();
                    Object propertyValue = entry.getValue();
                    jsonObject.put(key, propertyValue);
                }
                result.add(jsonObject);
            } else {
                // BeanUtil reads the record object's bean properties, not its column values by
                // name.
                Map<String, Object> properties = BeanUtil.beanToMap(record);
                FlatMapUtil.flatten(properties);
                JSONObject jsonObject = new JSONObject();
                properties.forEach((k,v)->jsonObject.put(k,v));
                result.add(jsonObject);
            }
        }
        return result;
    }

}
