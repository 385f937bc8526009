/*
 * Declares the permission operations: granting, applying for, auditing and removing authority,
 * with variants scoped to an assignment, plus queries for policies, resource roles, authority
 * points and users. AuthApiServiceImpl uses only queryFuncAuthPolicy, in LOCAL mode. It passes a
 * QueryAuthParam whose resource id joins several ids with semicolons, then matches the returned
 * policies to each id or to the tenant id. The verification methods take a tenant id, seal guids
 * and identity strings, and the batch one returns a Boolean map.
 */
package com.drarenor.athena.auth.service;

import com.drarenor.athena.auth.domain.GrantAuthParam;
import com.drarenor.athena.auth.domain.QueryAuthParam;
import com.drarenor.athena.auth.metadata.domain.AuthUserInfo;
import com.drarenor.athena.auth.metadata.domain.Authority;
import com.drarenor.athena.auth.metadata.domain.AuthorityPolicy;
import com.drarenor.athena.auth.metadata.domain.ResourceRole;

import java.util.List;
import java.util.Map;

/**
 * 权限服务类
 */
public interface AuthService {

    /**
     * 授权
     */
    void grantAuth(GrantAuthParam grantAuthParam);

    /**
     * 申请
     */
    void applyForAuth(GrantAuthParam grantAuthParam);

    /**
     * 审核
     */
    void auditAuth(GrantAuthParam grantAuthParam);

    /**
     * 移除权限
     */
    void removeAuth(GrantAuthParam grantAuthParam, boolean bulks);

    /**
     * 查询用户功能权限
     */
    List<AuthorityPolicy> queryFuncAuthPolicy(QueryAuthParam queryAuthParam);

    /**
     * Returns resource roles for a tenant and resource type only; unlike
     * queryAssignResourceRoleUser, it takes no resource id or assignment.
     */
    List<ResourceRole> queryResourceRoleUser(String tenantId, String resourceType);

    /**
     * 查询第一数据id
     */
    String getResourceId(String resourceType,String resourceKey);

    /**
     * 查询用户数据权限
     */
    List<AuthorityPolicy> queryDataAuthPolicy(String tenantId,String resourceType,String resourceId);

    /***
     * 查询权限点列表
     */
    List<Authority> queryAuthority(String tenantId,String sealGuid);

    /**
     * 查询普通用户(应用管理器配置界面)
     */
    List<AuthUserInfo> queryNormalUsers(String resourceType, String resourceId);

    /**
     * Receives only the tenant id, with no user passed in.
     */
    void updateTenantCreator(String tenantId);

    /**
     * 初始化应用管理者
     */
    void initAppMgr();

    /**
     * Takes the application's roles and the user's roles and returns a single list; the order it
     * produces is left to the implementation.
     */
    List<ResourceRole> sortRoles(List<ResourceRole> appRoles, List<ResourceRole> userRoles);

    /**
     * 单权限点校验-不包含组合
     */
    void authVerificationSingleWithoutComb(String tenantId, String sealGuid, String[] funcAuthIdentity);

    /**
     * 批量地址权限查询
     */
    public Map<String, Boolean> authVerificationBatch(String tenantId, List<String> sealGuids, String[] funcAuthIdentities);


    /**
     * 新增授权
     */
    void grantAuthToAssignment(GrantAuthParam grantAuthParam);

    /**
     * 查询某授权对象下已配置的用户
     */
    List<ResourceRole> queryAssignResourceRoleUser(String resourceType, String resourceId, String assignmentType, String assignmentId);

    /**
     * 移除权限
     */
    void removeAuth4Assign(GrantAuthParam grantAuthParam, boolean bulks);

    /**
     * Unlike removeAuth4Assign, its flag says whether a single user is targeted rather than
     * whether removal is in bulk.
     */
    void removeAllAuth4Assign(GrantAuthParam param, boolean singleUser);
}
