/*
 * Exposes tenant-level REST endpoints under /restful/service/knowledgegraph/tenant, and each one
 * forwards straight to ITenantService with almost no checks of its own. Spring binds typed request
 * bodies such as TenantInitParam or TenantAppNoticeDTO directly. A few handlers choose between
 * service overloads based on which optional values are non-blank or non-empty. Handlers that
 * return null or void send an empty response body, so their callers learn only the status.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.domain.app.Application;
import com.drarenor.athena.agiledataquery.domain.valueobject.VirtualTenantParams;
import com.drarenor.athena.agiledataquery.dto.AppAddPurchaseNoticeDTO;
import com.drarenor.athena.agiledataquery.dto.ApplicationFunctionPermissionResultDTO;
import com.drarenor.athena.agiledataquery.dto.InitMonitorRuleParam;
import com.drarenor.athena.agiledataquery.dto.QueryPermissionSceneByCodeDTO;
import com.drarenor.athena.agiledataquery.dto.TenantAppNoticeDTO;
import com.drarenor.athena.agiledataquery.dto.TenantInitParam;
import com.drarenor.athena.agiledataquery.service.ITenantService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 *  租戶相關作業流程<br/>
 */
@RestController
@RequestMapping("/restful/service/knowledgegraph/tenant")
public class TenantController {
	
	/**
	 * The only dependency and the only state. The handlers share nothing else and can be called in
	 * any order.
	 */
	@Autowired
	private ITenantService tenantService;
	
	/**
	 * tenant清单
	 * @return 全属性tenant清单
	 */
	@GetMapping(value = "/allTenant")
	public Object getAllTenant(){
		// The result is returned unchanged, so the service decides the shape of the tenant list.
		return this.tenantService.getAllTenant();
    }
	
	/**
	 * tenant
	 * @param tenantId 租戶id
	 * @return tenant Tenant
	 */
	@GetMapping(value = "/tenant")
	public Object getTenant(
			@RequestParam String tenantId
	){
		// tenantId must be present for Spring to bind it, but a blank value is passed to the
		// service unchecked.
		return this.tenantService.getTenant(tenantId);
	}
	
	/**
	 * tenant版本查询
	 * @param tenantId 租戶id
	 * @return
	 */
	@GetMapping(value = "/tenantVersion")
	public Object getTenantVersion(
			@RequestParam String tenantId
	){
		return this.tenantService.getTenantVersion(tenantId);
	}

	/**
	 * 虚拟租戶从nodes删除
	 * @param virtualTenantParams 虚拟tenantparam
	 * @return
	 */
	@PostMapping(value = "/deleteVirtualTenantToNodes")
	public Object postDeleteVirtualTenantToNodes(
			@RequestBody VirtualTenantParams virtualTenantParams
	){
		// Whatever the service does is not reflected in the reply. Returning null gives an empty
		// body with a success status unless an exception escapes.
		this.tenantService.postDeleteVirtualTenantToNodes(virtualTenantParams);
		return null;
	}
	
	/**
	 * 初始化租戶信息
	 * @param tenantInitParam 租戶參數
	 * @return
	 */
	@PostMapping(value = "/initTenantInfoV2")
	public Object postInitTenantInfoV2(
			@RequestBody TenantInitParam tenantInitParam
	){
		// Initialisation and cleanup below take the same TenantInitParam body type, so one payload
		// shape serves both directions.
		return this.tenantService.postInitTenantInfoV2(tenantInitParam);
	}
	
	
	
	/**
	 * 租戶注销接口
	 * @param tenantInitParam 租戶参数
	 * @return
	 */
	@PostMapping(value = "/cleanTenantInfo")
	public Object postCleanTenantInfo(
			@RequestBody TenantInitParam tenantInitParam
	){
		return this.tenantService.postCleanTenantInfo(tenantInitParam);
	}
	
	/**
	 *  查询所有产品code
	 * @return 产品code清單
	 */
	@GetMapping(value = "/appCodes")
	public Object getAppCodes() {
		return this.tenantService.getAppCodes();
	}
	
	/**
	 *  查询租戶已订购的产品
	 * @return
	 */
	@GetMapping(value = "/apps")
	public Object getApps() {
		return this.tenantService.getApps();
	}
	
	/**
	 *  查询所有作业與活动
	 * @return 作業清単
	 */
	@GetMapping(value = "/allTaskAndActivity")
	public Object getAllTaskAndActivity(){
		return this.tenantService.getAllTaskAndActivity();
	}
	
	/**
	 *  已存在租户初始化監控規則
	 * @param param
	 * @return
	 */
	@PostMapping(value = "/initMonitorRuleForExistsTenant")
	public Object postInitMonitorRuleForExistsTenant(
			@RequestBody InitMonitorRuleParam param
	) {
		// This endpoint and the two that follow all bind InitMonitorRuleParam. The same body type
		// therefore drives rule setup, expiry handling and renewal notices.
		return this.tenantService.postInitMonitorRuleForExistsTenant(param);
	}
	
	/**
	 * 處理租户产品過期
	 * @param param
	 * @return
	 */
	@PostMapping(value = "/handleTenantAppExpire")
	public Object postHandleTenantAppExpire(
			@RequestBody InitMonitorRuleParam param
	) {
		return this.tenantService.postHandleTenantAppExpire(param);
	}
	
	/**
	 * 續訂提醒通知
	 * @param param
	 * @return
	 */
	@PostMapping(value = "/appRenewNotice")
	public Object postAppRenewNotice(
			@RequestBody InitMonitorRuleParam param
	) {
		return this.tenantService.postAppRenewNotice(param);
	}
	
	/**
	 * 新增訂閱app提醒到期通知
	 * @param dto 需要被通知到期的app
	 * @return
	 */
	@PostMapping(value = "/appAddPurchaseNotice")
	public Object postAppAddPurchaseNotice(
			@RequestBody AppAddPurchaseNoticeDTO dto
	) {
		return this.tenantService.postAppAddPurchaseNotice(dto);
	}
	
	/**
	 * 租户過期告知
	 * @param param 租户基本通知參數
	 * @return
	 */
	@PostMapping(value = "/tenantExpiredNotice")
	public Object postTenantExpiredNotice(
			@RequestBody TenantAppNoticeDTO param
	) {
		// The three notice endpoints share TenantAppNoticeDTO, and each forwards it to a different
		// service method.
		return this.tenantService.postTenantExpiredNotice(param);
	}
	
	/**
	 * 租户產品剩餘告知
	 * @param param 租户基本通知參數
	 * @return
	 */
	@PostMapping(value = "/tenantAppMaterialRemainNotice")
	public Object postTenantAppMaterialRemainNotice(
			@RequestBody TenantAppNoticeDTO param
	) {
		return this.tenantService.postTenantAppMaterialRemainNotice(param);
	}
	
	/**
	 * 租户產品續訂提醒
	 * @param param 租户基本通知參數
	 * @return
	 */
	@PostMapping(value = "/tenantAppRenewNotice")
	public Object postTenantAppRenewNotice(
			@RequestBody TenantAppNoticeDTO param
	) {
		return this.tenantService.postTenantAppRenewNotice(param);
	}
	
	/**
	 * 超管账号完整性检测
	 * @return 
	 */
	@GetMapping(value = "/userIntegrityCheck")
	public Object getUserIntegrityCheck() {
		return this.tenantService.getUserIntegrityCheck();
	}
	
	/**
	 * 模拟超管账号完整性检测结果通知
	 * @param param
	 * @return
	 */
	@PostMapping(value = "/mockNoticeSuperAdminUserIntegrityCheckResult")
	public Object postMockNoticeSuperAdminUserIntegrityCheckResult(
			@RequestBody JSONObject param
	) {
		// As with the virtual tenant deletion above, nothing from the service reaches the caller,
		// and the reply body is empty.
		tenantService.postMockNoticeSuperAdminUserIntegrityCheckResult(param);
		return null;
	}
	
	/**
	 * 获取产品信息
	 * @return
	 */
	@GetMapping(value = "/appsInfo")
	public Object getAppsInfo() {
		return this.tenantService.getAppsInfo();
	}
	
	/**
	 * tenant开通的產品
	 * @param userId 使用者id
	 * @return
	 * @throws Exception
	 */
	@GetMapping(value = "/userAppAuth")
	public Object userAppAuth(@RequestParam(required = false) String userId) throws Exception {
		
		// A blank userId is treated like an absent one and selects the no-argument overload.
		if (userId != null && !userId.trim().isEmpty()) {
			return this.tenantService.getUserAppAuth(userId);
		} else {
			return this.tenantService.getUserAppAuth();
		}
	}
	
	/**
	 * 使用者指標詳細產品列表
	 * @param type 類型
	 * @param userId 使用者id
	 * @return
	 * @throws Exception
	 */
	@GetMapping(value = "/userMetricApplication")
	public List<Application> userMetricApplication(
			@RequestParam(required = false) String type, 
			@RequestParam(required = false) String userId
	) throws Exception {
		
		// userId only counts when type is also non-blank. Type "X" with userId "U1" calls the
		// two-argument form, and type "X" alone calls getUserMetricApplication("X"). userId "U1"
		// with no type falls to the no-argument form, so the userId is dropped.
		if (userId != null && !userId.trim().isEmpty() && type != null && !type.trim().isEmpty()) {
			return this.tenantService.getUserMetricApplication(type, userId);
		} else if (type != null && !type.trim().isEmpty()) {
			return this.tenantService.getUserMetricApplication(type);
		} else {
			return this.tenantService.getUserMetricApplication();
		}
	}
	
	
	/**
	 * tenant指標詳細產品列表<br/>
	 * @return
	 */
	@GetMapping(value = "/tenantMetricApplication")
	public Object getTenantMetricApplication() {
		return this.tenantService.getTenantMetricApplication();
	}
	
	/**
	 * 查询租户可以查看的场景
	 */
	@GetMapping(value = "/querySceneByTenant")
	public Object getQuerySceneByTenant() {
		return this.tenantService.getQuerySceneByTenant();
	}
	
	/**
	 * 查询指定租户的服务配置
	 */
	@GetMapping(value = "/systemTenantServiceConfig")
	public Object getSystemTenantServiceConfig(
		@RequestParam String tenantId,
		@RequestParam String serviceName
	) {
		// Both parameters are required by Spring, but blank values are forwarded without a check.
		return this.tenantService.getSystemTenantServiceConfig(tenantId, serviceName);
	} 
	
	/**
	 * 核对场景有那些是有查询权限的
	 * @param queryPermissionSceneByCodeDTO
	 * @return
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 */
	@PostMapping(value = "/queryPermissionSceneByCode")
    public Object postQueryPermissionSceneByCode(
    		@RequestBody QueryPermissionSceneByCodeDTO queryPermissionSceneByCodeDTO) throws NoSuchFieldException, IllegalAccessException
    {
		// A non-empty appCodes list decides the branch first and calls the three-argument form
		// with userId and codes. Otherwise a non-empty userId selects (codes, userId), and without
		// one only codes is sent. The two two-argument-style calls pass their arguments in
		// different orders.
		if (!CollectionUtils.isEmpty(queryPermissionSceneByCodeDTO.getAppCodes())) {
    		return this.tenantService.postQueryPermissionSceneByCode(
    			queryPermissionSceneByCodeDTO.getUserId(), 
    			queryPermissionSceneByCodeDTO.getAppCodes(),
    			queryPermissionSceneByCodeDTO.getCodes()
    		);
    	} else {
    		// Spring's StringUtils.isEmpty is true only for null or "". A userId made of spaces
    		// therefore counts as present here, unlike the trim-based checks in the other
    		// handlers.
    		if (!StringUtils.isEmpty(queryPermissionSceneByCodeDTO.getUserId())) {
    			return this.tenantService.postQueryPermissionSceneByCode(
    				queryPermissionSceneByCodeDTO.getCodes(),
    				queryPermissionSceneByCodeDTO.getUserId()
    			);
    		} else {
    			return this.tenantService.postQueryPermissionSceneByCode(
    				queryPermissionSceneByCodeDTO.getCodes()
    			);
    		}
    	}
    }
	
	/**
	 * 透过应用查询产品线信息
	 * @param requestBody 包含应用代码列表appCodes
	 * @return
	 */
	@PostMapping(value = "/queryProductLineByApp")
	public Object postQueryProductLineByApp(
			@RequestBody Map<String, Object> requestBody
	) {
		// The cast checks at runtime only that the value is a List, not what its elements are. A
		// missing appCodes key passes null to the service.
		@SuppressWarnings("unchecked")
		List<String> appCodes = (List<String>) requestBody.get("appCodes");
		return this.tenantService.postQueryProductLineByApp(appCodes);
	}
	
	/**
	 * 处理产品过期数据清理
	 */
	@PostMapping(value = "/handleTenantAppExpireRetainDaysAfter")
	public void postHandleTenantAppExpireRetainDaysAfter(){
		// A void handler, so Spring replies with an empty body once the service call returns.
		// Failures show only as exceptions.
		this.tenantService.postHandleTenantAppExpireRetainDaysAfter();
	}
	
	/**
	 * 租户用戶完整性檢測
	 */
	@GetMapping(value = "/tenantUsersIntegrityCheck")
	public void getTenantUsersIntegrityCheck(){
		this.tenantService.getTenantUsersIntegrityCheck();
	}
	
	/**
	 * 根据应用code 查询应用功能权限
	 * @return
	 */
	@GetMapping(value = "/queryApplicationFunctionPermission")
	public ApplicationFunctionPermissionResultDTO queryApplicationFunctionPermission(@RequestParam("appCode") String appCode){
		// appCode is bound by its explicit name, so the mapping does not depend on parameter names
		// being kept in compiled code.
		return this.tenantService.queryApplicationFunctionPermission(appCode);
	}
	
	/**
	 * 根据应用code 查询关联的租户及版本
	 * @return
	 */
	@GetMapping(value = "/queryTenantByAppCode")
	public Object queryTenantByAppCode(@RequestParam("appCode") String appCode){
		return this.tenantService.queryTenantByAppCode(appCode);
	}
	
	/**
	 * 查询用户的所有job func 和 job权限
	 * @return
	 */
	@GetMapping(value = "/queryUserJobFunctionPermissions")
	public JSONObject queryUserJobFunctionPermissions(@RequestParam("appCode") String appCode){
		// The service's JSONObject is returned directly and serialised as the response body.
		return this.tenantService.queryUserJobFunctionPermissions(appCode);
	}
}
