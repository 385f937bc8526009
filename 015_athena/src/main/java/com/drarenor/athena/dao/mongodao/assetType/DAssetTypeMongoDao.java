/*
 * Reads and writes asset type documents in MongoDB through a shared repository decorator. The
 * paged list and its count both build their filter with buildSearchCondition, so a page and its
 * total use the same criteria; the list adds skip, limit and a descending _id sort. Other methods
 * look up by id, type, types or status, check for a duplicate name or type by counting with
 * limit(1), and pass save, insert and delete straight to the decorator.
 */
package com.drarenor.athena.dao.mongodao.assetType;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.assetType.AssetTypeListConditionReqDto;
import com.drarenor.athena.mongodb.domain.assetType.AssetType;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;
import com.drarenor.athena.utils.CurThreadInfoUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.mapping.FieldName;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * 高級資產管理-資產類型管理-資料層
 */
@Slf4j
@Repository
public class DAssetTypeMongoDao {

    @Autowired
    private MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;


    /**
     * 獲取資產類型列表
     * @param pageReqCondition AssetTypeListConditionReqDto 分頁資產管理查詢條件
     * @return {@link List<AssetType>}
     */
    public List<AssetType> getAssetTypeList(PageReqCondition<AssetTypeListConditionReqDto> pageReqCondition) {
        // 1. 查詢條件
        Query query = buildSearchCondition(pageReqCondition);
        // 2. 分頁條件
        query.limit(pageReqCondition.getPageSize());
        // pageNum is 1-based, so page 1 skips nothing; pageNum 3 with pageSize 20 skips 40
        // documents and returns the 41st to 60th.
        query.skip((pageReqCondition.getPageNum() - 1) * pageReqCondition.getPageSize());
        // 3. 排序條件
        query.with(Sort.by(Sort.Direction.DESC, "_id"));
        // 4. 查詢
        return mongoPrimaryRepositoryDecorator.find(query, AssetType.class);
    }

    /**
     * 建立Mongo查詢條件
     * @param pageReqCondition
     * @return {@link Query}
     */
    private static Query buildSearchCondition(PageReqCondition<AssetTypeListConditionReqDto> pageReqCondition) {
        // 1. 查詢條件
        Criteria criteria = new Criteria();
        // A null condition leaves the Criteria empty, so the query matches every asset type.
        AssetTypeListConditionReqDto cond = pageReqCondition.getCondition();
        if (cond != null) {
            // 1.1 基本條件
            List<Criteria> andCondition = new ArrayList<>();
            // Category and status are exact-match filters joined with AND; a null or empty value
            // drops that filter instead of matching empty fields.
            if (!StringUtils.isEmpty(cond.getCategory())) {
                andCondition.add(Criteria.where("category").is(cond.getCategory()));
            }
            if (!StringUtils.isEmpty(cond.getStatus())) {
                andCondition.add(Criteria.where("status").is(cond.getStatus()));
            }
            // andOperator is attached only when at least one exact filter was added.
            if (!andCondition.isEmpty()) {
                criteria.andOperator(andCondition);
            }
            // 1.2 模糊查詢
            List<Criteria> orCondition = new ArrayList<>();
            if (!StringUtils.isEmpty(cond.getSearchContent())) {
                // Pattern.quote makes characters such as . or * in the search text match
                // literally, and the surrounding .* with CASE_INSENSITIVE gives a case-insensitive
                // substring match, e.g. "srv" matches "MySRV01".
                Pattern pattern = Pattern.compile(".*" + Pattern.quote(cond.getSearchContent()) + ".*", Pattern.CASE_INSENSITIVE);
                String locale = CurThreadInfoUtils.getLocale();
                orCondition.add(Criteria.where("type").regex(pattern));
                // The localized name is searched only under the current thread's locale key, e.g.
                // locale "en" searches lang.name.en, so names in other languages are not matched.
                orCondition.add(Criteria.where("lang.name." + locale).regex(pattern));
            }
            // The two regex fields are ORed, and this sits on the same Criteria as the AND
            // filters: a document must pass every exact filter and match the text in type or in
            // the localized name.
            if (!orCondition.isEmpty()) {
                criteria.orOperator(orCondition);
            }
        }
        return new Query(criteria);
    }

    /**
     * 獲取符合條件的資產類型總數
     * @param pageReqCondition AssetTypeListConditionReqDto 分頁資產管理查詢條件
     * @return {@link Long}
     */
    public Long countAssetTypeList(PageReqCondition<AssetTypeListConditionReqDto> pageReqCondition) {
        // 1. 查詢條件
        Query query = buildSearchCondition(pageReqCondition);
        // 2. 查詢
        return mongoPrimaryRepositoryDecorator.count(query, AssetType.class);
    }

    /**
     * 根據ID查詢資產類型
     * @param objId 資產類型ID
     * @return {@link AssetType}
     */
     public AssetType selectById(String objId) {
        Criteria id = Criteria.where("_id").is(objId);
        return mongoPrimaryRepositoryDecorator.findOne(new Query(id), AssetType.class);
    }
    /**
     * 檢查是否已經存在相同的資產類型名稱
     *
     * @param name        資產類型名稱
     * @param excludeType 編輯場景下要排除的類型
     * @return Long 是否已經存在相同的資產類型名稱
     */
    public Long checkExistByNameExcludeType(String name ,String excludeType ){
        // Matches the same name on any asset type other than excludeType, so an edited type is not
        // reported as a duplicate of its own name.
        Criteria criteria = Criteria.where("name").is(name)
                .and("type").ne(excludeType);
        Query query = new Query(criteria);
        // The limit is set on the query given to count, so the result serves as a yes/no existence
        // check.
        query.limit(1);
        return mongoPrimaryRepositoryDecorator.count(query, AssetType.class);
    }

    public void save(AssetType assetType){
        mongoPrimaryRepositoryDecorator.save(assetType);

    }

    public void insert(AssetType assetType){
        mongoPrimaryRepositoryDecorator.insert(assetType);
    }

    /**
     *
     * @param type
     * @return Long 是否已經存在相同的資產類型type識別碼
     */
    public Long checkExistByType(String type){
        // Exact match on the type code, with the same limit(1) existence-style count as the name
        // check.
        Criteria criteria = Criteria.where("type").is(type);
        Query query = new Query(criteria);
        query.limit(1);
        return mongoPrimaryRepositoryDecorator.count(query, AssetType.class);
    }

    public void delete(AssetType assetType){
        mongoPrimaryRepositoryDecorator.delete(assetType);
    }

    /**
     * 根據資產類型狀態查詢數據
     * @param status
     * @return
     */
    public List<AssetType> selectByStatus(List<String> status){
        Criteria criteria = Criteria.where("status").in(status);
        Query query = new Query(criteria);
        // The listed configuration fields are left out of the result, so they come back unset on
        // the returned objects.
        query.fields().exclude("apiList","openApiList","dependencyRule","metadata","dataCollectConfig","manageContextRule");
        // Sorting by status descending keeps documents of each requested status together.
        query.with(Sort.by(Sort.Direction.DESC, "status"));
        return mongoPrimaryRepositoryDecorator.find(query, AssetType.class);
    }

    /**
     * 根據資產類型type查詢數據
     * @param type
     * @return
     */
    public AssetType selectByType(String type) {
        Criteria typeCriteria = Criteria.where("type").is(type);
        return mongoPrimaryRepositoryDecorator.findOne(new Query(typeCriteria), AssetType.class);
    }

    public List<AssetType> selectKeyByTypes(Collection<String> types) {
        // A null or empty collection returns an empty list without querying the database.
        if (CollUtil.isEmpty(types)) {
            return Collections.emptyList();
        }
        Query query = new Query(Criteria.where("type").in(types));
        // The projection keeps only the id and type; every other field comes back unset.
        query.fields().include(FieldName.ID.name(), "type");
        return mongoPrimaryRepositoryDecorator.find(query, AssetType.class);
    }

    /**
     * 可分批次根據id集合查詢
     * @param objIds 資產類型ID集合
     * @return {@link List<AssetType>} 資產類型集合
     */
    public List<AssetType> selectByIdsChunk(Collection<String> objIds) {
        // 1. 查詢條件
        if (CollUtil.isEmpty(objIds)) {
            return Collections.emptyList();
        }
        // All ids go into one $in query, and results follow database order, not the order of
        // objIds.
        Criteria id = Criteria.where("_id").in(objIds);
        Query query = new Query(id);
        // 2. 查詢
        return mongoPrimaryRepositoryDecorator.find(query, AssetType.class);
    }
}
