/*
 * Reads activity configuration documents from the "activityConfigsBasic" collection through the
 * MongoTemplate qualified as knowledgegraphSystem. Most lookups combine code, version, pattern or
 * category filters with getCriteriaByTenantId, which limits results to the caller's tenant, the
 * "SYSTEM" tenant and documents whose tenantId is null or missing, and optionally to documents
 * naming the tenant in inclusionTenant. getAllActivity instead aggregates documents into distinct
 * code, name and nameSpace groups. The injected template is the only shared state, so the methods
 * need no call order.
 */
package com.drarenor.athena.knowledgegraph.dao;

import com.drarenor.athena.domain.common.BaseEntity;
import com.drarenor.athena.kg.activity.Activity;
import com.drarenor.athena.kg.activity.ActivityBaseInfoVO;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.aggregation.GroupOperation;
import org.springframework.data.mongodb.core.aggregation.ProjectionOperation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class ActivityDAO {


    /**
     * The qualifier picks which MongoTemplate bean is injected; every method here queries through
     * it.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplateSystem;

    /**
     * 获取所有ABI报表id
     */
    public List<String> getAllABiReportCodes() {
        Criteria criteria = Criteria.where("category").is("ABI-STATEMENT");
        List<Activity> result = mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
        // Several documents can share one code, for example with different version values, so
        // distinct keeps each code once.
        return result.stream().map(BaseEntity::getCode).distinct().collect(Collectors.toList());
    }

    /**
     * A list is returned because a tenant document and a SYSTEM document with the same code and
     * version can both match.
     */
    public List<Activity> getActivityByCodeAndVersion(String activityCode, String tenantVersion, String tenantId) {
        Criteria criteria = Criteria.where("code").is(activityCode)
                .and("version").is(tenantVersion)
                .andOperator(getCriteriaByTenantId(tenantId, true));
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    public List<Activity> getCommonBaseData(String tenantId) {
        Criteria criteria = Criteria.where("nameSpace").is("common")
                .andOperator(getCriteriaByTenantId(tenantId, true));
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    /**
     * Passing false skips the inclusionTenant alternative, so only tenantId decides tenant
     * visibility for approval activities.
     */
    public List<ActivityBaseInfoVO> getApproveActivityListByActivityIds(List<String> activityIdList, String tenantId, String tenantVersion) {
        Criteria criteria = Criteria.where("code").in(activityIdList)
                .and("version").is(tenantVersion)
                .and("category").is("APPROVAL")
                .andOperator(getCriteriaByTenantId(tenantId, false));
        return mongoTemplateSystem.find(Query.query(criteria), ActivityBaseInfoVO.class, "activityConfigsBasic");
    }

    public List<Activity> getActivitiesByPattern(String tenantId, String pattern, String tenantVersion, List<String> codes) {
        // An empty codes list matches no documents, so the result is then empty.
        Criteria criteria = Criteria.where("code").in(codes)
                .and("version").is(tenantVersion)
                .and("pattern").is(pattern)
                .andOperator(getCriteriaByTenantId(tenantId, true));
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    public List<Activity> getReportActivitiesByCode(List<String> reportCodes, String tenantId, String tenantVersion) {
        Criteria criteria = Criteria.where("code").in(reportCodes)
                .and("version").is(tenantVersion)
                .andOperator(getCriteriaByTenantId(tenantId, true));
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    /**
     * No tenant or version filter applies; findOne returns the first matching document, or null
     * when none matches.
     */
    public Activity findActivityNoTenantId(String bizCode) {
        Criteria criteria = Criteria.where("code").is(bizCode)
                .andOperator(new Criteria().orOperator(
                        Criteria.where("pattern").nin("DATA_ENTRY", "STATEMENT"),
                        Criteria.where("pattern").is(null)
                ));

        return mongoTemplateSystem.findOne(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }


    /**
     * 依Activity模式和搜索条件查询活动
     *
     * @param pattern
     * @param condition
     * @param tenantId
     * @param tenantVersion
     */
    public List<Activity> getActivitiesByPatternCondition(String pattern, String condition, String tenantId,String tenantVersion) {
        // The condition is used as an unanchored regular expression, so it matches anywhere in a
        // name, and characters such as '.' or '(' keep their regex meaning.
        Criteria nameCriteria = new Criteria().orOperator(Criteria.where("name").regex(condition),
                Criteria.where("lang.name.zh_TW").regex(condition),
                Criteria.where("lang.name.en_US").regex(condition),
                Criteria.where("lang.name.zh_CN").regex(condition));

        // All four conditions sit in one $and, which keeps the name $or and the tenant $or as
        // separate clauses.
        Criteria criteria = new Criteria().andOperator(Criteria.where("version").is(tenantVersion),
                Criteria.where("pattern").is(pattern),
                nameCriteria,
                getCriteriaByTenantId(tenantId,true));
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    /**
     * No tenant or version filter applies here, so every version and tenant of the nameSpace is
     * returned.
     */
    public List<Activity> getDataEntryByNameSpace(String nameSpace) {
        Criteria criteria = Criteria.where("nameSpace").is(nameSpace)
                .and("pattern").is("DATA_ENTRY");

        return mongoTemplateSystem.find(Query.query(criteria), Activity.class,
                "activityConfigsBasic");
    }

    public List<Map> getAllActivity() {
        // Grouping on three fields puts them into a compound _id; for example two documents with
        // code A, name X and nameSpace common become one group.
        GroupOperation groupOperation = Aggregation.group("code", "name", "nameSpace");

        // The projection copies the grouped values out of _id, so the A, X, common group becomes a
        // map with code A, name X and nameSpace common.
        ProjectionOperation projectOperation = Aggregation.project()
                .and("$_id.code").as("code")
                .and("$_id.name").as("name")
                .and("$_id.nameSpace").as("nameSpace");


        Aggregation aggregation = Aggregation.newAggregation(
                new AggregationOperation[]{groupOperation,
                projectOperation});

        AggregationResults<Map> results = mongoTemplateSystem.aggregate(aggregation, "activityConfigsBasic",
                Map.class);
        return results.getMappedResults();
    }

    /**
     * Ignores tenant and version, so the document returned depends on which match the server finds
     * first.
     */
    public Activity findOneByCode(String code) {
        Criteria criteria = Criteria.where("code").is(code);
        return mongoTemplateSystem.findOne(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    /**
     * For tenantId t1 with inclusionTenant true, a document matches when its tenantId is t1,
     * SYSTEM, null or missing, or when its inclusionTenant equals t1.
     */
    public Criteria getCriteriaByTenantId(String tenantId,boolean inclusionTenant){
        // If tenantId is null, only SYSTEM documents and those without a tenantId match this
        // clause.
        Criteria criteria = Criteria.where("tenantId").in(tenantId, "SYSTEM", null);
        if(inclusionTenant){
            criteria = new Criteria().orOperator(criteria,Criteria.where("inclusionTenant").is(tenantId));
        }
        return criteria;
    }
}
