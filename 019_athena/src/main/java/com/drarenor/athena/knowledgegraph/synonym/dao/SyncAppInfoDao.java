/*
 * Persists LocalAppInfo rows in the tenant MongoDB and EntityTypeConfig rows in the system
 * MongoDB, through two templates chosen by qualifier. LocalAppInfo reads filter by tenantId,
 * either in full or as one page. LocalAppInfo writes either insert, save by id, or bulk upsert
 * field by field. EntityTypeConfig writes replace stored rows by removing the matching ones first.
 * dataMigration copies every LocalAppInfo row from the system store into the tenant store.
 */
package com.drarenor.athena.knowledgegraph.synonym.dao;

import com.drarenor.athena.knowledgegraph.synonym.domain.EntityTypeConfig;
import com.drarenor.athena.knowledgegraph.synonym.domain.LocalAppInfo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.PageSelectVo;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.PageVo;
import com.drarenor.athena.knowledgegraph.synonym.exception.BusinessException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class SyncAppInfoDao {

    /**
     * Every LocalAppInfo read and write in this class goes through this template, except the
     * source side of dataMigration.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    private MongoTemplate mongoTemplate;

    /**
     * Serves EntityTypeConfig rows, and is the source that dataMigration reads LocalAppInfo rows
     * from.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate systemMongoTemplate;

    /**
     * Plain insert: a row whose id is already stored makes the insert fail with a duplicate key
     * rather than overwrite it.
     */
    public void insertLocalList(List<LocalAppInfo> localList) {
        mongoTemplate.insertAll(localList);
    }

    /**
     * Counts the tenant's rows first, then returns either all of them or one zero-based page; a
     * blank tenantId is rejected before any query runs.
     */
    public PageVo getLocalListPage(PageSelectVo page) {
        if (StringUtils.isEmpty(page.getTenantId())) {
            throw new BusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(
                Criteria.where("tenantId").is(page.getTenantId())
        );
        query.addCriteria(criteria);
        long totalCount = mongoTemplate.count(query, LocalAppInfo.class);

        int pageNum = page.getPage();
        int pageSize = page.getPageSize();

        // Both values zero means no paging: every matching row comes back and the result reports a
        // single page.
        if(pageNum == 0 && pageSize == 0) {
            List<LocalAppInfo> localAppInfos = mongoTemplate.find(query, LocalAppInfo.class);
            return new PageVo<LocalAppInfo>((int) totalCount,localAppInfos, page.getPage(), pageSize, 1);
        }

        // PageRequest pages start at 0, so pageNum 2 with pageSize 10 skips 20 rows and returns
        // rows 21 to 30.
        Pageable pageable = PageRequest.of(pageNum, pageSize);
        // The paged rows are mapped to LocalAppInfo, the same element type as the unpaged branch.
        List<LocalAppInfo> pageSelectVos = mongoTemplate.find(query.with(pageable), LocalAppInfo.class);

        //总共页数计算
        int totalPage = (int) (totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1);

        // totalPage is a ceiling division: 25 rows at pageSize 10 give 25 / 10 + 1 = 3 pages,
        // while 20 rows give exactly 2.
        return new PageVo((int) totalCount,pageSelectVos, page.getPage(), pageSize, totalPage);
    }

    /**
     * Same tenant filter as the paged query, but with no blank check, so a null tenantId matches
     * rows whose tenantId is null or missing.
     */
    public List<LocalAppInfo> getLocalList(String tenantId) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(
                Criteria.where("tenantId").is(tenantId)
        );
        query.addCriteria(criteria);
        List<LocalAppInfo> localAppInfos = mongoTemplate.find(query, LocalAppInfo.class);
        return localAppInfos;
    }

    /**
     * Unfiltered, so rows of every tenant are returned.
     */
    public List<LocalAppInfo> getAll() {
        List<LocalAppInfo> localAppInfos = mongoTemplate.findAll(LocalAppInfo.class);
        return localAppInfos;
    }

    /**
     * save replaces the whole stored document with this id, or inserts it if none exists; an empty
     * objectId is refused, with the row's text in the message.
     */
    public void updateLocal(LocalAppInfo localAppInfo) {
        if (StringUtils.isEmpty(localAppInfo.getObjectId())) {
            throw new BusinessException("当前数据无id" + localAppInfo.toString());
        }
        mongoTemplate.save(localAppInfo);
    }

    /**
     * A null or empty list returns at once, so no remove with an empty $in is sent.
     */
    public void deleteLocal(List<String> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        Query query = new Query(Criteria.where("objectId").in(list));
        mongoTemplate.remove(query, LocalAppInfo.class);
    }

    /**
     * Upserts each row by _id and sets only the fields present in the converted document, so
     * stored fields missing from that document keep their values.
     */
    public void saveAll(List<LocalAppInfo> localAppInfos) {
        // Rows without an objectId are dropped, and for a repeated objectId the first row wins:
        // [A(id 1), B(id 1), C(null)] leaves only A.
        Map<String, LocalAppInfo> uniqueInfos = localAppInfos.stream()
                .filter(info -> info.getObjectId() != null)
                .collect(Collectors.toMap(
                        LocalAppInfo::getObjectId,
                        info -> info,
                        (existing, replacement) -> existing // 保留第一个遇到的重复数据
                ));

        if (uniqueInfos.isEmpty()) {
            return;
        }

        // ORDERED mode runs the upserts in sequence and stops at the first one that fails.
        BulkOperations bulkOps = mongoTemplate.bulkOps(BulkOperations.BulkMode.ORDERED, LocalAppInfo.class);

        uniqueInfos.values().forEach(info -> {
            Query query = new Query(Criteria.where("_id").is(info.getObjectId()));
            
            // Convert the object to a Document to ignore null fields
            Document doc = new Document();
            mongoTemplate.getConverter().write(info, doc);

            // Remove the _id field from the document to avoid modifying the primary key
            doc.remove("_id");
            
            // Build the update operation
            Update update = new Update();
            doc.forEach((key, value) -> update.set(key, value));

            // When no document has this _id, one is created with it; otherwise the $set fields are
            // applied to the existing one.
            bulkOps.upsert(query, update);
        });

        // Only reached when the map holds at least one row, so the bulk has operations.
        bulkOps.execute();
    }


    /**
     * Removes every config whose appName and appType both equal the arguments.
     */
    public void deleteEntityConfig(String appName, String appType) {
        Criteria criteria = new Criteria();
        criteria.andOperator(
                Criteria.where("appName").is(appName).and("appType").is(appType)
        );
        Query query = new Query(criteria);
        systemMongoTemplate.remove(query, EntityTypeConfig.class);
    }

    /**
     * Replaces configs by id: stored rows sharing an id with the input are removed first, so the
     * following insert does not collide with them.
     */
    public void saveConfigsAll(List<EntityTypeConfig> configs) {
        List<String> collect = configs.stream().map(EntityTypeConfig::getId).collect(Collectors.toList());
        Query query = new Query(Criteria.where("id").in(collect));
        systemMongoTemplate.remove(query, EntityTypeConfig.class);
        systemMongoTemplate.insertAll(configs);
    }

    /**
     * Uses the same appName and appType match as deleteEntityConfig, but returns the rows instead
     * of removing them.
     */
    public List<EntityTypeConfig>  getEntityConfigs(String appName, String appType) {
        Criteria criteria = new Criteria();
        criteria.andOperator(
                Criteria.where("appName").is(appName).and("appType").is(appType)
        );
        Query query = new Query(criteria);
        return systemMongoTemplate.find(query, EntityTypeConfig.class);
    }

    /**
     * Returns null when no row has this id.
     */
    public LocalAppInfo find(String id) {
        return mongoTemplate.findById(id, LocalAppInfo.class);
    }

    /**
     * save writes by id; an empty id is refused before anything is written.
     */
    public void updateEntityTypeConfig(EntityTypeConfig entityTypeConfig) {
        if (StringUtils.isEmpty(entityTypeConfig.getId())) {
            throw new BusinessException("当前数据无id" + entityTypeConfig.toString());
        }
        systemMongoTemplate.save(entityTypeConfig);
    }

    /**
     * Reads all system-side LocalAppInfo rows in one query and inserts them into the tenant store;
     * the source is left as it is, and an empty source skips the insert.
     */
    public void dataMigration() {
        long count = systemMongoTemplate.count(new Query(), LocalAppInfo.class);
        if (count > 0) {
            List<LocalAppInfo> appThresholdConfigs = systemMongoTemplate.find(new Query(), LocalAppInfo.class);
            mongoTemplate.insertAll(appThresholdConfigs);
        }
    }
}
