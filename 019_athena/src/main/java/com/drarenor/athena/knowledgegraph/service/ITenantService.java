/*
 * Declares tenant-level operations: reading tenants and their versions, initializing and cleaning
 * tenant info, linking virtual tenants to nodes, and app expiry, renewal and purchase notices. It
 * also covers user integrity checks and user or tenant application, metric and permission queries.
 * It extends DWService, and many methods carry AllowAnonymous. Those also marked ScheduledCall
 * include no-argument void expiry and integrity methods, whose work is visible only through side
 * effects.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.annotation.ScheduledCall;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.kg.report.hz.model.sence.BigScreenViewDTO;
import com.drarenor.athena.knowledgegraph.domain.TenantEntity;
import com.drarenor.athena.knowledgegraph.domain.valueobject.VirtualTenantParams;
import com.drarenor.athena.knowledgegraph.dto.TenantAppNoticeDTO;
import com.drarenor.athena.knowledgegraph.po.InitMonitorRuleParam;
import com.drarenor.athena.knowledgegraph.po.TenantInitParam;

import java.util.List;
import java.util.Map;

public interface ITenantService extends DWService {

	@AllowAnonymous
	List<TenantEntity> getAllTenant();

	/**
	 *
	 * 根据租户Id 查询租户信息
	 */
	@AllowAnonymous
	@ScheduledCall
	TenantEntity getTenant(String tenantId);

	String getTenantVersion(String organizationId);

	/**
	 * 已初始化该应用的租户及其版本
	 */
	List<TenantEntity> queryTenantByAppCode(String appCode);

    Object postCleanTenantInfo(TenantInitParam param) throws DWBusinessException;

	List<String> getAppCodes() throws DWBusinessException;

	Object getApps() throws DWBusinessException;

	Map<String, Object> getAllTaskAndActivity() throws Exception;

	/**
	 * Connecting a virtual tenant is marked AllowAnonymous, but the matching delete below is not.
	 */
	@AllowAnonymous
	Object postConnectVirtualTenantToNodes(VirtualTenantParams body) throws DWBusinessException;

	Object postDeleteVirtualTenantToNodes(VirtualTenantParams body) throws DWBusinessException;

	@AllowAnonymous
	@ScheduledCall
	Object postInitTenantInfoV2(TenantInitParam param) throws DWBusinessException;

	@AllowAnonymous
	Object postInitMonitorRuleForExistsTenant(InitMonitorRuleParam param) throws Exception;

	/**
	 * This overload takes a TenantInitParam and returns a result, while the no-argument scheduled
	 * overload below returns void.
	 */
	@AllowAnonymous
	Object postHandleTenantAppExpire(TenantInitParam param) throws DWBusinessException ;

	@AllowAnonymous
	Object postAppRenewNotice(TenantInitParam tenantInitParam) throws DWBusinessException;

	@AllowAnonymous
	Object postAppAddPurchaseNotice(String tenantId, String appCode) throws DWBusinessException;

	@ScheduledCall
	@AllowAnonymous
	void postHandleTenantAppExpire();

	@AllowAnonymous
	Object postTenantExpiredNotice(TenantAppNoticeDTO dto) throws Exception;

	@AllowAnonymous
	Object postTenantAppMaterialRemainNotice(TenantAppNoticeDTO dto) throws Exception;

	@AllowAnonymous
	Object postTenantAppRenewNotice(TenantAppNoticeDTO dto) throws Exception;

	@AllowAnonymous
	@ScheduledCall
	void postHandleTenantAppExpireRetainDaysAfter();

	/**
	 * Non-anonymous counterpart of the scheduled, anonymous integrity check below, and unlike it
	 * returns a result.
	 */
	Object getUserIntegrityCheck() throws DWBusinessException;
	/**
	 * 固定任务调度
	 */
	@AllowAnonymous
	@ScheduledCall
	void getTenantUsersIntegrityCheck() throws DWBusinessException;

	/**
	 * Takes a raw fastjson JSONObject, not a typed request.
	 */
	@AllowAnonymous
	void postMockNoticeSuperAdminUserIntegrityCheckResult(JSONObject json) throws DWBusinessException;

	Object getAppsInfo() throws DWBusinessException;

	/**
	 * Overloads with and without an explicit user string. The metric application query also has a
	 * form filtered by product line and product app type, plus a tenant-wide variant.
	 */
	Object getUserAppAuth() throws DWBusinessException;
	Object getUserAppAuth(String user) throws DWBusinessException;

	List<Application> getUserMetricApplication() throws DWBusinessException;
	List<Application> getUserMetricApplication(String user) throws DWBusinessException;
	List<Application> getUserMetricApplication(String productLine, String productAppType) throws DWBusinessException;
	List<Application> getTenantMetricApplication() throws DWBusinessException;

	List<BigScreenViewDTO> getQuerySceneByTenant() throws Exception;

	@AllowAnonymous
	Object getSystemTenantServiceConfig(String tenantId,String userName) throws DWBusinessException;

	/**
	 * The two list-based overloads declare reflection exceptions, while the tenant-and-users
	 * overload below declares only DWBusinessException.
	 */
	Object postQueryPermissionSceneByCode(List<String> code) throws DWBusinessException,NoSuchFieldException,IllegalAccessException;
	Object postQueryPermissionSceneByCode(List<String> code,String userId) throws DWBusinessException,NoSuchFieldException,IllegalAccessException;

	/**
	 * 检验用户权限依据
	 */
	Object postQueryPermissionSceneByCode(String tenantId, List<String> userId, List<String> code) throws DWBusinessException;

	Object postQueryProductLineByApp(List<String> appCode) throws DWBusinessException;
}
