/*
 * Reads and writes knowledge-graph documents in MongoDB and decides which tenant's copy of an
 * application or application relation applies to the current caller. The Bson-based methods open
 * the database named by KnowledgeGraphDb through the dataMapSystem factory and map raw documents
 * with the system converter. The application and relation lookups query the kgSystem template,
 * limited to the version returned by dataPickService.tenantVersion(). They include the current
 * tenant, "SYSTEM" and null tenantIds, narrow the rows in Java, and then pass them through
 * MergeUtil.excludeSameCode. Lookups by code are delegated to DataMapKgDataPickService.
 */
package com.drarenor.athena.datamap.spi;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.service.inner.DataMapKgDataPickService;
import com.drarenor.athena.datamap.service.inner.DataMapPickService;
import com.drarenor.athena.domain.common.ITenantObject;
import com.drarenor.athena.domain.component.bo.TenantAppComponentListBO;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.domain.core.app.TenantAppRelation;
import com.drarenor.athena.domain.neo4j.TenantEntity;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.kmservice.constants.KnowledgeGraphDb;
import com.drarenor.athena.kmservice.utils.MergeUtil;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.MongoConverter;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class DbKnowledgeGraphService implements IKnowledgeGraphService {
    /**
     * System knowledge-graph template, queried directly by the application and relation lookups
     * and by the BasicQuery methods unless db is TENANT.
     */
    @Autowired
    @Qualifier(value = "kgSystem")
    private MongoTemplate mongoTemplateSys;
    /**
     * Only the BasicQuery find uses it, and only when db equals KnowledgeGraphDb.TENANT.
     */
    @Autowired
    @Qualifier(value = "kgTenant")
    private MongoTemplate mongoTemplateTenant;

    /**
     * Maps the raw BSON Documents returned by the driver-level finds to entity classes, since
     * those finds bypass the template's own mapping.
     */
    @Autowired
    @Qualifier(value = "mappingMongoConverterSystem")
    MongoConverter converter;
    /**
     * Only its database factory is used, so the database opened is chosen by db.getValue() and not
     * by this template's default database.
     */
    @Autowired
    @Qualifier(value = "dataMapSystem")
    private MongoTemplate mongoTemplate;

    /**
     * Supplies the tenant version used in every version filter and builds queries for the
     * BasicQuery methods.
     */
    @Autowired
    @Lazy
    DataMapPickService dataPickService;

    @Autowired
    DataMapKgDataPickService dataMapKgDataPickService;

    /**
     * tenantClasses is an immutable one-element list and sysClasses a fixed-size list; both are
     * public static and not final, so their references can be reassigned from outside.
     */
    public static List<Class<?>> tenantClasses = Collections.singletonList(TenantAppComponentListBO.class);
    public static List<Class<?>> sysClasses = Arrays.asList(Application.class,
            ApplicationRelation.class,
            TenantEntity.class,
            TenantAppRelation.class
    );

    /**
     * A null projection makes the overload below return every field.
     */
    @Override
    public <T> T findOne(Bson filter, Class<T> entityClass, String collectionName, KnowledgeGraphDb db) {
        return this.findOne(filter, null, entityClass, collectionName, db);
    }

    @Override
    public <T> T findOne(Bson filter, Bson projection, Class<T> entityClass, String collectionName, KnowledgeGraphDb db) {
        // The filter is sent exactly as given, with no tenant or version condition added.
        FindIterable<Document> findIterable = mongoTemplate.getMongoDbFactory()
                .getMongoDatabase(db.getValue()).getCollection(collectionName).find(filter);
        if (projection != null) {
            findIterable.projection(projection);
        }
        // At most one document is fetched, and with no sort which match comes back depends on the
        // server's natural order; first() yields null when nothing matches.
        findIterable.limit(1);
        Document document = findIterable.first();
        if (document == null) {
            return null;
        }
        return converter.read(entityClass, document);
    }
    /**
     * Prefers a tenant-owned document over shared ones. For tenant "t1" the ids are [t1, SYSTEM,
     * null], and a null element in $in also matches documents with no tenantId. A t1 row is
     * returned as soon as it is read; otherwise the first row read, such as a SYSTEM copy, is
     * returned, and null is returned when nothing matches.
     */
    @Override
    public <T extends ITenantObject> T findOneWithTenant(Bson filter, Class<T> entityClass, String collectionName, KnowledgeGraphDb db) throws DWBusinessException {
        String tenantId = ServiceUtils.getTenantId();
        String tenantVersion = dataPickService.tenantVersion();
        List<String> tenantIds = new ArrayList<>();
        tenantIds.add(tenantId);
        // A SYSTEM caller keeps the list as just ["SYSTEM"], so only SYSTEM rows can match and the
        // first one read is returned.
        if (!"SYSTEM".equals(tenantId)) {
            tenantIds.add("SYSTEM");
            tenantIds.add(null);
        }
        //先查询租户，如果没有再查询system

        Bson combinedFilter = Filters.and(filter, Filters.in("tenantId", tenantIds),
                Filters.eq("version", tenantVersion));
        FindIterable<Document> findIterable = mongoTemplate.getMongoDbFactory()
                .getMongoDatabase(db.getValue()).getCollection(collectionName).find(combinedFilter,Document.class);
        // i counts the rows read so that the first converted row is kept as the fallback.
        int i = 0;
        T first = null;
        for (Document document : findIterable) {
            T t = converter.read(entityClass, document);
            if (i++ == 0) {
                first = t;
            }
            // Given the $in filter, a row that is neither SYSTEM nor null can only belong to the
            // caller's tenant.
            if (!"SYSTEM".equals(t.getTenantId()) && t.getTenantId() != null) {
                return t;
            }
        }
        return first;
    }

    /**
     * Delegates with a null projection, so whole documents are returned.
     */
    @Override
    public <T> List<T> find(Bson filter, Class<T> entityClass, String collectionName, KnowledgeGraphDb db) {
        return this.find(filter, null, entityClass, collectionName, db);
    }

    @Override
    public <T> List<T> find(Bson filter, Bson projection, Class<T> entityClass, String collectionName, KnowledgeGraphDb db) {
        FindIterable<Document> findIterable = mongoTemplate.getMongoDbFactory()
                .getMongoDatabase(db.getValue()).getCollection(collectionName).find(filter, Document.class);
        // FindIterable is lazy, so a projection set after find() still applies when the loop below
        // iterates.
        if (projection != null) {
            findIterable.projection(projection);
        }
        // Each matching document is converted; the list is empty when nothing matches.
        List<T> list = new ArrayList<>();
        for (Document t : findIterable) {
            list.add(converter.read(entityClass, t));
        }
        return list;
    }

    /**
     * updateOne is called with upsert options, so a document is inserted when the filter matches
     * no document.
     */
    @Override
    public UpdateResult upsert(Bson filter, Bson update, String collectionName, KnowledgeGraphDb db) {
        // updateOne changes at most one document even when several match the filter.
        return mongoTemplate.getMongoDbFactory().getMongoDatabase(db.getValue())
                .getCollection(collectionName)
                .updateOne(filter, update, new UpdateOptions().upsert(true));
    }

    @Override
    public DeleteResult remove(Bson filter, String collectionName, KnowledgeGraphDb db) {
        // deleteMany removes every document that matches the filter, not just the first.
        return mongoTemplate.getMongoDbFactory()
                .getMongoDatabase(db.getValue()).
                getCollection(collectionName).deleteMany(filter);
    }

    /**
     * Despite its name, this returns Application records for the given codes that are visible to
     * the current tenant (own, SYSTEM or null tenantId) at the tenant's version, filtered by
     * MergeUtil.excludeSameCode.
     */
    public List<Application> tenantAppRelations(List<String> appCodes) throws DWBusinessException {
        String tenantId = ServiceUtils.getTenantId();
        String tenantVersion = dataPickService.tenantVersion();

        // Criteria.in takes varargs, so null is passed as one element and matches documents whose
        // tenantId is null or missing.
        List<Application> relations = mongoTemplateSys.find(Query.query(Criteria.where("tenantId").in(tenantId, "SYSTEM", null)
                .and("code").in(appCodes)
                .and("version").is(tenantVersion)), Application.class);
        relations = MergeUtil.excludeSameCode(relations, Application.class, null);
        return relations;
    }

    /**
     * Same visibility rules as tenantAppRelations for a single code; returns the first entry left
     * after merging, or null when none is found.
     */
    public Application tenantApp(String appCode) throws DWBusinessException {
        String tenantId = ServiceUtils.getTenantId();
        String tenantVersion = dataPickService.tenantVersion();

        List<Application> applications = mongoTemplateSys.find(Query.query(Criteria.where("tenantId").in(tenantId, "SYSTEM", null)
                .and("code").is(appCode)
                .and("version").is(tenantVersion)), Application.class);
        applications = MergeUtil.excludeSameCode(applications,Application.class,null);
        return CollectionUtils.isNotEmpty(applications)?applications.get(0):null;
    }

    @Override
    public List<ApplicationRelation> applicationRelations(List<String> appCodes, String type, String subType) throws DWBusinessException {
        List<ApplicationRelation> result = new ArrayList<>();
        // Keys the tenant-visible applications by code; if two entries share a code, the later one
        // overwrites the earlier.
        List<Application> tenantAppRelations = tenantAppRelations(appCodes);
        Map<String, Application> taMaps = new HashMap<>();
        tenantAppRelations.forEach(t -> taMaps.put(t.getCode(), t));
        String tenantId = ServiceUtils.getTenantId();
        String tenantVersion = dataPickService.tenantVersion();

        // No tenantId condition is used here, so relations of every tenant are loaded and filtered
        // per relation in the loop.
        Query query = new Query();
        query.addCriteria(Criteria.where("appCode").in(appCodes).and("version").is(tenantVersion).and("type").is(type));
        // A null subType leaves out the subType condition, so every subType of the type is loaded.
        if (null != subType) {
            query.addCriteria(Criteria.where("subType").is(subType));
        }
        List<ApplicationRelation> relations = mongoTemplateSys.find(query, ApplicationRelation.class);
        for (ApplicationRelation relation : relations) {
            //应用不在租户应用中时直接保留
            Application tenantApp = taMaps.get(relation.getAppCode());
            // Relations whose app is not among the tenant's visible applications are kept whatever
            // their tenantId.
            if (null == tenantApp) {
                result.add(relation);
                continue;
            }
            // 0: SYSTEM/空租户及本租户非sourceLevel的关联; 1: 仅本租户的关联; 2: SYSTEM/空租户及本租户的关联
            int queryLevel = 0;
            // Example: subType "statement" selects level 2, which keeps SYSTEM, empty and
            // own-tenant rows. With another subType, an app whose individualAll is TRUE selects
            // level 1, which keeps only own-tenant rows. A null or FALSE individualAll leaves
            // level 0.
            if ("base_entry".equals(subType) || "statement".equals(subType)) {
                queryLevel = 2;
            } else {
                //租户同步
                if (Boolean.TRUE.equals(tenantApp.getIndividualAll())) {
                    queryLevel = 1;
                }
            }
            switch (queryLevel) {
                case 0: {
                    // Spring's StringUtils.isEmpty treats both null and "" as empty; an own-tenant
                    // row passes only when its sourceLevel is null.
                    if ("SYSTEM".equals(relation.getTenantId()) || StringUtils.isEmpty(relation.getTenantId()) || (tenantId.equals(relation.getTenantId()) && relation.getSourceLevel() == null)) {
                        result.add(relation);
                    }
                    break;
                }
                case 1: {
                    if (tenantId.equals(relation.getTenantId())) {
                        result.add(relation);
                    }
                    break;
                }
                case 2: {
                    if ("SYSTEM".equals(relation.getTenantId()) || StringUtils.isEmpty(relation.getTenantId()) || tenantId.equals(relation.getTenantId())) {
                        result.add(relation);
                    }
                    break;
                }
            }

        }
        // The final merge runs over kept rows of all levels, including those of apps outside the
        // tenant map.
        result = MergeUtil.excludeSameCode(result, ApplicationRelation.class, null);
        return result;
    }

    @Override
    public List<ApplicationRelation> relations(String app, String type) throws DWBusinessException {
        // Wraps the single app in a list and passes a null subType, so no subType condition is
        // applied.
        List<ApplicationRelation> relations = this.applicationRelations(Arrays.asList(app), type, null);
        return relations;
    }

    @Override
    public List<ApplicationRelation> relations(List<String> apps, String type) throws DWBusinessException {
        // A null or empty list gives null rather than an empty list.
        if (CollectionUtils.isEmpty(apps)) {
            return null;
        }
        List<ApplicationRelation> relations = this.applicationRelations(apps, type, null);
        return relations;
    }

    @Override
    public ApplicationRelation relation(String code, String type) throws DWBusinessException {
        // Builds a code filter plus type only when type is non-null; tenant and version handling,
        // if any, is left to DataMapKgDataPickService.
        Map<String, Object> query = new HashMap<>();
        query.put("code", code);
        if (null != type) {
            query.put("type", type);
        }
        return dataMapKgDataPickService.findOne(BasicQuery.of(query, null), ApplicationRelation.class);
    }

    @Override
    public List<Application> applications(List<String> appCodes) throws DWBusinessException {
        return dataMapKgDataPickService.findByCodes(appCodes, Application.class);
    }

    @Override
    public Application application(String app) throws DWBusinessException {
        return dataMapKgDataPickService.findByCode(app, Application.class);
    }

    @Override
    @Deprecated
    public <T> List<T> find(BasicQuery basicQuery, Class<T> entityClass, KnowledgeGraphDb db, String collectionName) {
        Query query = dataPickService.buildQuery(basicQuery, entityClass);
        // Any db other than TENANT, null included, uses the system template, since the equals call
        // is made on the constant.
        MongoTemplate template = mongoTemplateSys;
        if (KnowledgeGraphDb.TENANT.equals(db)) {
            template = mongoTemplateTenant;
        }
        return template.find(query, entityClass, collectionName);
    }

    @Override
    @Deprecated
    public <T> T findOne(BasicQuery basicQuery, Class<T> entityClass, KnowledgeGraphDb db, String collectionName) {
        // Loads the whole result list and takes the first element, so every match is fetched; null
        // when there are none.
        T t = null;
        List<T> ts = this.find(basicQuery, entityClass, db, collectionName);
        if (CollectionUtils.isNotEmpty(ts)) {
            t = ts.get(0);
        }
        return t;
    }
}
