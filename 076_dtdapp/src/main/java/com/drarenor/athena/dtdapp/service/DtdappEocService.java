/*
 * Reads EOC departments and employees over HTTP with the caller's token and filters them in
 * memory. Both public methods fetch the full list through list, which sends one GET to the eocUrl
 * setting plus a path. They then keep only the requested ids.
 */
package com.drarenor.athena.dtdapp.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.service.DWServiceContext;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Departments and employees of the caller's tenant from EOC (setting eocUrl), with the caller's token.
 */
@Slf4j
@Service
public class DtdappEocService {

    /**
     * One page of up to 9999 rows is requested, so the filtering sees only the rows in that page.
     */
    private static final String DEPT_LIST = "/api/eoc/v2/dept/list?pageNum=1&pageSize=9999";
    private static final String EMP_LIST = "/api/eoc/v2/emp?pageNum=1&pageSize=9999";

    @Autowired
    @Qualifier("dtdRestTemplate")
    private RestTemplate dtdRestTemplate;

    /**
     * The departments, or only the one of deptId when it is given.
     */
    public JSONArray getDeptInfo(String deptId) {
        JSONArray depts = list(DEPT_LIST);
        if (deptId == null) {
            return depts;
        }
        // Ids are compared as strings through getString, so a numeric id in the payload still
        // matches its text form.
        return depts.stream().map(JSONObject.class::cast).filter(d -> deptId.equals(d.getString("id")))
                .collect(Collectors.toCollection(JSONArray::new));
    }

    /**
     * The employees whose ids are in employeeIds.
     */
    public JSONArray getEmployeeInfo(List<String> employeeIds) {
        return list(EMP_LIST).stream().map(JSONObject.class::cast).filter(e -> employeeIds.contains(e.getString("id")))
                .collect(Collectors.toCollection(JSONArray::new));
    }

    private JSONArray list(String path) {
        HttpHeaders headers = new HttpHeaders();
        // The same context token goes into both headers; DWServiceContext must hold a context for
        // the current call.
        headers.set("digi-middleware-auth-user", DWServiceContext.getContext().getToken());
        headers.set("token", DWServiceContext.getContext().getToken());
        String body = dtdRestTemplate.exchange(DWApplicationConfigUtils.getProperty("eocUrl") + path, HttpMethod.GET,
                new HttpEntity<>(headers), String.class).getBody();
        log.info("eoc {}: {}", path, body);
        // data may be the array itself or an object wrapping it under list; anything else yields
        // an empty array.
        Object data = JSON.parseObject(body).get("data");
        if (data instanceof JSONObject) {
            data = ((JSONObject) data).get("list");
        }
        return data instanceof JSONArray ? (JSONArray) data : new JSONArray();
    }
}
