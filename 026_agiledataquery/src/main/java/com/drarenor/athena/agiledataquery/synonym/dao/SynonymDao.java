/*
 * Data access for Synonym documents through the default MongoTemplate; every query is scoped to
 * one tenant, and a missing tenant id raises DWBusinessException. findListPage and the first
 * findList build the same filter: literal substring matches on description and entityTypeName,
 * plus a proper-noun term that may match properNoun, zh_CN_Str or zh_TW_Str. findMap and the
 * second findList fetch by document ids, findOne matches a proper noun exactly, and delete removes
 * by objectId within the tenant.
 */
package com.drarenor.athena.agiledataquery.synonym.dao;

import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class SynonymDao {
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * MongoTemplate.save inserts a new document or replaces the one with the same id; a null
     * synonym is ignored.
     */
    public void insertOrUpdate(Synonym synonym) {
        if (synonym == null) {
            return;
        }
        mongoTemplate.save(synonym);
    }

    /**
     * insertAll only inserts, so an id already present in the collection causes a duplicate-key
     * failure rather than a replacement.
     */
    public void saveAll(List<Synonym> synonyms) {

        mongoTemplate.insertAll(synonyms);
    }

    public PageVo findListPage(String tenantId, String properNoun, String entityTypeName, String des, int page, int pageSize) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("tenantId").is(tenantId));
        if (StringUtils.isNotEmpty(des)) {
            criteria.and("description").regex(Pattern.quote(des));
        }
        if (StringUtils.isNotEmpty(properNoun)) {
            criteria.orOperator(Criteria.where("properNoun").regex(Pattern.quote(properNoun)), Criteria.where("zh_CN_Str").regex(Pattern.quote(properNoun)), Criteria.where("zh_TW_Str").regex(Pattern.quote(properNoun)));
        }

        if (StringUtils.isNotEmpty(entityTypeName)) {
            criteria.and("entityTypeName").regex(Pattern.quote(entityTypeName));
        }

        query.addCriteria(criteria);
        // PageRequest.of takes a zero-based page index and rejects a negative page or a page size
        // below one.
        Pageable pageable = PageRequest.of(page, pageSize);
        // The count runs before the pageable is attached, so totalCount covers all matches, not
        // just one page.
        long totalCount = mongoTemplate.count(query, Synonym.class);
        List<Synonym> synonyms = mongoTemplate.find(query.with(pageable), Synonym.class);

        // Ceiling division: 25 matches with pageSize 10 give 2 full pages plus a remainder of 5,
        // so totalPage is 3.
        int totalPage = (int) (totalCount%pageSize==0?totalCount/pageSize:(totalCount/pageSize+1));
        return new PageVo((int) totalCount, synonyms, page, pageSize,totalPage);
    }

    public Map<String, Synonym> findMap(String tenantId, List<String> ids) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("tenantId").is(tenantId));

        // With null or empty ids no id filter is added, so every synonym of the tenant is
        // returned.
        if (!CollectionUtils.isEmpty(ids)) {
            criteria.and("_id").in(ids);
        }
        query.addCriteria(criteria);
        List<Synonym> synonyms = mongoTemplate.find(query, Synonym.class);
        HashMap<String, Synonym> map = new HashMap<>();
        for (Synonym synonym : synonyms) {
            // Entries are keyed by objectId; if two documents share one, the later one found wins.
            map.put(synonym.getObjectId(), synonym);
        }

        return map;
    }
    public List<Synonym> findList(String tenantId, String properNoun, String entityTypeName, String des) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("tenantId").is(tenantId));
        //属性 描述
        if (StringUtils.isNotEmpty(des)) {
            criteria.and("description").regex(Pattern.quote(des));
        }
        if (StringUtils.isNotEmpty(properNoun)) {
            criteria.orOperator(Criteria.where("properNoun").regex(Pattern.quote(properNoun)), Criteria.where("zh_CN_Str").regex(Pattern.quote(properNoun)), Criteria.where("zh_TW_Str").regex(Pattern.quote(properNoun)));
        }

        if (StringUtils.isNotEmpty(entityTypeName)) {
            criteria.and("entityTypeName").regex(Pattern.quote(entityTypeName));
        }

        query.addCriteria(criteria);
        return mongoTemplate.find(query, Synonym.class);
    }

    public List<Synonym> findList(String tenantId, List<String> ids) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("tenantId").is(tenantId));

        // As in findMap, empty ids fall back to all of the tenant's synonyms.
        if (!CollectionUtils.isEmpty(ids)) {
            criteria.and("_id").in(ids);
        }
        query.addCriteria(criteria);
        return mongoTemplate.find(query, Synonym.class);
    }

    /**
     * Exact, case-sensitive match on properNoun; findOne yields the first match or null when none
     * exists.
     */
    public Synonym findOne(String tenantId, String properNoun) {

        if (StringUtils.isEmpty(tenantId) || StringUtils.isEmpty(properNoun)) {
            throw new DWBusinessException("租户id/专有名词/实体类型不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("tenantId").is(tenantId), Criteria.where("properNoun").is(properNoun)
        );
        query.addCriteria(criteria);
        return mongoTemplate.findOne(query, Synonym.class);
    }

    public void delete(List<String> list, String tenantId) {
        // An empty list returns before the tenant check, so a missing tenant id raises no error in
        // that case.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空");
        }
        // Matches on the objectId field rather than _id, and only within the given tenant.
        Query query = new Query(Criteria.where("objectId").in(list).andOperator(Criteria.where("tenantId").is(tenantId)));
        mongoTemplate.remove(query, Synonym.class);
    }
}
