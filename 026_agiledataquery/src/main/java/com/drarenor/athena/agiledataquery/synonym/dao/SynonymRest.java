/*
 * Reads and writes Synonym documents through the tenant MongoTemplate. insertOrUpdate and saveAll
 * write records; the find methods, the public delete and groupByEntityCount filter by tenantId.
 * Every method that takes a tenantId throws DWBusinessException when it is empty. Text filters go
 * through Pattern.quote, so user input matches as a literal substring instead of as a regex.
 * findList with no ids gathers a tenant's whole set by calling findListPage repeatedly in pages of
 * 5000.
 */
package com.drarenor.athena.agiledataquery.synonym.dao;

import com.drarenor.athena.agiledataquery.synonym.domain.Synonym;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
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
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
public class SynonymRest {

    /**
     * The qualifier selects the tenant template, so every operation in this class runs against
     * that database.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplate;

    /**
     * A null argument is ignored. Otherwise the caller's object is changed in place, because its
     * edit date is overwritten on every call.
     */
    public void insertOrUpdate(Synonym synonym) {
        if (synonym == null) {
            return;
        }
        // 更新编辑时间
        synonym.setEditDate(new Date());
        // 存在就替换,新增就新增
        mongoTemplate.save(synonym);
    }

    public void saveAll(List<Synonym> synonyms) {
        if (CollectionUtils.isEmpty(synonyms)) {
            return;
        }
        // The collected objectIds decide which stored documents are removed before the new list is
        // inserted.
        List<String> collect = synonyms.stream().map(Synonym::getObjectId).collect(Collectors.toList());
        //先删除再添加
        delete(collect);
        // The remove and the insert are separate calls. If insertAll fails, the documents matched
        // by the delete are already gone.
        insertAll(synonyms);
    }

    /**
     * Matches on objectId only, with no tenantId condition, unlike the public two-argument
     * overload.
     */
    private void delete(List<String> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        Query query = new Query(Criteria.where("objectId").in(list));
        mongoTemplate.remove(query, Synonym.class);
    }

    /**
     * Page numbers are zero-based. totalCount is counted over the whole filtered set, not just the
     * returned page.
     */
    public PageVo findListPage(String tenantId, String properNoun, String entityTypeName, String des, int page, int pageSize) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空"); // Handle empty tenantId
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("tenantId").is(tenantId));
        if (StringUtils.isNotEmpty(des)) {
            // Pattern.quote makes regex characters literal. For example, des "a.b" matches "xa.by"
            // but not "axb".
            criteria.and("description").regex(Pattern.quote(des));
        }
        if (StringUtils.isNotEmpty(properNoun)) {
            // properNoun is matched against any one of three fields, while the other filters are
            // ANDed with the tenant condition.
            criteria.orOperator(Criteria.where("properNoun").regex(Pattern.quote(properNoun)),
                    Criteria.where("zh_CN_Str").regex(Pattern.quote(properNoun)),
                    Criteria.where("zh_TW_Str").regex(Pattern.quote(properNoun))
            );
        }
        if (StringUtils.isNotEmpty(entityTypeName)) {
            criteria.and("entityTypeName").regex(Pattern.quote(entityTypeName));
        }
        query.addCriteria(criteria);
        // PageRequest.of rejects a negative page or a pageSize below 1. This also stops the
        // division below from ever seeing zero.
        Pageable pageable = PageRequest.of(page, pageSize);
        // The count runs before with() adds skip and limit to this same Query object.
        long totalCount = mongoTemplate.count(query, Synonym.class);
        List<Synonym> synonyms = mongoTemplate.find(query.with(pageable), Synonym.class);
        // Ceiling division. 12001 records at 5000 per page gives 2 remainder 2001, so 3 pages;
        // 10000 gives exactly 2; 0 gives 0.
        int totalPage = (int) ((totalCount % pageSize == 0) ? (totalCount / pageSize) : (totalCount / pageSize + 1));
        return new PageVo((int) totalCount, synonyms, page, pageSize, totalPage);
    }

    /**
     * Applies the same filters as findListPage but returns every match in one unpaged find.
     */
    public List<Synonym> findList(String tenantId, String properNoun, String entityTypeName, String des) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空"); // Handle empty tenantId
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("tenantId").is(tenantId));
        if (StringUtils.isNotEmpty(des)) {
            criteria.and("description").regex(Pattern.quote(des));
        }
        if (StringUtils.isNotEmpty(properNoun)) {
            criteria.orOperator(Criteria.where("properNoun").regex(Pattern.quote(properNoun)),
                    Criteria.where("zh_CN_Str").regex(Pattern.quote(properNoun)),
                    Criteria.where("zh_TW_Str").regex(Pattern.quote(properNoun))
            );
        }
        if (StringUtils.isNotEmpty(entityTypeName)) {
            criteria.and("entityTypeName").regex(Pattern.quote(entityTypeName));
        }
        query.addCriteria(criteria);
        return mongoTemplate.find(query, Synonym.class);
    }

    public List<Synonym> findList(String tenantId, List<String> ids) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空"); // Handle empty tenantId
        }
        // A null or empty ids list means "all of the tenant's synonyms", fetched 5000 at a time.
        if (CollectionUtils.isEmpty(ids)){
            // 分页查询
            PageVo listPage = findListPage(tenantId, null,null,null,0, 5000);
            int totalPage = listPage.getTotalPage();
            // A totalPage of 0 or 1 means the first page already holds everything, including the
            // empty case.
            if (totalPage<=1){
                return listPage.getList();

            }else {
                // The first page's list is extended in place. With 12001 records, pages 1 and 2
                // are appended to page 0.
                List list = listPage.getList();
                for (int i=1;i<totalPage;i++){
                    PageVo page = findListPage(tenantId, null,null,null,i, 5000);
                    list.addAll(page.getList());
                }
                return list;
            }


        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.andOperator(Criteria.where("tenantId").is(tenantId));
        if (!CollectionUtils.isEmpty(ids)) {
            // ids are compared against _id here, while the delete methods compare against
            // objectId.
            criteria.and("_id").in(ids);
        }
        query.addCriteria(criteria);
        return mongoTemplate.find(query, Synonym.class);
    }

    /**
     * No tenantId filter: this pages through the whole collection.
     */
    public List<Synonym> findAll(int page, int pageSize) {
        Pageable pageable = PageRequest.of(page, pageSize);
        return mongoTemplate.find(new Query().with(pageable), Synonym.class);
    }

    /**
     * Exact equality on all three fields. Returns the first matching document, or null if none
     * matches.
     */
    public Synonym findOne(String tenantId, String entityTypeName, String properNoun) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空"); // Handle empty tenantId
        }
        Query query = new Query();
        Criteria criteria = new Criteria();
        criteria.and("tenantId").is(tenantId).and("properNoun").is(properNoun).and("entityTypeName").is(entityTypeName);
        query.addCriteria(criteria);
        return mongoTemplate.findOne(query, Synonym.class);
    }

    /**
     * An empty list returns before the tenant check, so it never throws even when tenantId is
     * empty.
     */
    public void delete(List<String> list, String tenantId) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空"); // Handle empty tenantId
        }
        // Removes only documents whose objectId is in the list and whose tenantId also matches.
        Query query = new Query(Criteria.where("objectId").in(list).andOperator(
                Criteria.where("tenantId").is(tenantId)));
        mongoTemplate.remove(query, Synonym.class);
    }

    /**
     * Inserts the list as given. Unlike insertOrUpdate, no edit date is set.
     */
    public void insertAll(List<Synonym> synonyms) {
        mongoTemplate.insertAll(synonyms);
    }

    /**
     * Returns a map from entityTypeName to the number of the tenant's synonyms with that name. For
     * example, three "A" and two "B" give {A=3, B=2}.
     */
    public Map<String, Integer> groupByEntityCount(String tenantId) {
        if (StringUtils.isEmpty(tenantId)) {
            throw new DWBusinessException("租户id不能为空"); // Handle empty tenantId
        }
        Map<String, Integer> result = new HashMap<>();

        MatchOperation matchOperation = Aggregation.match(Criteria.where("tenantId").is(tenantId));
        // After grouping, each result row carries the entityTypeName in _id and the row count in
        // "count".
        GroupOperation groupOperation = Aggregation.group("entityTypeName").count().as("count");
        // 创建Aggregation对象
        Aggregation aggregation = Aggregation.newAggregation(
                matchOperation,
                groupOperation
        );
        // 执行聚合操作
        AggregationResults<Map> results = mongoTemplate.aggregate(aggregation, "synonym", Map.class);
        // 处理结果
        List<Map> mappedResults = results.getMappedResults();
        // A tenant with no synonyms gets an empty map.
        if (CollectionUtils.isEmpty(mappedResults)) {
            return new HashMap<>();
        }
        for (Map mappedResult : mappedResults) {
            result.put(mappedResult.get("_id").toString(), (Integer) mappedResult.get("count"));
        }
        return result;
    }

}
