/*
 * Reads configuration from the presetData Mongo collection, where each document holds a key and a
 * value. The two typed getters both start from getObjByKey and re-bind the raw value by
 * serialising it to JSON text and parsing it back.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.service.PresetDataService;

import jakarta.annotation.Resource;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 预置数据：presetData 集合中 {key, value} 形式的配置
 */
@Service
public class PresetDataServiceImpl implements PresetDataService {

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Override
    public Object getObjByKey(String key) {
        // findOne returns a single document, so if a key is duplicated only one of its documents
        // is used.
        JSONObject preset = mongoTemplate.findOne(new Query(Criteria.where("key").is(key)), JSONObject.class, "presetData");
        return preset == null ? null : preset.get("value");
    }

    @Override
    public JSONObject getJSONObjByKey(String key) {
        Object value = getObjByKey(key);
        // The round trip through JSON text turns a value stored as a plain map into a JSONObject;
        // a missing key or a null value yields null.
        return value == null ? null : JSON.parseObject(JSON.toJSONString(value));
    }

    @Override
    public <T> T getValueByKey(String key, TypeReference<T> typeReference) {
        Object value = getObjByKey(key);
        return value == null ? null : JSON.parseObject(JSON.toJSONString(value), typeReference);
    }
}
