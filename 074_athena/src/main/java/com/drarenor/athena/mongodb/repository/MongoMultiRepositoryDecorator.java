/*
 * Overrides the two hooks of MongoUserRepositoryDecorator: the branch name comes from the current
 * thread, and the map from branch to database name comes from MongodbConfig. The bean is created
 * only when a MongodbConfig bean exists.
 */
package com.drarenor.athena.mongodb.repository;

import com.drarenor.athena.config.mongodb.MongodbConfig;
import com.drarenor.athena.utils.CurThreadInfoUtils;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Repository;

/**
 * 按当前线程的分支（branchKey）选择数据库
 */
@Slf4j
@Repository
@ConditionalOnBean(MongodbConfig.class)
public class MongoMultiRepositoryDecorator extends MongoUserRepositoryDecorator {

    @Autowired
    private MongodbConfig mongodbConfig;

    @Override
    Map<String, String> getBranchDBNameMap() {
        return mongodbConfig.getBranchDBNameMap();
    }

    @Override
    String getBranchName() {
        return CurThreadInfoUtils.getBranchKey();
    }
}
