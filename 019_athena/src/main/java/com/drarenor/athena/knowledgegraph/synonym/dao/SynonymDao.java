/*
 * Stores and queries Synonym rows in the tenant MongoDB, and uses the system MongoDB only as the
 * source for dataMigration. Most lookups need a tenantId and add optional regex filters on
 * description, entity type and the three name fields. The results come back either in full or as a
 * page with a computed page count. Bulk writes replace rows by deleting their objectIds before
 * inserting them again. groupByEntityCount aggregates the tenant's synonyms into counts per entity
 * type.
 */
package com.drarenor.athena.knowledgegraph.synonym.dao;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.knowledgegraph.synonym.domain.Synonym;
import com.drarenor.athena.knowledgegraph.synonym.domain.po.PageVo;
import com.drarenor.athena.knowledgegraph.synonym.exception.BusinessException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.aggregation.GroupOperation;
import org.springframework.data.mongodb.core.aggregation.MatchOperation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class SynonymDao {

    /**
     * Holds every Synonym read and write in this class.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    private MongoTemplate mongoTemplate;

    /**
     * Read only by dataMigration, as the copy source.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate systemMongoTemplate;

    /**
     * Null input is ignored; otherwise editDate is stamped with the current time and save inserts
     * or replaces the row by id.
     */
    public void insertOrUpdate(Synonym synonym) {
        if (synonym == null) {
            return;
        }
        synonym.setEditDate(new Date());
        mongoTemplate.save(synonym);
    }

    /**
     * Replace by id: deleting the listed objectIds first lets insertAll add them again without
     * duplicate-key errors. The delete uses the overload that has no tenant filter.
     */
    public void saveAll(List<Synonym> synonyms) {
        if(CollectionUtils.isEmpty(synonyms)){
            return;
        }
        List<String> collect = synonyms.stream().map(Synonym::getObjectId).collect(Collectors.toList());
        delete(collect);
        insertAll(synonyms);
    }

    /**
     * Plain insert, with no editDate stamp and no prior delete.
     */
    public void insertAll(List<Synonym> synonyms) {
        mongoTemplate.insertAll(synonyms);
    }

    /**
     * The given filters combine with AND, and properNoun may match any of properNoun, zh_CN_Str or
     * zh_TW_Str. Filter text is used as an unanchored regex, so it matches anywhere in the field.
     */
    public PageVo findListPage(String tenantId, String properNoun, String entityTypeName, String des, int page, int pageSize) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new BusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(
                Criteria.where("tenantId").is(tenantId)
        );

        if(StringUtils.isNotEmpty(des)){
            criteria.and("description").regex(des);
        }

        // The three name fields form one $or group, which is ANDed with the tenant, description
        // and entity type conditions.
        if(StringUtils.isNotEmpty(properNoun)) {
            criteria.orOperator(Criteria.where("properNoun").regex(properNoun),
                    Criteria.where("zh_CN_Str").regex(properNoun),
                    Criteria.where("zh_TW_Str").regex(properNoun));
        }

        if(StringUtils.isNotEmpty(entityTypeName)){
            criteria.and("entityTypeName").regex(entityTypeName);
        }

        query.addCriteria(criteria);
        // page is zero-based. The count runs on the filtered query before the page window is
        // attached, so it covers all matches.
        Pageable pageable = PageRequest.of(page, pageSize);
        long totalCount = mongoTemplate.count(query, Synonym.class);
        List<Synonym> synonyms = mongoTemplate.find(query.with(pageable), Synonym.class);
        //总共页数计算
        int totalPage = (int) (totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1);
        // totalPage is a ceiling division: 25 matches at pageSize 10 give 3 pages, and 30 matches
        // also give 3.
        return new PageVo((int) totalCount,synonyms, page, pageSize, totalPage);
    }

    /**
     * The result is keyed by objectId; a null or empty id list returns every synonym of the
     * tenant.
     */
    public Map<String,Synonym> findMap(String tenantId, List<String> ids) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new BusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(
                Criteria.where("tenantId").is(tenantId)
        );
        if (!CollectionUtils.isEmpty(ids)) {
            criteria.and("_id").in(ids);
        }
        query.addCriteria(criteria);
        List<Synonym> synonyms = mongoTemplate.find(query, Synonym.class);
        Map<String, Synonym> map = new HashMap<>();
        for (Synonym synonym : synonyms) {
            map.put(synonym.getObjectId(), synonym);
        }
        return map;
    }

    /**
     * Uses the same filters as findListPage but returns every match, unpaged.
     */
    public List<Synonym> findList(String tenantId, String properNoun, String entityTypeName, String des) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new BusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(
                Criteria.where("tenantId").is(tenantId)
        );

        if(StringUtils.isNotEmpty(des)){
            criteria.and("description").regex(des);
        }

        if(StringUtils.isNotEmpty(properNoun)) {
            criteria.orOperator(Criteria.where("properNoun").regex(properNoun),
                    Criteria.where("zh_CN_Str").regex(properNoun),
                    Criteria.where("zh_TW_Str").regex(properNoun));
        }

        if(StringUtils.isNotEmpty(entityTypeName)){
            criteria.and("entityTypeName").regex(entityTypeName);
        }

        query.addCriteria(criteria);
       return mongoTemplate.find(query, Synonym.class);
    }

    /**
     * Same lookup as findMap, returned as a list; with no ids the tenant's whole set comes back.
     */
    public List<Synonym> findList(String tenantId, List<String> ids) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new BusinessException("租户id不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(
                Criteria.where("tenantId").is(tenantId)
        );

        if(!CollectionUtils.isEmpty(ids)) {
            criteria.and("_id").in(ids);
        }
        query.addCriteria(criteria);
        return mongoTemplate.find(query, Synonym.class);
    }

    /**
     * Both fields must match exactly; findOne returns the first match, or null when there is none.
     */
    public Synonym findOne(String tenantId, String properNoun) {
        if(StringUtils.isEmpty(tenantId) || StringUtils.isEmpty(properNoun)) {
            throw new BusinessException("租户id/专有名词/实体类型不能为空");
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(
                Criteria.where("tenantId").is(tenantId),
                Criteria.where("properNoun").is(properNoun)
        );
        query.addCriteria(criteria);
        return mongoTemplate.findOne(query, Synonym.class);
    }

    /**
     * An empty list returns before the tenant check, so that case never throws; otherwise only
     * rows of the given tenant are removed.
     */
    public void delete(List<String> list, String tenantId) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        if (StringUtils.isEmpty(tenantId)) {
            throw new BusinessException("租户id不能为空");
        }
        Query query = new Query(Criteria.where("objectId").in(list).andOperator(Criteria.where("tenantId").is(tenantId)));
        mongoTemplate.remove(query, Synonym.class);
    }

    /**
     * Has no tenant filter, so it removes matching rows across all tenants.
     */
    public void delete(List<String> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        Query query = new Query(Criteria.where("objectId").in(list));
        mongoTemplate.remove(query, Synonym.class);
    }

    /**
     * There is no blank check: a null argument matches rows where that field is null or missing.
     * All three fields must match.
     */
    public Synonym getOne(String tenantId, String properNoun, String entityTypeName) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.and("tenantId").is(tenantId).and("properNoun").is(properNoun).and("entityTypeName").is(entityTypeName);
        query.addCriteria(criteria);
        Synonym one = mongoTemplate.findOne(query,Synonym.class);
        return one;
    }

    /**
     * Matches rows where zh_TW_Str is present and is not the empty string; a stored null still
     * passes both conditions.
     */
    public List<Synonym> getTwIsNotNullList() {
        Query query = new Query(Criteria.where("zh_TW_Str").exists(true).ne(""));
        return mongoTemplate.find(query,Synonym.class);
    }

    /**
     * When called through the Spring proxy with async enabled, this runs on a task executor and
     * the caller does not wait for the copy to finish.
     */
    @Async
    public void dataMigration() {
        long count = systemMongoTemplate.count(new Query(), Synonym.class);
        if (count > 0) {
            int PAGE_SIZE = 1000;
            // The loop reads totalPage + 1 pages: a count of 2500 gives totalPage 2, so pages 0, 1
            // and 2 return 1000, 1000 and 500 rows. A count of 2000 also gives 2, and the empty
            // third page is skipped by the isEmpty check.
            int totalPage = (int) (count / PAGE_SIZE);
            for (int i = 0; i <= totalPage; i++) {
                Pageable pageable = PageRequest.of(i, PAGE_SIZE);
                List<Synonym> synonyms = systemMongoTemplate.find(new Query().with(pageable), Synonym.class);
                if (!CollectionUtils.isEmpty(synonyms)) {
                    mongoTemplate.insertAll(synonyms);
                }
            }
        }
    }

    /**
     * Has no tenant filter; page is zero-based.
     */
    public List<Synonym> findAll(int page,int pageSize) {
        Pageable pageable = PageRequest.of(page, pageSize);
        List<Synonym> synonyms = mongoTemplate.find(new Query().with(pageable), Synonym.class);
        return synonyms;
    }

    /**
     * Counts the tenant's synonyms per entityTypeName, and returns an empty object when the tenant
     * has none.
     */
    public JSONObject groupByEntityCount(String tenantId) {
        JSONObject jsonObject = new JSONObject();
        // 创建聚合操作步骤
        MatchOperation matchOperation = Aggregation.match(Criteria.where("tenantId").is(tenantId));
        // group puts entityTypeName into _id, and count() adds one per row under the key count.
        GroupOperation groupOperation = Aggregation
                .group("entityTypeName")
                .count()
                .as("count");

        // 构建聚合管道（顺序：match → group）
        Aggregation aggregation = Aggregation.newAggregation(
                matchOperation,
                groupOperation
        );

        // 执行聚合并获取结果
        AggregationResults<Map> results = mongoTemplate.aggregate(aggregation, "synonym", Map.class);
        // Rows come from the collection named synonym as raw maps, each holding _id and count
        // keys.
        List<Map> mappedResults = results.getMappedResults();
        if(CollectionUtils.isEmpty(mappedResults)){
            return jsonObject;
        }
        // For example, a row {_id: "drug", count: 4} becomes the entry "drug": 4.
        for(Map map : mappedResults){
            // Synonyms with no entityTypeName group under a null _id and are keyed as "null".
            jsonObject.put(String.valueOf(map.get("_id")), map.get("count"));
        }
        return jsonObject;
    }

}
