/*
 * Wraps EOC organisation queries: employees by user id, proxy (agent) users, a director's
 * subordinates, the company count, the department list and a director check. Most calls go through
 * RestTemplate against eoc.uri and carry a token in the digi-middleware-auth-user header. That
 * token comes from the thread's auth context unless the method receives one as a parameter.
 * getProxyTargetUsers delegates to the EocCommonApi SDK instead. Typed calls unwrap
 * EocResultDTO.data and turn a missing body or data into an empty list, or into null for a single
 * proxy. The paginated endpoints share getList, which parses the raw JSON and returns data.list.
 */
package com.drarenor.athena.atmc.http.restful.eoc.impl;

import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDeptEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.TenantBizUnitDTO;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atmc.core.meta.constants.EocApiConstant;
import com.drarenor.athena.eoc.sdk.meta.dto.EocResultDTO;
import com.drarenor.athena.manager.eoc.sdk.EocCommonApi;
import com.drarenor.athena.manager.eoc.sdk.meta.dto.response.ProxyUserDTO;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;
import org.springframework.stereotype.Service;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@Service
public class EocServiceImpl {

    /**
     * Base URL from eoc.uri, empty when unset; every RestTemplate call in this class appends its
     * path to it.
     */
    @Value("${eoc.uri:}")
    private String eocUri;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * POSTs {"userIds": [...]} as JSON and returns the matching EOC user records; needs an
     * authenticated context for the token.
     */
    public List<EocTenantAllUserDTO.EocUserDTO> getEmployeeInfoByUserId(Collection<String> userIds) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
        Map<String, Object> param = new HashMap<>();
        // The ids are copied into a new ArrayList, so the request body holds the ids as they were
        // at call time.
        param.put("userIds", new ArrayList<>(userIds));
        EocResultDTO<List<EocTenantAllUserDTO.EocUserDTO>> result = restTemplate.exchange(eocUri + EocApiConstant.EMP_INFOS, HttpMethod.POST,
                new HttpEntity<>(param, headers), new ParameterizedTypeReference<EocResultDTO<List<EocTenantAllUserDTO.EocUserDTO>>>() {
                }).getBody();
        // A null body or null data becomes an immutable empty list, so callers can iterate without
        // null checks.
        return result == null || result.getData() == null ? Collections.emptyList() : result.getData();
    }

    /**
     * Uses the caller-supplied token through the SDK instead of the auth context, so it can run
     * without a request context.
     */
    public List<ProxyUserResp> getProxyTargetUsers(String userId, String token) {
        EocResultDTO<List<ProxyUserDTO>> result = EocCommonApi.getProxyTargetUsers(userId, token);
        if (result == null || result.getData() == null) {
            return Collections.emptyList();
        }
        // Each SDK record becomes a new ProxyUserResp carrying only user id and name, and the
        // order of the SDK list is kept.
        return result.getData().stream().map(user -> {
            ProxyUserResp proxyUser = new ProxyUserResp();
            proxyUser.setUserId(user.getUserId());
            proxyUser.setUserName(user.getUserName());
            return proxyUser;
        }).collect(Collectors.toList());
    }

    /**
     * 用户当前的代理人，未设代理人时为 null
     */
    public ProxyUserResp getProxyUser(String userId, String token) {
        HttpHeaders headers = new HttpHeaders();
        // The token is passed in rather than read from the context, so this works outside a
        // request thread.
        headers.add("digi-middleware-auth-user", token);
        // userId is expanded into the query string through the {userId} template variable rather
        // than concatenated.
        EocResultDTO<ProxyUserResp> result = restTemplate.exchange(eocUri + EocApiConstant.EMP_AGENT + "?userId={userId}", HttpMethod.GET,
                new HttpEntity<>(headers), new ParameterizedTypeReference<EocResultDTO<ProxyUserResp>>() {
                }, userId).getBody();
        // A missing body is reported the same way as no proxy: null.
        return result == null ? null : result.getData();
    }

    /**
     * 多个用户当前的代理人（originalUserId 为被代理的用户）
     */
    public List<ProxyUserResp> getProxyUserBatch(List<String> userIds, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", token);
        // The body is a single-entry map {"userIds": [...]} sent as JSON.
        EocResultDTO<List<ProxyUserResp>> result = restTemplate.exchange(eocUri + EocApiConstant.EMP_AGENT_BATCH, HttpMethod.POST,
                new HttpEntity<>(Collections.singletonMap("userIds", userIds), headers), new ParameterizedTypeReference<EocResultDTO<List<ProxyUserResp>>>() {
                }).getBody();
        // As elsewhere, a null body or data collapses to an immutable empty list.
        return result == null || result.getData() == null ? Collections.emptyList() : result.getData();
    }

    /**
     * 部门主管下属的员工（当前用户的租户）
     */
    public List<EocDeptEmployeeDTO> getUserByDirectorId(String directorId) {
        HttpHeaders headers = new HttpHeaders();
        // Needs an authenticated context for the token; directorId is sent as the empId query
        // parameter through the template variable.
        headers.add("digi-middleware-auth-user", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
        EocResultDTO<List<EocDeptEmployeeDTO>> result = restTemplate.exchange(eocUri + EocApiConstant.EMP_SUBORDINATE + "?empId={empId}", HttpMethod.GET,
                new HttpEntity<>(headers), new ParameterizedTypeReference<EocResultDTO<List<EocDeptEmployeeDTO>>>() {
                }, directorId).getBody();
        return result == null || result.getData() == null ? Collections.emptyList() : result.getData();
    }

    /**
     * 租户只有一个公司时为 true
     */
    public TenantBizUnitDTO getCompanyInfoForTenant() {
        // Counts the entries of the CORP_COMPANY list for the current tenant; e.g. a list of 1
        // sets the flag true, while 0 or 2 or more set it false.
        TenantBizUnitDTO tenantBizUnitDTO = new TenantBizUnitDTO();
        tenantBizUnitDTO.setTenantHasOnlyOneBizUnit(getList(EocApiConstant.CORP_COMPANY).size() == 1);
        return tenantBizUnitDTO;
    }

    public JSONArray queryCurrentTenantAllDepartment() {
        // Replaces the pageSize placeholder with 9999 and reads that single page, so the result
        // holds at most what one page of that size returns.
        return getList(EocApiConstant.PAGE_DEPT_LIST.replace("{pageSize}", "9999"));
    }

    /**
     * 员工是否为（当前用户的租户）某部门的主管
     */
    public Boolean isDeptDirector(String empId) {
        // substring(1) drops the first character of the DEPT_DIRECTOR path, and empId is
        // concatenated directly rather than expanded as a template variable; any non-empty list
        // means true.
        return !getList(EocApiConstant.DEPT_DIRECTOR.substring(1) + "?empId=" + empId).isEmpty();
    }

    /**
     * EOC 分页查询（当前用户的租户）的 data.list
     */
    private JSONArray getList(String path) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("digi-middleware-auth-user", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
        String body = restTemplate.exchange(eocUri + path, HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
        // Parses the raw body with json-lib; optJSONObject gives null when data is absent or not
        // an object, as does a null body.
        JSONObject data = body == null ? null : JSONObject.fromObject(body).optJSONObject("data");
        // Without data.list the method returns a new empty JSONArray and never null, so the size
        // and isEmpty checks in the callers above always have an array to work on.
        return data == null || !data.has("list") ? new JSONArray() : data.getJSONArray("list");
    }

}
