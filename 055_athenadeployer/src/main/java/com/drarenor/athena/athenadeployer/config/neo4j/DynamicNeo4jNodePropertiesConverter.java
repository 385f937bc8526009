/*
 * Converts a node's dynamic property map to a JSON string for storage and back again, passing null
 * through unchanged in both directions.
 */
package com.drarenor.athena.athenadeployer.config.neo4j;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import jakarta.persistence.AttributeConverter;

import java.util.HashMap;

/**
 * Neo4jNode 动态属性与 JSON 字符串之间的转换
 */
public class DynamicNeo4jNodePropertiesConverter implements AttributeConverter<HashMap<String, Object>, String> {

    @Override
    public String convertToDatabaseColumn(HashMap<String, Object> attribute) {
        return attribute == null ? null : JSON.toJSONString(attribute);
    }

    @Override
    public HashMap<String, Object> convertToEntityAttribute(String dbData) {
        // The TypeReference makes fastjson return the declared HashMap type instead of its own
        // JSONObject.
        return dbData == null ? null : JSON.parseObject(dbData, new TypeReference<HashMap<String, Object>>() {
        });
    }
}
