/*
 * Stores and searches standard API records, joining them with their versions, project-version
 * relations and data names through custom mapper queries. Search input arrives either as grouped
 * AdvanceSearchValue lists or as maps of field name to value, and the nested DaoConverter turns
 * both into WhereCondition lists using one fixed field-to-column table before the mapper runs the
 * SQL. Paged searches first fetch one page of version ids with a total, then load those versions
 * and enrich them with their APIs, optional data names and project relations. save upserts by
 * name, branch and tenant, then writes versions and relations through sibling DAOs that are
 * injected by setters.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Pair;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.apimgmt.apiservice.ApiMgmtProjectService;
import com.drarenor.athena.apimgmt.dao.ApiMgmtProjectVersionRelationDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtStandardApiMapper;
import com.drarenor.athena.apimgmt.dto.query.ApiListQueryDTO;
import com.drarenor.athena.apimgmt.facade.dto.ApiMgmtApiInfoDTO;
import com.drarenor.athena.apimgmt.facade.dto.ApiMgmtApiKeyDTO;
import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtProp;
import com.drarenor.athena.apimgmt.model.AdvanceSearchValue;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.bo.StandardApiBo;
import com.drarenor.athena.apimgmt.service.model.Page;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Primary
@Repository
@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ApiMgmtStandardApiDaoMybatisImpl extends GenericDaoMybatisImpl<ApiMgmtStandardApiMapper, StandardApi, Long> implements ApiMgmtStandardApiDao {

    ApiMgmtProjectVersionRelationDao projectVersionRelationDao;

    ApiMgmtStandardApiDataNameDao dataNameDao;

    ApiMgmtStandardApiVersionDao versionDao;

    protected final ApiMgmtProp apiMgmtProp;

    /**
     * Holds the static field-to-condition table and one shared INSTANCE; its conversions only read
     * that table and keep no state between calls.
     */
    public static class DaoConverter {

        /**
         * Keys are the field names used in search input; values carry an alias-qualified column
         * and how to match it. Several keys share a column, e.g. name and apiName both map to
         * stdapi.name, and branch and apiBranch to stdapi.branch. Filled once in the static block
         * and only read afterwards.
         */
        private static final Map<String, WhereCondition> sqlWhereMapping = new HashMap<>();
        public static DaoConverter INSTANCE = new DaoConverter();

        /**
         * Static so that the lambda in the static initializer can reach it; it is null until
         * setProjectService runs, and the projectCode value mapping dereferences it, so it must be
         * set before that mapping is applied.
         */
        protected static ApiMgmtProjectService projectService;

        static {
            // projectCode filters on the project id column: its value mapping turns the supplied
            // code into a project id through the project service, with StrUtil.toStringOrNull
            // passing a null code on as null.
            WhereCondition projectCodeCondition = WhereCondition.of("pvr.project_id", WhereCondition.Type.STRING);
            projectCodeCondition.setValMapping(projectCode -> projectService.getProjectIdByCodeOrNull(StrUtil.toStringOrNull(projectCode)));
            sqlWhereMapping.put("id", WhereCondition.of("stdapi.id", WhereCondition.Type.STRING));
            sqlWhereMapping.put("name", WhereCondition.of("stdapi.name", WhereCondition.Type.STRING));
            sqlWhereMapping.put("apiName", WhereCondition.of("stdapi.name", WhereCondition.Type.STRING));
            sqlWhereMapping.put("apiType", WhereCondition.of("stdapi.api_type", WhereCondition.Type.STRING));
            sqlWhereMapping.put("projectId", WhereCondition.of("pvr.project_id", WhereCondition.Type.STRING));
            sqlWhereMapping.put("projectVersionId", WhereCondition.of("pvr.project_version_id", WhereCondition.Type.STRING));
            sqlWhereMapping.put("projectCode", projectCodeCondition);
            sqlWhereMapping.put("apiStatus", WhereCondition.of("astat.id", WhereCondition.Type.STRING));
            sqlWhereMapping.put("apiBranch", WhereCondition.of("stdapi.branch", WhereCondition.Type.STRING));
            sqlWhereMapping.put("branch", WhereCondition.of("stdapi.branch", WhereCondition.Type.STRING));
            sqlWhereMapping.put("apiTag", WhereCondition.of("stdapi.tag", WhereCondition.Type.MULTI_LANG));
            // apiDataName is registered so the key is recognised, but its type is overwritten to
            // IGNORE after creation; how an IGNORE condition is rendered is left to WhereCondition
            // and the mapper SQL.
            WhereCondition dataName = WhereCondition.of("stdapidataname.data_name", WhereCondition.Type.STRING);
            dataName.setType(WhereCondition.Type.IGNORE);
            sqlWhereMapping.put("apiDataName", dataName);
            sqlWhereMapping.put("apiDescription", WhereCondition.of("stdapi.description", WhereCondition.Type.MULTI_LANG));
            sqlWhereMapping.put("apiRemark", WhereCondition.of("stdapi.remark", WhereCondition.Type.MULTI_LANG));
            sqlWhereMapping.put("apiSyncType", WhereCondition.of("stdapi.sync_type", WhereCondition.Type.STRING));
            sqlWhereMapping.put("apiCategory", WhereCondition.of("stdapi.category", WhereCondition.Type.STRING));
            sqlWhereMapping.put("provider", WhereCondition.of("stdapi.provider", WhereCondition.Type.STRING));
            sqlWhereMapping.put("requester", WhereCondition.of("stdapi.requester", WhereCondition.Type.STRING));
            sqlWhereMapping.put("tenantId", WhereCondition.of("stdapi.tenant_id", WhereCondition.Type.STRING, true));
            sqlWhereMapping.put("apiBuildTime", WhereCondition.of("stdapi.build_time", WhereCondition.Type.DATE));
            sqlWhereMapping.put("userId", WhereCondition.of("stdapiver.user_id", WhereCondition.Type.STRING));
        }

        /**
         * Each inner list becomes one segment condition. Entries for which WhereCondition.from
         * returns null are dropped, and an inner list left empty contributes nothing. A segment
         * takes its and/or flag from its first surviving child, e.g. [[a (and), b (or)], []]
         * yields a single segment flagged as a's isAnd.
         */
        public List<WhereCondition> convertToWhereCondition(List<List<AdvanceSearchValue>> pList) {
            return pList.stream().flatMap(segmentList -> {
                List<WhereCondition> child = segmentList.stream().map(v -> WhereCondition.from(sqlWhereMapping.get(v.getField()), v))
                        .filter(Objects::nonNull).collect(Collectors.toList());
                if (child.isEmpty()) {
                    return Stream.empty();
                }
                return Stream.of(WhereCondition.segment(child.get(0).isAnd(), child));
            }).collect(Collectors.toList());
        }

        /**
         * For each map, every table field present as a key becomes a condition. The operator comes
         * from the companion key field + "_ops", e.g. {"name": "x", "name_ops": ...}, and the
         * literal "and" is always passed. Keys missing from the table, such as "tenant", are
         * ignored. Unlike convertToWhereCondition, the result is one flat list with no segments,
         * in HashMap key order.
         */
        public List<WhereCondition> toWhereCondition(ArrayList<Map<String, String>> list) {
            return list.stream().flatMap(inMap -> sqlWhereMapping.keySet().stream().map(field -> {
                String val = inMap.get(field);
                if (val == null) {
                    return null;
                }
                String ops = inMap.get(field + "_ops");
                // provider falls back to the LIKE operator when provider_ops is absent; every
                // other field passes a null operator on to WhereCondition.from.
                if ("provider".equals(field))
                    ops = ops == null ? WhereCondition.Operator.LIKE.getOp() : ops;
                AdvanceSearchValue searchValue = new AdvanceSearchValue(val, ops, "and", field, 0);
                return WhereCondition.from(sqlWhereMapping.get(searchValue.getField()), searchValue);
            }).filter(Objects::nonNull)).collect(Collectors.toList());
        }
    }

    @Override
    public List<StandardApi> advanceSearch(ArrayList<Map<String, String>> pConditionList, String teamType, boolean searchType, boolean tViewAllApi) {
        List<WhereCondition> conditionList = DaoConverter.INSTANCE.toWhereCondition(pConditionList);
        // The tenant comes from the first map that has a "tenant" key, or null if none has one;
        // the field table has no "tenant" entry, so it reaches the mapper only as this separate
        // argument.
        String tenantId = pConditionList.stream().map(v -> v.get("tenant")).filter(Objects::nonNull).findFirst().orElse(null);
        return baseMapper.advanceSearch(conditionList, tenantId, teamType, searchType, tViewAllApi);
    }

    @Override
    public List<StandardApi> getByNameAndTenantId(String pName, String pTenantId) {
        LambdaQueryWrapper<StandardApi> wrapper = new LambdaQueryWrapper<>();
        // Branch is not part of this filter, so rows of the same name and tenant on any branch all
        // match.
        wrapper.eq(StandardApi::getName, pName).eq(StandardApi::getTenantId, pTenantId);
        return baseMapper.selectList(wrapper);
    }

    @Override
    public List<StandardApi> getListByNameAndBranchAndTenantId(String pName, String branch, String pTenantId) {
        LambdaQueryWrapper<StandardApi> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(StandardApi::getName, pName).eq(StandardApi::getBranch, branch).eq(StandardApi::getTenantId, pTenantId);
        return baseMapper.selectList(wrapper);
    }

    @Override
    public StandardApi getByNameAndBranchAndTenantId(String pName, String branch, String pTenantId) {
        LambdaQueryWrapper<StandardApi> wrapper = new LambdaQueryWrapper<>();
        // LIMIT 1 stops selectOne from throwing when several rows share name, branch and tenant;
        // with no ordering set, which of them comes back is not fixed.
        wrapper.eq(StandardApi::getName, pName).eq(StandardApi::getBranch, branch).eq(StandardApi::getTenantId, pTenantId)
                .last("LIMIT 1");
        return baseMapper.selectOne(wrapper);
    }

    @Override
    public List<ApiMgmtApiInfoDTO> queryByKey(List<ApiMgmtApiKeyDTO> apiKeys) {
        // A null or empty key list returns an empty list without calling the mapper.
        if (CollUtil.isEmpty(apiKeys)) {
            return CollUtil.newArrayList();
        }
        return baseMapper.queryByKey(apiKeys);
    }

    @Override
    public Page<StandardApiVersion> advanceApiSearch(List<List<AdvanceSearchValue>> pList, String teamType, String tenantId, boolean searchType, boolean tViewAllApi, Integer pageNum, Integer pageSize) {
        // Delegates with queryDataName false, so data names are not loaded.
        return advanceApiSearch(pList, teamType, tenantId, searchType, tViewAllApi, pageNum, pageSize, false);
    }

    @Override
    public Page<StandardApiVersion> advanceApiSearch(List<List<AdvanceSearchValue>> pList, String teamType, String tenantId, boolean searchType, boolean tViewAllApi, Integer pageNum, Integer pageSize, boolean queryDataName) {
        Page<StandardApiVersion> page = new Page<>();
        page.setPageNum(pageNum);
        page.setPageSize(pageSize);

        List<WhereCondition> conditions = DaoConverter.INSTANCE.convertToWhereCondition(pList);

        // MpPage carries the paging into the id query and gets the total back from it, which is
        // why the total is read only after that call.
        MpPage<?> mpPage = new MpPage<>(pageNum, pageSize);
        // 查出所有記錄的ids，并分页处理
        List<Long> versionIds = baseMapper.advanceApiSearchVersionIds(conditions, teamType, tenantId, searchType, tViewAllApi, mpPage);

        // The total is set even when this page has no ids; e.g. a page number past the last page
        // still reports the full count, and its list is left as Page initialises it.
        page.setPageTotal(mpPage.getTotal());

        // Versions are loaded only for this page's ids and then enriched in this order: their APIs
        // through fillApi, data names only when requested, then project-version relations.
        if (versionIds != null && !versionIds.isEmpty()) {
            // 组装版本
            List<StandardApiVersion> versions = baseMapper.selectVersionsByIds(versionIds);
            fillApi(versions);
            if (queryDataName) { //需要携带请求出参信息
                dataNameDao.fillStandardApiDataNames(versions);
            }
            projectVersionRelationDao.fillRelationToVersion(versions);
            page.setList(versions);
        }

        return page;
    }

    @Override
    public List<Long> advanceStandardApiCountSearch(List<List<AdvanceSearchValue>> pList, String teamType, String pTenantId,
                                                    boolean tViewAllApi) {
        List<WhereCondition> conditions = DaoConverter.INSTANCE.convertToWhereCondition(pList);
        // searchType is fixed to false here, whereas advanceApiSearch passes the caller's value
        // through.
        return baseMapper.advanceStandardApiCountSearch(conditions, teamType, pTenantId, false, tViewAllApi);
    }

    @Override
    @Transactional
    public StandardApi save(StandardApi pStandardApi) {
        String tApiName = pStandardApi.getName();
        String tTenantId = pStandardApi.getTenantId();
        String branch = pStandardApi.getBranch();
        // The upsert key is name, branch and tenant. A found row lends its id and msgMdata to the
        // incoming object, so the later updateById keeps the stored msgMdata rather than whatever
        // the caller sent.
        StandardApi existingApi = getByNameAndBranchAndTenantId(tApiName, branch, tTenantId);
        if (existingApi != null) {
            pStandardApi.setId(existingApi.getId());
            pStandardApi.setMsgMdata(existingApi.getMsgMdata());
            // Old relations are deleted only when new ones are supplied; otherwise the stored
            // relations stay, and the batchSave below receives the caller's empty or null list.
            if (CollUtil.isNotEmpty(pStandardApi.getProjectVersionRelations())) {
                projectVersionRelationDao.deleteByApiId(pStandardApi.getId());
            }
        }

        // getStandardApiVersions must not be null or this loop throws NullPointerException; each
        // version is stamped with the current time as its approved time, and the API gets its own
        // build time just after.
        for (StandardApiVersion tVersion : pStandardApi.getStandardApiVersions()) {
            tVersion.setApprovedTime(LocalDateTime.now());
        }

        pStandardApi.setBuildTime(LocalDateTime.now());
        // A null id means no row was found and the caller gave none. updateVersionFlags reads the
        // id after the insert, so it relies on insert having assigned one.
        if (pStandardApi.getId() == null) {
            baseMapper.insert(pStandardApi);
        } else {
            baseMapper.updateById(pStandardApi);
        }
        versionDao.batchSave(pStandardApi.getStandardApiVersions());
        versionDao.updateVersionFlags(pStandardApi.getId());

        projectVersionRelationDao.batchSave(pStandardApi.getProjectVersionRelations());
        log.info("儲存API. API名稱: {}", pStandardApi.getName());
        return pStandardApi;
    }

    @Override
    public void delete(Long pId) {
        // Deletes the API row, then its project-version relations by the same id; both run inside
        // the class's transaction.
        baseMapper.deleteById(pId);
        projectVersionRelationDao.deleteByApiId(pId);
    }

    @Override
    public void fillApi(List<StandardApiVersion> versions) {
        if (CollUtil.isEmpty(versions)) {
            return;
        }
        // Works in chunks of 500 versions so that each selectBatchIds id list stays bounded. API
        // ids are de-duplicated per chunk, and a version whose API is not found gets null. E.g.
        // 1200 versions give three queries covering 500, 500 and 200 versions.
        CollUtil.split(versions, 500).forEach(subList -> {
            List<StandardApi> standardApis = baseMapper.selectBatchIds(subList.stream().map(StandardApiVersion::getApiId).distinct().collect(Collectors.toList()));
            Map<Long, StandardApi> apiIdMap = CollUtil.toMap(standardApis, MapUtil.newHashMap(standardApis.size()), StandardApi::getId);
            subList.forEach(ver -> ver.setStandardApi(apiIdMap.get(ver.getApiId())));
        });
    }

    @Override
    public Page<StandardApiBo> queryApiListV2(ApiListQueryDTO queryDTO, String tenantId, String teamType, boolean viewAllApi) {
        // 构建查询条件
        QueryWrapper<StandardApi> wrapper = QueryBuildHelper.buildQueryWrapper(queryDTO);

        // 创建分页参数
        MpPage<StandardApiBo> page = MpPage.build(queryDTO.getPageNum(), queryDTO.getPageSize(), queryDTO.isNeedCount());
        // Points the page at the mapper statement queryApiListWithVersion_count for its total;
        // when needCount is false, build is given false for counting.
        page.setCountId("queryApiListWithVersion_count");

        // 多表联查，返回分页结果
        List<StandardApiBo> boPage = baseMapper.queryApiListWithVersion(page, apiMgmtProp.obtainSchemaName(), queryDTO, wrapper, tenantId, teamType, viewAllApi);

        return page.toResult(boPage);
    }

    @Override
    public Map<Integer, Integer> countByApproveStatus(ApiListQueryDTO queryDTO, String tenantId, String teamType, boolean viewAllApi) {
        // 构建查询条件
        QueryWrapper<StandardApi> wrapper = QueryBuildHelper.buildQueryWrapper(queryDTO);
        // The status counts reuse the list filter, but its ORDER BY clauses are cleared because
        // only per-status totals are read.
        wrapper.getExpression().getOrderBy().clear();
        List<Pair<Integer, Long>> list = baseMapper.countByApproveStatus(wrapper, apiMgmtProp.obtainSchemaName(), queryDTO, tenantId, teamType, viewAllApi);

        // Maps each status to its count, narrowing the Long count to int; if a status key appears
        // twice, the later pair's value wins.
        return CollUtil.toMap(list, new HashMap<>(), Pair::getKey, val -> val.getValue().intValue());
    }

    @Override
    public int updateProjectIdToNull(Long projectId) {
        return baseMapper.updateProjectToNull(projectId);
    }

    @Override
    public int updateProjectId(Long apiId, Long projectId) {
        // Changes only the row with this API id and returns the number of rows updated, 0 when no
        // such API exists.
        return baseMapper.update(Wrappers.lambdaUpdate(StandardApi.class)
                .eq(StandardApi::getId, apiId)
                .set(StandardApi::getProjectId, projectId));
    }

    @Override
    public StandardApiBo findBoById(Long apiId, Long verId) {
        return baseMapper.queryBoById(apiId, verId);
    }

    @Autowired
    public void setProjectVersionRelationDao(ApiMgmtProjectVersionRelationDao projectVersionRelationDao) {
        this.projectVersionRelationDao = projectVersionRelationDao;
    }

    @Autowired
    public void setDataNameDao(ApiMgmtStandardApiDataNameDao dataNameDao) {
        this.dataNameDao = dataNameDao;
    }

    @Autowired
    @Lazy
    public void setVersionDao(ApiMgmtStandardApiVersionDao versionDao) {
        this.versionDao = versionDao;
    }

    @Autowired
    @Lazy
    public void setProjectService(ApiMgmtProjectService projectService) {
        DaoConverter.projectService = projectService;
    }

    @Override
    public List<StandardApi> selectByIds(List<Long> apiIds) {
        // A null or empty id list returns a new empty list without a query.
        if (apiIds == null || apiIds.isEmpty()) {
            return new ArrayList<>();
        }
        return baseMapper.selectBatchIds(apiIds);
    }
}
