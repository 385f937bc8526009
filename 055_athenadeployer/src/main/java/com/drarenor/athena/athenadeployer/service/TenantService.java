/*
 * Declares the tenant queries the deployer uses: tenant ids, tenant-to-application links, paged
 * tenant versions and the tenants tied to a goods code in an environment.
 */
package com.drarenor.athena.athenadeployer.service;

import com.drarenor.athena.athenadeployer.domain.TenantApplication;
import com.drarenor.athena.athenadeployer.domain.TenantApplicationParam;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.dto.deployer.CurrentUserExistInTenantResp;
import com.drarenor.athena.athenadeployer.dto.deployer.Pagination;
import com.drarenor.athena.athenadeployer.dto.deployer.TenantAndEnvReq;

import java.util.List;
import java.util.Map;

public interface TenantService {

    List<Map<String, Object>> queryAllTenantId();

    List<Map<String, Object>> queryTenantApplication(TenantApplicationParam param);

    List<String> queryAllApplicationTenantId(String application);

    List<TenantApplication> queryByApplication(String application);

    void addTenantApplication(String application, String env);

    /**
     * 查詢當前使用者在租戶中存在的系統
     */
    List<CurrentUserExistInTenantResp> queryCurrentUserExistInTenantList(TenantAndEnvReq tenantAndEnvReq);

    /**
     * pageNum and pageSize are boxed Integers, so implementations can receive null. Results come
     * back wrapped in a Pagination object rather than as a bare list.
     */
    Pagination queryTenantVersionByTenantId(String tenantId, String version, Integer pageNum, Integer pageSize);

    Pagination queryAppRelatenantVersion(String application, String version, Integer pageNum, Integer pageSize);

    List<TenantUser> getTenantByGoodsCode(String goodsCode, String env);
}
