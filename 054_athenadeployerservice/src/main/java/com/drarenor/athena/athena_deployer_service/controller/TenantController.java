/*
 * Exposes tenant operations over HTTP under the /tenant path, and each handler only unpacks
 * request body, query, path or header values and delegates to the injected tenant service. The IAM
 * service is used only to obtain integration tokens for a tenant. Where the service needs the
 * caller's identity, the digi-middleware-auth-user header is passed through as the token. Some
 * handlers return the service's JSON object, result type or boolean unchanged, while the rest wrap
 * their output in ResultBean.success. The controller keeps no state beyond the two injected
 * services.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.param.AuthUserParam;
import com.drarenor.athena.athena_deployer_service.domain.param.GmcUpdateParam;
import com.drarenor.athena.athena_deployer_service.domain.param.PolicyBatchAddParam;
import com.drarenor.athena.athena_deployer_service.domain.param.Tenant2NodeRelationParam;
import com.drarenor.athena.athena_deployer_service.domain.param.TenantVersion;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.base.ResultBean;
import com.drarenor.athena.athena_deployer_service.domain.system.TenantUserResult;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/tenant")
public class TenantController {

	@Autowired
    private TenantService tenantService;
	
	@Autowired
    private IamService iamService;

	@PostMapping("authTenantUser")
	public JSONObject authTenantUser(@RequestBody AuthUserParam authUserParam, @RequestHeader("digi-middleware-auth-user") String token){
		JSONObject jsonObject = tenantService.authUser(authUserParam, token);
		return jsonObject;
	}

	@PostMapping("policyBatchAdd")
	public JSONObject policyBatchAdd(@RequestBody PolicyBatchAddParam policyBatchAddParam, @RequestHeader("routerKey") String tenantId){
		// StrUtil.isEmpty treats null and "" alike, so a blank routerKey is rejected before it is
		// used as the tenant id for the token lookup.
		if(StrUtil.isEmpty(tenantId))throw new BusinessException("The header data is missing the routerKey information.");
		// The integration token is looked up for the routed tenant rather than taken from the
		// caller, so this endpoint needs no auth-user header.
		String curToken = iamService.getIntegrationToken(tenantId);
		// The third argument is passed as null on this path.
		JSONObject jsonObject = tenantService.policyBatch(policyBatchAddParam, curToken , null);
		return jsonObject;
	}

	@PostMapping("updateGmcMoudle")
	public JSONObject updateGmcMoudle(@RequestBody GmcUpdateParam gmcUpdateParam,@RequestHeader("digi-middleware-auth-user") String token){
		JSONObject jsonObject = tenantService.updateGmcModule(gmcUpdateParam, token);
		return jsonObject;
	}

	@PostMapping("updateCommonGmcModule")
	public JSONObject updateCommonGmcModule(@RequestBody GmcUpdateParam gmcUpdateParam){
		JSONObject jsonObject = tenantService.updateCommonGmcModule(gmcUpdateParam);
		return jsonObject;
	}

	/**
	 * gmc补充模块
	 */
	@PostMapping("gmcModuleSupplement")
	public JSONObject gmcModuleSupplement(@RequestBody GmcUpdateParam gmcUpdateParam){
		JSONObject jsonObject = tenantService.gmcModuleSupplement(gmcUpdateParam);
		return jsonObject;
	}

	/**
	 * Both paths map to this one handler, so clients using either spelling reach the same query.
	 */
	@GetMapping({"allTenant", "allTenants"})
	public JSONObject allTenant(@RequestParam String tenantId){
		JSONObject jsonObject = tenantService.queryUserTenants(tenantId);
		return jsonObject;
	}

	/**
	 * When the query omits paging values, the service receives pageSize 10 and pageNum 1. For
	 * example, a request with only tenantId asks for the first page of ten.
	 */
	@GetMapping("allUserInTenant")
	public TenantUserResult allUserInTenant(@RequestParam String tenantId, @RequestHeader("digi-middleware-auth-user") String token,
											@RequestParam(defaultValue = "10") Integer pageSize, @RequestParam(defaultValue = "1") Integer pageNum){
		return tenantService.queryUserInTenant(tenantId , token , pageSize, pageNum);
	}

	/**
	 * Shares the Java name allUserInTenant with the GET handler above, but it is a separate
	 * overload bound to getAuthAppTenantIdList. Renaming either method leaves both routes
	 * unchanged.
	 */
	@PostMapping("getAuthAppTenantIdList")
	public ResultBean allUserInTenant(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam){
		// Only application, tenant version and tenant ids are read from the body here; any app
		// version in the body is ignored.
		List<String> authAppTenantIdList = tenantService.getAuthAppTenantIdList(tenant2NodeRelationParam.getApplication(), tenant2NodeRelationParam.getTenantVersion(), tenant2NodeRelationParam.getTenantIds());
		return ResultBean.success(authAppTenantIdList);
	}

	@PostMapping("createTenantAndApplicationRelation")
	public ResultBean createTenantAndApplicationRelation(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam){
		// Unlike the lookup above, this also forwards the app version, so all four body fields
		// matter for the relation created.
		tenantService.createTenantAndApplicationRelation(tenant2NodeRelationParam.getApplication(), tenant2NodeRelationParam.getTenantVersion(),
				tenant2NodeRelationParam.getAppVersion(), tenant2NodeRelationParam.getTenantIds());
		return ResultBean.success();
	}

	@PostMapping("createAllAuthTenantAndApplicationRelation")
	public ResultBean createAllAuthTenantAndApplicationRelation(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam){
		// No tenant ids are forwarded, so which tenants get the relation is left to the service.
		tenantService.createAllAuthTenantAndApplicationRelation(tenant2NodeRelationParam.getApplication(), tenant2NodeRelationParam.getTenantVersion(),
				tenant2NodeRelationParam.getAppVersion());
		return ResultBean.success();
	}

	@PostMapping("createTenantAndCommonRelation")
	public ResultBean createTenantAndCommonRelation(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam){
		// Reads only tenant ids and tenant version from the body; application fields are ignored.
		tenantService.createTenantAndCommonRelation(tenant2NodeRelationParam.getTenantIds(), tenant2NodeRelationParam.getTenantVersion());
		return ResultBean.success();
	}

	/**
	 * A GET that triggers creation for every tenant, with the version taken from the path segment,
	 * e.g. createAllTenantAndCommonRelation/X passes "X".
	 */
	@GetMapping("createAllTenantAndCommonRelation/{version}")
	public ResultBean createAllTenantAndCommonRelation(@PathVariable String version){
		tenantService.createAllTenantAndCommonRelation(version);
		return ResultBean.success();
	}

	@GetMapping("currentUserExistInTenant")
	public boolean currentUserExistInTenant(@RequestParam String userId, @RequestParam String tenantId, @RequestHeader("digi-middleware-auth-user") String token){
		boolean exist = tenantService.currentUserExistInTenant(userId, tenantId, token);
		return exist;
	}

	@PostMapping("modifyTenantRelaWithNotMatchAppDataInSwitch")
	public ResultBean modifyTenantRelaWithNotMatchAppDataInSwitch(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam){
		// The switch variant also forwards the body's commonApp value, which the publish variant
		// below does not read.
		tenantService.modifyTenantRelaWithNotMatchAppDataInSwitch(tenant2NodeRelationParam.getApplication(), tenant2NodeRelationParam.getTenantIds(), tenant2NodeRelationParam.getCommonApp());
		return ResultBean.success();
	}

	@PostMapping("modifyTenantRelaWithNotMatchAppDataInPublish")
	public ResultBean modifyTenantRelaWithNotMatchAppDataInPublish(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam){
		tenantService.modifyTenantRelaWithNotMatchAppDataInPublish(tenant2NodeRelationParam.getApplication(), tenant2NodeRelationParam.getTenantIds());
		return ResultBean.success();
	}

	@PostMapping("modifyTenantConfig")
	public ResultBean modifyTenantConfig(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam){
		// Applies the body's tenant version to the listed tenant ids.
		tenantService.modifyTenantConfig(tenant2NodeRelationParam.getTenantVersion(), tenant2NodeRelationParam.getTenantIds());
		return ResultBean.success();
	}

	@GetMapping("tenantVersion/{tenantId}")
	public ResultBean getTenantVersionByTenantId(@PathVariable String tenantId){
		List<TenantVersion> tenantVersionByTenantId = tenantService.getTenantVersionByTenantId(tenantId);
		return ResultBean.success(tenantVersionByTenantId);
	}

	/**
	 * Despite the local variable name, this result comes from the lookup by app code, not by
	 * tenant id.
	 */
	@GetMapping("appRelatenantVersion/{appCode}")
	public ResultBean getAppRelatenantVersion(@PathVariable String appCode){
		List<TenantVersion> tenantVersionByTenantId = tenantService.getTenantVersionByApp(appCode);
		return ResultBean.success(tenantVersionByTenantId);
	}
	@GetMapping("/getIntegrationToken")
	public ResultBean<String>  getIntegrationToken(@RequestParam String tenantId, @RequestHeader("digi-middleware-auth-user") String token){
		// The token's own tenant must equal the requested tenantId before any integration token is
		// issued. For example, a token for tenant A asking for tenant B throws BusinessException,
		// and iamService is never called. This check must stay ahead of the token fetch.
		if (!tenantId.equals(tenantService.getTenantInfoByToken(token).getString("tenantId"))) {
			throw new BusinessException("The token does not belong to tenant " + tenantId);
		}
		String curToken = iamService.getIntegrationToken(tenantId);
		return ResultBean.success(curToken);
	}

	@PostMapping("curTenantVersion")
	public ResultBean getAppRelatenantVersion(@RequestBody List<String> tenantIdList){
		Map<String, String> tenantVersion = tenantService.getTenantVersion(tenantIdList);
		return ResultBean.success(tenantVersion);
	}

	@PostMapping("mergeRelationBetweenTenantAndAppInVersionChange")
	public ResultBean mergeRelationBetweenTenantAndAppInVersionChange(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam){
		// Forwards the target version together with the body's per-tenant version map, so both
		// must be present in the request for the merge.
		tenantService.mergeRelationBetweenTenantAndAppInVersionChange(tenant2NodeRelationParam.getApplication(), tenant2NodeRelationParam.getTenantIds(), tenant2NodeRelationParam.getTargetVersion(), tenant2NodeRelationParam.getTenantVersionMap());
		return ResultBean.success();
	}

	@GetMapping("sameCustomIdTenantVersion/{tenantId}")
	public ResultBean getTenantVersion(@PathVariable String tenantId){
		// The path tenant id is used to find versions of tenants sharing its custom id, as the
		// service method name indicates; the response is wrapped like the other version lookups.
		List<TenantVersion> tenantVersionByTenantId = tenantService.getTenantVersionBySameCustomId(tenantId);
		return ResultBean.success(tenantVersionByTenantId);
	}
}
