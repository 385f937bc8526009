/*
 * Builds ad hoc MongoDB queries over Assistant documents through a named template, on top of the
 * shared base DAO. Each filter field of the DTO is added only when it is set, and all added
 * conditions are combined with AND. The base class reads entityClass, so the constructor must set
 * it before any query runs.
 */
package com.drarenor.athena.ania.mongo.repository;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.ania.dto.AssistantMongoDto;
import com.drarenor.athena.ania.mongo.domain.Assistant;

import java.util.List;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class AssistantMgDao extends CommonAsaMgDao<Assistant>{

    /**
     * Binds to the template qualified as asaMongoTemplate, so these queries run against that
     * database rather than the default one.
     */
    public AssistantMgDao(@Qualifier("asaMongoTemplate") MongoTemplate template) {
        super(template);
        this.entityClass = Assistant.class;
    }

    /**
     * Every DTO field that is null or empty adds no condition, so an all-empty DTO returns the
     * whole collection. For example, tenantId "t1" with assistantTypes [1, 2] becomes {tenantId:
     * "t1", assistantType: {$in: [1, 2]}}.
     */
    public List<Assistant> find(AssistantMongoDto assistantMongoDto) {
        Query asstQuery = new Query();
        // StrUtil.isNotEmpty skips null and "" but keeps whitespace, so a version of " " still
        // filters on that exact value.
        if (StrUtil.isNotEmpty(assistantMongoDto.getVersion())) {
            asstQuery.addCriteria(Criteria.where("version").is(assistantMongoDto.getVersion()));
        }
        if (CollUtil.isNotEmpty(assistantMongoDto.getClientTypes())) {
            asstQuery.addCriteria(Criteria.where("clientType").in(assistantMongoDto.getClientTypes()));
        }
        if (CollUtil.isNotEmpty(assistantMongoDto.getAssistantTypes())) {
            asstQuery.addCriteria(Criteria.where("assistantType").in(assistantMongoDto.getAssistantTypes()));
        }
        if (StrUtil.isNotEmpty(assistantMongoDto.getTenantId())) {
            asstQuery.addCriteria(Criteria.where("tenantId").is(assistantMongoDto.getTenantId()));
        }
        if (StrUtil.isNotEmpty(assistantMongoDto.getAssistantCode())) {
            asstQuery.addCriteria(Criteria.where("assistantCode").is(assistantMongoDto.getAssistantCode()));
        }
        // The DTO's orSourceCustom value filters the stored sourceCustom field. A null skips it,
        // while an explicit value matches only that value.
        if (null != assistantMongoDto.getOrSourceCustom()) {
            asstQuery.addCriteria(Criteria.where("sourceCustom").is(assistantMongoDto.getOrSourceCustom()));
        }
        if (null != assistantMongoDto.getStatus()) {
            asstQuery.addCriteria(Criteria.where("status").is(assistantMongoDto.getStatus()));
        }

        return template.find(asstQuery, entityClass);
    }

    /**
     * A narrower variant that filters only on sourceCustom and assistantType. It ignores tenant,
     * version and status, so with both fields unset it returns every assistant.
     */
    public List<Assistant> findDefault(AssistantMongoDto assistantMongoDto) {
        Query asstQuery = new Query();
        if (null != assistantMongoDto.getOrSourceCustom()) {
            asstQuery.addCriteria(Criteria.where("sourceCustom").is(assistantMongoDto.getOrSourceCustom()));
        }
        if (CollUtil.isNotEmpty(assistantMongoDto.getAssistantTypes())) {
            asstQuery.addCriteria(Criteria.where("assistantType").in(assistantMongoDto.getAssistantTypes()));
        }
        return template.find(asstQuery, entityClass);
    }

    /**
     * 查询该assistantCode对应的助理数量
     * @param assistantCode
     * @return
     */
    public Long count(String assistantCode) {
        Query sceneQuery = new Query();
        sceneQuery.addCriteria(Criteria.where("assistantCode").is(assistantCode));

        // Counts across all versions and tenants. A code that does not exist gives 0, not null.
        return template.count(sceneQuery,entityClass);
    }
}
