/*
 * Compares two JSON object strings key by key and, when any top-level value differs, stores one
 * record of the differences in the jsonDiff Mongo collection; statisticDiff later reads the
 * distinct type values recorded for one application value. compare writes appCode into type, env
 * into application and tenantName into scene, so a statisticDiff lookup matches the env argument
 * that was given to compare.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.service.JsonDiffService;

import jakarta.annotation.Resource;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 比对运行态与编译结果的 JSON，不同的键记入 jsonDiff 集合
 */
@Service
public class JsonDiffServiceImpl implements JsonDiffService {

    private static final String COLLECTION = "jsonDiff";

    /**
     * Bound to the named deployer Mongo template rather than to any default template.
     */
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    /**
     * @param source   运行态数据
     * @param target   编译数据
     * @param appCode  数据类型（如 Action、pageView）
     * @param env      应用 code
     * @param tenantName 比对场景
     */
    @Override
    public void compare(String source, String target, String appCode, String env, String tenantName) {
        // A null input counts as an empty object, so every key of the other side shows up as a
        // difference.
        JSONObject sourceObj = source == null ? new JSONObject() : JSON.parseObject(source);
        JSONObject targetObj = target == null ? new JSONObject() : JSON.parseObject(target);
        // Union of top-level keys only; nested objects are compared as whole values.
        Set<String> keys = new HashSet<>(sourceObj.keySet());
        keys.addAll(targetObj.keySet());
        JSONObject diff = new JSONObject();
        for (String key : keys) {
            // Values are compared by their JSON text, so a key absent on one side and null on the
            // other gives "null" twice and is not a difference. Example: source {"a":1,"b":2} and
            // target {"a":1,"b":3,"c":4} give diff
            // {"b":{"source":2,"target":3},"c":{"source":null,"target":4}}.
            if (!Objects.equals(JSON.toJSONString(sourceObj.get(key)), JSON.toJSONString(targetObj.get(key)))) {
                JSONObject change = new JSONObject();
                change.put("source", sourceObj.get(key));
                change.put("target", targetObj.get(key));
                diff.put(key, change);
            }
        }
        // Identical inputs write nothing.
        if (diff.isEmpty()) {
            return;
        }
        JSONObject record = new JSONObject();
        record.put("type", appCode);
        record.put("application", env);
        record.put("scene", tenantName);
        record.put("diff", diff);
        record.put("createDate", new Date());
        mongoTemplate.insert(record, COLLECTION);
    }

    @Override
    public Set<String> statisticDiff(String appCode) {
        // Distinct type values across records whose application field equals the argument; the set
        // keeps no order from the query.
        return new HashSet<>(mongoTemplate.findDistinct(new Query(Criteria.where("application").is(appCode)), "type", COLLECTION, String.class));
    }
}
