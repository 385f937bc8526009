/*
 * Data access for entity types over two Mongo templates. The "mongoTemplateTenant" one holds
 * EntityType documents, and every read and delete on it filters by tenantId. The default template
 * holds SystemEntityType documents, which are read, paged, removed and bulk-inserted with no
 * tenant filter.
 */
package com.drarenor.athena.agiledataquery.synonym.dao;

import com.drarenor.athena.agiledataquery.synonym.domain.EntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.SystemEntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

/**
 * Entity types: the tenant's own (tenant database) and the system ones (system database).
 */
@Repository
public class EntityTypeRest {

    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplate;

    @Autowired
    private MongoTemplate systemMongoTemplate;

    public void insert(EntityType entityType) {
        // Every insert stamps createDate with the current time, overwriting any value the caller
        // set.
        entityType.setCreateDate(new Date());
        mongoTemplate.insert(entityType);
    }

    public void delete(String id, String tenantId) {
        // Both the id and the tenant id must match, so an id that belongs to another tenant
        // removes nothing.
        mongoTemplate.remove(Query.query(Criteria.where("_id").is(id).and("tenantId").is(tenantId)), EntityType.class);
    }

    public void deleteList(String tenantId, List<String> ids) {
        // A null or empty list returns without running a query.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        mongoTemplate.remove(Query.query(Criteria.where("_id").in(ids).and("tenantId").is(tenantId)), EntityType.class);
    }

    public List<EntityType> findList(String tenantId) {
        return mongoTemplate.find(Query.query(Criteria.where("tenantId").is(tenantId)), EntityType.class);
    }

    public PageVo getSystemPage(String entityTypeName, int pageNum, int pageSize) {
        Query query = new Query();
        if (StringUtils.isNotEmpty(entityTypeName)) {
            // The name is used as a regular expression, so it matches anywhere in entityTypeName
            // and its special characters act as pattern syntax.
            query.addCriteria(Criteria.where("entityTypeName").regex(entityTypeName));
        }
        // The count runs on the filtered query before paging is added, so it is the total across
        // all pages.
        long totalCount = systemMongoTemplate.count(query, SystemEntityType.class);
        // PageRequest pages are zero-based, and it throws IllegalArgumentException if pageNum is
        // below 0 or pageSize is below 1.
        List<SystemEntityType> list = systemMongoTemplate.find(query.with(PageRequest.of(pageNum, pageSize)), SystemEntityType.class);
        // This is a ceiling division: 25 items at size 10 gives 2 rem 5, so 3 pages; 20 items
        // gives 2.
        int totalPage = (int) (totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1);
        return new PageVo((int) totalCount, list, pageNum, pageSize, totalPage);
    }

    public List<SystemEntityType> getAll() {
        return systemMongoTemplate.findAll(SystemEntityType.class);
    }

    public void deleteSysEntity(String id) {
        systemMongoTemplate.remove(Query.query(Criteria.where("_id").is(id)), SystemEntityType.class);
    }

    public List<SystemEntityType> getSystemListByNames(List<String> names) {
        return systemMongoTemplate.find(Query.query(Criteria.where("entityTypeName").in(names)), SystemEntityType.class);
    }

    public void saveAll(List<SystemEntityType> systemEntityTypes) {
        systemMongoTemplate.insertAll(systemEntityTypes);
    }
}
