/*
 * Ties the inherited decorator to the "develop" branch by overriding two hooks: one returns the
 * branch name, the other a branch-to-database map. The map is filled once after injection, pairing
 * "develop" with the main database name from MongodbConfig.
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

/**
 * 主库一些操作的Template类
 */
@Slf4j
@Repository
@ConditionalOnBean(MongodbConfig.class)
public class MongoPrimaryRepositoryDecorator extends MongoUserRepositoryDecorator{

    @Autowired
    private MongodbConfig mongodbConfig;

    private static final String branchName = "develop";
    private static final Map<String, String> BRANCH_DB_NAME_MAP = new HashMap<>() ;

    @PostConstruct
    public void initMethod(){
        // This runs only after mongodbConfig is injected; until then the map is empty, and a
        // lookup by branch name finds nothing.
        BRANCH_DB_NAME_MAP.put(branchName, mongodbConfig.getDatabase());
    }
    /**
     * 返回branch与数据库名称的映射关系
     */
    @Override
    Map<String, String> getBranchDBNameMap() {
        return BRANCH_DB_NAME_MAP;
    }

    @Override
    String getBranchName() {
        return branchName;
    }

}
