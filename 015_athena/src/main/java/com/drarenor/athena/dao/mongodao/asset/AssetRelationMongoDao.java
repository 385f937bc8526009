/*
 * Reads and writes asset relation documents in MongoDB through a shared repository decorator,
 * matching on the nested source fields (application, userBranch, adpVersion) and on the assetId,
 * type and bizType fields. Most methods build a single Criteria, wrap it in a Query and hand it to
 * the decorator for find, findOne, count, delete or remove. The two pagination methods work as a
 * pair: both combine a base application filter with an optional advanced or keyword filter from
 * buildAdvancedCondition, then group by assetId, so the count and the page agree only when called
 * with the same condition, appCode and type.
 */
package com.drarenor.athena.dao.mongodao.asset;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.asset.AssetRelationInfoDto;
import com.drarenor.athena.mongodb.domain.application.AssetDefinition;
import com.drarenor.athena.mongodb.domain.application.AssetRelation;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.aggregation.MatchOperation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

/**
 * 交付标准资产相关性查询持久层实现
 */
@Repository
@Slf4j
public class AssetRelationMongoDao {

    /**
     * Every query and write in this class goes through this one decorator; the class holds no
     * other state.
     */
    @Autowired
    private MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;


    public void save(AssetRelation assetRelation) {
        mongoPrimaryRepositoryDecorator.save(assetRelation);
    }

    /**
     * Matches every relation type for the asset within the application, with no filter on branch,
     * version or bizType.
     */
    public List<AssetRelation> find(String assetId, String application) {
        Query query = new Query(Criteria.where("assetId").is(assetId).and("source.application").is(application));
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class);
    }

    /**
     * Unlike find, this ignores the asset and the relation type and keeps only relations whose
     * bizType is the fixed code DTD.
     */
    public List<AssetRelation> findByApplication(String application) {
        Query query = new Query(Criteria.where("source.application").is(application)
                .and("bizType").is("DTD"));
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class);
    }

    /**
     * Same as findByApplication but narrowed further to relations of type ref.
     */
    public List<AssetRelation> findByRefApplication(String application) {
        Query query = new Query(Criteria.where("source.application").is(application)
                .and("type").is("ref")
                .and("bizType").is("DTD"));
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class);
    }

    @Deprecated
    public void delete(String assetId, String application, String type) {
        // Removes every match across all branches and versions of the application, since neither
        // is part of the filter.
        Query query = new Query(Criteria.where("assetId").is(assetId).and("source.application").is(application).and("type").is(type));
        mongoPrimaryRepositoryDecorator.delete(query, AssetRelation.class);
    }

    /**
     * All four fields are matched by exact equality, so a null or empty branch or version in the
     * DTO only matches documents holding that same value.
     */
    public AssetRelation selectByAssetIdAndAdpVersionAndUserBranchAndApplication(AssetRelationInfoDto assetRelationInfoDto) {
        Criteria criteria = Criteria.where("assetId").is(assetRelationInfoDto.getAssetId())
                .and("source.application").is(assetRelationInfoDto.getApplication())
                .and("source.userBranch").is(assetRelationInfoDto.getUserBranch())
                .and("source.adpVersion").is(assetRelationInfoDto.getAdpVersion());
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.findOne(query, AssetRelation.class);
    }

    public void insert(AssetRelation assetRelation) {
        mongoPrimaryRepositoryDecorator.insert(assetRelation);
    }

    /**
     * The assetId in the DTO is not used here, so this removes every relation of that application,
     * branch and version at once.
     */
    public void delete(AssetRelationInfoDto assetRelationInfoDto) {
        Criteria criteria = Criteria.where("source.application").is(assetRelationInfoDto.getApplication())
                .and("source.userBranch").is(assetRelationInfoDto.getUserBranch())
                .and("source.adpVersion").is(assetRelationInfoDto.getAdpVersion());
        Query query = new Query(criteria);
        mongoPrimaryRepositoryDecorator.delete(query, AssetRelation.class);
    }

    /**
     * Application, bizType and the ref type are always required; branch, version and assetId are
     * added only when non-empty, so leaving userBranch empty matches every branch rather than an
     * empty one.
     */
    public List<AssetRelation> select(AssetRelationInfoDto assetRelationInfoDto, AssetDefinition.AssetTypeEnum assetTypeEnum) {
        Criteria criteria = Criteria.where("source.application").is(assetRelationInfoDto.getApplication())
                .and("bizType").is(assetTypeEnum.getCode())
                .and("type").is("ref");
        if (StringUtils.isNotEmpty(assetRelationInfoDto.getUserBranch())) {
            criteria.and("source.userBranch").is(assetRelationInfoDto.getUserBranch());
        }
        if (StringUtils.isNotEmpty(assetRelationInfoDto.getAdpVersion())) {
            criteria.and("source.adpVersion").is(assetRelationInfoDto.getAdpVersion());
        }
        if (StringUtils.isNotEmpty(assetRelationInfoDto.getAssetId())) {
            criteria.and("assetId").is(assetRelationInfoDto.getAssetId());
        }
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class);
    }

    /**
     * Counts relations of every type and branch for the asset in the application, not only ref
     * relations.
     */
    public Long selectRefCountByAssetIdAndApplication(String assetId, String application) {
        Criteria criteria = Criteria.where("assetId").is(assetId).and("source.application").is(application);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.count(query, AssetRelation.class);
    }

    /**
     * The in clause limits the delete to the listed assets; all four conditions must match
     * together.
     */
    public void deleteByAssetIdsAndVersionAndBranchAndApp(List<String> assetIds, String adpVersion, String branch, String application) {
        Criteria criteria = Criteria.where("source.application").is(application)
                .and("source.userBranch").is(branch)
                .and("source.adpVersion").is(adpVersion)
                .and("assetId").in(assetIds);
        Query query = new Query(criteria);
        mongoPrimaryRepositoryDecorator.delete(query, AssetRelation.class);
    }

    /**
     * Only source.application is projected, so the returned relations carry little else;
     * collecting into a set drops duplicates when several branches or versions of one application
     * reference the asset.
     */
    public Collection<String> selectRefAppAppByAssetId(String assetId) {
        Criteria criteria = Criteria.where("assetId").is(assetId).and("type").is("ref");
        Query query = new Query(criteria);
        query.fields().include("source.application");
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class)
                .stream().map(a -> a.getSource().getApplication()).collect(Collectors.toSet());
    }

    public List<AssetRelation> selectByAssetId(String assetId) {
        Criteria criteria = Criteria.where("assetId").is(assetId);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class);
    }

    /**
     * Returns one assetId per matching document, so an asset with relations in several branches or
     * versions appears several times.
     */
    public List<String> selectAssetIdByAppCode(String appCode, String type) {
        Criteria criteria = Criteria.where("source.application").is(appCode).and("bizType").is(type);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class)
                .stream().map(AssetRelation::getAssetId)
                .collect(Collectors.toList());
    }

    /**
     * Returns the number of distinct assetIds rather than the number of documents; for example
     * relations with assetIds A, A and B form the groups A and B, and the count stage yields total
     * 2.
     */
    public Long selectCountPagination(PageReqCondition<String> pageReqCondition, String appCode, String type) {
        //构建查询条件
        Criteria criteria = buildAdvancedCondition(pageReqCondition);
        // 查询条件
        if (criteria == null) {
            // Without an advanced or keyword filter, the base application and ref filter is used
            // alone, with bizType added only when a type is given.
            criteria = Criteria.where("source.application").is(appCode).and("type").is("ref");
            if (!StringUtils.isEmpty(type)) {
                criteria = criteria.and("bizType").is(type);
            }
        } else {
            Criteria criteria1 = Criteria.where("source.application").is(appCode).and("type").is("ref");
            if (!StringUtils.isEmpty(type)) {
                criteria1 = criteria1.and("bizType").is(type);
            }
            // When an extra filter exists, both sets of conditions are placed in an explicit $and
            // so that neither can overwrite keys in the other.
            criteria = new Criteria().andOperator(criteria1, criteria);
        }
        MatchOperation match = Aggregation.match(criteria);

        Aggregation aggregation = Aggregation.newAggregation(
                match,
                Aggregation.group("assetId"),
                Aggregation.count().as("total")
        );
        // The count stage emits a single document holding total, or nothing when no group was
        // formed.
        AggregationResults<JSONObject> res = mongoPrimaryRepositoryDecorator.aggregate(aggregation, AssetRelation.class, JSONObject.class);
        if (CollectionUtils.isEmpty(res.getMappedResults())) {
            // An empty result means no document matched, so zero is returned instead of reading a
            // missing element.
            return 0L;
        }

        // total arrives as a number in the JSON result and is widened to the Long this method
        // returns.
        return res.getMappedResults().get(0).getInteger("total").longValue();
    }

    /**
     * 按assetId分组后分页查询引用关系
     */
    public List<AssetRelation> selectPagination(PageReqCondition<String> pageReqCondition,String appCode, String type) {
        //构建查询条件
        Criteria criteria = buildAdvancedCondition(pageReqCondition);
        // 查询条件
        if (criteria == null) {
            // These filter steps repeat those of selectCountPagination so the page contents line
            // up with the count it reports.
            criteria = Criteria.where("source.application").is(appCode).and("type").is("ref");
            if (!StringUtils.isEmpty(type)) {
                criteria = criteria.and("bizType").is(type);
            }
        } else {
            Criteria criteria1 = Criteria.where("source.application").is(appCode).and("type").is("ref");
            if (!StringUtils.isEmpty(type)) {
                criteria1 = criteria1.and("bizType").is(type);
            }
            criteria = new Criteria().andOperator(criteria1, criteria);
        }

        // 构造查询
        Query query = new Query(criteria);
        // 分页查询
        query.limit(pageReqCondition.getPageSize());
        // Pages start at 1; for example pageNum 3 with pageSize 10 skips 20 entries.
        query.skip((pageReqCondition.getPageNum() - 1) * pageReqCondition.getPageSize());
        query.with(Sort.by(Sort.Direction.DESC, "_id"));

        MatchOperation match = Aggregation.match(criteria);

        // Each group keeps one whole document per assetId under doc; after grouping, _id holds the
        // assetId, so the descending sort orders pages by assetId before skip and limit cut out
        // one page.
        Aggregation aggregation = Aggregation.newAggregation(
                match,
                Aggregation.group("assetId").first(Aggregation.ROOT).as("doc"),
                Aggregation.sort(Sort.by(Sort.Direction.DESC, "_id")),
                Aggregation.skip((pageReqCondition.getPageNum() - 1) * pageReqCondition.getPageSize()),
                Aggregation.limit(pageReqCondition.getPageSize())
        );
        // The raw collection name is used and results are read as plain JSON, so each document
        // must be converted by hand below.
        AggregationResults<JSONObject> res = mongoPrimaryRepositoryDecorator.aggregate(aggregation, "assetRelation", JSONObject.class);

        List<AssetRelation> result = res.getMappedResults().stream().map(j -> {
            Map doc = (Map) j.get("doc");
            // The Mongo _id is copied as a string into objectId so that the field survives the
            // JSON round trip into AssetRelation.
            doc.put("objectId", doc.get("_id").toString());
            // The map is serialized to a JSON string and parsed back to turn the raw document into
            // an AssetRelation.
            return JSONObject.parseObject(JSONObject.toJSONString(doc), AssetRelation.class);
        }).collect(Collectors.toList());
        return result;
    }

    /**
     * Returns null when neither an advanced query nor a keyword is supplied, which callers treat
     * as having no extra filter.
     */
    private static Criteria buildAdvancedCondition(PageReqCondition<String> pageReqCondition) {
        // 高级查询条件
        Criteria criteria = null;
        // The advanced query takes precedence: a non-null criteria from it makes the keyword below
        // be ignored.
        if (pageReqCondition.getAdvancedQueryParams() != null) {
            Criteria adVancedCriteria = pageReqCondition.getAdvancedQueryParams().buildCriteria();
            if (adVancedCriteria != null) {
                criteria = adVancedCriteria;
            }
        }
        // 普通查询条件，只有当高级查询条件未开启才生效
        if (criteria == null && StringUtils.isNotEmpty(pageReqCondition.getCondition())){
            // 构造查询条件正则表达式
            Pattern pattern = Pattern.compile(".*" + Pattern.quote(pageReqCondition.getCondition()) + ".*", Pattern.CASE_INSENSITIVE);
            criteria = new Criteria();
            // The or has a single branch, so it behaves as a plain regex condition on assetId.
            criteria.orOperator(Criteria.where("assetId").regex(pattern));
        }
        return criteria;
    }

    public AssetRelation selectByObjectId(String objectId) {
        // The id is passed as a string and compared to _id as given.
        Criteria criteria = Criteria.where("_id").is(objectId);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.findOne(query, AssetRelation.class);
    }


    public void deleteByObjectId(String objectId) {
        Criteria criteria = Criteria.where("_id").is(objectId);
        Query query = new Query(criteria);
        mongoPrimaryRepositoryDecorator.delete(query, AssetRelation.class);
    }

    /**
     * Covers every version and relation type of that application branch.
     */
    public List<AssetRelation> selectByApplicationAndBranch(String application, String userBranch) {
        Criteria criteria = Criteria.where("source.application").is(application).and("source.userBranch").is(userBranch);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class);
    }

    public void insertAll(List<AssetRelation> relations) {
        mongoPrimaryRepositoryDecorator.insertAll(relations);
    }

    /**
     * Removes relations of every version and type for that application branch.
     */
    public void deleteByApplicationAndBranch(String application, String userBranch) {
        Criteria criteria = Criteria.where("source.application").is(application).and("source.userBranch").is(userBranch);
        Query query = new Query(criteria);
        mongoPrimaryRepositoryDecorator.delete(query, AssetRelation.class);
    }

    /**
     * Returns a single DTD relation of the application, not tied to any asset, branch or version.
     */
    public AssetRelation findOneAssetRelation(String application) {
        Query query = new Query(Criteria.where("source.application").is(application)
                .and("bizType").is("DTD"));
        return mongoPrimaryRepositoryDecorator.findOne(query, AssetRelation.class);
    }

    /**
     * Only ref relations are returned, across every bizType.
     */
    public List<AssetRelation> selectByApplicationAndBranchAndVersion(String application, String adpVersion, String branch) {
        Criteria criteria = Criteria.where("source.application").is(application)
                .and("source.userBranch").is(branch)
                .and("source.adpVersion").is(adpVersion)
                .and("type").is("ref");
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class);
    }

    public List<AssetRelation> selectByAssetIdAndType(String assetId, String type) {
        Criteria criteria = Criteria.where("assetId").is(assetId).and("type").is(type);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class);
    }

    /**
     * The same four-field lookup as the DTO overload, taking the values as separate arguments;
     * branchKey is matched against source.userBranch.
     */
    public AssetRelation selectByAssetIdAndAdpVersionAndUserBranchAndApplication(String assetId, String adpVersion, String branchKey, String appCode) {
        Criteria criteria = Criteria.where("assetId").is(assetId)
                .and("source.application").is(appCode)
                .and("source.userBranch").is(branchKey)
                .and("source.adpVersion").is(adpVersion);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.findOne(query, AssetRelation.class);
    }

    public List<AssetRelation> selectByUserBranchAndAdpVersionAndApp(String adpVersion, String userBranch, String application) {
        Criteria criteria = Criteria.where("source.adpVersion").is(adpVersion).and("source.userBranch").is(userBranch).and("source.application").is(application);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class);
    }

    /**
     * Uses the decorator's remove with the same three-field filter that
     * selectByUserBranchAndAdpVersionAndApp reads.
     */
    public void deleteByAdpVersionAndBranchAndApplication(String adpVersion, String userBranch, String application) {
        Criteria criteria = Criteria.where("source.adpVersion").is(adpVersion).and("source.userBranch").is(userBranch).and("source.application").is(application);
        Query query = new Query(criteria);
        mongoPrimaryRepositoryDecorator.remove(query, AssetRelation.class);
    }
    
    /**
     * Combines the DTD bizType, the ref type and a specific version, while matching every branch.
     */
    public List<AssetRelation> findByApplicationAndAdpVersion(String application, String adpVersion) {
        Query query = new Query(Criteria.where("source.application").is(application)
                .and("bizType").is("DTD")
                .and("source.adpVersion").is(adpVersion)
                .and("type").is("ref"));
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class);
    }

    public List<String> selectAllIds() {
        Query query = new Query();
        query.fields().include("_id");
        // Reads every relation in the collection and maps each to its objectId.
        return mongoPrimaryRepositoryDecorator.find(new Query(), AssetRelation.class).stream()
                .map(AssetRelation::getObjectId)
                .collect(Collectors.toList());
    }

    public List<AssetRelation> selectByIds(List<String> objIds) {
        // Matches any document whose _id appears in the list.
        Criteria criteria = Criteria.where("_id").in(objIds);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query, AssetRelation.class);
    }
}
