/*
 * Builds ESP RequestModels with host product Athena, version 1.0 and account athena, sends them
 * synchronously through the SDK Invoker and parses the JSON answer. executeV2 is the general form
 * and returns std_data.parameter when present. execute serialises an object and calls executeV2
 * with no extra maps. callEspService also names a service product and returns the whole parsed
 * body. The two tenant helpers call execute and turn any failure into an empty result.
 */
package com.drarenor.athena.knowledgegraph.clients;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.esp.sdk.Invoker;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Synchronous ESP calls made as host athena; the answer is the parameter part of std_data.
 */
@Component
public class ESPUtils {

    private static final String HOST_PROD = "Athena";

    /**
     * token may be null, in which case executeV2 sends no token header.
     */
    public Map<String, Object> execute(String token, String tenantId, String serviceName, Object request) throws Exception {
        return executeV2(token, tenantId, serviceName, JSON.toJSONString(request), null, null);
    }

    public Map<String, Object> executeV2(String token, String tenantId, String serviceName, String jsonBody,
                                         Map<String, Object> eocMap, Map<String, Object> headerMap) throws Exception {
        RequestModel requestModel = new RequestModel();
        requestModel.setHostProd(HOST_PROD);
        requestModel.setHostVer("1.0");
        requestModel.setHostAcct("athena");
        requestModel.setTenantId(tenantId);
        requestModel.setServiceName(serviceName);
        requestModel.setBodyJsonString(jsonBody);
        if (eocMap != null) {
            Map<String, String> eoc = new HashMap<>();
            // Values become strings and null stays null, so 42 becomes "42".
            eocMap.forEach((k, v) -> eoc.put(k, v == null ? null : String.valueOf(v)));
            requestModel.setEocMap(eoc);
        }
        Map<String, String> headers = new HashMap<>();
        if (token != null) {
            headers.put("token", token);
        }
        if (headerMap != null) {
            // headerMap is applied after the token, so a token key in headerMap replaces the token
            // argument.
            headerMap.forEach((k, v) -> headers.put(k, v == null ? null : String.valueOf(v)));
        }
        requestModel.setHeaderMap(headers);
        ResponseModel responseModel = Invoker.invokeRestSync(requestModel);
        // A null or empty body yields an empty map, not null.
        if (StringUtils.isEmpty(responseModel.getBodyJsonString())) {
            return new HashMap<>();
        }
        JSONObject body = JSON.parseObject(responseModel.getBodyJsonString());
        JSONObject stdData = body.getJSONObject("std_data");
        JSONObject parameter = stdData == null ? null : stdData.getJSONObject("parameter");
        // Falls back to the whole body when std_data or its parameter is missing, so callers may
        // get either shape. For example, {"std_data":{"parameter":{"x":1}}} returns {x:1}.
        return parameter == null ? body : parameter;
    }

    public Object callEspService(Object model, String token, String tenantId, String productName, String serviceName) throws Exception {
        RequestModel requestModel = new RequestModel();
        requestModel.setHostProd(HOST_PROD);
        requestModel.setHostVer("1.0");
        requestModel.setHostAcct("athena");
        requestModel.setTenantId(tenantId);
        requestModel.setServiceProd(productName);
        requestModel.setServiceName(serviceName);
        requestModel.setBodyJsonString(JSON.toJSONString(model));
        Map<String, String> headers = new HashMap<>();
        // The token is stored as given; unlike in executeV2, a null token is still put as a null
        // header value.
        headers.put("token", token);
        requestModel.setHeaderMap(headers);
        ResponseModel responseModel = Invoker.invokeRestSync(requestModel);
        // JSON.parse can give an object, an array or a scalar, which is why the return type is
        // Object.
        return JSON.parse(responseModel.getBodyJsonString());
    }

    /**
     * 租户下某服务的产品信息
     */
    public Object getTenantProduct(String tenantId, String serviceName) {
        try {
            Map<String, Object> body = new HashMap<>();
            body.put("tenant_id", tenantId);
            body.put("service_name", serviceName);
            // Any exception, including transport errors, yields an empty JSONObject, so a failure
            // and an empty answer look the same to callers.
            return new JSONObject(execute(null, tenantId, "tenant.product.get", body));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * 租户下产品的运营单元清单
     */
    public Map getTenantProductOperationList(String tenantId, String productName, boolean operationUnitV2) {
        try {
            Map<String, Object> body = new HashMap<>();
            body.put("tenant_id", tenantId);
            body.put("prod_name", productName);
            // operationUnitV2 chooses between the v2 and the original operation-list service
            // names. Any failure gives an empty map.
            return execute(null, tenantId, operationUnitV2 ? "tenant.product.operation.list.v2.get" : "tenant.product.operation.list.get", body);
        } catch (Exception e) {
            return new HashMap<>();
        }
    }
}
