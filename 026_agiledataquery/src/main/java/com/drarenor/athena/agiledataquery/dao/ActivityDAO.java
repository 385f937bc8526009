/*
 * Reads activity configuration documents from the activityConfigsBasic MongoDB collection through
 * one injected MongoTemplate, building a Criteria per method and mapping the results to Activity,
 * ActivityBaseInfoVO or plain maps. Most lookups add the tenant clause from getCriteriaByTenantId,
 * which admits documents owned by the tenant, by SYSTEM or by nobody, and optionally those naming
 * the tenant in inclusionTenant. findActivityNoTenantId, getDataEntryByNameSpace, findOneByCode,
 * getAllActivity and getAllABiReportCodes apply no tenant filter. The class holds no state besides
 * the template, so calls may come in any order.
 */
package com.drarenor.athena.agiledataquery.dao;

import com.drarenor.athena.agiledataquery.domain.activity.Activity;
import com.drarenor.athena.agiledataquery.domain.activity.ActivityBaseInfoVO;
import com.drarenor.athena.agiledataquery.domain.common.BaseEntity;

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
     * The bean is picked by its name, so other MongoTemplate beans in the context do not make this
     * injection ambiguous.
     */
    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplateSystem;

    /**
     * 取全部ABI報表code
     * @return
     */
    public List<String> getAllABiReportCodes(){
        Criteria criteria = Criteria.where("category").is("ABI-STATEMENT");
        List<Activity> result = mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
        // Searches across all tenants and versions; distinct keeps the first occurrence of each
        // code, so a code stored once per tenant or version is returned only once.
        return result.stream().map(BaseEntity::getCode).distinct().collect(Collectors.toList());
    }

    /**
     * 根據code及version查詢
     * 依條件:inclusionTenant
     * @param activityCode
     * @param tenantVersion
     * @param tenantId
     * @return
     */
    public List<Activity> getActivityByCodeAndVersion(String activityCode,String tenantVersion ,String tenantId) {
        Criteria criteria = Criteria.where("code").is(activityCode)
                .and("version").is(tenantVersion)
                .andOperator(getCriteriaByTenantId(tenantId,true));
        // The tenant clause sits under $and, so its $or combines with the code and version
        // equalities; documents that only list the tenant in inclusionTenant match as well.
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    public List<Activity> getCommonBaseData(String tenantId) {
        Criteria criteria = Criteria.where("nameSpace").is("common").andOperator(getCriteriaByTenantId(tenantId,true));
        // No version filter here, so several versions of the same common activity can be returned.
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    /**
     *  讀取審核節點的基礎資料
     *
     * @param activityIdList
     * @return
     */
    public List<ActivityBaseInfoVO> getApproveActivityListByActivityIds(List<String> activityIdList, String tenantId,
                                                                        String tenantVersion) {
        // 創建查詢對象
        Criteria criteria = Criteria.where("code").in(activityIdList)
                .and("version").is(tenantVersion)
                .and("category").is("APPROVAL")
                .andOperator(getCriteriaByTenantId(tenantId,false));
        // Passing false means a document that names this tenant only in inclusionTenant is not
        // returned, unlike the other tenant-filtered queries; an empty activityIdList becomes $in
        // [] and matches nothing.
        return mongoTemplateSystem.find(Query.query(criteria), ActivityBaseInfoVO.class, "activityConfigsBasic");
    }

    public List<Activity> getActivitiesByPattern(String tenantId, String pattern, String tenantVersion,
                                                 List<String> codes) {
        Criteria criteria = Criteria.where("code").in(codes)
                .and("version").is(tenantVersion)
                .and("pattern").is(pattern)
                .andOperator(getCriteriaByTenantId(tenantId,true));
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    public List<Activity> getReportActivitiesByCode(List<String> reportCodes, String tenantId,String tenantVersion) {
        // Duplicates are not removed: the same code can come back once as the SYSTEM copy and once
        // as the tenant copy.
        Criteria criteria = Criteria.where("code").in(reportCodes)
                .and("version").is(tenantVersion)
                .andOperator(getCriteriaByTenantId(tenantId,true));
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    public Activity findActivityNoTenantId(String bizCode) {
        // With no tenant or version filter, the first matching document in MongoDB's natural order
        // is returned, or null if none match.
        Criteria criteria = Criteria.where("code").is(bizCode)
                .andOperator(new Criteria().orOperator(Criteria.where("pattern").nin("DATA_ENTRY", "STATEMENT"), Criteria.where("pattern").is(null))
                );
        return mongoTemplateSystem.findOne(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    public List<Activity> getActivitiesByPatternCondition(String pattern, String condition, String tenantId, String tenantVersion) {
        // condition is used as an unanchored regular expression, so a name merely containing it
        // matches and characters such as . or ( keep their regex meaning; a hit in name or in any
        // of the three translations is enough.
        Criteria nameCriteria = new Criteria().orOperator(
                Criteria.where("name").regex(condition),
                Criteria.where("lang.name.zh_TW").regex(condition),
                Criteria.where("lang.name.en_US").regex(condition),
                Criteria.where("lang.name.zh_CN").regex(condition)
        );
        Criteria criteria = new Criteria().andOperator(
                Criteria.where("version").is(tenantVersion),
                Criteria.where("pattern").is(pattern),
                nameCriteria,
                getCriteriaByTenantId(tenantId,true)
                );
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    public List<Activity> getDataEntryByNameSpace(String nameSpace) {
        Criteria criteria = Criteria.where("nameSpace").is(nameSpace)
                .and("pattern").is("DATA_ENTRY");
        return mongoTemplateSystem.find(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    /**
     * 取得code, name, nameSpace
     * @return
     */
    public List<Map> getAllActivity(){
        // 创建 $group 阶段
        GroupOperation groupOperation = Aggregation.group("code", "name", "nameSpace");
        // 创建 $project 阶段，仅限制结果中的字段
        ProjectionOperation projectOperation = Aggregation.project()
                .and("$_id.code").as("code")
                .and("$_id.name").as("name")
                .and("$_id.nameSpace").as("nameSpace");

        // $group yields one entry per distinct code, name and nameSpace across all tenants and
        // versions, and $project copies the three fields out of the compound _id; a code whose
        // name differs between versions appears once per name.
        Aggregation aggregation = Aggregation.newAggregation(groupOperation, projectOperation);

        // Query results as Map
        AggregationResults<Map> results = mongoTemplateSystem.aggregate(aggregation, "activityConfigsBasic", Map.class);

        return results.getMappedResults();
    }

    /**
     * 根據code取得activity資料
     * @param code
     * @return
     */
    public Activity findOneByCode(String code) {
        Criteria criteria = Criteria.where("code").is(code);
        // Matches on code alone, across tenants and versions, so with several matches the result
        // is whichever document MongoDB yields first.
        return mongoTemplateSystem.findOne(Query.query(criteria), Activity.class, "activityConfigsBasic");
    }

    /**
     * 根據tenantID取得對應criteria
     * @param tenantId
     * @param inclusionTenant 是否同時比對inclusionTenant
     * @return
     */
    public Criteria getCriteriaByTenantId(String tenantId,boolean inclusionTenant) {
        // In $in, null also matches documents that have no tenantId field; for tenant t1 this
        // admits t1, SYSTEM, null or missing owners.
        Criteria criteria = Criteria.where("tenantId").in(tenantId, "SYSTEM",null);
        if(inclusionTenant){
            // inclusionTenant is compared with is, so if it holds an array, a document listing t1
            // among other tenants matches too.
            criteria = new Criteria().orOperator(criteria, Criteria.where("inclusionTenant").is(tenantId));
        }
        return criteria;
    }

}
