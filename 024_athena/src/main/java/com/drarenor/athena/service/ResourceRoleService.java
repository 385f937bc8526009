package com.drarenor.athena.service;

import com.drarenor.athena.auth.metadata.domain.ResourceRole;
import com.drarenor.athena.http.asset.PermissionResDto;

import java.util.List;

/**
 * Role and resource lookups keyed by user, tenant and application codes.
 */
public interface ResourceRoleService {
    /**
     * Takes no arguments, so the row permissions returned depend on the calling context.
     */
    PermissionResDto getRowPermissionInfo();

    /**
     * 校验租户用户是否为超级管理员
     * @param userId
     * @param appCode
     * @return
     */
    Boolean userIsTenantSuper(String userId,String appCode);
    /**
     * 获取用户对应租户的所授权的应用服务资源
     *
     * @param userId
     * @param tenantId
     * @return List<ResourceRole>
     */
    List<ResourceRole> getUserAppResource(String userId,String tenantId,List<String> applicationCodes);

    /**
     *获取app服务的菜单和api信息
     * @param applicationCodes
     * @return
     */
    List<ResourceRole> getApplicationResources(List<String> applicationCodes);
    /**
     * 获取租户下所有权限信息
     *
     * @param tenant
     * @return
     */
    List<ResourceRole> getSuperTenantResource(String tenant);
}
