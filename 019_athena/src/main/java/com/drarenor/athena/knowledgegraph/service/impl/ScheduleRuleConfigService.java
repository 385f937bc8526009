/*
 * Keeps schedule rule configs in the MongoDB collection "scheduleRuleConfigs" (opened through
 * MongoDBManager with key field configId) and publishes a JSON change notice to RabbitMQ after
 * create, delete, enable and disable. put validates the ids, stores a new document and announces
 * CREATED, while delete, putEnable and putDisable look a document up by configId and send its
 * stored tenantId and ruleId. The public get and getQuery return only documents with status 1, as
 * JSON strings. Queue and routing key are fixed once in the static initializer, and publishing is
 * skipped entirely while the RabbitMQ manager is disabled.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.module.DWModuleConfigUtils;
import com.drarenor.athena.kg.monitorRule.TriggerDTO;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.data.MongoDBManager;
import com.drarenor.athena.knowledgegraph.mq.RabbitMQManager;
import com.drarenor.athena.knowledgegraph.service.IScheduleRuleConfigService;
import com.drarenor.athena.knowledgegraph.service.model.ScheduleRuleConfigDTO;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.stereotype.Service;

@Lang
@Service
public class ScheduleRuleConfigService implements IScheduleRuleConfigService {

    private static String scheduleRuleConfigColName;

    /**
     * Field name that holds the config id in every document; it is also passed to getCollection
     * and used as the filter in the configId lookups.
     */
    protected static String scheduleRuleConfigKeyName;

    private static String rabbitQueueName;


    private static String rabbitRoutingKey;



    private static Log log;

    static {
        scheduleRuleConfigColName = "scheduleRuleConfigs";
        scheduleRuleConfigKeyName = "configId";
        rabbitQueueName = "utScheduleRuleConfigQueue";
        rabbitRoutingKey = "utScheduleRuleConfig";
        log = LogFactory.getLog(ScheduleRuleConfigService.class);

        // Unit tests keep the literal queue and routing key; otherwise both are read from the
        // "knowledgegraph" module properties.
        if (!UnitTestHelper.isUnitTest ){
            rabbitQueueName = DWModuleConfigUtils.getProperty("knowledgegraph", "monitorRuleConfigQueueName");
            rabbitRoutingKey = DWModuleConfigUtils.getProperty("knowledgegraph", "monitorRuleConfigRoutingKey");
        }
    }


    @Override
    public Object put(ScheduleRuleConfigDTO config) throws Exception {


        String configId = config.getConfigId();
        if  (StringUtils.isEmpty(configId)) {
            throw new DWArgumentException("config", I18nUtils.getValue("knowledgegraph.config.configIdEmpty"));
        }

        String tenantId = config.getTenantId();
        if  (StringUtils.isEmpty(tenantId)) {
            throw new DWArgumentException("config", I18nUtils.getValue("knowledgegraph.config.tenantIdEmpty"));
        }

        String ruleId = config.getRuleId();
        if  (StringUtils.isEmpty(ruleId)) {
            throw new DWArgumentException("config", I18nUtils.getValue("knowledgegraph.config.ruleIdEmpty"));
        }

        Map<String, Object> configMap = new HashMap<>();
        configMap.put(scheduleRuleConfigKeyName, config.getConfigId());
        configMap.put("tenantId", tenantId);
        configMap.put("ruleId", ruleId);
        configMap.put("status", config.getStatus());
        // Stores only the trigger's non-null fields, or null when there are none.
        configMap.put("trigger", convertToMap(config.getTrigger()));

        try {

            MongoCollection<Document> col = MongoDBManager.getMongoDBManager().getCollection(scheduleRuleConfigColName, scheduleRuleConfigKeyName);
            col.insertOne(new Document(configMap));

            //config was created message
            SendMessage(tenantId,ruleId,ConfigChangeTypeEnum.CREATED);

            return null;
        } catch (Exception e) {
            throw new DWBusinessException(e.getLocalizedMessage());
        }
    }

    // 輔助方法：將 TriggerDTO 轉換為 Map，無任何非空欄位時返回 null
    private Map<String, Object> convertToMap(TriggerDTO triggerDTO) throws IllegalAccessException {
        if (triggerDTO == null) {
            return null;
        }

        Map<String, Object> map = new HashMap<>();

        boolean hasData = false;
        for (Field field : TriggerDTO.class.getDeclaredFields()) {
            // Needed to read private fields; static fields are also declared here and are copied
            // too when their value is non-null.
            field.setAccessible(true);
            if (!field.isSynthetic()) {
                String fieldName = field.getName();
                Object value = field.get(triggerDTO);
                if (value != null) {
                    map.put(fieldName, value);
                    hasData = true;
                }
            }
        }

        if (hasData == false) {
            map = null;
        }

        return map;
    }

    /**
     * Returns quietly when RabbitMQ is disabled. The change type is written through its toString.
     * A false return from PublishMessage is only logged, while an exception is logged and rethrown
     * as DWBusinessException.
     */
    private void SendMessage(String tenantId,String ruleId, ConfigChangeTypeEnum changeType) throws Exception {
        RabbitMQManager mqManager = RabbitMQManager.getRabbitMQManager();
        if (!mqManager.getEnabled()) {
            return;
        }

        String msg = String.format("{\"tenantId\":\"%s\",\"ruleId\":\"%s\",\"changeType\":\"%s\"}",tenantId, ruleId, changeType);
        try {
            boolean sendSuccess = mqManager.PublishMessage(msg, rabbitQueueName, rabbitRoutingKey);
            if (!sendSuccess) {
                log.info("RabbitMQ message was sent failed");
            }
        } catch(Exception e) {
            log.info("RabbitMQ message was sent failed");
            throw new DWBusinessException(e.getLocalizedMessage());
        }
    }

    @Override
    public Object get(String tenantId, String ruleId) throws Exception {

        MongoCollection<Document> col = MongoDBManager.getMongoDBManager().getCollection(scheduleRuleConfigColName, scheduleRuleConfigKeyName);
        Document doc = col.find(Filters.and(Filters.eq("ruleId", ruleId), Filters.eq("tenantId", tenantId), Filters.eq("status", 1))).first();
        String result = null;
        if (doc != null) {
            result = doc.toJson();
        }

        return result;
    }

    @Override
    public Object getQuery(String tenantId, int count) throws Exception {

        MongoCollection<Document> col = MongoDBManager.getMongoDBManager().getCollection(scheduleRuleConfigColName, scheduleRuleConfigKeyName);
        Bson condition = Filters.eq("status", 1);

        if (tenantId != null && !tenantId.isEmpty()) {
            condition = Filters.and(Filters.eq("tenantId", tenantId), condition);
        }


        MongoCursor<Document> cursor = count > 0 ? col.find(condition).limit(count).iterator() : col.find(condition).iterator();
        ArrayList<String> result = new ArrayList<>();

        try {
            while (cursor.hasNext()) {
                result.add(cursor.next().toJson());
            }
        } finally {
            // Closing in finally releases the server cursor even if reading a document fails.
            cursor.close();
        }

        Object re;
        if (result.size() > 0) {
            re = result.toArray(new String[0]);
        } else {
            re = null;
        }

        return re;
    }

    /**
     * Looks up by configId whatever the status, so delete and the enable/disable calls also find
     * disabled configs.
     */
    private Document get(String configId) throws Exception {

        MongoCollection<Document> col = MongoDBManager.getMongoDBManager().getCollection(scheduleRuleConfigColName, scheduleRuleConfigKeyName);

        Document doc = col.find(Filters.eq(ScheduleRuleConfigService.scheduleRuleConfigKeyName, configId)).first();

        return doc;
    }

    @Override
    public Object delete(String configId) throws Exception {

        Document doc = get(configId);
        if (doc != null) {
            MongoCollection<Document> col = MongoDBManager.getMongoDBManager().getCollection(scheduleRuleConfigColName, scheduleRuleConfigKeyName);
            col.deleteOne(Filters.eq(ScheduleRuleConfigService.scheduleRuleConfigKeyName, configId));

            //config was removed message
            SendMessage((String) doc.get("tenantId"), (String) doc.get("ruleId"), ConfigChangeTypeEnum.DELETED);
        }

        return null;
    }

    @Override
    public Object putEnable(String configId) throws Exception {

        MongoCollection<Document> col = MongoDBManager.getMongoDBManager().getCollection(scheduleRuleConfigColName, scheduleRuleConfigKeyName);
        col.updateOne(Filters.eq(ScheduleRuleConfigService.scheduleRuleConfigKeyName, configId), Updates.set("status", 1));

        Document doc = get(configId);
        if (doc != null) {
            //config was enabled message
            SendMessage((String) doc.get("tenantId"), (String) doc.get("ruleId"), ConfigChangeTypeEnum.ENABLED);
        }

        return null;
    }

    @Override
    public Object putDisable(String configId) throws Exception {

        MongoCollection<Document> col = MongoDBManager.getMongoDBManager().getCollection(scheduleRuleConfigColName, scheduleRuleConfigKeyName);
        col.updateOne(Filters.eq(ScheduleRuleConfigService.scheduleRuleConfigKeyName, configId), Updates.set("status", 0));

        Document doc = get(configId);
        if (doc != null) {
            //config was disabled message
            SendMessage((String) doc.get("tenantId"), (String) doc.get("ruleId"), ConfigChangeTypeEnum.DISABLED);
        }

        return null;
    }



}
