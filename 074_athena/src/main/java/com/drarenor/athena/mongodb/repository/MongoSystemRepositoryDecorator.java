/*
 * Ties the inherited decorator to the "develop" branch, pairing it with MongodbConfig's main
 * database name in a static map filled after injection. getBranchName and getBranchDBNameMap hand
 * these to the superclass.
 */
package com.drarenor.athena.mongodb.repository;

import com.drarenor.athena.config.mongodb.MongodbConfig;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
@ConditionalOnBean(MongodbConfig.class)
public class MongoSystemRepositoryDecorator extends MongoUserRepositoryDecorator{

    @Autowired
    private MongodbConfig mongodbConfig;

    private static final String branchName = "develop";
    private static final Map<String, String> BRANCH_DB_NAME_MAP = new HashMap<>() ;

    @PostConstruct
    public void initMethod(){
        // A repeated call overwrites the "develop" entry instead of adding a second one.
        BRANCH_DB_NAME_MAP.put(branchName, mongodbConfig.getDatabase());
    }
    /**
     * 返回branch与数据库名称的映射关系
     */
    @Override
    Map<String, String> getBranchDBNameMap() {
        // Returns the live static map rather than a copy, so changes made through it are seen by
        // every instance.
        return BRANCH_DB_NAME_MAP;
    }

    @Override
    String getBranchName() {
        return branchName;
    }

}
