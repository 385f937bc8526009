/*
 * Serves data-permission lookups under /knowledgegraph. The GET endpoint hands its four query
 * values to the injected parameter service and returns whatever that service yields. The POST
 * endpoint calls no service. It returns one of two fixed JSON payloads of placeholder variables,
 * each entry being an id that begins with "@" plus a display name. Which payload comes back
 * depends only on the optional params.filterType value in the request body.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.annotation.RawResponse;
import com.drarenor.athena.agiledataquery.service.IParameterService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/knowledgegraph")
public class PermissionController {
    private static final Logger log = LoggerFactory.getLogger(PermissionController.class);

    @Autowired
    IParameterService parameterService;

    @RawResponse
    @GetMapping(value = "/api/permission/data/schemas")
    @ResponseBody
    public Object getDataPermissionSchemas(String appId, String moduleId, String actionId, String tenantId) throws DWBusinessException {
        // The arguments are bound by name from the query string. They are passed in the order
        // appId, tenantId, moduleId, actionId, which differs from their declaration order, so keep
        // this mapping if either signature changes.
        return parameterService.getParameter(appId, tenantId, moduleId, actionId);
    }

    @RawResponse
    @PostMapping(value = "/api/permission/data/values")
    @ResponseBody
    public Object getDataPermissionSchemas(@RequestBody(required = false) JSONObject params) throws DWBusinessException {
        // A missing body, or a body without a "params" object, yields null here, and the emptiness
        // check below treats that the same as an empty object.
        JSONObject param = params == null ? null : params.getJSONObject("params");
        String jsonString = "{\n" +
                "    \"total\": 2,\n" +
                "    \"items\": [\n" +
                "        {\n" +
                "            \"id\": \"@currentUserId\",\n" +
                "            \"name\": \"当前用户id\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"@currentEmpId\",\n" +
                "            \"name\": \"当前用户绑定员工id\"\n" +
                "        }\n" +
                "    ]\n" +
                "}";

        List<String> type = Arrays.asList("eq", "ne");
        // ObjectUtils.isEmpty is true for null and for a map with no keys, so {} and {"params":{}}
        // both get the two-entry payload, as does {"params":{"filterType":"ne"}}. When filterType
        // is absent, getString gives null, which the list does not contain, so {"params":{"x":1}}
        // falls through to the six-entry payload, as does any other value such as "in".
        if(ObjectUtils.isEmpty(param) || type.contains(param.getString("filterType"))){
            return JSON.parseObject(jsonString);
        }
        // Each payload's hand-written "total" matches its item count, 2 and 6, so update the count
        // together with the entries.
        String jsonString2 = "{\n" +
                "    \"total\": 6,\n" +
                "    \"items\": [\n" +
                "        {\n" +
                "            \"id\": \"@currentDeptIds\",\n" +
                "            \"name\": \"当前用户绑定员工所属部门\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"@currentDeptSubIds\",\n" +
                "            \"name\": \"当前用户绑定员工所属部门及其所有子部门\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"@subordinateUserId\",\n" +
                "            \"name\": \"当前用户绑定员工的下属用户id\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"@subordinateEmpId\",\n" +
                "            \"name\": \"当前用户绑定员工的下属员工id\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"@subordinateSubUserId\",\n" +
                "            \"name\": \"当前用户绑定员工的下属用户id,包括子下属\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": \"@subordinateSubEmpId\",\n" +
                "            \"name\": \"当前用户绑定员工的下属员工id,包括子下属\"\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        return JSON.parseObject(jsonString2);
    }
}
