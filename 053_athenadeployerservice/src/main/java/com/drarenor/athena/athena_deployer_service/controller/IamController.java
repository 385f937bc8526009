/*
 * Serves IAM operations over HTTP under /iam, each handler a thin wrapper that passes its input to
 * IamService and wraps the outcome in a ResultBean. The tenant comes from a different place per
 * endpoint: the routerKey header, a tenantId request parameter, or the current user inside the
 * body. Every handler catches any exception, logs it and returns ResultBean.fail with code -1 and
 * the exception message, so failures arrive as a normal result body. Only
 * commonIamAssignmentAuthorize chains several service calls, and their order matters there.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.iam.IamCleanTenantReqDto;
import com.drarenor.athena.athena_deployer_service.domain.param.IamAddPolicyParam;
import com.drarenor.athena.athena_deployer_service.domain.param.IamAssignmentAuthorizeParam;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.BuyApplicationReqDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.DeletePermissionReqDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.TenantInfoDto;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.base.ResultBean;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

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

@RestController
@RequestMapping("/iam")
@Slf4j
@Tag(name = "iam请求", description = "ae88ed51-6d51-42e4-bb11-3197d961508a")
public class IamController {


    /**
     * Single IamService instance shared by every endpoint; the controller holds no other state.
     */
    @Autowired
    private IamService iamService;

    /**
     * 针对对象对象与权限组/模块的关系创建
     * @param iamAssignmentAuthorizeParam
     * @return
     */
    @PostMapping("/iamAssignmentAuthorize")
    public ResultBean<?> iamAssignmentAuthorize(@RequestBody IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam){
        // Success carries no payload, so callers only learn whether the service threw.
        try {
            // 调用服务方法
            iamService.iamAssignmentAuthorize(iamAssignmentAuthorizeParam);
            return ResultBean.success();
        } catch (Exception e){
            log.error("iam assignment authorize error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
    /**
     * Same shape as iamAssignmentAuthorize but delegates to addPolicy; on success the ResultBean
     * is empty.
     */
    @PostMapping("/iamAddPolicy")
    public ResultBean<?> iamAddPolicy(@RequestBody IamAddPolicyParam iamAddPolicyParam){
        try {
            // 调用服务方法
            iamService.addPolicy(iamAddPolicyParam);
            return ResultBean.success();
        } catch (Exception e){
            log.error("iam add policy error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * Although mapped as POST, the tenant arrives as a required tenantId request parameter, so
     * Spring rejects a request without it before this method runs.
     */
    @PostMapping("/getIsvCode")
    public ResultBean<?> getIsvCode(@RequestParam("tenantId") String tenantId){
        try {
            // 调用服务方法
            String isvCode = iamService.getIsvCode(tenantId);
            return ResultBean.success(isvCode);
        } catch (Exception e){
            log.error("get IsvCode error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * Takes the same parameter type as iamAssignmentAuthorize but runs three steps: resolve the
     * app sid, create modules, then authorize.
     */
    @PostMapping("/commonIamAssignmentAuthorize")
    public ResultBean<?> commonIamAssignmentAuthorize(@RequestBody IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam){
        // Needs the body's currentUser; if getCurrentUser() returns null, the NullPointerException
        // is caught below and returned as a -1 failure.
        try {
            // 调用服务方法
            Long appSid = iamService.getAppSid(iamAssignmentAuthorizeParam.getApplication(), iamAssignmentAuthorizeParam.getCurrentUser().getTenantId());
            // Module creation uses the sid resolved above, so it must follow getAppSid; if any
            // call throws, the calls after it do not run.
            iamService.commonAppModuleCreate(iamAssignmentAuthorizeParam, appSid);
            // Runs only after both calls above succeed; it gets the original parameter but not the
            // sid.
            iamService.commonmAssignmentAuthorize(iamAssignmentAuthorizeParam);
            return ResultBean.success();
        } catch (Exception e){
            log.error("commonAppModuleCreate error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
    /**
     * Counterpart of iamAddPolicy that delegates to addCommonPolicy instead.
     */
    @PostMapping("/commonIamAddPolicy")
    public ResultBean<?> commonIamAddPolicy(@RequestBody IamAddPolicyParam iamAddPolicyParam){
        try {
            // 调用服务方法
            iamService.addCommonPolicy(iamAddPolicyParam);
            return ResultBean.success();
        } catch (Exception e){
            log.error("iam add policy error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
    @PostMapping(value = "/iamCleanTenant")
    @Operation(summary = "iam清除绑定租户")
    public ResultBean<String> iamCleanTenant(@RequestBody IamCleanTenantReqDto iamCleanTenantReqDto){
        try {
            // The whole request DTO goes to the service unchanged; success is returned with no
            // payload once the call returns.
            iamService.iamCleanTenant(iamCleanTenantReqDto);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("iamCleanTenant 异常:" + e.getMessage(), e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * Reads the body as untyped JSON: appCode as a string and moduleParam as an array, while the
     * tenant comes from the required routerKey header.
     */
    @PostMapping(value = "/iamModuleSupplement")
    @Operation(summary = "补充iam模组信息")
    public ResultBean<String> iamModuleSupplement(@RequestBody JSONObject param, @RequestHeader("routerKey") String tenantId){
        try {
            // 获取appCode
            String appCode = param.getString("appCode");
            // 需要补充的模组参数
            JSONArray moduleParam = param.getJSONArray("moduleParam");
            // Absent appCode or moduleParam keys reach the service as null, since fastjson's
            // getString and getJSONArray return null for missing keys.
            iamService.iamModuleSupplement(appCode, tenantId, moduleParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("iamModuleSupplement 异常:" + e.getMessage(), e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * Read-only lookup keyed by the appCode path segment and the routerKey tenant; the service's
     * JSONArray becomes the payload.
     */
    @GetMapping(value = "/iamPublicActions/{appCode}")
    @Operation(summary = "查询iam公共作业信息")
    public ResultBean<JSONArray> getAppPublicActions(@PathVariable String appCode, @RequestHeader("routerKey") String tenantId){
        try {
            JSONArray publicActions = iamService.getAppPublicActions(appCode, tenantId);
            return ResultBean.success(publicActions);
        } catch (Exception e) {
            log.error("iamPublicActions 异常:" + e.getMessage(), e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping("/buyApplicationTenantInfos")
    public ResultBean<List<TenantInfoDto>> buyApplicationTenantInfos(@RequestBody BuyApplicationReqDto buyApplicationReqDto){
        try {
            // The service's tenant list is the payload as it is; building it is entirely the
            // service's job.
            return ResultBean.success(iamService.buyApplicationTenantInfos(buyApplicationReqDto));
        }
        catch (Exception e) {
            log.error(String.format("buyApplicationTenantInfos 异常:%s",e.getMessage()), e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * Wraps the service's Boolean in a success result, so a false from the service still comes
     * back as success and callers must read the payload.
     */
    @PostMapping("/iamBatchDeletePermissions")
    public ResultBean<Boolean> iamBatchDeletePermissions(@RequestBody DeletePermissionReqDto deletePermissionReqDto){
        try {
            return ResultBean.success(iamService.iamBatchDeletePermissions(deletePermissionReqDto));
        }
        catch (Exception e) {
            log.error(String.format("iamBatchDeletePermissions 异常:%s",e.getMessage()), e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * Same key pair as getAppPublicActions, but returns the JSONObject from getAppActionAttribute.
     */
    @GetMapping(value = "/appActionAttribute/{appCode}")
    @Operation(summary = "查询iam作业信息")
    public ResultBean<JSONObject> getAppActionAttribute(@PathVariable String appCode, @RequestHeader("routerKey") String tenantId){
        try {
            return ResultBean.success(iamService.getAppActionAttribute(appCode, tenantId));
        } catch (Exception e) {
            log.error("appActionAttribute 异常:" + e.getMessage(), e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
}
