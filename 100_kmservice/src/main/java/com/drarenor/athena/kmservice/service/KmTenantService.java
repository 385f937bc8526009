package com.drarenor.athena.kmservice.service;

import com.drarenor.athena.domain.core.tenant.TenantEntity;
import com.drarenor.athena.kg.monitorRule.TenantServiceConfig;

/**
 * Tenant lookups plus per-service config storage, where a config is keyed by tenant id and service
 * name.
 */
public interface KmTenantService {

    /**
     * 根据租户id获取租户信息
     *
     * @param tenantId 租户id
     * @return 返回租户信息
     */
    TenantEntity getTenant(String tenantId);

    /**
     * 根据租户id获取租户的版本
     *
     * @param tenantId 租户id
     * @return 返回租户的版本
     */
    String getTenantVersion(String tenantId);

    /**
     * 根据服务名称获取租户的服务配置
     *
     * @param serviceName 服务名称
     * @return 返回租户的服务配置
     */
    TenantServiceConfig getTenantServiceConfigByServiceName(String serviceName);


    /**
     * 查询租户服务配置
     *
     * @param tenantId 租户id
     * @param serviceName 服务名称
     * @return 返回租户服务配置
     */
    TenantServiceConfig findTenantServiceConfig(String tenantId, String serviceName);

    /**
     * 保存租户服务配置
     *
     * @param tenantId 租户id
     * @param serviceName 服务名称
     * @param rule 规则
     */
    void addTenantServiceConfig(String tenantId, String serviceName, String rule);

    /**
     * 删除租户下指定服务的规则
     *
     * @param tenantId 租户id
     * @param serviceName 服务名称
     */
    void removeTenantServiceConfig(String tenantId, String serviceName);
}
