/*
 * Reads and writes API version rows through the version mapper and enriches what it returns. The
 * private fill step attaches each version's approved status, asks standardApiDao to attach the
 * owning API, then looks up that API's sync type, category, paging and group dictionaries. Name,
 * tenant and branch filters run first against the API table through apis, and the matching API ids
 * then restrict the version query, so an empty API match returns an empty list before any version
 * query. Saving goes through the generic insert-or-update and, for a new version, also stores its
 * data names. updateVersionFlags recomputes each version's versionFlag bits from version numbers
 * and approved status.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.apimgmt.converter.StandardApiVerConverter;
import com.drarenor.athena.apimgmt.dao.ApiMgmtApprovedStatusDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiCategoryDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiGroupDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiPagingDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiSyncTypeDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtStandardApiMapper;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtStandardApiVersionMapper;
import com.drarenor.athena.apimgmt.enums.ApiAttributeEnum;
import com.drarenor.athena.apimgmt.enums.ApiVersionEnum;
import com.drarenor.athena.apimgmt.model.ApiCountKeyValue;
import com.drarenor.athena.apimgmt.model.DirtyData;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.bo.StandardApiVerBo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

/**
 * API versions, each loaded with its API (and the API's dictionaries) and its approved status. Conditions name the
 * API by apiName/API_NAME, the version by version/API_VERSION and the tenant by tenantId/TENANT_ID_FULL_MATCHING.
 */
@Primary
@Repository
public class ApiMgmtStandardApiVersionDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtStandardApiVersionMapper, StandardApiVersion, Long>
        implements ApiMgmtStandardApiVersionDao {

    /** versionFlag: the latest version of the API, the latest confirmed one, or both */
    public static final int FLAG_LATEST = 1;
    /**
     * Bit value 2, separate from FLAG_LATEST's 1, so a version that is both the latest and the
     * latest confirmed one gets 1 | 2 = 3.
     */
    public static final int FLAG_PUBLISHED = 2;

    /**
     * Injected as a lazy proxy, so the real DAO bean is resolved on its first call rather than
     * when this DAO is created.
     */
    @Lazy
    @Autowired
    private ApiMgmtStandardApiDao standardApiDao;
    @Autowired
    private ApiMgmtStandardApiMapper standardApiMapper;
    @Autowired
    private ApiMgmtStandardApiDataNameDao standardApiDataNameDao;
    @Autowired
    private ApiMgmtApprovedStatusDao approvedStatusDao;
    @Autowired
    private ApiMgmtStandardApiSyncTypeDao syncTypeDao;
    @Autowired
    private ApiMgmtStandardApiCategoryDao categoryDao;
    @Autowired
    private ApiMgmtStandardApiPagingDao pagingDao;
    @Autowired
    private ApiMgmtStandardApiGroupDao groupDao;

    @Override
    public StandardApiVersion get(Long id) {
        // A missing id gives null, and the fill step is then skipped.
        StandardApiVersion tVersion = baseMapper.selectById(id);
        if (tVersion != null) {
            // Wrapped in a one-element list so the batch fill can enrich this version in place;
            // fill adds no elements, so the immutable list is enough.
            fill(List.of(tVersion));
        }
        return tVersion;
    }

    @Override
    public List<StandardApiVersion> fetch(Map<String, String> conditions) {
        // Each condition may come under either key. For example, {apiName: "a", API_NAME: "b"}
        // gives "a", because the first key wins whenever it is present.
        String tName = first(conditions, ApiAttributeEnum.apiName.toString(), ApiVersionEnum.API_NAME.toString());
        String tVersion = first(conditions, ApiAttributeEnum.version.toString(), ApiVersionEnum.API_VERSION.toString());
        String tTenantId = first(conditions, ApiAttributeEnum.tenantId.toString(), ApiVersionEnum.TENANT_ID_FULL_MATCHING.toString());
        // No branch filter here. A null name or tenant adds no condition for that column.
        List<StandardApi> tApis = apis(tName, tTenantId, null);
        if (tApis.isEmpty()) {
            return new ArrayList<>();
        }
        // The version condition is added only when a version was given. The result is sorted by
        // versionNum descending, so the newest version comes first.
        List<StandardApiVersion> tVersions = baseMapper.selectList(new LambdaQueryWrapper<StandardApiVersion>()
                .in(StandardApiVersion::getApiId, tApis.stream().map(StandardApi::getId).collect(Collectors.toList()))
                .eq(tVersion != null, StandardApiVersion::getVersion, tVersion).orderByDesc(StandardApiVersion::getVersionNum));
        return fill(tVersions);
    }

    @Override
    public StandardApiVersion fetchApiVersion(Map<String, String> conditions) {
        List<StandardApiVersion> tVersions = fetch(conditions);
        // Because fetch sorts by versionNum descending, this returns the highest-numbered match,
        // or null when nothing matches.
        return tVersions.isEmpty() ? null : tVersions.get(0);
    }

    @Override
    public List<StandardApiVersion> getVersionByApiId(Long apiId, String branch, String tenantId) {
        // Versions of the API in ascending versionNum order, each filled with its status, API and
        // dictionaries.
        return fill(baseMapper.selectList(new LambdaQueryWrapper<StandardApiVersion>().eq(StandardApiVersion::getApiId, apiId)
                .orderByAsc(StandardApiVersion::getVersionNum)));
    }

    /**
     * Returns bare rows without fill, in ascending versionNum order; updateVersionFlags and
     * selectByApiId build on it.
     */
    @Override
    public List<StandardApiVersion> getVersionListByApiId(Long apiId) {
        return baseMapper.selectList(new LambdaQueryWrapper<StandardApiVersion>().eq(StandardApiVersion::getApiId, apiId)
                .orderByAsc(StandardApiVersion::getVersionNum));
    }

    @Override
    public StandardApiVersion getVersionByApiId(Long apiId, String version) {
        // When several rows of the API share the version string, the first one the database
        // returns is used; no row gives null.
        return fill(baseMapper.selectList(new LambdaQueryWrapper<StandardApiVersion>().eq(StandardApiVersion::getApiId, apiId)
                .eq(StandardApiVersion::getVersion, version))).stream().findFirst().orElse(null);
    }

    @Override
    public List<StandardApiVersion> fetchApiVersionsByName(String name, String tenantId, String branch) {
        // Same lookup without a status filter, without a category filter and with deleted set to
        // false.
        return fetchApiVersionsByName(name, tenantId, branch, null, null, false);
    }

    @Override
    public List<StandardApiVersion> fetchApiVersionsByName(String name, String tenantId, String branch, String status, String catagory, boolean deleted) {
        List<StandardApi> tApis = apis(name, tenantId, branch);
        if (catagory != null) {
            // Categories are compared as text, so "5" keeps APIs with category 5, and an API with
            // no category becomes "null". The list from apis is a mutable copy, which is why
            // removeIf works here.
            tApis.removeIf(v -> !catagory.equals(String.valueOf(v.getCategory())));
        }
        // Returns early so the version query never runs with an empty API id list.
        if (tApis.isEmpty()) {
            return new ArrayList<>();
        }
        // The status condition is added only when a status is given; results are in ascending
        // versionNum order.
        return fill(baseMapper.selectList(new LambdaQueryWrapper<StandardApiVersion>()
                .in(StandardApiVersion::getApiId, tApis.stream().map(StandardApi::getId).collect(Collectors.toList()))
                .eq(status != null, StandardApiVersion::getApprovedStatusCode, status).orderByAsc(StandardApiVersion::getVersionNum)));
    }

    /**
     * The versions in the status applied by the user; with no user, those of the tenant's APIs.
     */
    @Override
    public List<StandardApiVersion> getByStatus(Long id, String approvedStatus, String tenantId, boolean deleted) {
        // The id argument is matched against the approved status code. When approvedStatus is
        // given, it is matched against userId and takes precedence over tenantId; with neither,
        // every version in that status is returned.
        LambdaQueryWrapper<StandardApiVersion> tWrapper = new LambdaQueryWrapper<StandardApiVersion>().eq(StandardApiVersion::getApprovedStatusCode, id);
        if (approvedStatus != null) {
            tWrapper.eq(StandardApiVersion::getUserId, approvedStatus);
        } else if (tenantId != null) {
            // apiIdsOfTenant never returns an empty list, so this IN clause always has at least
            // one value.
            tWrapper.in(StandardApiVersion::getApiId, apiIdsOfTenant(tenantId));
        }
        // The most recently approved versions come first.
        return fill(baseMapper.selectList(tWrapper.orderByDesc(StandardApiVersion::getApprovedTime)));
    }

    /**
     * Versions per status, of the user (or with no user, of the tenant's APIs).
     */
    @Override
    public List<ApiCountKeyValue> getApiCountByStatus(String status, String tenantId, boolean deleted) {
        // With neither argument, every version row is counted.
        LambdaQueryWrapper<StandardApiVersion> tWrapper = new LambdaQueryWrapper<>();
        if (status != null) {
            tWrapper.eq(StandardApiVersion::getUserId, status);
        } else if (tenantId != null) {
            tWrapper.in(StandardApiVersion::getApiId, apiIdsOfTenant(tenantId));
        }
        // Counts are computed in memory; versions without a status code are skipped. For example,
        // codes 4, 4, 2 and null give {4: 2, 2: 1}.
        Map<Integer, Long> tCounts = baseMapper.selectList(tWrapper).stream().filter(v -> v.getApprovedStatusCode() != null)
                .collect(Collectors.groupingBy(StandardApiVersion::getApprovedStatusCode, Collectors.counting()));
        List<ApiCountKeyValue> tResult = new ArrayList<>();
        // The result follows the iteration order of the grouping map, not the order of the status
        // codes.
        tCounts.forEach((k, v) -> {
            ApiCountKeyValue tCount = new ApiCountKeyValue();
            tCount.setKey(k.longValue());
            tCount.setValue(v);
            tResult.add(tCount);
        });
        return tResult;
    }

    @Override
    public List<StandardApiVersion> fetchApiVersions(String tenantId, String branch) {
        // Delegates with no category filter.
        return fetchApiVersions(tenantId, branch, null);
    }

    @Override
    public List<StandardApiVersion> fetchApiVersions(String tenantId, String branch, String coreCategoryId) {
        // A null tenant adds no tenant condition, and a blank branch adds no branch condition.
        List<StandardApi> tApis = apis(null, tenantId, branch);
        if (coreCategoryId != null) {
            // Matches the category as text, as in fetchApiVersionsByName; a null coreCategoryId
            // keeps every API.
            tApis.removeIf(v -> !coreCategoryId.equals(String.valueOf(v.getCategory())));
        }
        if (tApis.isEmpty()) {
            return new ArrayList<>();
        }
        // No ORDER BY, so the order of the versions is whatever the database returns.
        return fill(baseMapper.selectList(new LambdaQueryWrapper<StandardApiVersion>()
                .in(StandardApiVersion::getApiId, tApis.stream().map(StandardApi::getId).collect(Collectors.toList()))));
    }

    @Override
    public void fillApiLatestVersion(List<StandardApi> apis) {
        if (CollUtil.isEmpty(apis)) {
            return;
        }
        // Loads the versions of all the given APIs in one query and attaches only their statuses,
        // not their API, then groups them by apiId.
        Map<Long, List<StandardApiVersion>> tByApi = fillStatus(selectByApiIds(apis.stream().map(StandardApi::getId).collect(Collectors.toList())))
                .stream().collect(Collectors.groupingBy(StandardApiVersion::getApiId));
        for (StandardApi tApi : apis) {
            // Each API gets its own dictionaries here, because its versions are not passed through
            // the full fill.
            fillDictionaries(tApi);
            // The existing list is cleared, so each API ends up holding at most one version, or
            // none if it has no rows.
            tApi.getStandardApiVersions().clear();
            // Nulls sort first, so a null versionNum wins only when every version's number is
            // null. For example, numbers 1, null and 3 pick 3.
            tByApi.getOrDefault(tApi.getId(), new ArrayList<>()).stream()
                    .max(Comparator.comparing(StandardApiVersion::getVersionNum, Comparator.nullsFirst(Comparator.naturalOrder())))
                    .ifPresent(tApi.getStandardApiVersions()::add);
        }
    }

    @Override
    public void saveOrupdate(StandardApiVersion standardApiVersion) {
        // Plain insert-or-update of the row alone; unlike save, it never stores data names and
        // does not copy the linked API's id.
        super.saveOrupdate(standardApiVersion);
    }

    /**
     * Saves the version and, for a new version, its data names.
     */
    @Override
    public StandardApiVersion save(StandardApiVersion apiVersion) {
        // Read before saving, because the insert may assign the id and the later data-name step
        // must know whether the version was new.
        boolean tNew = apiVersion.getId() == null;
        // Copies the linked API's id into apiId so the stored row points at that API.
        if (apiVersion.getStandardApi() != null) {
            apiVersion.setApiId(apiVersion.getStandardApi().getId());
        }
        super.saveOrupdate(apiVersion);
        apiVersion.setId(apiVersion.getId());
        // Data names are written only for a new version; updating a version leaves its stored data
        // names alone.
        if (tNew && CollUtil.isNotEmpty(apiVersion.getStandardApiDataNames())) {
            // Each data name is expanded by flatten, duplicates are dropped by equals, and the
            // rest are saved in one batch call.
            standardApiDataNameDao.batchSave(apiVersion.getStandardApiDataNames().stream().flatMap(StandardApiDataName::flatten)
                    .distinct().collect(Collectors.toList()));
        }
        return apiVersion;
    }

    @Override
    public void batchSave(List<StandardApiVersion> apiVersions) {
        // A null list does nothing. Each element goes through save, so new versions also get their
        // data names.
        CollUtil.emptyIfNull(apiVersions).forEach(this::save);
    }

    @Override
    public void delete(Long apiVerId, boolean hardDelete) {
        // A null id does nothing; otherwise the row is deleted by id.
        if (apiVerId != null) {
            baseMapper.deleteById(apiVerId);
        }
    }

    /**
     * The versions of the API (name, tenant) with the version (third argument).
     */
    @Override
    public List<StandardApiVersion> getExistApiVersion(String tenantId, String branch, String status) {
        Map<String, String> tConditions = new HashMap<>();
        tConditions.put(ApiAttributeEnum.apiName.toString(), tenantId);
        // A null second argument becomes "", so the tenant condition still applies and matches
        // tenant "", not every tenant.
        tConditions.put(ApiAttributeEnum.tenantId.toString(), branch == null ? "" : branch);
        // A null third argument is stored under the key, so first returns null without falling
        // back to API_VERSION, and no version filter is applied.
        tConditions.put(ApiAttributeEnum.version.toString(), status);
        return fetch(tConditions);
    }

    @Override
    public List<StandardApiVersion> getByCategory(Long coreCategoryId, String tenantId, String branch, boolean deleted) {
        // A null coreCategoryId becomes the text "null", which keeps only APIs without a category.
        return fetchApiVersions(tenantId, branch, String.valueOf(coreCategoryId));
    }

    /**
     * Versions whose API is gone.
     */
    @Override
    public List<DirtyData> queryDirtyData() {
        // Loads every version row, then checks their API ids in one batch lookup.
        List<StandardApiVersion> tVersions = baseMapper.selectList(null);
        List<Long> tApiIds = tVersions.stream().map(StandardApiVersion::getApiId).distinct().collect(Collectors.toList());
        List<Long> tExisting = standardApiDao.selectByIds(tApiIds).stream().map(StandardApi::getId).collect(Collectors.toList());
        // Each DirtyData carries only the id of a version whose apiId was not among the APIs
        // found.
        return tVersions.stream().filter(v -> !tExisting.contains(v.getApiId())).map(v -> {
            DirtyData tDirty = new DirtyData();
            tDirty.setId(v.getId());
            return tDirty;
        }).collect(Collectors.toList());
    }

    @Override
    public Map<Long, Long> advanceStandardApiCountByVersionIds(List<Long> versionIds) {
        // An empty or null list returns an empty map without querying.
        if (CollUtil.isEmpty(versionIds)) {
            return new HashMap<>();
        }
        // Versions without a status code are left out. For example, ids whose codes are 2, 4 and 4
        // give {2: 1, 4: 2}.
        return baseMapper.selectBatchIds(versionIds).stream().filter(v -> v.getApprovedStatusCode() != null)
                .collect(Collectors.groupingBy(v -> v.getApprovedStatusCode().longValue(), Collectors.counting()));
    }

    /**
     * Marks the latest version and the latest confirmed version of the API.
     */
    @Override
    public void updateVersionFlags(Long apiId) {
        List<StandardApiVersion> tVersions = getVersionListByApiId(apiId);
        // The highest versionNum wins; nulls sort first, so a numbered version always beats an
        // unnumbered one.
        StandardApiVersion tLatest = tVersions.stream().max(Comparator.comparing(StandardApiVersion::getVersionNum,
                Comparator.nullsFirst(Comparator.naturalOrder()))).orElse(null);
        // Only versions whose approved status code is 4 can carry FLAG_PUBLISHED.
        StandardApiVersion tPublished = tVersions.stream().filter(v -> Objects.equals(v.getApprovedStatusCode(), 4))
                .max(Comparator.comparing(StandardApiVersion::getVersionNum, Comparator.nullsFirst(Comparator.naturalOrder()))).orElse(null);
        for (StandardApiVersion tVersion : tVersions) {
            // Identity comparison works because tLatest and tPublished are elements of this same
            // list. For example, a latest version that also has status 4 gets 3; every other
            // version gets 0.
            int tFlag = (tVersion == tLatest ? FLAG_LATEST : 0) | (tVersion == tPublished ? FLAG_PUBLISHED : 0);
            // Only rows whose flag changed are written. A null stored flag never equals the
            // computed int, so it is always written.
            if (!Objects.equals(tVersion.getVersionFlag(), tFlag)) {
                tVersion.setVersionFlag(tFlag);
                baseMapper.updateById(tVersion);
            }
        }
    }

    @Override
    public Map<Long, StandardApiVersion> selectByIds(List<Long> ids) {
        if (CollUtil.isEmpty(ids)) {
            return new HashMap<>();
        }
        // Ids absent from the table are simply missing from the map; ids are primary keys, so
        // toMap meets no duplicate keys.
        return fill(baseMapper.selectBatchIds(ids)).stream().collect(Collectors.toMap(StandardApiVersion::getId, Function.identity()));
    }

    @Override
    public List<StandardApiVerBo> selectByApiId(Long apiId) {
        // Bare rows are converted without fill, in ascending versionNum order.
        return getVersionListByApiId(apiId).stream().map(StandardApiVerConverter.INSTANCE::toBo).collect(Collectors.toList());
    }

    @Override
    public List<StandardApiVersion> selectByApiIds(List<Long> apiIds) {
        if (CollUtil.isEmpty(apiIds)) {
            return new ArrayList<>();
        }
        // Bare rows with no fill and no ordering.
        return baseMapper.selectList(new LambdaQueryWrapper<StandardApiVersion>().in(StandardApiVersion::getApiId, apiIds));
    }

    private List<StandardApi> apis(String pName, String pTenantId, String pBranch) {
        // Each condition is added only when its argument is set; a blank branch is treated like a
        // missing one.
        LambdaQueryWrapper<StandardApi> tWrapper = new LambdaQueryWrapper<StandardApi>()
                .eq(pName != null, StandardApi::getName, pName)
                .eq(pTenantId != null, StandardApi::getTenantId, pTenantId)
                .eq(StrUtil.isNotBlank(pBranch), StandardApi::getBranch, pBranch);
        // Copied into an ArrayList so callers can removeIf on the result.
        return new ArrayList<>(standardApiMapper.selectList(tWrapper));
    }

    /**
     * Uses containsKey, so a key present with a null value still wins over the other key.
     */
    private static String first(Map<String, String> pConditions, String pKey, String pOtherKey) {
        return pConditions.containsKey(pKey) ? pConditions.get(pKey) : pConditions.get(pOtherKey);
    }

    private List<Long> apiIdsOfTenant(String pTenantId) {
        List<Long> tIds = apis(null, pTenantId, null).stream().map(StandardApi::getId).collect(Collectors.toList());
        // A tenant without APIs gets [-1] instead of an empty list, so the caller's IN clause
        // stays non-empty and matches only versions whose apiId is -1.
        return tIds.isEmpty() ? List.of(-1L) : tIds;
    }

    private List<StandardApiVersion> fill(List<StandardApiVersion> pVersions) {
        // The order matters: statuses first, then the owning API, because the dictionary step
        // below reads the API objects that fillApi sets.
        fillStatus(pVersions);
        standardApiDao.fillApi(pVersions);
        // distinct uses equals, so an API shared by several versions has its dictionaries loaded
        // once; versions without an API are skipped.
        pVersions.stream().map(StandardApiVersion::getStandardApi).filter(Objects::nonNull).distinct().forEach(this::fillDictionaries);
        return pVersions;
    }

    private List<StandardApiVersion> fillStatus(List<StandardApiVersion> pVersions) {
        // Runs one approvedStatusDao lookup per version that has a status code; the others keep
        // whatever approvedStatus they had.
        pVersions.forEach(v -> {
            if (v.getApprovedStatusCode() != null) {
                v.setApprovedStatus(approvedStatusDao.get(v.getApprovedStatusCode().longValue()));
            }
        });
        return pVersions;
    }

    private void fillDictionaries(StandardApi pApi) {
        // Each dictionary is looked up only when its id field is set, with one DAO call per field.
        if (pApi.getSyncType() != null) {
            pApi.setStandardApiSyncType(syncTypeDao.get(pApi.getSyncType().longValue()));
        }
        if (pApi.getCategory() != null) {
            pApi.setStandardApiCategory(categoryDao.get(pApi.getCategory()));
        }
        if (pApi.getPaging() != null) {
            pApi.setStandardApiPaging(pagingDao.get(pApi.getPaging().longValue()));
        }
        if (pApi.getGroup() != null) {
            pApi.setStandardApiGroup(groupDao.get(pApi.getGroup().longValue()));
        }
    }
}
