/*
 * Reads and writes asset definition documents in MongoDB through an injected primary-repository
 * decorator, building Spring Data Criteria queries for lookups by asset id, code, application,
 * type and status. Paged listings come from shared private builders: buildAdvancedCondition turns
 * the request's advanced params or free-text keyword into a filter, while buildPageCondition,
 * buildPermissionConditionResDto and buildAppUserAssetListCondition add visibility rules over
 * openRange, adpTenantId and granted tenant ids. Each paged list method has a count twin built
 * from the same criteria, so totals match the pages; the lists add 1-based skip/limit and an _id
 * sort. The only shared state is the decorator, and the app-use builder also reads the current
 * tenant from the calling thread.
 */
package com.drarenor.athena.dao.mongodao.asset;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.dto.PageReqCondition;
import com.drarenor.athena.dto.TenantInfo;
import com.drarenor.athena.dto.asset.UseAssetListReqDto;
import com.drarenor.athena.http.asset.PermissionConditionResDto;
import com.drarenor.athena.mongodb.domain.application.Asset;
import com.drarenor.athena.mongodb.domain.application.AssetDefinition;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;
import com.drarenor.athena.utils.CurThreadInfoUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
@Slf4j
public class AssetDefinitionMongoDao {
    /**
     * Sole collaborator for every read and write; it is set by the setter below, so no query runs
     * until injection has happened.
     */
    private MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;

    @Autowired
    public void setMongoPrimaryRepositoryDecorator(MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator) {
        this.mongoPrimaryRepositoryDecorator = mongoPrimaryRepositoryDecorator;
    }

    /**
     * Matches on both code and owning application, so the same code may exist under different
     * applications; only one document is returned even if several match.
     */
    public AssetDefinition selectByApplicationAndCode(String code, String application) {
        Criteria criteria = Criteria.where("code").is(code).and("manageContext.application").is(application);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.findOne(query, AssetDefinition.class);
    }

    public void insert(AssetDefinition assetDefinition) {
        mongoPrimaryRepositoryDecorator.insert(assetDefinition);
    }

    /**
     * Looks up one definition by its business assetId rather than the Mongo _id.
     */
    public AssetDefinition selectByAssetId(String assetId) {
        Criteria criteria = Criteria.where("assetId").is(assetId);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.findOne(query, AssetDefinition.class);
    }

    /**
     * Uses updateMulti, so every document carrying this assetId gets the new status, the current
     * time as editDate, and editBy; no other field is touched.
     */
    public void updateStatus(Integer status, String editBy, String assetId) {
        Update update = new Update();
        update.set("status", status);
        update.set("editDate", new Date());
        update.set("editBy", editBy);

        Criteria criteria = Criteria.where("assetId").is(assetId);
        mongoPrimaryRepositoryDecorator.updateMulti(new Query(criteria), update, AssetDefinition.class);
    }

    public void save(AssetDefinition assetDefinition) {
        mongoPrimaryRepositoryDecorator.save(assetDefinition);
    }

    /**
     * Plain $in lookup; ids with no document are simply absent from the result, and duplicates in
     * the input do not duplicate rows.
     */
    public List<AssetDefinition> selectByAssetIds(Collection<String> assetIds) {
        Criteria criteria = Criteria.where("assetId").in(assetIds);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class);
    }

    /**
     * Lists assets visible to a tenant (see buildPageCondition), optionally narrowed further by a
     * permission condition, newest _id first.
     */
    public List<AssetDefinition> selectPagination(PageReqCondition<String> pageReqCondition, String tenantId, List<String> types, PermissionConditionResDto permissionConditionResDto) {
        Criteria criteria = buildPageCondition(pageReqCondition, tenantId, types);
        // A null DTO, or one whose builder yields null, leaves the visibility filter alone;
        // otherwise both are wrapped in one $and so neither can widen the other.
        if (permissionConditionResDto != null) {
            Criteria perCriteria = buildPermissionConditionResDto(permissionConditionResDto);
            if (perCriteria != null) {
                Criteria newCriteria = new Criteria();
                newCriteria.andOperator(criteria, perCriteria);
                criteria = newCriteria;
            }
        }
        Query query = new Query(criteria);
        query.limit(pageReqCondition.getPageSize());
        // pageNum is 1-based: pageNum 3 with pageSize 20 skips 40 documents and returns the 41st
        // to 60th.
        query.skip((pageReqCondition.getPageNum() - 1) * pageReqCondition.getPageSize());
        // Sorting by _id descending gives newest-inserted first and a stable order, so consecutive
        // pages do not overlap.
        query.with(Sort.by(Sort.Direction.DESC, "_id"));

        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class);
    }

    /**
     * Must combine criteria exactly as selectPagination does, otherwise the total would not match
     * the rows paged through.
     */
    public Long countPagination(PageReqCondition<String> pageReqCondition, String tenantId, List<String> types, PermissionConditionResDto permissionConditionResDto) {
        Criteria criteria = buildPageCondition(pageReqCondition, tenantId, types);
        if (permissionConditionResDto != null) {
            Criteria perCriteria = buildPermissionConditionResDto(permissionConditionResDto);
            if (perCriteria != null) {
                Criteria newCriteria = new Criteria();
                newCriteria.andOperator(criteria, perCriteria);
                criteria = newCriteria;
            }
        }
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.count(query, AssetDefinition.class);
    }

    /**
     * Turns the permission DTO's child conditions into filters on manageContext sub-fields joined
     * by its logic; returns null when there are no children, no recognised operators, or the logic
     * is neither "and" nor "or", which callers treat as no restriction.
     */
    private Criteria buildPermissionConditionResDto(PermissionConditionResDto permissionConditionResDto) {
        List<Criteria> conditions = new ArrayList<>();

        // Each child's field name is appended to "manageContext.", so field "application" filters
        // manageContext.application.
        List<PermissionConditionResDto.Condition> fieldConditions = permissionConditionResDto.getChildren();
        if (!CollectionUtils.isEmpty(fieldConditions)) {
            for (PermissionConditionResDto.Condition fieldCondition : fieldConditions) {
                // The operator must be non-null since equals is called on it; operators other than
                // in, equal and nin are skipped silently.
                if (fieldCondition.getOperator().equals("in")) {
                    // The value is serialised to JSON and parsed back as a List so that whatever
                    // shape it arrived in becomes a list usable by $in.
                    List values = JSONObject.parseObject(JSONObject.toJSONString(fieldCondition.getValue()), new TypeReference<List>() {
                    });
                    conditions.add(Criteria.where("manageContext." + fieldCondition.getField()).in(values));
                } else if (fieldCondition.getOperator().equals("equal")) {
                    // Equality takes the value as is, without the list conversion used for in and
                    // nin.
                    conditions.add(Criteria.where("manageContext." + fieldCondition.getField()).is(fieldCondition.getValue()));
                } else if (fieldCondition.getOperator().equals("nin")) {
                    List values = JSONObject.parseObject(JSONObject.toJSONString(fieldCondition.getValue()), new TypeReference<List>() {
                    });
                    conditions.add(Criteria.where("manageContext." + fieldCondition.getField()).nin(values));
                }
            }

            // All unknown-operator children produce an empty list, which falls through to the null
            // return rather than building an empty $and.
            if (!conditions.isEmpty()) {
                Criteria criteria = new Criteria();

                // Logic is compared case-sensitively; "AND" would match neither branch and the
                // method returns null.
                if ("and".equals(permissionConditionResDto.getLogic())) {
                    return criteria.andOperator(conditions);
                }

                if ("or".equals(permissionConditionResDto.getLogic())) {
                    return criteria.orOperator(conditions);
                }
            }
        }

        return null;
    }

    /**
     * Counts assets of the given applications, optionally limited to types, plus any advanced or
     * keyword filter; must stay logically equal to selectApplicationPagination's query.
     */
    public Long countApplicationPagination(PageReqCondition<String> pageReqCondition, List<String> appCodes, List<String> types) {
        Criteria criteria = buildAdvancedCondition(pageReqCondition);
        // Without a search filter the application and type clauses are chained on one Criteria;
        // with one, they go into a separate $and alongside it.
        if (criteria == null) {
            criteria = Criteria.where("manageContext.application").in(appCodes);
            if (!CollectionUtils.isEmpty(types)) {
                criteria = criteria.and("type").in(types);
            }
        } else {
            List<Criteria> criteriaList = new ArrayList<>();
            criteriaList.add(criteria);
            criteriaList.add(Criteria.where("manageContext.application").in(appCodes));
            if (!CollectionUtils.isEmpty(types)) {
                criteriaList.add(Criteria.where("type").in(types));
            }
            criteria = new Criteria().andOperator(criteriaList);
        }

        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.count(query, AssetDefinition.class);
    }

    /**
     * An empty appCodes list makes $in match nothing, so the page is empty rather than
     * unrestricted.
     */
    public List<AssetDefinition> selectApplicationPagination(PageReqCondition<String> pageReqCondition, List<String> appCodes, List<String> types) {
        // 如果pageReqCondition存在advancedQueryParams, 就加搜索条件, 否则就根据appCodes与types
        Criteria criteria = buildAdvancedCondition(pageReqCondition);
        if (criteria == null) {
            criteria = Criteria.where("manageContext.application").in(appCodes);
            if (!CollectionUtils.isEmpty(types)) {
                criteria = criteria.and("type").in(types);
            }
        } else {

            // appCriteria chains type onto itself in place, so the returned value need not be
            // reassigned.
            Criteria appCriteria = Criteria.where("manageContext.application").in(appCodes);
            if (!CollectionUtils.isEmpty(types)) {
                appCriteria.and("type").in(types);
            }

            // The $and keeps the application scope mandatory even when the advanced filter
            // contains its own $or.
            criteria = new Criteria().andOperator(appCriteria, criteria);
        }
        Query query = new Query(criteria);
        query.limit(pageReqCondition.getPageSize());
        query.skip((pageReqCondition.getPageNum() - 1) * pageReqCondition.getPageSize());
        query.with(Sort.by(Sort.Direction.DESC, "_id"));

        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class);

    }

    /**
     * Builds the tenant visibility filter used by selectPagination and countPagination: status
     * must be 1, type must be in types when given, and the asset must be visible to tenantId by
     * one of three openRange rules, all joined with any search filter in one $and.
     */
    private Criteria buildPageCondition(PageReqCondition<String> pageReqCondition, String tenantId, List<String> types) {
        Criteria criteria = buildAdvancedCondition(pageReqCondition);
        Criteria rangeCriteria = new Criteria();
        // Visible to every tenant regardless of owner.
        Criteria allCriteria = Criteria.where("openRange").is("all");// openRange=all
        Criteria curTenantCriteria = Criteria.where("openRange").is("curTenant").and("adpTenantId").is(tenantId);// AdpTenantId==tenantId && openRange=curTanent
        // in with a single value matches when tenantId is any element of the granted tenant id
        // array.
        Criteria tenantCriteria = Criteria.where("openRange").is("tenant").and("permission.tenantInfos.tenantId").in(tenantId);// openRange=tenant && permission.tenantInfos.tenantId==tenantId

        // Any one of the three range rules is enough; e.g. an asset with openRange "curTenant"
        // owned by another tenant fails all three and is hidden.
        rangeCriteria.orOperator(tenantCriteria, allCriteria, curTenantCriteria);
        List<Criteria> criteriaList = new ArrayList<>();
        criteriaList.add(rangeCriteria);
        // Status is hard-coded to 1 here rather than read from a constant.
        criteriaList.add(Criteria.where("status").is(1));
        if (!CollectionUtils.isEmpty(types)) {
            criteriaList.add(Criteria.where("type").in(types));
        }
        // When there is no search filter the list still holds at least the range and status
        // clauses, so the $and is never empty.
        if (criteria == null) {
            criteria = new Criteria();
            criteria.andOperator(criteriaList);
        } else {
            criteriaList.add(criteria);
            criteria = new Criteria().andOperator(criteriaList);

        }
        return criteria;
    }

    /**
     * Returns a filter from the request's advanced params if they build one, otherwise a keyword
     * search, otherwise null; callers use null to mean no search filter.
     */
    private Criteria buildAdvancedCondition(PageReqCondition<String> pageReqCondition) {
        Criteria criteria = null;
        // Advanced params win: when they produce a criteria the plain condition keyword is ignored
        // entirely.
        if (pageReqCondition.getAdvancedQueryParams() != null) {
            Criteria adVancedCriteria = pageReqCondition.getAdvancedQueryParams().buildCriteria();
            if (adVancedCriteria != null) {
                criteria = adVancedCriteria;
            }
        }
        // The keyword is quoted so regex characters match literally: "a.b" matches only the text
        // "a.b", case-insensitively, anywhere in assetId, code, assetName or assetDesc.
        if (criteria == null && StringUtils.isNotEmpty(pageReqCondition.getCondition())) {
            // 模糊搜索
            Pattern pattern = Pattern.compile(".*" + Pattern.quote(pageReqCondition.getCondition()) + ".*", Pattern.CASE_INSENSITIVE);
            criteria = new Criteria();
            criteria.orOperator(
                    Criteria.where("assetId").regex(pattern),
                    Criteria.where("code").regex(pattern),
                    Criteria.where("assetName").regex(pattern),
                    Criteria.where("assetDesc").regex(pattern)
            );
        }

        return criteria;
    }

    /**
     * Only assetId is loaded, so the returned entities carry nothing else and are reduced to a
     * list of ids.
     */
    public List<String> selectAssetIdAvailableStatusByApplication(String appCode, String type) {
        Criteria criteria = Criteria.where("manageContext.application").is(appCode).and("status").is(AssetDefinition.AVAILABLE_STATUS).and("type").is(type);
        Query query = new Query(criteria);
        query.fields().include("assetId");
        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class).stream().map(AssetDefinition::getAssetId).collect(Collectors.toList());
    }

    /**
     * Counts assets owned by the tenant with the given type, ignoring status and openRange, plus
     * any search filter.
     */
    public Long countSameTenantDtdAsset(PageReqCondition<String> pageReqCondition, String tenantId, String type) {
        Criteria criteria = buildAdvancedCondition(pageReqCondition);
        if (criteria == null) {
            // No search filter lets the two clauses share one Criteria; otherwise all three go
            // into a single $and.
            criteria = Criteria.where("adpTenantId").is(tenantId).and("type").is(type);
        } else {
            criteria = new Criteria().andOperator(
                    Criteria.where("adpTenantId").is(tenantId),
                    Criteria.where("type").is(type),
                    criteria);
        }
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Direction.ASC, "_id"));
        return mongoPrimaryRepositoryDecorator.count(query, AssetDefinition.class);
    }

    /**
     * Same filter as countSameTenantDtdAsset, paged 1-based and ordered oldest _id first.
     */
    public List<AssetDefinition> selectSameTenantDtdAsset(PageReqCondition<String> pageReqCondition, String tenantId, String type) {
        Criteria criteria = buildAdvancedCondition(pageReqCondition);
        if (criteria == null) {
            criteria = Criteria.where("adpTenantId").is(tenantId).and("type").is(type);
        } else {
            criteria = new Criteria().andOperator(
                    Criteria.where("adpTenantId").is(tenantId),
                    Criteria.where("type").is(type),
                    criteria);
        }
        Query query = new Query(criteria);
        query.limit(pageReqCondition.getPageSize());
        query.skip((pageReqCondition.getPageNum() - 1) * pageReqCondition.getPageSize());
        query.with(Sort.by(Sort.Direction.ASC, "_id"));
        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class);

    }

    /**
     * Counts assets of the type owned by other tenants that are open to all, or open by tenant
     * with tenantId granted; other tenants' curTenant assets never match.
     */
    public Long countPlatformDtdAsset(PageReqCondition<String> pageReqCondition, String tenantId, String type) {
        Criteria criteria = buildAdvancedCondition(pageReqCondition);
        // Both $or branches repeat the owner and type clauses so each branch is self-contained.
        if (criteria == null) {
            criteria = new Criteria().orOperator(
                    Criteria.where("adpTenantId").ne(tenantId).and("type").is(type).and("openRange").is("all"),
                    Criteria.where("adpTenantId").ne(tenantId).and("type").is(type).and("openRange").is("tenant").and("permission.tenantInfos.tenantId").in(tenantId)
            );
        } else {
            // Wrapping the $or inside an $and keeps the search filter from combining with only one
            // branch.
            Criteria platformCriteria = new Criteria().orOperator(
                    Criteria.where("adpTenantId").ne(tenantId).and("type").is(type).and("openRange").is("all"),
                    Criteria.where("adpTenantId").ne(tenantId).and("type").is(type).and("openRange").is("tenant").and("permission.tenantInfos.tenantId").in(tenantId)
            );
            criteria = new Criteria().andOperator(
                    platformCriteria,
                    criteria);
        }
        Query query = new Query(criteria);
        query.with(Sort.by(Sort.Direction.ASC, "_id"));
        return mongoPrimaryRepositoryDecorator.count(query, AssetDefinition.class);
    }

    /**
     * Page of the same platform filter as countPlatformDtdAsset, oldest _id first.
     */
    public List<AssetDefinition> selectPlatformDtdAsset(PageReqCondition<String> pageReqCondition, String tenantId, String type) {
        Criteria criteria = buildAdvancedCondition(pageReqCondition);
        if (criteria == null) {
            criteria = new Criteria().orOperator(
                    Criteria.where("adpTenantId").ne(tenantId).and("type").is(type).and("openRange").is("all"),
                    Criteria.where("adpTenantId").ne(tenantId).and("type").is(type).and("openRange").is("tenant").and("permission.tenantInfos.tenantId").in(tenantId)
            );
        } else {
            Criteria platformCriteria = new Criteria().orOperator(
                    Criteria.where("adpTenantId").ne(tenantId).and("type").is(type).and("openRange").is("all"),
                    Criteria.where("adpTenantId").ne(tenantId).and("type").is(type).and("openRange").is("tenant").and("permission.tenantInfos.tenantId").in(tenantId)
            );
            criteria = new Criteria().andOperator(
                    platformCriteria,
                    criteria);
        }
        Query query = new Query(criteria);
        query.limit(pageReqCondition.getPageSize());
        query.skip((pageReqCondition.getPageNum() - 1) * pageReqCondition.getPageSize());
        query.with(Sort.by(Sort.Direction.ASC, "_id"));

        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class);
    }

    /**
     * Returns only five fields for the codes under one application; other fields on the returned
     * entities are left unset.
     */
    public List<AssetDefinition> selectBasicByApplicationAndCodes(String application, List<String> codes) {
        Criteria criteria = Criteria.where("code").in(codes).and("manageContext.application").is(application);
        Query query = new Query(criteria);
        query.fields().include("assetId", "code", "type", "assetName", "manageContext.application");
        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class);
    }

    /**
     * Both assetId membership and exact status must hold; a null status compares as an equality to
     * null.
     */
    public List<AssetDefinition> selectByAssetIdsAndStatus(List<String> assetIds, Integer status) {
        Criteria criteria = Criteria.where("assetId").in(assetIds).and("status").is(status);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class);
    }

    /**
     * pageReqCondition.getCondition() must be non-null since the builder reads its fields; uses
     * the same criteria list as selectAppUseAssetList so the count matches.
     */
    public Long countAppUseAssetList(PageReqCondition<UseAssetListReqDto> pageReqCondition) {
        UseAssetListReqDto condition = pageReqCondition.getCondition();
        List<Criteria> criteriaList = buildAppUserAssetListCondition(condition);

        // The builder always adds at least status, reference and range clauses, so this $and is
        // never empty.
        Query query = new Query(new Criteria().andOperator(criteriaList));
        return mongoPrimaryRepositoryDecorator.count(query, AssetDefinition.class);
    }

    /**
     * Newest _id first, paged 1-based with the same skip arithmetic as the other list methods.
     */
    public List<AssetDefinition> selectAppUseAssetList(PageReqCondition<UseAssetListReqDto> pageReqCondition) {
        UseAssetListReqDto condition = pageReqCondition.getCondition();
        List<Criteria> criteriaList = buildAppUserAssetListCondition(condition);

        Query query = new Query(new Criteria().andOperator(criteriaList));
        query.with(Sort.by(Sort.Direction.DESC, "_id"));

        query.limit(pageReqCondition.getPageSize());
        query.skip((pageReqCondition.getPageNum() - 1) * pageReqCondition.getPageSize());

        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class);
    }

    /**
     * Builds the clause list for assets another application may reuse: available status, copyable
     * or referenceable, optional type, an ownership range relative to the current thread's tenant,
     * optional stricter copy or reference flags, and an optional keyword search.
     */
    private static List<Criteria> buildAppUserAssetListCondition(UseAssetListReqDto condition) {
        List<Criteria> criteriaList = new ArrayList<>();
        // Starting from an empty Criteria and calling and() yields a plain status equality clause.
        Criteria statusCriteria = new Criteria();
        statusCriteria.and("status").is(AssetDefinition.AVAILABLE_STATUS);

        // At least one reuse flag must be set; the later canCopy or canReference clauses can only
        // narrow this further.
        Criteria referenceCriteria = new Criteria();
        referenceCriteria.orOperator(
                Criteria.where("canReference").is(true),
                Criteria.where("canCopy").is(true)
        );

        criteriaList.add(statusCriteria);
        criteriaList.add(referenceCriteria);

        // "ALL" disables type filtering; the type must be non-null since equals is called on it.
        if (!condition.getType().equals("ALL")) {
            Criteria typeCriteria = new Criteria();
            typeCriteria.and("type").is(condition.getType());
            criteriaList.add(typeCriteria);
        }

        // Tenant comes from the thread context, so this builder only works on threads where a
        // token tenant has been set; a null tenant would fail at getTenantId.
        TenantInfo curTokenTenant = CurThreadInfoUtils.getCurTokenTenant();
        // Range must be non-null; any value other than CUR_TENANT_RANGE selects assets owned by
        // other tenants.
        if (condition.getRange().equals(UseAssetListReqDto.CUR_TENANT_RANGE)) {
            Criteria rangeCriteria = new Criteria();
            // Added to the list before being filled; the list holds the same object, so the
            // orOperator call below still takes effect.
            criteriaList.add(rangeCriteria);

            rangeCriteria.orOperator(
                    Criteria.where("adpTenantId").is(curTokenTenant.getTenantId()).and("openRange").is("all"),
                    Criteria.where("openRange").is("tenant").and("permission.tenantInfos.tenantId").in(curTokenTenant.getTenantId()).and("adpTenantId").is(curTokenTenant.getTenantId()),
                    Criteria.where("openRange").is("curTenant").and("adpTenantId").is(curTokenTenant.getTenantId())
            );

        } else {
            // Other tenants' assets count only if open to all or open by tenant with the current
            // tenant granted.
            Criteria rangeCriteria = new Criteria();
            criteriaList.add(rangeCriteria);

            rangeCriteria.orOperator(
                    Criteria.where("adpTenantId").ne(curTokenTenant.getTenantId()).and("openRange").is("all"),
                    Criteria.where("openRange").is("tenant").and("permission.tenantInfos.tenantId").in(curTokenTenant.getTenantId()).and("adpTenantId").ne(curTokenTenant.getTenantId())
            );

        }

        // Boolean.TRUE.equals treats a null flag as false, so only an explicit true adds the
        // clause.
        if (Boolean.TRUE.equals(condition.getCanCopy())) {
            Criteria canCopyCriteria = new Criteria();
            criteriaList.add(canCopyCriteria);

            canCopyCriteria.and("canCopy").is(true);
        }

        if (Boolean.TRUE.equals(condition.getCanReference())) {
            Criteria canReferenceCriteria = new Criteria();
            criteriaList.add(canReferenceCriteria);

            canReferenceCriteria.and("canReference").is(true);
        }

        // Searches assetId, assetName, assetDesc and publisherName, unlike buildAdvancedCondition,
        // which searches code instead of publisherName; the keyword is quoted and matched
        // case-insensitively.
        if (StringUtils.isNotEmpty(condition.getSearchContent())) {
            // 模糊搜索
            Pattern pattern = Pattern.compile(".*" + Pattern.quote(condition.getSearchContent()) + ".*", Pattern.CASE_INSENSITIVE);

            Criteria searchCriteria = new Criteria();
            criteriaList.add(searchCriteria);
            searchCriteria.orOperator(
                    Criteria.where("assetId").regex(pattern),
                    Criteria.where("assetName").regex(pattern),
                    Criteria.where("assetDesc").regex(pattern),
                    Criteria.where("publisherName").regex(pattern)
            );

        }
        return criteriaList;
    }

    /**
     * Returns one definition for the code and type; if several match only one is returned.
     */
    public AssetDefinition selectByCodeAndType(String code, String type) {
        Criteria criteria = Criteria.where("code").is(code).and("type").is(type);
        return mongoPrimaryRepositoryDecorator.findOne(new Query(criteria), AssetDefinition.class);
    }

    /**
     * Takes a raw Collection of codes and returns every definition of the type whose code is among
     * them.
     */
    public List<AssetDefinition> selectByCodesAndType(Collection codes, String type) {
        Criteria criteria = Criteria.where("code").in(codes).and("type").is(type);
        return mongoPrimaryRepositoryDecorator.find(new Query(criteria), AssetDefinition.class);
    }

    /**
     * An empty Criteria matches every document; only assetId is loaded and the ids come back in a
     * list that may be large.
     */
    public List<String> selectAllAssetId() {
        Criteria criteria = new Criteria();
        Query query = new Query(criteria);
        query.fields().include("assetId");
        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class).stream().map(AssetDefinition::getAssetId).collect(Collectors.toList());
    }


    /**
     * Removal goes through the decorator's entity delete, so the entity passed in must identify a
     * stored document.
     */
    public void delete(AssetDefinition assetDefinition) {
        mongoPrimaryRepositoryDecorator.delete(assetDefinition);
    }

    /**
     * 筛选资产id在assetIds集合存在的资产id
     *
     * @param assetIds 被筛选资产id集合
     * @return 资产id在assetIds集合存在的资产id
     */
    public Set<String> selectExistAssetIds(Collection<String> assetIds) {
        // An empty or null input returns an immutable empty set without querying.
        if (CollectionUtils.isEmpty(assetIds)) {
            return Collections.emptySet();
        }
        Criteria criteria = Criteria.where("assetId").in(assetIds);
        Query query = new Query(criteria);
        // Only assetId is fetched; collecting into a set drops duplicates, so the result size can
        // be smaller than the input.
        query.fields().include("assetId");
        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class)
                .stream()
                .map(AssetDefinition::getAssetId)
                .collect(Collectors.toSet());
    }

    /**
     * Null or empty lists are skipped so no empty batch insert reaches the decorator.
     */
    public void insertAll(List<AssetDefinition> definitions) {
        if (!CollectionUtils.isEmpty(definitions)) {
            mongoPrimaryRepositoryDecorator.insertAll(definitions);
        }
    }

    public void deleteBySourceId(Asset asset) {
    }

    /**
     * Returns every definition of the application regardless of status or type.
     */
    public List<AssetDefinition> selectByApplication(String application) {
        Criteria criteria = Criteria.where("manageContext.application").is(application);
        Query query = new Query(criteria);
        return mongoPrimaryRepositoryDecorator.find(query, AssetDefinition.class);
    }
}
