/*
 * Persists AppThresholdConfig documents through the tenant-specific MongoTemplate. Reads and
 * deletes refuse to run without a tenantId, so every query is filtered by tenant. Writes take
 * whole documents and do no tenant check of their own.
 */
package com.drarenor.athena.agiledataquery.synonym.dao;

import com.drarenor.athena.agiledataquery.synonym.domain.AppThresholdConfig;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class AppThresholdConfigDao {

    /**
     * The qualifier selects the tenant Mongo template. ErrorSynonymDao instead uses the default
     * unqualified template.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplate;
    
    public void update(AppThresholdConfig appThresholdConfig) {
        // A null config is ignored silently. Otherwise save inserts the document or replaces the
        // one with the same id.
        if (appThresholdConfig == null) {
            return;
        }
        mongoTemplate.save(appThresholdConfig);
    }

    public void saveAll(List<AppThresholdConfig> appThresholdConfigs) {

        // insertAll only inserts, so a document whose id already exists makes the insert fail
        // instead of overwriting it.
        mongoTemplate.insertAll(appThresholdConfigs);
    }

    public List<AppThresholdConfig> findList(String tenantId, String code) {
        // The tenant check runs before the query is built, so findList never searches across
        // tenants.
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("tenantId").is(tenantId));

        if (StringUtils.isNotBlank(code)) {
            // A blank code leaves only the tenant filter. For example, tenantId "t1" with code ""
            // returns every config of t1, while code "A" keeps only appCode "A".
            criteria.and("appCode").is(code);
        }
        query.addCriteria(criteria);
        return mongoTemplate.find(query, AppThresholdConfig.class);
    }

    public void delete(List<String> list, String tenantId) {
        // An empty or null id list returns before the tenant check, so it never throws even when
        // tenantId is blank.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        Query query = new Query(Criteria.where("id").in(list).andOperator(Criteria.where("tenantId").is(tenantId)));
        mongoTemplate.remove(query, AppThresholdConfig.class);
    }
}
