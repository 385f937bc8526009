/*
 * Answers per-tenant yes/no questions from the tenant configuration row keyed by tenant id. Each
 * method reads the row and returns one boolean flag from it, so calling two of them means two
 * lookups.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtTenantConfigDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtTenantConfigMapper;
import com.drarenor.athena.apimgmt.model.TenantConfig;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

/**
 * Flags of a tenant; a tenant without a row has none set.
 */
@Primary
@Repository
public class ApiMgmtTenantConfigDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtTenantConfigMapper, TenantConfig, String>
        implements ApiMgmtTenantConfigDao {

    @Override
    public Boolean getSkipReviewTenant(String tenantId) {
        // A null tenant id skips the database and answers false.
        TenantConfig tConfig = tenantId == null ? null : baseMapper.selectById(tenantId);
        // Never returns null: a missing row gives false.
        return tConfig != null && tConfig.isSkipReview();
    }

    @Override
    public Boolean getSkipReviewDataNameTenant(String tenantId) {
        TenantConfig tConfig = tenantId == null ? null : baseMapper.selectById(tenantId);
        return tConfig != null && tConfig.isSkipReviewDataName();
    }

    @Override
    public Boolean viewAllApiTenantExist(String tenantId) {
        TenantConfig tConfig = tenantId == null ? null : baseMapper.selectById(tenantId);
        return tConfig != null && tConfig.isViewAllApi();
    }
}
