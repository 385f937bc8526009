/*
 * Stores sync data in two databases: LocalAppInfo records go through the tenant template,
 * EntityTypeConfig records through the system template. Writes use one of three patterns:
 * whole-document save, delete-then-insert, or an ordered bulk upsert that only sets fields present
 * in the converted entity. Deletes match on objectId or id, or on appName and appType, and carry
 * no tenant condition. Only findLocalListPage requires a tenantId.
 */
package com.drarenor.athena.agiledataquery.synonym.dataSync.dao;

import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.EntityTypeConfig;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.LocalAppInfo;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUser;
import com.drarenor.athena.agiledataquery.synonym.domain.AthenaUserLocal;
import com.drarenor.athena.agiledataquery.synonym.domain.po.DeleteVo;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

@Component
public class SyncAppInfoDao {

    private static final Logger log = LoggerFactory.getLogger(SyncAppInfoDao.class);

    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplate;

    /**
     * Injected without a qualifier, this is a separate template from the tenant one. All
     * EntityTypeConfig reads and writes use it.
     */
    @Autowired
    private MongoTemplate systemMongoTemplate;

    /**
     * The current user is read from AthenaUserLocal, and its userId is stored in each record's
     * userEmail field before the batch insert.
     */
    public void insertLocalAll(List<LocalAppInfo> localAppInfos) {
        // 获取当前用户信息
        AthenaUser user = AthenaUserLocal.getUser();
        if (CollectionUtils.isNotEmpty(localAppInfos)) {
            // 设置每条数据的用户邮箱
            for (LocalAppInfo localAppInfo : localAppInfos) {
                localAppInfo.setUserEmail(user.getUserId());
            }
        }
        // 批量插入数据
        mongoTemplate.insertAll(localAppInfos);
    }

    /**
     * Upserts LocalAppInfo records keyed by objectId. Records without an objectId are dropped, and
     * for duplicates the first occurrence wins, so [A1, B, A2] keeps A1 and B.
     */
    public void saveLocalAll(List<LocalAppInfo> localAppInfos) {

        // 去重处理
        Map<String, LocalAppInfo> uniqueInfos = localAppInfos.stream()
                .filter(info -> info.getObjectId() != null)
                .collect(Collectors.toMap(
                        LocalAppInfo::getObjectId,
                        Function.identity(),
                        (existing, replacement) -> existing // 保留前值
                ));

        if (uniqueInfos.isEmpty()) {
            return;
        }

        // In ORDERED mode the batch runs in sequence and stops at the first failing operation.
        BulkOperations bulkOps = mongoTemplate.bulkOps(
                BulkOperations.BulkMode.ORDERED, // 保证按顺序执行
                LocalAppInfo.class
        );

        uniqueInfos.values().forEach(info -> {
            // The record's objectId is matched against _id in the stored collection.
            Query query = new Query(Criteria.where("_id").is(info.getObjectId()));
            Document doc = new Document();
            mongoTemplate.getConverter().write(info, doc);

            // 移除 _id 字段以避免 Mongo 操作错误
            doc.remove("_id");

            Update update = new Update();
            // Only the keys present in doc are set. Stored fields missing from doc keep their
            // values, unlike the full replacement done by save.
            doc.forEach((key, value) -> update.set(key, value));

            // If no document has this _id, the upsert inserts a new one.
            bulkOps.upsert(query, update);
        });

        bulkOps.execute(); // 执行批量操作
    }


    /**
     * Removes configs whose "id" is in the list, then inserts the whole list. The two steps are
     * separate, so a failed insert leaves those configs removed.
     */
    public void saveEntityAll(List<EntityTypeConfig> entityTypeConfigs) {
        List<String> collect = entityTypeConfigs.stream().map(EntityTypeConfig::getId).collect(Collectors.toList());
        //1 先删除已有数据
        Query query = new Query(Criteria.where("id").in(collect));
        systemMongoTemplate.remove(query, EntityTypeConfig.class);
        //2 再添加数据
        systemMongoTemplate.insertAll(entityTypeConfigs);

    }

    /**
     * Does nothing when ids is null or empty. Otherwise it deletes by objectId across all tenants
     * in the collection.
     */
    public void deleteLocal(DeleteVo deleteVo) {
        if (org.springframework.util.CollectionUtils.isEmpty(deleteVo.getIds())) {
            return;
        }
        Query query = new Query(Criteria.where("objectId").in(deleteVo.getIds()));
        mongoTemplate.remove(query, LocalAppInfo.class);
    }

    /**
     * Removes every config matching both appName and appType.
     */
    public void deleteEntityConfig(String appName, String appType) {
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("appName").is(appName).and("appType").is(appType)
        );
        Query query = new Query(criteria);
        systemMongoTemplate.remove(query, EntityTypeConfig.class);

    }

    /**
     * Despite the name, this returns all of the tenant's records in one unpaged find.
     */
    public List<LocalAppInfo> findLocalListPage(String tenantId) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空"); // Handle empty tenantId
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("tenantId").is(tenantId)
        );
        query.addCriteria(criteria);

        List<LocalAppInfo> localAppInfos = mongoTemplate.find(query, LocalAppInfo.class);
        return localAppInfos;
    }

    public List<EntityTypeConfig> findEntityConfigList(String appName, String appType) {
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("appName").is(appName).and("appType").is(appType)
        );
        Query query = new Query(criteria);
        List<EntityTypeConfig> pluginLocals = systemMongoTemplate.find(query, EntityTypeConfig.class);
        return pluginLocals;
    }

    /**
     * A null argument is ignored, and a missing objectId throws. The stored document is then fully
     * replaced by this object.
     */
    public void updateLocal(LocalAppInfo localAppInfo) {
        if (localAppInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(localAppInfo.getObjectId())) {
            throw new DWBusinessException("当前数据无id" + localAppInfo.toString());
        }
        // 存在就替换,新增就新增
        mongoTemplate.save(localAppInfo);
    }

    /**
     * Returns every LocalAppInfo in the collection, with no tenant filter.
     */
    public List<LocalAppInfo> getAll() {
        return mongoTemplate.findAll(LocalAppInfo.class);
    }

    public LocalAppInfo findLocal(String id) {
        return mongoTemplate.findById(id, LocalAppInfo.class);
    }


    /**
     * Like updateLocal, but for EntityTypeConfig on the system template: it requires an id and
     * replaces the whole document.
     */
    public void saveEntity(EntityTypeConfig entityTypeConfig) {
        if (entityTypeConfig == null) {
            return;
        }
        if (StringUtils.isEmpty(entityTypeConfig.getId())) {
            throw new DWBusinessException("当前数据无id" + entityTypeConfig.toString());
        }
        systemMongoTemplate.save(entityTypeConfig);
    }

}
