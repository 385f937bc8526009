/*
 * Declares tenant operations: tenant lookup and version, deleting virtual tenants, tenant init and
 * clean-up, application codes and auth, monitor rules, expiry and renewal notices, user integrity
 * checks, metric applications, permission-filtered scene queries and function permissions by
 * token. In getAppCodes and getUserMetricApplication, the overloads taking a tenant id declare
 * DWBusinessException and the no-argument forms do not.
 */
package com.drarenor.athena.agiledataquery.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.domain.TenantEntity;
import com.drarenor.athena.agiledataquery.domain.app.Application;
import com.drarenor.athena.agiledataquery.domain.valueobject.VirtualTenantParams;
import com.drarenor.athena.agiledataquery.dto.AppAddPurchaseNoticeDTO;
import com.drarenor.athena.agiledataquery.dto.ApplicationFunctionPermissionResultDTO;
import com.drarenor.athena.agiledataquery.dto.InitMonitorRuleParam;
import com.drarenor.athena.agiledataquery.dto.TenantAppNoticeDTO;
import com.drarenor.athena.agiledataquery.dto.TenantInitParam;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

public interface ITenantService {

    /**
     * 获取租户列表
     */
    List<TenantEntity> getAllTenant();

    /**
     * getTenant returns the TenantEntity for one id, while getTenantVersion returns only a String
     * for the same id.
     */
    public TenantEntity getTenant(String tenantId);

    public String getTenantVersion(String tenantId);

    /**
     * 同步注销租户
     */
    void postDeleteVirtualTenantToNodes(VirtualTenantParams param);


    Object postInitTenantInfoV2(TenantInitParam tenantInitParam);

    Object postCleanTenantInfo(TenantInitParam tenantInitParam);

    List<String> getAppCodes();

    List<String> getAppCodes(String tenantId) throws DWBusinessException;

    Object getApps();

    public Object getAllTaskAndActivity();

    public Object postInitMonitorRuleForExistsTenant(InitMonitorRuleParam init);

    Object postHandleTenantAppExpire(InitMonitorRuleParam init);

    Object postAppRenewNotice(InitMonitorRuleParam init);

    Object postAppAddPurchaseNotice(AppAddPurchaseNoticeDTO appAddPurchaseNoticeDTO);

    Object postTenantExpiredNotice(TenantAppNoticeDTO tenantAppNoticeDTO);

    Object postTenantAppMaterialRemainNotice(TenantAppNoticeDTO tenantAppNoticeDTO);

    Object postTenantAppRenewNotice(TenantAppNoticeDTO tenantAppNoticeDTO);

    Object getUserIntegrityCheck();

    /**
     * Takes a raw fastjson JSONObject rather than a DTO and returns nothing.
     */
    void postMockNoticeSuperAdminUserIntegrityCheckResult(JSONObject object);

    Object getAppsInfo();

    Object getUserAppAuth();

    Object getUserAppAuth(String appCode);

    List<Application> getUserMetricApplication();
    List<Application> getUserMetricApplication(String tenantId) throws DWBusinessException;

    public List<Application> getUserMetricApplication(String tenantSid, String name) throws DWBusinessException;
    public List<Application> getTenantMetricApplication();

    public Object getQuerySceneByTenant();
    public Object getSystemTenantServiceConfig(String appCode, String userName);

    /**
     * Three overloads: this one takes only codes and declares reflection exceptions, the next adds
     * a userName and roles, and the last adds a tenantId and declares both kinds.
     */
    Object postQueryPermissionSceneByCode(List<String> intentionCodes) throws NoSuchFieldException, IllegalAccessException;

    Object postQueryPermissionSceneByCode(String userName, List<String> intentionCodes, List<String> roles) throws DWBusinessException;
    Object postQueryPermissionSceneByCode(List<String> intentionCodes, String tenantId) throws DWBusinessException, NoSuchFieldException, IllegalAccessException;

    Object postQueryProductLineByApp(List<String> appCodes);

    void postHandleTenantAppExpireRetainDaysAfter();

    void getTenantUsersIntegrityCheck();

    /**
     * Both token-based queries take the token as a plain string; this one returns a typed DTO and
     * the next a fastjson JSONObject.
     */
    ApplicationFunctionPermissionResultDTO queryApplicationFunctionPermission(String token);

    JSONObject queryUserJobFunctionPermissions(String token);

    Object queryTenantByAppCode(String appCode);
}
