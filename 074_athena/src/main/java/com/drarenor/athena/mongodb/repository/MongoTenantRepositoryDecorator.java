/*
 * Ties the inherited decorator to the "tenant" branch. getBranchName returns "tenant", and
 * getBranchDBNameMap returns a static map pairing it with the tenant database name from
 * MongodbConfig.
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
public class MongoTenantRepositoryDecorator extends MongoUserRepositoryDecorator{
    
    @Autowired
    private MongodbConfig mongodbConfig;

    private static final String branchName = "tenant";
    private static final Map<String, String> BRANCH_DB_NAME_MAP = new HashMap<>() ;

    @PostConstruct
    public void initMethod(){
        // The map is filled in the @PostConstruct step because mongodbConfig is a field-injected
        // dependency that is still null while the constructor runs.
        BRANCH_DB_NAME_MAP.put(branchName, mongodbConfig.getTenantDatabase());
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
        // This is the same key stored in the map at init, so a lookup by it yields the tenant
        // database name.
        return branchName;
    }

}
