/*
 * Reads runtime application documents from the knowledge-graph database, either to list their
 * distinct codes or to map one code to its application value.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.service.CompareService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 运行态 knowledgegraphSystem.application 中的应用
 */
@Service
public class CompareServiceImpl implements CompareService {

    @Resource(name = "kgsysMongoTemplate")
    private MongoTemplate kgsysMongoTemplate;

    @Override
    public List<String> getAllAppCode() {
        // Distinct over all documents, so each code appears once even when several documents share
        // it.
        return kgsysMongoTemplate.findDistinct(new Query(), "code", "application", String.class);
    }

    @Override
    public String getApplicationByAppCode(String appCode) {
        JSONObject application = kgsysMongoTemplate.findOne(Query.query(Criteria.where("code").is(appCode)), JSONObject.class, "application");
        // With no matching document, the input code is returned unchanged. A match that has no
        // application field yields the string "null". For example, an unknown code "x" returns
        // "x".
        return application == null ? appCode : String.valueOf(application.get("application"));
    }
}
