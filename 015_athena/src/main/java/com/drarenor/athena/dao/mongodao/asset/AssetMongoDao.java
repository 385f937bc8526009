/*
 * Reads and writes Asset documents in MongoDB. Each public method turns its arguments into a
 * Spring Data Criteria, projection, sort or Update and passes it to the injected decorator. An
 * asset is found through its shared assetId or code, its document _id, or fields of its
 * manageContext sub-document: application, branch, adpVersion, adpStatus and, in some lookups,
 * dataId. The two designer-pagination methods build the same filter, one to count matches and one
 * to fetch a page, and both start from the private search-condition builder. The class keeps no
 * state of its own besides the injected decorator.
 */
package com.drarenor.athena.dao.mongodao.asset;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.asset.DesignerAssetListReqDto;
import com.drarenor.athena.enums.VersionStatusEnum;
import com.drarenor.athena.mongodb.domain.application.Asset;
import com.drarenor.athena.mongodb.domain.application.AssetDefinition;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Field;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
@Slf4j
public class AssetMongoDao {
    /**
     * Every query, update, insert and delete in this class goes through this decorator, and no
     * method adds its own caching or retries around it.
     */
    @Autowired
    private MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;

    public void save(Asset asset){
        mongoPrimaryRepositoryDecorator.save(asset);
    }

    /**
     * Matches on the shared assetId, not on _id, and applies no sort. If several versions share
     * the assetId, this query does not fix which one comes back.
     */
    public Asset findOne(String assetId){
        Query query = new Query(Criteria.where("assetId").is(assetId));
        return mongoPrimaryRepositoryDecorator.findOne(query,Asset.class);
    }

    public List<Asset> findByApplication(String application){
        Query query = new Query(Criteria.where("manageContext.application").is(application));
        return mongoPrimaryRepositoryDecorator.find(query,Asset.class);
    }

    /**
     * An empty list produces an $in with no values, which matches no documents, so the result is
     * an empty list.
     */
    public List<Asset> findByAssetIds(List<String> assetIds){
        Query query = new Query(Criteria.where("assetId").in(assetIds));
        return mongoPrimaryRepositoryDecorator.find(query,Asset.class);
    }

    /**
     * Removes every document whose assetId matches, so all versions and branches of that asset go.
     * The overload below removes a single entity instead.
     */
    public void delete(String assetId){
        Query query = new Query(Criteria.where("assetId").is(assetId));
        mongoPrimaryRepositoryDecorator.delete(query,Asset.class);
    }

    public void insert(Asset asset){ mongoPrimaryRepositoryDecorator.insert(asset); }
    public void delete(Asset asset){mongoPrimaryRepositoryDecorator.delete(asset); }

    public List<Asset> selectByCodeAndApplication(String code, String application) {
        Criteria criteria = Criteria.where("manageContext.application").is(application).and("code").is(code);
        return mongoPrimaryRepositoryDecorator.find(new Query(criteria),Asset.class);
    }

    public List<Asset> selectByAssetId(String assetId) {
        Criteria criteria = Criteria.where("assetId").is(assetId);
        return mongoPrimaryRepositoryDecorator.find(new Query(criteria),Asset.class);
    }

    /**
     * All three fields must match exactly. A null sourceBranch or adpVersion becomes an equality
     * test against null, which in MongoDB also matches documents where the field is missing.
     */
    public Asset selectByAssetIdAndSourceBranchAndAdpVersion(String assetId,String sourceBranch, String adpVersion) {
        Criteria criteria = Criteria.where("assetId").is(assetId).and("manageContext.branch").is(sourceBranch).and("manageContext.adpVersion").is(adpVersion);
        return mongoPrimaryRepositoryDecorator.findOne(new Query(criteria),Asset.class);
    }

    /**
     * Only documents whose status is currently "effect" are switched to "draft", and their
     * editDate and editBy are stamped. updateMulti changes every such version, and if none is in
     * effect nothing is written.
     */
    public void updateDraftAdpStatusByAssetId(String editBy,String assetId) {
        Update update = new Update();
        update.set("manageContext.adpStatus", "draft");
        update.set("editDate", new Date());
        update.set("editBy", editBy);
        Criteria criteria = Criteria.where("assetId").is(assetId).and("manageContext.adpStatus").is("effect");
        mongoPrimaryRepositoryDecorator.updateMulti(new Query(criteria),update,Asset.class);
    }

    public Asset selectEffectByAssetId(String assetId) {
        Criteria criteria = Criteria.where("assetId").is(assetId).and("manageContext.adpStatus").is("effect");
        return mongoPrimaryRepositoryDecorator.findOne(new Query(criteria),Asset.class);
    }

    /**
     * Applies the same "effect" status filter as the single-id lookup above but across many ids.
     * An asset with more than one version in effect returns more than one document.
     */
    public List<Asset> selectEffectByAssetIds(Collection<String> assetIds) {
        Criteria criteria = Criteria.where("assetId").in(assetIds).and("manageContext.adpStatus").is("effect");
        return mongoPrimaryRepositoryDecorator.find(new Query(criteria),Asset.class);
    }

    /**
     * The projection leaves businessData and content out, so these two fields are unset on the
     * returned objects. Elsewhere the ids are compared with _id as given.
     */
    public List<Asset> selectBasicInfoByObjectId(List<String> objIds) {
        Criteria criteria = Criteria.where("_id").in(objIds);
        Query query = new Query(criteria);
        query.fields().exclude("businessData","content");
        return mongoPrimaryRepositoryDecorator.find(query,Asset.class);
    }

    public Asset selectByObjectId(String objId) {
        Criteria criteria = Criteria.where("_id").is(objId);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.findOne(query,Asset.class);
    }

    /**
     * The adpVersion filter is added only when the version is non-empty. For example, code "c1",
     * application "app", branch "develop" and an empty version match every version of c1 on that
     * branch. asset.getManageContext() must not be null.
     */
    public List<Asset> selectByCodeAndApplicationAndSourceBranchAndAdpVersion(Asset asset) {
        Criteria criteria = Criteria.where("code").is(asset.getCode())
                .and("manageContext.application").is(asset.getManageContext().getApplication())
                .and("manageContext.branch").is(asset.getManageContext().getBranch());
        if(StringUtils.isNotEmpty(asset.getManageContext().getAdpVersion())){
            criteria.and("manageContext.adpVersion").is(asset.getManageContext().getAdpVersion());
        }
        return mongoPrimaryRepositoryDecorator.find(new Query(criteria),Asset.class);
    }

    /**
     * Uses the same optional-version rule as the select above, so an empty adpVersion deletes
     * every version of the code on that branch, not just one.
     */
    public void deleteByCodeAndApplicationAndSourceBranchAndAdpVersion(Asset asset) {
        Criteria criteria = Criteria.where("code").is(asset.getCode())
                .and("manageContext.application").is(asset.getManageContext().getApplication())
                .and("manageContext.branch").is(asset.getManageContext().getBranch());
        if(StringUtils.isNotEmpty(asset.getManageContext().getAdpVersion())){
            criteria.and("manageContext.adpVersion").is(asset.getManageContext().getAdpVersion());
        }
        mongoPrimaryRepositoryDecorator.delete(new Query(criteria),Asset.class);
    }

    /**
     * Sorting adpVersion in descending order and limiting to one makes findOne return the
     * top-sorted version. The order follows MongoDB's comparison of the stored adpVersion values.
     */
    public Asset selectLatestVersionByAssetIdAndSourceBranchAndApplication(String assetId, String branch, String application) {
        Criteria criteria = Criteria.where("assetId").is(assetId)
                .and("manageContext.application").is(application)
                .and("manageContext.branch").is(branch);
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Direction.DESC, "manageContext.adpVersion"));
        query.limit(1);
        return mongoPrimaryRepositoryDecorator.findOne(query,Asset.class);
    }

    /**
     * Only assetId is projected and the query is limited to one match, so the returned Asset
     * carries little beyond assetId. It is null when no document matches.
     */
    public Asset selectAssetIdByCodeAndApplication(String code, String application) {
        Criteria criteria = Criteria.where("manageContext.application").is(application).and("code").is(code);
        Query query = new Query(criteria);
        query.fields().include("assetId");
        query.limit(1);
        return mongoPrimaryRepositoryDecorator.findOne(query,Asset.class);
    }

    /**
     * Only application is required. Empty adpVersion or branch arguments drop those filters, so
     * ("app", "", "develop") returns every version on branch develop of app.
     */
    public List<Asset> selectByApplicationAndAdpVersionAndBranch(String application, String adpVersion, String branch) {
        Criteria criteria = Criteria.where("manageContext.application").is(application);
        if(StringUtils.isNotEmpty(adpVersion)){
            criteria.and("manageContext.adpVersion").is(adpVersion);
        }
        if(StringUtils.isNotEmpty(branch)){
            criteria.and("manageContext.branch").is(branch);
        }
        return mongoPrimaryRepositoryDecorator.find(new Query(criteria),Asset.class);
    }

    /**
     * Scans the whole collection but projects only _id, so each Asset is partial before it is
     * mapped to its object id.
     */
    public List<String> selectAllId() {
        Query query = new Query();
        query.fields().include("_id");
        return mongoPrimaryRepositoryDecorator.find(query,Asset.class).stream().map(Asset::getObjectId).collect(Collectors.toList());
    }

    /**
     * Counts documents, not distinct assetIds, whose status equals the code of RUN_STATE. Two
     * in-effect versions of one asset count as 2.
     */
    public Long selectEffectCount(List<String> assetIds){
        Criteria criteria = Criteria.where("assetId").in(assetIds).and("manageContext.adpStatus").is(VersionStatusEnum.RUN_STATE.getCode());
        return mongoPrimaryRepositoryDecorator.count(new Query(criteria),Asset.class);
    }

    /**
     * Collecting into a Set removes repeated ids from multiple versions. For example, input
     * ["a","b","c"], with "a" stored twice and "c" absent, gives {"a","b"}. Callers can compare
     * this with the input to find ids that do not exist.
     */
    public Set<String> selectExistAssetId(List<String> assetIds) {
        Criteria criteria = Criteria.where("assetId").in(assetIds);
        Query query = new Query(criteria);
        query.fields().include("assetId");
        return mongoPrimaryRepositoryDecorator.find(query,Asset.class).stream().map(Asset::getAssetId).collect(Collectors.toSet());
    }

    /**
     * The branch is fixed to "develop" and no sort is applied.
     */
    public Asset selectLastOneNew(String assetId) {
        Criteria criteria = Criteria.where("assetId").is(assetId)
                .and("manageContext.branch").is("develop");
        return mongoPrimaryRepositoryDecorator.findOne(new Query(criteria),Asset.class);
    }

    public List<Asset> selectByApplicationAndBranch(String application, String branch) {
        Criteria criteria = Criteria.where("manageContext.application").is(application)
                .and("manageContext.branch").is(branch);
        return mongoPrimaryRepositoryDecorator.find(new Query(criteria),Asset.class);
    }

    public void insertAll(List<Asset> assetList) {
        mongoPrimaryRepositoryDecorator.insertAll(assetList);
    }

    /**
     * Removes every asset of the application on that branch, whatever its version or status.
     */
    public void deleteByApplicationAndBranch(String application, String branch) {
        Criteria criteria = Criteria.where("manageContext.application").is(application)
                .and("manageContext.branch").is(branch);
        mongoPrimaryRepositoryDecorator.remove(new Query(criteria),Asset.class);
    }

    /**
     * Unlike updateDraftAdpStatusByAssetId, this sets "draft" on every asset of the given type in
     * the application whatever its current status, and it stamps no editDate or editBy.
     */
    public void updateDraftByApplicationAndType(String application, AssetDefinition.AssetTypeEnum assetTypeEnum) {
        Criteria criteria = Criteria.where("manageContext.application").is(application)
                .and("type").is(assetTypeEnum.getCode());
        Update update = new Update();
        update.set("manageContext.adpStatus", "draft");
        mongoPrimaryRepositoryDecorator.updateMulti(new Query(criteria),update,Asset.class);
    }

    /**
     * Returns assetId, adpVersion and adpRemarkNumber only, for assets whose status is "effect".
     * The other fields of the returned objects are unset.
     */
    public List<Asset> selectEffectVersionByAssetIds(List<String> assetIds) {
        Criteria criteria = Criteria.where("assetId").in(assetIds).and("manageContext.adpStatus").is("effect");
        Query query = new Query(criteria);
        query.fields().include("assetId","manageContext.adpVersion","showFields.adpRemarkNumber");
        return mongoPrimaryRepositoryDecorator.find(query,Asset.class);
    }

    public List<Asset> selectByIds(Collection<String> objIds) {
        Criteria criteria = Criteria.where("_id").in(objIds);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query,Asset.class);
    }

    public List<Asset> selectBasicInfoByAssetId(String assetId) {
        Criteria criteria = Criteria.where("assetId").is(assetId);
        Query query = new Query(criteria);
        query.fields().exclude("businessData","content");
        return mongoPrimaryRepositoryDecorator.find(query,Asset.class);
    }

    /**
     * Returns the version fields of every stored version and branch of the given assets, ordered
     * by _id in descending order. When _id values are MongoDB ObjectIds this puts later-created
     * documents first.
     */
    public List<Asset> selectVersionInfo(List<String> assetIds) {
        Criteria criteria = Criteria.where("assetId").in(assetIds);
        Query query = new Query(criteria);
        Field fields = query.fields();
        fields.include("assetId");
        fields.include("manageContext.adpVersion");
        fields.include("manageContext.branch");
        fields.include("showFields.adpRemarkNumber");
        query.with(Sort.by(Sort.Direction.DESC, "_id"));
        return mongoPrimaryRepositoryDecorator.find(query,Asset.class);
    }

    /**
     * Needs all three conditions: assetId in the list, the given branch, and a status equal to the
     * RUN_STATE code.
     */
    public List<Asset> findByAssetIdsAndBranch(List<String> assetIds,String branch) {
        Query query = new Query(Criteria.where("assetId").in(assetIds)
                .and("manageContext.branch").is(branch)
                .and("manageContext.adpStatus").is(VersionStatusEnum.RUN_STATE.getCode()));
        return mongoPrimaryRepositoryDecorator.find(query,Asset.class);
    }

    /**
     * dataId narrows the match only when the key is present in the context. With a null or
     * dataId-free context this becomes a plain assetId lookup that returns whichever matching
     * version MongoDB yields first.
     */
    public Asset selectByAssetIdAndMCDataId(String assetId, Asset.ManageContext manageContext) {
        Criteria criteria = Criteria.where("assetId").is(assetId);
        if(manageContext != null && manageContext.containsKey("dataId")){
            criteria.and("manageContext.dataId").is(manageContext.get("dataId"));
        }
        return mongoPrimaryRepositoryDecorator.findOne(new Query(criteria),Asset.class);
    }

    /**
     * Builds exactly the same filter as selectDesignerAssetPagination so that the total matches
     * the paged rows. Any change to the filter must be made in both methods.
     */
    public Long countDesignerAssetPagination(PageReqCondition<DesignerAssetListReqDto> pageReqCondition) {
        DesignerAssetListReqDto condition = pageReqCondition.getCondition();
        // Copies the search text and advanced params into a String-typed request, because that is
        // the shape the shared condition builder accepts.
        PageReqCondition<String> newPageReqCondition = new PageReqCondition<>();
        newPageReqCondition.setCondition(condition.getSearchContent());
        newPageReqCondition.setAdvancedQueryParams(pageReqCondition.getAdvancedQueryParams());
        Criteria criteria = buildAdvancedCondition(newPageReqCondition);
        Asset.ManageContext manageContext = condition.getManageContext();
        List<String> types = condition.getTypes();
        // Each empty context field becomes an isNull test, which matches null or missing values,
        // rather than being dropped. For example, application "app1", an empty branch and version
        // "2" find only assets with no branch. condition.getManageContext() must not be null.
        Criteria manageContextCriteria = new Criteria();
        if (StringUtils.isEmpty(manageContext.getApplication())) {
            manageContextCriteria.and("manageContext.application").isNull();
        } else {
            manageContextCriteria.and("manageContext.application").is(manageContext.getApplication());
        }
        if (StringUtils.isEmpty(manageContext.getBranch())) {
            manageContextCriteria.and("manageContext.branch").isNull();
        } else {
            manageContextCriteria.and("manageContext.branch").is(manageContext.getBranch());
        }
        if (StringUtils.isEmpty(manageContext.getAdpVersion())) {
            manageContextCriteria.and("manageContext.adpVersion").isNull();
        } else {
            manageContextCriteria.and("manageContext.adpVersion").is(manageContext.getAdpVersion());
        }


        // With no search condition, the context filter is wrapped in $and and the type filter sits
        // beside it as a top-level key. An empty or null types list adds no type filter.
        if (criteria == null) {
            criteria = new Criteria();
            criteria.andOperator(manageContextCriteria);
            if (!CollectionUtils.isEmpty(types)) {
                criteria = criteria.and("type").in(types);
            }
        } else {
            // With a search condition, the search, context and optional type filters are all
            // combined under a single $and, so a document must satisfy all of them.
            List<Criteria> criteriaList = new ArrayList();
            criteriaList.add(criteria);
            criteriaList.add(manageContextCriteria);
            if (!CollectionUtils.isEmpty(types)) {
                criteriaList.add(Criteria.where("type").in(types));
            }
            criteria = new Criteria().andOperator(criteriaList);
        }
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.count(query, Asset.class);
    }

    public List<Asset> selectDesignerAssetPagination(PageReqCondition<DesignerAssetListReqDto> pageReqCondition) {
        DesignerAssetListReqDto condition = pageReqCondition.getCondition();
        PageReqCondition<String> newPageReqCondition = new PageReqCondition<>();
        newPageReqCondition.setCondition(condition.getSearchContent());
        newPageReqCondition.setAdvancedQueryParams(pageReqCondition.getAdvancedQueryParams());
        Criteria criteria = buildAdvancedCondition(newPageReqCondition);
        Asset.ManageContext manageContext = condition.getManageContext();
        List<String> types = condition.getTypes();
        Criteria manageContextCriteria = new Criteria();
        if (StringUtils.isEmpty(manageContext.getApplication())) {
            manageContextCriteria.and("manageContext.application").isNull();
        } else {
            manageContextCriteria.and("manageContext.application").is(manageContext.getApplication());
        }
        if (StringUtils.isEmpty(manageContext.getBranch())) {
            manageContextCriteria.and("manageContext.branch").isNull();
        } else {
            manageContextCriteria.and("manageContext.branch").is(manageContext.getBranch());
        }
        if (StringUtils.isEmpty(manageContext.getAdpVersion())) {
            manageContextCriteria.and("manageContext.adpVersion").isNull();
        } else {
            manageContextCriteria.and("manageContext.adpVersion").is(manageContext.getAdpVersion());
        }


        // Follows the same combination rules as the count method above.
        if (criteria == null) {
            criteria = new Criteria();
            criteria.andOperator(manageContextCriteria);
            if (!CollectionUtils.isEmpty(types)) {
                criteria = criteria.and("type").in(types);
            }
        } else {
            List<Criteria> criteriaList = new ArrayList();
            criteriaList.add(criteria);
            criteriaList.add(manageContextCriteria);
            if (!CollectionUtils.isEmpty(types)) {
                criteriaList.add(Criteria.where("type").in(types));
            }
            criteria = new Criteria().andOperator(criteriaList);
        }
        Query query = new Query(criteria);
        query.limit(pageReqCondition.getPageSize());
        // The page number is 1-based. For example, pageNum 3 and pageSize 20 give skip 40 and
        // limit 20, which returns rows 41–60.
        query.skip((pageReqCondition.getPageNum() - 1) * pageReqCondition.getPageSize());
        // Rows are ordered by _id in descending order, so repeated page requests keep a stable
        // order.
        query.with(Sort.by(Sort.Direction.DESC, "_id"));
        return mongoPrimaryRepositoryDecorator.find(query, Asset.class);
    }

    /**
     * 构建搜索条件：优先使用高级查询参数，否则按 assetId、code、name、desc 模糊匹配
     */
    private Criteria buildAdvancedCondition(PageReqCondition<String> pageReqCondition) {
        Criteria criteria = null;
        // Advanced query params take precedence. The free-text search is used only when there are
        // no params or their buildCriteria() returns null.
        if (pageReqCondition.getAdvancedQueryParams() != null) {
            Criteria adVancedCriteria = pageReqCondition.getAdvancedQueryParams().buildCriteria();
            if (adVancedCriteria != null) {
                criteria = adVancedCriteria;
            }
        }
        if (criteria == null && StringUtils.isNotEmpty(pageReqCondition.getCondition())) {
            // Pattern.quote makes the search text match literally, so "a.b" matches only a dot and
            // not any character. The surrounding .* and CASE_INSENSITIVE turn it into a case-blind
            // substring test, so "ord" matches code "ORDER_01".
            Pattern pattern = Pattern.compile(".*" + Pattern.quote(pageReqCondition.getCondition()) + ".*", Pattern.CASE_INSENSITIVE);
            criteria = new Criteria();
            criteria.orOperator(
                    Criteria.where("assetId").regex(pattern),
                    Criteria.where("code").regex(pattern),
                    Criteria.where("assetName").regex(pattern),
                    Criteria.where("assetDesc").regex(pattern)
            );
        }
        // Null means no search filter at all, and both pagination callers check for this case.
        return criteria;
    }

    /**
     * A null or empty JSON context, or one without dataId, leaves only the type and code match.
     * When dataId is present it is compared as its string form.
     */
    public Asset selectByCodeAndTypeAndMCDataId(String type, String code, JSONObject manageContext) {
        Criteria criteria = Criteria.where("type").is(type).and("code").is(code);
        if (!CollectionUtils.isEmpty(manageContext) && manageContext.containsKey("dataId")) {
            criteria.and("manageContext.dataId").is(manageContext.getString("dataId"));
        }
        return mongoPrimaryRepositoryDecorator.findOne(new Query(criteria), Asset.class);
    }

    public List<String> selectIdByType(List<String> types) {
        Query query = new Query(Criteria.where("type").in(types));
        query.fields().include("_id");
        return mongoPrimaryRepositoryDecorator.find(query,Asset.class).stream().map(Asset::getObjectId).collect(Collectors.toList());
    }

    /**
     * Each context entry becomes an equality test on manageContext.<key>. An empty context adds no
     * conditions and so returns every asset, newest _id first. A null context is not guarded and
     * throws here.
     */
    public List<Asset> selectByManageContext(Asset.ManageContext manageContext) {
        Criteria criteria = new Criteria();
        for (Map.Entry<String,Object> entry : manageContext.entrySet()){
            criteria.and("manageContext."+entry.getKey()).is(entry.getValue());
        }
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Direction.DESC, "_id"));
        return mongoPrimaryRepositoryDecorator.find(query, Asset.class);
    }

    /**
     * Adds the same per-key equality tests as above on top of the assetId. Unlike
     * selectByManageContext, a null context is allowed and matches by assetId alone.
     */
    public List<Asset> selectByAssetIdAndManageContext(String assetId,Asset.ManageContext manageContext){
        Criteria criteria = Criteria.where("assetId").is(assetId);
        if(manageContext != null){
            for (Map.Entry<String,Object> entry : manageContext.entrySet()){
                criteria.and("manageContext."+entry.getKey()).is(entry.getValue());
            }
        }
        return mongoPrimaryRepositoryDecorator.find(new Query(criteria), Asset.class);
    }
}
