/*
 * Sets up and resets deployer data. Initialization records a first publish event at version 1.0
 * and makes that the production version. Other methods delete all deploy records that share a
 * deploy number, or clear the local data folder.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.domain.Application;
import com.drarenor.athena.athenadeployer.service.DeployerProgressService;
import com.drarenor.athena.athenadeployer.service.InitService;
import com.drarenor.athena.athenadeployer.utils.FileUtils;

import jakarta.annotation.Resource;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 发布服务的初始化（首个发版版本即正式版本）、按部署号清除、重置本地编译数据
 */
@Service
public class InitServiceImpl implements InitService {

    /**
     * Used as both the first event's version and the initial production version.
     */
    private static final String INIT_VERSION = "1.0";

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private DeployerProgressService deployerProgressService;

    @Override
    public void initData() {
        Application application = new Application();
        application.setVersion(INIT_VERSION);
        // Empty lists, so the first event names no applications or tenants.
        application.setApplicationCode(new ArrayList<>());
        application.setTenantId(new ArrayList<>());
        // The event is created before the production version is set. A second call inserts another
        // 1.0 event, while the upserted production version stays a single document.
        deployerProgressService.addPublishEvent(application);
        deployerProgressService.updateProdVersion(application);
    }

    @Override
    public void deleteData(String deployNo) {
        // Matches on deployNo across all three collections; each removal is separate, so an
        // earlier one stays if a later one fails.
        Query query = new Query(Criteria.where("deployNo").is(deployNo));
        mongoTemplate.remove(query, "deployLog");
        mongoTemplate.remove(query, "deployDetail");
        mongoTemplate.remove(query, "deployTask");
    }

    @Override
    public void resetData() {
        FileUtils.clearFolder(Constant.ATHENA_DATA_PATH);
    }
}
