/*
 * Declares data access for StandardApi records keyed by Long. It covers searches by name, branch
 * and tenant, and multi-condition searches that return lists or pages of StandardApiVersion. It
 * also has paged listing of StandardApiBo with counts per approval status, and bulk updates of
 * project ids. fillApi returns void, so it writes API data into the version list passed to it.
 * Many methods take tenantId, deleted or language arguments as extra filters.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.dto.query.ApiListQueryDTO;
import com.drarenor.athena.apimgmt.facade.dto.ApiMgmtApiInfoDTO;
import com.drarenor.athena.apimgmt.facade.dto.ApiMgmtApiKeyDTO;
import com.drarenor.athena.apimgmt.model.AdvanceSearchValue;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.bo.StandardApiBo;
import com.drarenor.athena.apimgmt.service.model.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ApiMgmtStandardApiDao extends GenericDao<StandardApi, Long> {
    /**
     * 多条件接口搜索(旧)
     * @param advanceSearDatas  多条件
     * @return
     */
    List<StandardApi> advanceSearch(ArrayList<Map<String, String>> advanceSearDatas, String tenantId, boolean deleted, boolean reloadVersion);

    List<StandardApi> getByNameAndTenantId(String apiName, String tenantId);

    List<StandardApi> getListByNameAndBranchAndTenantId(String apiName, String branch, String tenantId);

    StandardApi getByNameAndBranchAndTenantId(String apiName, String branch, String tenantId);

    /**
     * The conditions are a list of lists of AdvanceSearchValue, and the result uses this module's
     * own Page type, written fully qualified. The overload below takes the same arguments plus an
     * isFilterStsTask flag.
     */
    com.drarenor.athena.apimgmt.service.model.Page<StandardApiVersion> advanceApiSearch(List<List<AdvanceSearchValue>> conditions, String tenantId, String catagoryId, boolean deleted, boolean isFilterSkipReview, Integer page, Integer pageSize);
    com.drarenor.athena.apimgmt.service.model.Page<StandardApiVersion> advanceApiSearch(List<List<AdvanceSearchValue>> conditions, String tenantId, String catagoryId, boolean deleted, boolean isFilterSkipReview, Integer page, Integer pageSize, boolean isFilterStsTask);

    /**
     * Uses the same condition shape as advanceApiSearch but adds a language and a withDeleted
     * flag. It returns a list of Long values rather than a single count.
     */
    List<Long> advanceStandardApiCountSearch(List<List<AdvanceSearchValue>> conditions,String tenantId,String language, boolean withDeleted);

    /**
     * 删除接口
     * @param apiId 接口Id
     */
    void delete(Long apiId);

    /**
     * 为接口版本填充接口信息
     * @param apiVersions
     */
    void fillApi(List<StandardApiVersion> apiVersions);

    /**
     * 根据关键字查询API
     * @param params
     * @return
     */
    List<ApiMgmtApiInfoDTO> queryByKey(List<ApiMgmtApiKeyDTO> params);

    /**
     * queryApiListV2 and countByApproveStatus take the same query, language, tenant and
     * includeSkyApi arguments. One set of filters can therefore give both a page of StandardApiBo
     * and a map from Integer status keys to Integer counts.
     */
    Page<StandardApiBo> queryApiListV2(ApiListQueryDTO apiListQueryDTO, String language, String tenantId, boolean includeSkyApi);
    Map<Integer, Integer> countByApproveStatus(ApiListQueryDTO apiListQueryDTO, String language, String tenantId, boolean includeSkyApi);

    /**
     * 清空一个项目 的所有 api
     * @param projectId
     * @return
     */
    int updateProjectIdToNull(Long projectId);

    /**
     * 更新所有api项目id
     * @param projectId
     * @param changedId
     * @return
     */
    int updateProjectId(Long projectId, Long changedId);

    /**
     * 找bo
     * @param apiId
     * @return
     */
    StandardApiBo findBoById(@Param("apiId") Long apiId, Long versionId);

    /**
     * 根据id列表获取api
     * @param ids
     * @return
     */
    List<StandardApi> selectByIds(List<Long> ids);
}
