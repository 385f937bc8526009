/*
 * Declares data access for StandardApiVersion records keyed by Long. It covers lookups by api id
 * with branch, tenant or version, searches by name, status and category, counts by status, and
 * batch save and delete. fetch and fetchApiVersion both take a Map<String, String> of conditions;
 * one returns a list and the other a single version. fillApiLatestVersion returns void, so it
 * writes into the StandardApi list it is given. selectByIds returns a map keyed by Long rather
 * than a list.
 */
package com.drarenor.athena.apimgmt.dao;

import com.drarenor.athena.apimgmt.model.ApiCountKeyValue;
import com.drarenor.athena.apimgmt.model.DirtyData;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.model.bo.StandardApiVerBo;

import java.util.List;
import java.util.Map;

public interface ApiMgmtStandardApiVersionDao extends GenericDao<StandardApiVersion, Long> {
    List<StandardApiVersion> fetch(Map<String, String> conditions);
    /**
     * getVersionByApiId is overloaded: with a branch and a tenant it returns a list, and with a
     * version string it returns one version.
     */
    List<StandardApiVersion> getVersionByApiId(Long apiId, String branch, String tenantId);

    List<StandardApiVersion> getVersionListByApiId(Long apiId);

    StandardApiVersion getVersionByApiId(Long apiId, String version);

    /**
     * The longer overload below adds status, category and a deleted flag to this name, tenant and
     * branch filter.
     */
    List<StandardApiVersion> fetchApiVersionsByName(final String name, final String tenantId, final String branch);

    List<StandardApiVersion> fetchApiVersionsByName(final String name, final String tenantId, final String branch, String status, String catagory, boolean deleted);

    List<StandardApiVersion> getByStatus(Long id, String approvedStatus, String tenantId, boolean deleted);

    List<ApiCountKeyValue> getApiCountByStatus(String status, String tenantId, boolean deleted);

    /**
     * 按条件获取 api 版本
     * @param conditions
     * @return
     */
    StandardApiVersion fetchApiVersion(Map<String, String> conditions);

    /**
     * 查询 api 的所有版本号
     * @param tenantId
     * @return
     */
    List<StandardApiVersion> fetchApiVersions(String tenantId, String branch);

    /**
     * 查询 api 的所有版本号
     * @param tenantId
     * @return
     */
    List<StandardApiVersion> fetchApiVersions(String tenantId, String branch, String coreCategoryId);

    void fillApiLatestVersion(List<StandardApi> apis);

    /**
     * saveOrupdate and save are redeclared from GenericDao with StandardApiVersion in place of T,
     * which adds no new method.
     */
    @Override
    void saveOrupdate(StandardApiVersion standardApiVersion);

    @Override
    StandardApiVersion save(StandardApiVersion apiVersion);

    void batchSave(List<StandardApiVersion> apiVersions);

    /**
     * Takes a hardDelete flag, while GenericDao's remove takes only the id.
     */
    void delete(Long apiVerId, boolean hardDelete);

    /**
     * 某租户已存在的版本号
     * @param tenantId
     * @param branch
     * @return
     */
    List<StandardApiVersion> getExistApiVersion(String tenantId, String branch, String status);

    /**
     * 根据接口目录获取接口
     * @param coreCategoryId
     * @return
     */
    List<StandardApiVersion> getByCategory(Long coreCategoryId, String tenantId, String branch, boolean deleted);

    /**
     * 查询脏数据
     * @return
     */
    List<DirtyData> queryDirtyData();

    /**
     * 获取api测试菜单的校验
     * @param versionIds
     * @return
     */
    Map<Long, Long> advanceStandardApiCountByVersionIds(List<Long> versionIds);

    void updateVersionFlags(Long apiId);

    /**
     * 根据id列表获取版本
     * @param ids
     * @return
     */
    Map<Long, StandardApiVersion> selectByIds(List<Long> ids);

    /**
     * 根据 apiId 查所有版本
     * @param apiId
     * @return
     */
    List<StandardApiVerBo> selectByApiId(Long apiId);

    /**
     * 根据api id列表获取所有版本
     * @param apiIds
     * @return
     */
    List<StandardApiVersion> selectByApiIds(List<Long> apiIds);
}
