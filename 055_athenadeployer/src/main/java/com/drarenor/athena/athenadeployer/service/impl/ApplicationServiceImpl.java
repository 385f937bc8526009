/*
 * Answers application queries from two MongoDB stores and two other sources. The deployer store
 * holds deploy logs, the knowledge-graph store holds runtime application documents, and the
 * designer API is called with the current user's token. The compare method runs every injected
 * DesignerDataCompile over each application code.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.compile.DesignerDataCompile;
import com.drarenor.athena.athenadeployer.domain.ApplicationPO;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.application.ApplicationLatestVersion;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.ApplicationService;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 应用查询：最近发版版本、按分类取运行态应用、比对、按 code 取设计器应用
 */
@Service
public class ApplicationServiceImpl implements ApplicationService {

    /**
     * The deployer database; deploy logs are read from its deployLog collection.
     */
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    /**
     * The knowledge-graph database; runtime applications are read from its application collection.
     */
    @Resource(name = "kgsysMongoTemplate")
    private MongoTemplate kgsysMongoTemplate;

    @Autowired
    private DesignerApiHelper designerApiHelper;

    /**
     * Spring injects every DesignerDataCompile bean, so compare covers all of them.
     */
    @Autowired
    private List<DesignerDataCompile> designerDataCompiles;

    @Override
    public List<ApplicationLatestVersion> queryApplicationLatestVersion(List<String> appCodes) {
        List<ApplicationLatestVersion> result = new ArrayList<>();
        for (String appCode : appCodes) {
            // Only publish-type logs are considered, newest date first, so findOne returns the
            // latest publish.
            Query query = new Query(Criteria.where("application").is(appCode).and("type").is(DeployLog.PUBLISH_LOG_TYPE))
                    .with(Sort.by(Sort.Direction.DESC, "date"));
            DeployLog deployLog = mongoTemplate.findOne(query, DeployLog.class, "deployLog");
            // Codes that were never published are skipped, so the result can be shorter than the
            // input; it keeps input order. For example, with input [a, b] and only a published,
            // the result is [a's entry].
            if (deployLog != null) {
                result.add(new ApplicationLatestVersion().setApplication(appCode).setVersion(deployLog.getVersion())
                        .setEnv(deployLog.getEnvName()).setDate(deployLog.getDate()));
            }
        }
        return result;
    }

    @Override
    public void compare(List<String> appCodes) {
        for (String appCode : appCodes) {
            // For each app, every compiler runs in list order; an exception stops the remaining
            // compilers and apps.
            for (DesignerDataCompile designerDataCompile : designerDataCompiles) {
                designerDataCompile.compileAndCompare(appCode);
            }
        }
    }

    @Override
    public List<JSONObject> getApplications(String categoryName) {
        // A null category matches every document in the collection.
        Query query = categoryName == null ? new Query() : new Query(Criteria.where("category").is(categoryName));
        return kgsysMongoTemplate.find(query, JSONObject.class, "application");
    }

    @Override
    public ApplicationPO getApplicationBycode(String appCode) {
        // Needs a current user to be set, since that user's token is sent to the designer API.
        return designerApiHelper.getApplicationByCode(appCode, AthenaUserLocal.getUser().getToken());
    }
}
