/*
 * Declares the IAM operations the deployer depends on. Most are keyed by tenant id, app code or
 * both. They cover reading ISV codes, tokens, app sids and team ids; granting assignments and
 * policies; creating app modules; cleaning a tenant; reading public assignments and actions;
 * buying applications for tenants; and batch-deleting permissions. No implementation is given
 * here, so behaviour on missing tenants or apps depends on the implementing class.
 */
package com.drarenor.athena.athena_deployer_service.service.iam;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.iam.IamCleanTenantReqDto;
import com.drarenor.athena.athena_deployer_service.domain.param.IamAddPolicyParam;
import com.drarenor.athena.athena_deployer_service.domain.param.IamAssignmentAuthorizeParam;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.BuyApplicationReqDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.DeletePermissionReqDto;
import com.drarenor.athena.athena_deployer_service.http.iam.dto.TenantInfoDto;

import java.util.List;

public interface IamService {

    String getIsvCode(String tenantId);

    void iamAssignmentAuthorize(IamAssignmentAuthorizeParam param);

    void addPolicy(IamAddPolicyParam param);

    void addCommonPolicy(IamAddPolicyParam param);

    String getIntegrationToken(String tenantId);

    String getVisualToken(String tenantId, String httpCode01);

    /**
     * Takes the app sid as a separate Long, the same type getAppSid returns for an app code and
     * tenant.
     */
    void commonAppModuleCreate(IamAssignmentAuthorizeParam param, Long appSid);

    Long getAppSid(String appCode, String tenantId);

    void commonmAssignmentAuthorize(IamAssignmentAuthorizeParam param);

    void iamCleanTenant(IamCleanTenantReqDto reqDto);

    JSONArray getIamPublicAssignments(String tenantId,String appCode);

    /**
     * Accepts assignments as a JSONArray, the same type getIamPublicAssignments returns.
     */
    void iamModuleSupplement(String appCode, String tenantId, JSONArray assignments);

    String getTenantTeamId(String tenantId);

    JSONArray getAppPublicActions(String tenantId,String appCode);

    List<TenantInfoDto> buyApplicationTenantInfos(BuyApplicationReqDto reqDto);

    Boolean iamBatchDeletePermissions(DeletePermissionReqDto reqDto);

    JSONObject getAppActionAttribute(String attributes, String tenantId);
}
