/*
 * Tracks publish events and the production version in the deployer MongoDB. A publishEvent
 * document is keyed by version: it is created with a null status, then updated to a progress
 * status or FAIL, and it can collect BPM init errors. The prodVersion collection is upserted on a
 * fixed key, so it keeps a single version.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.Application;
import com.drarenor.athena.athenadeployer.enums.DeployerProgressEnum;
import com.drarenor.athena.athenadeployer.service.DeployerProgressService;

import jakarta.annotation.Resource;

import java.util.Date;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * 发版事件（publishEvent 集合，每个版本一条）与正式版本（prodVersion 集合）
 */
@Service
public class DeployerProgressServiceImpl implements DeployerProgressService {

    /**
     * Collection of publish events; every lookup matches on version via byVersion.
     */
    private static final String EVENT = "publishEvent";
    /**
     * Used both as the collection name and as the key value of its single document.
     */
    private static final String PROD_VERSION = "prodVersion";

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Override
    public void addPublishEvent(Application application) {
        JSONObject event = new JSONObject();
        event.put("version", application.getVersion());
        event.put("applicationCode", application.getApplicationCode());
        event.put("tenantId", application.getTenantId());
        // A null status makes queryPublishEvent return null until a status is set.
        event.put("status", null);
        event.put("createDate", new Date());
        mongoTemplate.insert(event, EVENT);
    }

    @Override
    public void updatePublishEvent(Application application, DeployerProgressEnum status) {
        // Only the first event with this version is updated; the enum name is stored, which
        // valueOf later reads back.
        mongoTemplate.updateFirst(byVersion(application), Update.update("status", status.name()).set("editDate", new Date()), EVENT);
    }

    @Override
    public void updateProdVersion(Application application) {
        // The upsert inserts the keyed document on first use, because the equality on key is
        // copied into it, and updates it in place later.
        mongoTemplate.upsert(new Query(Criteria.where("key").is(PROD_VERSION)),
                Update.update("version", application.getVersion()).set("editDate", new Date()), PROD_VERSION);
    }

    @Override
    public void updatePublishEvent(Application application, Exception e) {
        // Stored as the literal FAIL, which queryPublishEvent maps to null just like "no status".
        mongoTemplate.updateFirst(byVersion(application), Update.update("status", "FAIL").set("errorMessage", e.getMessage()).set("editDate", new Date()), EVENT);
    }

    @Override
    public void addTenantBPMInitErrorResult(String tenantId, String version, String appCode, Application application, Exception e) {
        JSONObject error = new JSONObject();
        error.put("tenantId", tenantId);
        error.put("version", version);
        error.put("appCode", appCode);
        error.put("errorMessage", e.getMessage());
        error.put("createDate", new Date());
        // Pushes onto the bpmInitErrors array of the first event matching the application's
        // version; the version argument is only stored in the error entry. If no event matches,
        // nothing is written.
        mongoTemplate.update(JSONObject.class).inCollection(EVENT).matching(byVersion(application))
                .apply(new Update().push("bpmInitErrors", error)).first();
    }

    @Override
    public DeployerProgressEnum queryPublishEvent(Application application) {
        JSONObject event = mongoTemplate.findOne(byVersion(application), JSONObject.class, EVENT);
        String status = event == null ? null : event.getString("status");
        // A null or FAIL status gives null; any other stored string must be a DeployerProgressEnum
        // name, or valueOf throws.
        return status == null || "FAIL".equals(status) ? null : DeployerProgressEnum.valueOf(status);
    }

    @Override
    public int gePublishVersionCount() {
        // Counts all events, one per inserted version.
        return (int) mongoTemplate.count(new Query(), EVENT);
    }

    @Override
    public String getProdVersion() {
        // The upsert keeps one document for this key, so the sort only matters if more exist.
        JSONObject prod = mongoTemplate.findOne(new Query(Criteria.where("key").is(PROD_VERSION)).with(Sort.by(Sort.Direction.DESC, "editDate")), JSONObject.class, PROD_VERSION);
        return prod == null ? null : prod.getString("version");
    }

    @Override
    public void deleteApplicationVersion(String appCode) {
        // Removes every event whose version equals the argument.
        mongoTemplate.remove(new Query(Criteria.where("version").is(appCode)), EVENT);
    }

    private Query byVersion(Application application) {
        return new Query(Criteria.where("version").is(application.getVersion()));
    }
}
