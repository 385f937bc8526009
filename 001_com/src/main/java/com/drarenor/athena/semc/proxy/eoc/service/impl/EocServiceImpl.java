/*
 * Every public method funnels through post. post sends a JSON body to the EOC domain with the
 * current tenant as routerKey, and on any exception it logs and returns null. list then unwraps
 * the data field and re-parses it into the requested DTO type, so the list methods return an empty
 * list rather than null when a call fails or data is absent. getEmpJobNum instead reads data as a
 * plain string.
 */
package com.drarenor.athena.semc.proxy.eoc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.semc.env.EnvProperties;
import com.drarenor.athena.semc.proxy.eoc.service.EocService;
import com.drarenor.athena.semc.proxy.eoc.service.model.UserDeptDTO;
import com.drarenor.athena.semc.proxy.eoc.service.model.UserDeptInfoDTO;
import com.drarenor.athena.semc.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import lombok.RequiredArgsConstructor;

/**
 * Employees and departments of the current tenant from EOC (esp.eocDomain), routed by tenant.
 */
@Service
@RequiredArgsConstructor
public class EocServiceImpl implements EocService {

    private static final Logger log = LoggerFactory.getLogger(EocServiceImpl.class);

    private static final String EMP_ID = "/api/eoc/v2/emp/id";

    private static final String TENANT_DEPT_LIST = "/api/eoc/v2/dept/list";

    private static final String DEPT_USERS = "/api/eoc/v2/dept/users";

    private static final String EMP_DEPT_LIST = "/api/eoc/v2/emp/dept/list";

    private final EnvProperties envProperties;

    private final RestTemplate restTemplate;

    @Override
    public String getEmpJobNum() {
        JSONObject data = post(EMP_ID, Collections.singletonMap("userId", Utils.getUserId()));
        // Gives null when the call failed or no body came back. A body without data also gives
        // null through getString.
        return data == null ? null : data.getString("data");
    }

    @Override
    public List<UserDeptDTO> queryTenantDeptList() {
        // Sends an empty body, so the tenant is conveyed only by the routerKey header.
        return list(TENANT_DEPT_LIST, Collections.emptyMap(), UserDeptDTO.class);
    }

    @Override
    public List<UserDeptInfoDTO> queryUserByDeptSidList(List<Long> deptSidList) {
        // The whole sid list goes in one request under the deptSids key.
        return list(DEPT_USERS, Collections.singletonMap("deptSids", deptSidList), UserDeptInfoDTO.class);
    }

    @Override
    public List<UserDeptInfoDTO> queryUserDeptList(String empId) {
        // Uses the same endpoint as queryUserDeptSidList, but keyed by empId instead of userId.
        return list(EMP_DEPT_LIST, Collections.singletonMap("empId", empId), UserDeptInfoDTO.class);
    }

    @Override
    public List<Long> queryUserDeptSidList(String userId) {
        List<Long> result = new ArrayList<>();
        // Queries EMP_DEPT_LIST with a userId key, then keeps only deptSid of each membership in
        // the order EOC returned them. A membership without a sid adds a null entry, and a failed
        // call gives an empty list.
        for (UserDeptInfoDTO dept : list(EMP_DEPT_LIST, Collections.singletonMap("userId", userId), UserDeptInfoDTO.class)) {
            result.add(dept.getDeptSid());
        }
        return result;
    }

    private <T> List<T> list(String path, Object body, Class<T> type) {
        JSONObject resp = post(path, body);
        // A failed call or an absent data value gives a new, mutable empty list.
        if (resp == null || resp.get("data") == null) {
            return new ArrayList<>();
        }
        // Round-trips data through a JSON string so fastjson can bind it to the requested type.
        // E.g. data [{deptSid:1},{deptSid:2}] gives two DTOs with sids 1 and 2.
        return JSON.parseArray(JSON.toJSONString(resp.get("data")), type);
    }

    private JSONObject post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The tenant is read from the request context on each call, so the route follows the
        // caller's tenant.
        headers.set("routerKey", Utils.getTenantId());
        try {
            return restTemplate.postForObject(envProperties.getEocDomain() + path, new HttpEntity<>(body, headers), JSONObject.class);
        } catch (Exception e) {
            // The path is logged with the stack trace and swallowed, and the null return signals
            // failure to list and getEmpJobNum.
            log.error("call eoc {} error", path, e);
            return null;
        }
    }
}
