/*
 * Declares the identity and access operations the program calls through this type, with signatures
 * only. By name, they cover application registration and lookup, user token checks, a user's
 * organizations, roles and permissions, tenant and user listings, and callback URL registration.
 * Five methods declare a checked Exception (registerApp, updateAppInfoForIAM, queryAppInfo,
 * queryAppListExistAppToken and queryAuthorizeInfo), so their callers must catch or rethrow it.
 * Four methods return ResponseEntity<?>, which gives callers both the HTTP status and an untyped
 * body.
 */
package com.drarenor.athena.semc.proxy.iam.service;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.dto.erpsso.AuthorizeDTO;
import com.drarenor.athena.semc.dto.erpsso.RegisterDTO;
import com.drarenor.athena.semc.entity.applink.TenantAppDTO;
import com.drarenor.athena.semc.proxy.iam.service.model.AccountDTO;
import com.drarenor.athena.semc.proxy.iam.service.model.AppTenantDTO;
import com.drarenor.athena.semc.proxy.iam.service.model.OrgRoleUserDTO;
import com.drarenor.athena.semc.proxy.iam.service.model.RoleDTO;
import com.drarenor.athena.semc.proxy.iam.service.model.TenantSimpleDTO;
import com.drarenor.athena.semc.proxy.iam.service.model.UserInfoDTO;
import com.drarenor.athena.semc.proxy.iam.service.model.UserOrgInfoDTO;
import com.drarenor.athena.semc.proxy.iam.service.model.req.UserAllPermissionReqDTO;
import com.drarenor.athena.semc.proxy.iam.service.model.resp.AppTenantRespVO;
import com.drarenor.athena.semc.proxy.iam.service.model.resp.TenantUserRespVO;
import com.drarenor.athena.semc.proxy.iam.service.model.resp.UserAllPermissionBaseRespVO;
import com.drarenor.athena.semc.vo.common.PermissionUserFunctionalDTO;
import com.drarenor.athena.semc.vo.common.UserApplicationDTO;
import com.drarenor.athena.semc.vo.common.UserApplicationSimpleDTO;
import com.drarenor.athena.semc.vo.portal.AppExistVO;

import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;

public interface IamService {
    /**
     * Takes the same RegisterDTO as updateAppInfoForIAM and returns a Long, as that method does.
     */
    Long registerApp(RegisterDTO registerDTO) throws Exception;
    Long updateAppInfoForIAM(RegisterDTO registerDTO) throws Exception;
    RegisterDTO queryAppInfo(Long appSid, String appId) throws Exception;

    boolean checkUserToken(String token, String userId);

    List<TenantAppDTO> queryTenantApps();

    String queryMappingEmpId(String employeeId);

    JSONArray queryUserPermissionV2(AuthoredUser authoredUser);

    /**
     * Takes the same userId and tenantSid pair as qryUserOrgSidList, but returns one
     * UserOrgInfoDTO instead of a list of Long sids.
     */
    UserOrgInfoDTO qryUserOrgInfo(String userId, String tenantSid);

    List<Long> qryUserOrgSidList(String userId, String tenantSid);

    /**
     * Takes the same arguments as queryUserRolesSidList; this one returns RoleDTO objects rather
     * than bare Long sids.
     */
    List<RoleDTO> queryUserRoles(String userId, String tenantSid);

    List<Long> queryUserRolesSidList(String userId, String tenantSid);

     List<RoleDTO> queryAllUserList();

     List<RoleDTO> queryEnabledUserList();

    List<AppExistVO.AppDTO> queryAppListExistAppToken() throws Exception;

    Map<String, Object> queryAppTokenBySid(Long sid);

    AuthorizeDTO queryAuthorizeInfo(String tenantSid, String appName) throws Exception;

    List<UserApplicationDTO> queryUserApplication();

    List<UserApplicationSimpleDTO> queryUserApplicationSimple(boolean includeEx, boolean includeTrail, boolean includeQuota);

    List<PermissionUserFunctionalDTO> queryUserFunctional(String tenantSid, AuthoredUser authoredUser);

    JSONArray getCompanyFactory();

    List<String> getIamEmail();
    /**
     * Returns ResponseEntity<?>, so callers read the status and body without a compile-time body
     * type.
     */
    ResponseEntity<?> checkExitAndAddSAMLCallbackUrl(String url, String userId);

    ResponseEntity<?> addSamlCallbackUrl(String url, String userId);

    ResponseEntity<?> queryUserTokenByAuthCode(String token, String appName);

    /**
     * Four lookups below take a List<Long> of sids and return OrgRoleUserDTO lists: two keyed by
     * organization sids and two by role sids, each in a plain and an "All" variant.
     */
    List<OrgRoleUserDTO> queryUserByOrgSidList(List<Long> orgSids);

    List<OrgRoleUserDTO> queryUserByAllOrgSidList(List<Long> orgSids);

    List<OrgRoleUserDTO> queryUserByRoleSidList(List<Long> roleSids);

    List<OrgRoleUserDTO> queryUserByAllRoleSidList(List<Long> roleSids);

    String queryUserLangMetadata();

    /**
     * Unlike addSamlCallbackUrl, this call also takes a language argument.
     */
    ResponseEntity<?> addCasCallbackUrl(String url, String userId, String language);

    // 给用户授权应用
    boolean batchUserAuthorizeApp(String tenantSid, List<Long> userSidList, Integer userSource);

    /**
     * Takes both a Long userSid and a String userId alongside tenantSid.
     */
    UserInfoDTO queryUser(String tenantSid, Long userSid, String userId);

    /**
     * authMode is a boxed Integer, so callers may pass null.
     */
    Map<String, Object> getTenantAuth(AuthoredUser user, String version, String appName, String language,
        Integer authMode);

    List<AppTenantDTO> queryTenantByApp(List<String> appName);

    List<AppTenantRespVO> queryBuyTenantListByAppId(String appName);

    List<TenantUserRespVO> queryUserListByTenantId(String tenantSid);

    UserAllPermissionBaseRespVO queryUserAllPermission(UserAllPermissionReqDTO reqDTO);

    List<RoleDTO> queryAllRoleList();

    List<AccountDTO> queryTenantAccountMappingList(String tenantSid, String appName, String language);

    TenantSimpleDTO queryTenantSimple();

}
