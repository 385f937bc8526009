/*
 * Builds and reads the std_data JSON envelope used for ESP calls. Requests wrap a parameter map as
 * {"std_data":{"parameter":...}}. Responses, given either as a raw JSON string or as an SDK result
 * map, become a StdData. A missing std_data or an execution code of "-1" becomes an error StdData
 * with code "-1". createEspRequestModel first makes sure the SDK's static base URLs are set from
 * ModuleConfig, then fills a RequestModel with fixed host values and the wrapped body.
 */
package com.drarenor.athena.athena_deployer_service.util;

import com.drarenor.athena.athena_deployer_service.config.ModuleConfig;
import com.drarenor.athena.athena_deployer_service.domain.esp.response.StdData;
import com.drarenor.athena.athena_deployer_service.domain.esp.response.StdDataBuilder;
import com.drarenor.athena.esp.sdk.constants.URLConstant;
import com.drarenor.athena.esp.sdk.init.EspSdkInitialize;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EspCommonUtils {
    /**
     * 转换字符串为map
     *
     * @param json
     * @return
     */
    public static Map formateJson(String json) {
        Map obj = new HashMap();
        // Only the exact empty string skips parsing and returns an empty map.
        if (!"".equals(json)) {
            Gson gson = new Gson();
            Map<String, String> map = new HashMap<>();
            // Parsing into HashMap's class makes Gson read nested objects as maps, which the Map
            // casts in toStdData rely on.
            obj = gson.fromJson(json, map.getClass());
        }
        return obj;
    }

    /**
     * 转换map为string
     *
     * @param obj
     * @return
     */
    public static String formateToJson(Map obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * 封装请求参数
     *
     * @param para
     * @return
     */
    public static Map buildReqStdData(Map para) {
        Map paraMap = new HashMap();
        // Example: {"a":1} becomes {"std_data":{"parameter":{"a":1}}}.
        paraMap.put("parameter", para);
        Map stdPara = new HashMap();
        stdPara.put("std_data", paraMap);
        return stdPara;
    }

    /**
     * 构造请求参数
     *
     * @param para
     * @return
     */
    public static String buildReqStdJson(Map para) {
        Map map = buildReqStdData(para);
        return formateToJson(map);
    }

    /**
     * 解析接口返回值
     *
     * @param jsonResult
     * @return
     */
    public static StdData toStdData(String jsonResult) {
        // The string is parsed once here and again in the error branch, and both parses give the
        // same map.
        Map mapResult = EspCommonUtils.formateJson(jsonResult);
        Map stdData = (Map) mapResult.get("std_data");
        //如果请求失败，返回错误信息
        if (stdData == null) {
            //封装错误返回
            Map error = EspCommonUtils.formateJson(jsonResult);
            // If the text has no std_data and no errorMessage, the message becomes the text
            // "null".
            return StdDataBuilder.build("-1", String.valueOf(error.get("errorMessage")));
        }
        //检测接口返回信息
        Map execution = (Map) stdData.get("execution");
        // Only a code equal to the string "-1" is treated as failure; any other value falls
        // through to success and returns the parameter map.
        if (execution.get("code").equals("-1")) {
            return StdDataBuilder.build("-1", execution.get("description").toString());
        }
        //接口调用成功，解析返回数据
        StdData data = StdDataBuilder.build();
        //把std_data的参数信息解析封装
        data.setParameter((Map) stdData.get("parameter"));
        return data;
    }

    /**
     * 解析ESP SDK接口返回值
     *
     * @param mapResult
     * @return
     */
    public static StdData toStdData(Map mapResult) {
        // Same flow as the string overload, but for a result the ESP SDK has already parsed into a
        // map.
        Map stdData = (Map) mapResult.get("std_data");
        //如果请求失败，返回错误信息
        if (stdData == null) {
            //封装错误返回
            // The SDK result carries its failure under "error", unlike the string form, which uses
            // "errorMessage".
            return StdDataBuilder.build("-1", mapResult.get("error").toString());
        }
        //检测接口返回信息
        Map execution = (Map) stdData.get("execution");
        if (execution.get("code").equals("-1")) {
            return StdDataBuilder.build("-1", execution.get("description").toString());
        }
        //接口调用成功，解析返回数据
        StdData data = StdDataBuilder.build();
        //把std_data的参数信息解析封装
        data.setParameter((Map) stdData.get("parameter"));
        return data;
    }

    /**
     * mappingInfo => 前端返回 => 后续处理
     *
     * @param source
     * @param mapping
     * @return
     */
    public static List<Map<String, Object>> convertMapList(List<Map> source, Map<String, String> mapping) {
        List<Map<String, Object>> result = new ArrayList<>();
        // A null source gives an empty list.
        if (source == null) {
            return result;
        }
        // Each output map has exactly the mapping's keys, each filled from the source key the
        // mapping names; a missing source key gives null. Example: mapping {"name":"title"} and
        // item {"title":"A"} give {"name":"A"}.
        for (Map item : source) {
            Map data = new HashMap<>();
            for (Map.Entry<String, String> entry : mapping.entrySet()) {
                data.put(entry.getKey(), item.get(entry.getValue()));
            }
            result.add(data);
        }
        return result;
    }

    public static RequestModel createEspRequestModel(String serviceName, String serviceProd, String tenantId,
                                                     Map<String, String> headers, Map<String, Object> body, ModuleConfig moduleConfig) {
        // Must run before building the request so the SDK's static URLs are set.
        initEspConfig(moduleConfig);
        String bodyStr = EspCommonUtils.buildReqStdJson(body);
        RequestModel requestModel = new RequestModel();
        requestModel.setTenantId(tenantId);
        // The host identity values are fixed and the same in both overloads.
        requestModel.setHostProd("athena-lcdp");
        requestModel.setHostVer("1.0");
        requestModel.setHostId("adp");
        requestModel.setServiceName(serviceName);
        requestModel.setServiceProd(serviceProd);
        requestModel.setBodyJsonString(bodyStr);
        requestModel.setHeaderMap(headers);
        return requestModel;
    }

    /**
     * Same as the overload above, but leaves serviceProd unset on the model.
     */
    public static RequestModel createEspRequestModel(String serviceName, String tenantId,
                                                     Map<String, String> headers, Map<String, Object> body, ModuleConfig moduleConfig) {
        initEspConfig(moduleConfig);
        String bodyStr = EspCommonUtils.buildReqStdJson(body);
        RequestModel requestModel = new RequestModel();
        requestModel.setTenantId(tenantId);
        requestModel.setHostProd("athena-lcdp");
        requestModel.setHostVer("1.0");
        requestModel.setHostId("adp");
        requestModel.setServiceName(serviceName);
        requestModel.setBodyJsonString(bodyStr);
        requestModel.setHeaderMap(headers);
        return requestModel;
    }

    public static void initEspConfig(ModuleConfig moduleConfig) {
        // Initialization is skipped only once all four static base URLs are non-null; otherwise
        // the esp, mdc and km domains from ModuleConfig are passed to the SDK.
        if (URLConstant.ESP_REST_BASE_URL == null ||
                URLConstant.MDC_BASE_URL == null ||
                URLConstant.TM_BASE_URL == null ||
                URLConstant.EOC_BASE_URL == null) {
            String espDomain = moduleConfig.getEsp().getDomain();
            String mdsDomain = moduleConfig.getMdc().getDomain();
            String tmDomain = moduleConfig.getKm().getDomain();
            EspSdkInitialize.initConfig(espDomain, mdsDomain, tmDomain);
        }
    }
}
