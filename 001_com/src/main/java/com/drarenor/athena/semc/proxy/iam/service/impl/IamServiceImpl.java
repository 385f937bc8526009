/*
 * Each public method is a thin wrapper that names an IAM path, builds a JSON body with body(), and
 * hands it to a helper. call does the POST and unwraps the payload. one binds that payload to a
 * single type, list binds it to a list only when it is an array, and several methods read the raw
 * payload themselves. Tenant-scoped methods without a tenant argument take the tenant sid from the
 * signed-in user through tenantSid(). queryUserListByTenantId is the only method that loops over
 * several requests, paging until the reported total is reached.
 */
package com.drarenor.athena.semc.proxy.iam.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.dto.erpsso.AuthorizeDTO;
import com.drarenor.athena.semc.dto.erpsso.RegisterDTO;
import com.drarenor.athena.semc.entity.applink.TenantAppDTO;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.proxy.iam.service.IamService;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import lombok.RequiredArgsConstructor;

/**
 * IAM (rest-url.iam) with the token of the current user and the app token of semc. Answers carry
 * their payload in "data" (or "response"); a failed call is logged and gives an empty result.
 */
@Service
@RequiredArgsConstructor
public class IamServiceImpl implements IamService {

    private static final Logger log = LoggerFactory.getLogger(IamServiceImpl.class);

    private final EnvProperties envProperties;

    private final RestTemplate restTemplate;

    /**
     * Shared POST to the IAM base URI. It returns the unwrapped payload or null and never throws,
     * because every exception is logged and swallowed.
     */
    private Object call(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        // The user header is skipped when the context has no user or the user has no token, so
        // calls made outside a user request still go out with the app token alone.
        if (user != null && user.getToken() != null) {
            headers.set("digi-middleware-auth-user", user.getToken());
        }
        headers.set("digi-middleware-auth-app", envProperties.getAppToken());
        try {
            // A null body is replaced by an empty JSON object, so IAM always receives {}.
            JSONObject resp = restTemplate.postForObject(envProperties.getIamUri() + path, new HttpEntity<>(body == null ? new JSONObject() : body, headers), JSONObject.class);
            if (resp == null) {
                return null;
            }
            // The payload is picked in order: data, then response, then the whole answer. A
            // present data key wins even if its value is null, which makes the method return null.
            // E.g. {data:[1,2]} gives [1,2], {response:{sid:3}} gives {sid:3}, and {code:0} gives
            // {code:0}.
            return resp.containsKey("data") ? resp.get("data") : resp.containsKey("response") ? resp.get("response") : resp;
        } catch (Exception e) {
            log.error("call iam {} error", path, e);
            // Callers cannot tell this failure null apart from a data key that held null.
            return null;
        }
    }

    /**
     * Binds the payload to the target type by serialising it back to JSON and parsing it. A null
     * payload gives null, not an empty object.
     */
    private <T> T one(String path, Object body, Class<T> type) {
        Object data = call(path, body);
        return data == null ? null : JSON.parseObject(JSON.toJSONString(data), type);
    }

    /**
     * Parses only when the payload is a List, which fastjson's JSONArray is. A failed call, a null
     * payload or an object payload all give a new empty list.
     */
    private <T> List<T> list(String path, Object body, Class<T> type) {
        Object data = call(path, body);
        return data instanceof List ? JSON.parseArray(JSON.toJSONString(data), type) : new ArrayList<>();
    }

    /**
     * Builds a JSON object from alternating key and value arguments, and each key must be a String
     * for the cast. The i + 1 bound ignores a trailing key without a value, so body("a", 1, "b")
     * gives {a:1}.
     */
    private static JSONObject body(Object... keyValues) {
        JSONObject body = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        return body;
    }

    /**
     * Returns the signed-in user's tenant sid as text, or null when there is no user or no sid.
     * That null is then passed on as the tenantSid value of the body.
     */
    private static String tenantSid() {
        AuthoredUser user = AppAuthContextHolder.getContext().getAuthoredUser();
        return user == null || user.getTenantSid() == null ? null : String.valueOf(user.getTenantSid());
    }

    @Override
    public Long registerApp(RegisterDTO registerDTO) {
        // Keeps only the sid of the registration IAM echoes back. null means the call failed or no
        // payload came back.
        RegisterDTO resp = one("/api/iam/v2/app/register", registerDTO, RegisterDTO.class);
        return resp == null ? null : resp.getSid();
    }

    @Override
    public Long updateAppInfoForIAM(RegisterDTO registerDTO) {
        // Same shape as registerApp against the update path, again returning only the echoed sid.
        RegisterDTO resp = one("/api/iam/v2/app/update", registerDTO, RegisterDTO.class);
        return resp == null ? null : resp.getSid();
    }

    @Override
    public RegisterDTO queryAppInfo(Long appSid, String appId) {
        return one("/api/iam/v2/app/info", body("sid", appSid, "id", appId), RegisterDTO.class);
    }

    @Override
    public boolean checkUserToken(String token, String userId) {
        JSONObject user = one("/api/iam/v2/identity/token/analyze", body("token", token), JSONObject.class);
        // true only when IAM's analysis of the token names exactly this userId. A failed call, a
        // null userId or a different user all give false.
        return user != null && userId != null && userId.equals(user.getString("userId"));
    }

    @Override
    public List<TenantAppDTO> queryTenantApps() {
        // The tenant sid comes from the current user, not from an argument.
        return list("/api/iam/v2/tenant/app/list", body("tenantSid", tenantSid()), TenantAppDTO.class);
    }

    @Override
    public String queryMappingEmpId(String employeeId) {
        Object data = call("/api/iam/v2/mapping/emp/id", body("id", employeeId));
        // String.valueOf turns any scalar payload into text, so a numeric id from IAM also comes
        // back as a string. A null payload stays null.
        return data == null ? null : String.valueOf(data);
    }

    @Override
    public JSONArray queryUserPermissionV2(AuthoredUser authoredUser) {
        Object data = call("/api/iam/v2/permission/user", body("userId", authoredUser.getUserId(), "tenantId", authoredUser.getTenantId()));
        // Only an array payload is kept. Anything else, including a failed call, gives an empty
        // JSONArray.
        return data instanceof List ? JSON.parseArray(JSON.toJSONString(data)) : new JSONArray();
    }

    @Override
    public UserOrgInfoDTO qryUserOrgInfo(String userId, String tenantSid) {
        return one("/api/iam/v2/user/org", body("id", userId, "tenantSid", tenantSid), UserOrgInfoDTO.class);
    }

    @Override
    public List<Long> qryUserOrgSidList(String userId, String tenantSid) {
        return list("/api/iam/v2/user/org/sid/list", body("id", userId, "tenantSid", tenantSid), Long.class);
    }

    @Override
    public List<RoleDTO> queryUserRoles(String userId, String tenantSid) {
        return list("/api/iam/v2/user/role", body("id", userId, "tenantSid", tenantSid), RoleDTO.class);
    }

    @Override
    public List<Long> queryUserRolesSidList(String userId, String tenantSid) {
        // Projects the roles from queryUserRoles to their sids. Since list never returns null, a
        // failed lookup gives an empty list here too.
        return queryUserRoles(userId, tenantSid).stream().map(RoleDTO::getSid).collect(Collectors.toList());
    }

    @Override
    public List<RoleDTO> queryAllUserList() {
        return list("/api/iam/v2/user/list", body("tenantSid", tenantSid()), RoleDTO.class);
    }

    @Override
    public List<RoleDTO> queryEnabledUserList() {
        // Same path as queryAllUserList, with enabled set to true in the body.
        return list("/api/iam/v2/user/list", body("tenantSid", tenantSid(), "enabled", true), RoleDTO.class);
    }

    @Override
    public List<AppExistVO.AppDTO> queryAppListExistAppToken() {
        // The null body becomes {} in call, so the request sends no filters beyond its headers.
        return list("/api/iam/v2/app/list/apptoken", null, AppExistVO.AppDTO.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> queryAppTokenBySid(Long sid) {
        Object data = call("/api/iam/v2/app/apptoken", body("sid", sid));
        // A map payload is cast and returned as is, without a copy. A non-map payload or a failed
        // call gives a new empty HashMap.
        return data instanceof Map ? (Map<String, Object>) data : new HashMap<>();
    }

    @Override
    public AuthorizeDTO queryAuthorizeInfo(String tenantSid, String appName) {
        // appName is sent under the appId key.
        return one("/api/iam/v2/tenant/app/authorize", body("tenantSid", tenantSid, "appId", appName), AuthorizeDTO.class);
    }

    @Override
    public List<UserApplicationDTO> queryUserApplication() {
        // Sends an empty body, so the result depends on the user token header set in call.
        return list("/api/iam/v2/user/application", null, UserApplicationDTO.class);
    }

    @Override
    public List<UserApplicationSimpleDTO> queryUserApplicationSimple(boolean includeEx, boolean includeTrail, boolean includeQuota) {
        // The three include flags are always sent, since they are primitives and can never be
        // null.
        return list("/api/iam/v2/user/application/simple", body("includeEx", includeEx, "includeTrail", includeTrail, "includeQuota", includeQuota),
                UserApplicationSimpleDTO.class);
    }

    @Override
    public List<PermissionUserFunctionalDTO> queryUserFunctional(String tenantSid, AuthoredUser authoredUser) {
        return list("/api/iam/v2/permission/user/functional", body("tenantSid", tenantSid, "userId", authoredUser.getUserId()),
                PermissionUserFunctionalDTO.class);
    }

    @Override
    public JSONArray getCompanyFactory() {
        Object data = call("/api/iam/v2/tenant/company/factory", body("tenantSid", tenantSid()));
        // Same array-or-empty rule as queryUserPermissionV2, scoped by the current user's tenant
        // sid.
        return data instanceof List ? JSON.parseArray(JSON.toJSONString(data)) : new JSONArray();
    }

    @Override
    public List<String> getIamEmail() {
        // Binds each array element as a String, and gives an empty list on failure.
        return list("/api/iam/v2/user/email", null, String.class);
    }

    @Override
    public ResponseEntity<?> checkExitAndAddSAMLCallbackUrl(String url, String userId) {
        // The raw payload, null after a failure, is wrapped in a 200 answer. The HTTP status of
        // the result never reflects an IAM error.
        return ResponseEntity.ok(call("/api/iam/v2/saml/callback/check", body("url", url, "userId", userId)));
    }

    @Override
    public ResponseEntity<?> addSamlCallbackUrl(String url, String userId) {
        // Also always 200, so callers must inspect the body to learn the outcome.
        return ResponseEntity.ok(call("/api/iam/v2/saml/callback/add", body("url", url, "userId", userId)));
    }

    @Override
    public ResponseEntity<?> queryUserTokenByAuthCode(String token, String appName) {
        // The token argument is sent under the authCode key, and appName under appId.
        return ResponseEntity.ok(call("/api/iam/v2/identity/authcode/token", body("authCode", token, "appId", appName)));
    }

    @Override
    public List<OrgRoleUserDTO> queryUserByOrgSidList(List<Long> orgSids) {
        return list("/api/iam/v2/org/user", body("orgSids", orgSids), OrgRoleUserDTO.class);
    }

    @Override
    public List<OrgRoleUserDTO> queryUserByAllOrgSidList(List<Long> orgSids) {
        // Same path as queryUserByOrgSidList, plus includeChildren set to true.
        return list("/api/iam/v2/org/user", body("orgSids", orgSids, "includeChildren", true), OrgRoleUserDTO.class);
    }

    @Override
    public List<OrgRoleUserDTO> queryUserByRoleSidList(List<Long> roleSids) {
        return list("/api/iam/v2/role/user", body("roleSids", roleSids), OrgRoleUserDTO.class);
    }

    @Override
    public List<OrgRoleUserDTO> queryUserByAllRoleSidList(List<Long> roleSids) {
        // Same path as queryUserByRoleSidList, plus includeDisabled set to true.
        return list("/api/iam/v2/role/user", body("roleSids", roleSids, "includeDisabled", true), OrgRoleUserDTO.class);
    }

    @Override
    public String queryUserLangMetadata() {
        Object data = call("/api/iam/v2/user/metadata/language", null);
        // A scalar payload comes back as its text form, and null stays null.
        return data == null ? null : String.valueOf(data);
    }

    @Override
    public ResponseEntity<?> addCasCallbackUrl(String url, String userId, String language) {
        // Wrapped in a 200 answer like the SAML callbacks, so the status never reports an IAM
        // error.
        return ResponseEntity.ok(call("/api/iam/v2/cas/callback/add", body("url", url, "userId", userId, "language", language)));
    }

    @Override
    public boolean batchUserAuthorizeApp(String tenantSid, List<Long> userSidList, Integer userSource) {
        // Success means call gave a non-null payload. A failed call, or an answer whose data key
        // holds null, gives false.
        return call("/api/iam/v2/user/app/authorize", body("tenantSid", tenantSid, "userSids", userSidList, "userSource", userSource)) != null;
    }

    @Override
    public UserInfoDTO queryUser(String tenantSid, Long userSid, String userId) {
        // Any of tenantSid, userSid and userId may be null. All three are still passed to body.
        return one("/api/iam/v2/user", body("tenantSid", tenantSid, "sid", userSid, "id", userId), UserInfoDTO.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getTenantAuth(AuthoredUser user, String version, String appName, String language, Integer authMode) {
        // The tenant is taken from user, which must not be null because it is dereferenced here. A
        // non-map payload gives an empty map.
        Object data = call("/api/iam/v2/tenant/auth", body("tenantId", user.getTenantId(), "version", version, "appId", appName,
                "language", language, "authMode", authMode));
        return data instanceof Map ? (Map<String, Object>) data : new HashMap<>();
    }

    @Override
    public List<AppTenantDTO> queryTenantByApp(List<String> appName) {
        // The list of app names is sent whole under the appIds key.
        return list("/api/iam/v2/app/tenant", body("appIds", appName), AppTenantDTO.class);
    }

    @Override
    public List<AppTenantRespVO> queryBuyTenantListByAppId(String appName) {
        return list("/api/iam/v2/app/tenant/buy", body("appId", appName), AppTenantRespVO.class);
    }

    @Override
    public List<TenantUserRespVO> queryUserListByTenantId(String tenantId) {
        List<TenantUserRespVO> users = new ArrayList<>();
        // Requests pages of 100 starting at page 1, and stops when a page is empty or missing. A
        // failed page ends the loop and keeps the users collected so far.
        for (int pageNum = 1; ; pageNum++) {
            JSONObject page = one("/api/iam/v2/tenant/user/list?pageSize=100&pageNum=" + pageNum, body("tenantId", tenantId), JSONObject.class);
            JSONArray list = page == null ? null : page.getJSONArray("list");
            if (list == null || list.isEmpty()) {
                return users;
            }
            users.addAll(list.toJavaList(TenantUserRespVO.class));
            // Stops once the collected count reaches the reported total. E.g. total 250 fetches
            // pages 1, 2 and 3 with 100, 100 and 50 users and stops at 250 >= 250. A missing total
            // reads as 0, so the loop then ends after the first non-empty page.
            if (users.size() >= page.getIntValue("total")) {
                return users;
            }
        }
    }

    @Override
    public UserAllPermissionBaseRespVO queryUserAllPermission(UserAllPermissionReqDTO reqDTO) {
        // The request DTO is sent as the body unchanged, and the payload is bound to the response
        // type.
        return one("/api/iam/v2/permission/user/all", reqDTO, UserAllPermissionBaseRespVO.class);
    }

    @Override
    public List<RoleDTO> queryAllRoleList() {
        // Scoped by the current user's tenant sid, like the user list calls.
        return list("/api/iam/v2/role/list", body("tenantSid", tenantSid()), RoleDTO.class);
    }

    @Override
    public List<AccountDTO> queryTenantAccountMappingList(String tenantSid, String appName, String language) {
        // appName is sent under the appId key, and language goes into the body as given.
        return list("/api/iam/v2/mapping/account/list", body("tenantSid", tenantSid, "appId", appName, "language", language), AccountDTO.class);
    }

    @Override
    public TenantSimpleDTO queryTenantSimple() {
        // Sends {} as the body, so only the request headers tell IAM which user and tenant are
        // meant.
        return one("/api/iam/v2/tenant/current/simple", null, TenantSimpleDTO.class);
    }
}
