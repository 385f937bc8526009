/*
 * Binds the user repository base to the "runtime" branch. After injection it maps that branch name
 * to the runtime database from the Mongo configuration, and the two overrides give the base class
 * this map and the key to look up in it.
 */
package com.drarenor.athena.mongodb.repository;

import com.drarenor.athena.config.mongodb.MongodbConfig;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Desc: runtime 资源库
 */
@Slf4j
@Repository
public class MongoRuntimeRepositoryDecorator extends MongoUserRepositoryDecorator {

    @Autowired
    private MongodbConfig mongodbConfig;

    /**
     * Static and filled only in initMethod, so it holds the single "runtime" entry.
     */
    private static final Map<String, String> BRANCH_DB_NAME_MAP = new HashMap<>();

    @PostConstruct
    public void initMethod() {
        BRANCH_DB_NAME_MAP.put("runtime", mongodbConfig.getRuntimeDatabase());
    }

    @Override
    Map<String, String> getBranchDBNameMap() {
        return BRANCH_DB_NAME_MAP;
    }

    @Override
    String getBranchName() {
        return "runtime";
    }



}
