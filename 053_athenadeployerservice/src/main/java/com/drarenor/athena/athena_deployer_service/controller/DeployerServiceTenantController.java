/*
 * A Spring REST controller under /tenant that exposes tenant, module and tenant-to-application
 * relation operations. Each handler binds its body, headers, path or query values and passes them
 * to DeployerServiceTenantService, or to IamService for integration tokens. The service's result
 * goes back either as a raw JSONObject or wrapped in a ResultBean. Several handlers forward the
 * caller's digi-middleware-auth-user header token unchanged, while policyBatchAdd looks up a token
 * for the tenant named in routerKey instead. Tenant2NodeRelationParam is the shared request body
 * for many endpoints, and each endpoint reads only the fields it forwards.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.param.AuthUserParam;
import com.drarenor.athena.athena_deployer_service.domain.param.GmcUpdateParam;
import com.drarenor.athena.athena_deployer_service.domain.param.GmcUpdateParamV2;
import com.drarenor.athena.athena_deployer_service.domain.param.PolicyBatchAddParam;
import com.drarenor.athena.athena_deployer_service.domain.param.Tenant2NodeRelationParam;
import com.drarenor.athena.athena_deployer_service.domain.param.TenantVersion;
import com.drarenor.athena.athena_deployer_service.domain.system.TenantUserResult;
import com.drarenor.athena.athena_deployer_service.service.deploy.DeployerServiceTenantService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.base.ResultBean;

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
public class DeployerServiceTenantController {

    /**
     * All tenant work happens in this service; the handlers only map request parts to its
     * arguments and wrap what it returns.
     */
    @Autowired
    private DeployerServiceTenantService deployerServiceTenantService;

    /**
     * Used only to fetch a tenant's integration token, in policyBatchAdd and getIntegrationToken.
     */
    @Autowired
    private IamService iamService;

    @PostMapping("authTenantUser")
    public JSONObject authTenantUser(@RequestBody AuthUserParam authUserParam
            , @RequestHeader("digi-middleware-auth-user") String token
    ) {
        // The header is required by default in Spring, so a request without it is rejected before
        // this line runs; the token is passed on as received.
        JSONObject jsonObject = this.deployerServiceTenantService.authUser(authUserParam,token);
        return jsonObject;
    }

    @PostMapping("policyBatchAdd")
    public JSONObject policyBatchAdd(@RequestBody PolicyBatchAddParam policyBatchAddParam, @RequestHeader("routerKey") String tenantId) {
        // Spring already rejects a missing header, so this check catches a routerKey that is
        // present but empty, and it fails before any token lookup.
        if(StrUtil.isEmpty(tenantId)) {
            throw new BusinessException("The header data is missing the routerKey information.");
        }
        // 获取当前集成token
        String curToken = iamService.getIntegrationToken(tenantId);
        // The service receives the tenant's integration token rather than a caller token, and the
        // third argument is always null from this endpoint.
        JSONObject jsonObject = this.deployerServiceTenantService.policyBatch(policyBatchAddParam,curToken,null);
        return jsonObject;
    }

    @PostMapping("updateGmcMoudle")
    public JSONObject updateGmcMoudle(@RequestBody GmcUpdateParam gmcUpdateParam
        , @RequestHeader("digi-middleware-auth-user") String token
    ) {
        // The mapped path is spelled updateGmcMoudle, so clients must call that exact URL even
        // though the service method is updateGmcModule.
        JSONObject jsonObject = this.deployerServiceTenantService.updateGmcModule(gmcUpdateParam,token);
        return jsonObject;
    }

    /**
     * 标准模块刷新V2
     * @param gmcUpdateParam 所有租户模块信息
     * @return 升级结果
     */
    @PostMapping("updateGmcModuleV2")
    public ResultBean<Boolean> updateGmcModuleV2(@RequestBody GmcUpdateParamV2 gmcUpdateParam) {
        // Unlike the other module endpoints, any exception is caught here and returned as a failed
        // ResultBean with code -1 and the exception message, so callers get a normal body instead
        // of an error response.
        try {
            this.deployerServiceTenantService.updateGmcModuleV2(gmcUpdateParam);
        } catch (Exception e) {
            log.error("updateGmcModuleV2 异常", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        // Reached only when the service call returned without throwing.
        return ResultBean.success(true);
    }

    /**
     * 公共标准模块更新。
     * @param gmcUpdateParam
     * @return
     */
    @PostMapping("updateCommonGmcModule")
    public JSONObject updateCommonGmcModule(@RequestBody GmcUpdateParam gmcUpdateParam) {
        // No auth header is read here, unlike updateGmcMoudle, so the service gets only the
        // request body.
        JSONObject jsonObject = this.deployerServiceTenantService.updateCommonGmcModule(gmcUpdateParam);
        return jsonObject;
    }

    /**
     * 补充gmc模块。
     * @param gmcUpdateParam
     * @return
     */
    @PostMapping("gmcModuleSupplement")
    public JSONObject gmcModuleSupplement(@RequestBody GmcUpdateParam gmcUpdateParam) {
        // Also takes no token, and returns the service's JSONObject unchanged.
        JSONObject jsonObject = this.deployerServiceTenantService.gmcModuleSupplement(gmcUpdateParam);
        return jsonObject;
    }

    @GetMapping("/allTenants")
    public JSONObject allTenants(@RequestParam String tenantId){
        // The tenantId query parameter is required, so a request without it is rejected before the
        // service is called.
        JSONObject jsonObject = this.deployerServiceTenantService.queryUserTenants(tenantId);
        return jsonObject;
    }

    @GetMapping("/tenantAllUsers")
    public TenantUserResult tenantAllUsers(@RequestParam String tenantId
            , @RequestHeader("digi-middleware-auth-user") String token
            , @RequestParam(defaultValue ="10")  Integer pageSize
            , @RequestParam(defaultValue ="1")  Integer pageNum) {
        // When the paging parameters are absent they default to pageSize 10 and pageNum 1; a
        // request carrying only tenantId and the token therefore asks for the first page of 10
        // users.
        TenantUserResult tenantUserResult = deployerServiceTenantService.queryUserInTenant(tenantId,token,pageSize,pageNum);
        return  tenantUserResult;
    }


    @PostMapping("getAuthAppTenantIdList")
    public ResultBean allUserInTenant(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam) {

        // The mapped path getAuthAppTenantIdList differs from the Java method name, and only
        // application, tenantVersion and tenantIds are read from the body.
        List<String> authAppTenantIdList = deployerServiceTenantService.getAuthAppTenantIdList(tenant2NodeRelationParam.getApplication(),
                tenant2NodeRelationParam.getTenantVersion(), tenant2NodeRelationParam.getTenantIds());
        return ResultBean.success(authAppTenantIdList);

    }

    @PostMapping("createTenantAndApplicationRelation")
    public ResultBean createTenantAndApplicationRelation(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam) {
        // Unlike the lookup above, this call also forwards appVersion.
        deployerServiceTenantService.createTenantAndApplicationRelation(tenant2NodeRelationParam.getApplication(), tenant2NodeRelationParam.getTenantVersion(),
                tenant2NodeRelationParam.getAppVersion(), tenant2NodeRelationParam.getTenantIds());
        return ResultBean.success();
    }

    /**
     * 全量授权
     * @param tenant2NodeRelationParam
     * @return
     */
    @PostMapping("createAllAuthTenantAndApplicationRelation")
    public ResultBean createAllAuthTenantAndApplicationRelation(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam) {
        // No tenant ids are forwarded here, so any tenantIds in the body are ignored.
        deployerServiceTenantService.createAllAuthTenantAndApplicationRelation(tenant2NodeRelationParam.getApplication(), tenant2NodeRelationParam.getTenantVersion(),
                tenant2NodeRelationParam.getAppVersion());
        return ResultBean.success();
    }

    @PostMapping("createTenantAndCommonRelation")
    public ResultBean createTenantAndCommonRelation(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam) {
        // Only tenantIds and tenantVersion are read; application and appVersion are not used.
        deployerServiceTenantService.createTenantAndCommonRelation(tenant2NodeRelationParam.getTenantIds(), tenant2NodeRelationParam.getTenantVersion());
        return ResultBean.success();
    }

    /**
     * 全量建立公共应用与租户之间关系。
     * @param version
     * @return
     */
    @GetMapping("createAllTenantAndCommonRelation/{version}")
    public ResultBean createAllTenantAndCommonRelation(@PathVariable String version) {
        // The version comes from the path, and this GET request starts a write on the service
        // side.
        deployerServiceTenantService.createAllTenantAndCommonRelation(version);
        return ResultBean.success();
    }

    @GetMapping("/userExistInTenant")
    public boolean userExistInTenant(@RequestParam String userId, @RequestParam String tenantId,
                                  @RequestHeader("digi-middleware-auth-user") String token){

        // The bare boolean is returned without a ResultBean wrapper.
        boolean exist = this.deployerServiceTenantService.currentUserExistInTenant(userId,tenantId, token);
        return exist;
    }

    @PostMapping("modifyTenantRelaWithNotMatchAppDataInSwitch")
    public ResultBean modifyTenantRelaWithNotMatchAppDataInSwitch(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam) {

        // The switch variant also forwards the commonApp flag.
        deployerServiceTenantService.modifyTenantRelaWithNotMatchAppDataInSwitch(tenant2NodeRelationParam.getApplication(),
                tenant2NodeRelationParam.getTenantIds(), tenant2NodeRelationParam.getCommonApp());
        return ResultBean.success();
    }

    @PostMapping("modifyTenantRelaWithNotMatchAppDataInPublish")
    public ResultBean modifyTenantRelaWithNotMatchAppDataInPublish(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam) {

        // The publish variant forwards only application and tenantIds, with no commonApp flag.
        deployerServiceTenantService.modifyTenantRelaWithNotMatchAppDataInPublish(tenant2NodeRelationParam.getApplication(),
                tenant2NodeRelationParam.getTenantIds());
        return ResultBean.success();
    }

    /**
     * 修改配置
     * @param tenant2NodeRelationParam
     * @return
     */
    @PostMapping("modifyTenantConfig")
    public ResultBean modifyTenantConfig(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam) {

        // Only tenantVersion and tenantIds are taken from the body.
        deployerServiceTenantService.modifyTenantConfig(tenant2NodeRelationParam.getTenantVersion(), tenant2NodeRelationParam.getTenantIds());
        return ResultBean.success();
    }

    @GetMapping("tenantVersion/{tenantId}")
    public ResultBean getTenantVersionByTenantId(@PathVariable String tenantId) {

        List<TenantVersion> tenantVersionByTenantId = deployerServiceTenantService.getTenantVersionByTenantId(tenantId);
        return ResultBean.success(tenantVersionByTenantId);
    }

    /**
     * 获取应用关联的租户版本
     * @param appCode
     * @return
     */
    @GetMapping("appRelatenantVersion/{appCode}")
    public ResultBean getAppRelatenantVersion(@PathVariable String appCode){

        // Despite the variable name, this holds the versions looked up by appCode.
        List<TenantVersion> tenantVersionByTenantId = deployerServiceTenantService.getTenantVersionByApp(appCode);
        return ResultBean.success(tenantVersionByTenantId);
    }

    /**
     * 获取租户的集成token
     * @param tenantId
     * @return
     */
    @GetMapping("/getIntegrationToken")
    public ResultBean<String> getIntegrationToken(@RequestParam String tenantId){
        // 获取当前集成token
        String curToken = iamService.getIntegrationToken(tenantId);
        // The token is wrapped as returned, with no emptiness check on tenantId here.
        return ResultBean.success(curToken);
    }

    /**
     * 当前租户版本
     * @param tenantIdList
     * @return
     */
    @PostMapping("curTenantVersion")
    public ResultBean getAppRelatenantVersion(@RequestBody List<String> tenantIdList){

        // This overloads getAppRelatenantVersion in Java but maps to POST curTenantVersion, with a
        // JSON array of tenant ids as its body; the service's string-to-string map is returned
        // as-is.
        Map<String,String> tenantVersion = deployerServiceTenantService.getTenantVersion(tenantIdList);
        return ResultBean.success(tenantVersion);
    }

    /**
     * 应用版本与租户的关系
     * @param tenant2NodeRelationParam
     * @return
     */
    @PostMapping("mergeRelationBetweenTenantAndAppInVersionChange")
    public ResultBean mergeRelationBetweenTenantAndAppInVersionChange(@RequestBody Tenant2NodeRelationParam tenant2NodeRelationParam){

        // Forwards application, tenantIds, targetVersion and tenantVersionMap, in that order.
        deployerServiceTenantService.mergeRelationBetweenTenantAndAppInVersionChange(tenant2NodeRelationParam.getApplication(),tenant2NodeRelationParam.getTenantIds(),
                tenant2NodeRelationParam.getTargetVersion(),tenant2NodeRelationParam.getTenantVersionMap());
        return ResultBean.success();
    }

    /**
     * 获取与当前租户相同customId的租户版本
     * @param tenantId
     * @return
     */
    @GetMapping("sameCustomIdTenantVersion/{tenantId}")
    public ResultBean getTenantVersion(@PathVariable String tenantId) {

        // Despite the handler's name, this calls the same-customId lookup rather than the
        // service's getTenantVersion.
        List<TenantVersion> tenantVersionByTenantId = deployerServiceTenantService.getTenantVersionBySameCustomId(tenantId);
        return ResultBean.success(tenantVersionByTenantId);
    }

}
