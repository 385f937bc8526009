/*
 * Static helpers that wrap request bodies in the ESP std_data envelope and unwrap replies from it.
 * Outbound, a parameter map is nested under std_data.parameter and serialized with Gson into the
 * body of an SDK RequestModel. createEspRequestModel first makes sure the SDK base URLs are
 * configured from the ModuleConfig. Inbound, toStdData reads std_data.execution.code and builds an
 * error StdData for code "-1". Otherwise it copies std_data.parameter into the result.
 * convertMapList separately renames keys across a list of maps.
 */
package com.drarenor.athena.athena_deployer_service.util;

import com.drarenor.athena.athena_deployer_service.domain.esp.response.StdData;
import com.drarenor.athena.athena_deployer_service.domain.esp.response.StdDataBuilder;
import com.drarenor.athena.config.ModuleConfig;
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
     * @Description: 格式化 esp 返回的Json
     * @Param: Json
     * @return: Map
     */
    public static Map formateJson(String json) {
        // An empty string yields this empty map instead of being parsed.
        Map obj = new HashMap();
        if (!"".equals(json)) {
            Gson gson = new Gson();
            Map<String, String> map = new HashMap<>();
            // The target type is the raw HashMap class, so Gson reads values untyped: JSON numbers
            // come back as Double and nested objects as maps.
            obj = gson.fromJson(json, map.getClass());
        }
        return obj;
    }

    /**
     * 将map 转换为json
     * @Description:将map 转换为json
     * @return: String
     */
    public static String formateToJson(Map obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * @Description:构造请求参数
     * @Param: para
     * @return: Map
     */
    public static Map buildReqStdData(Map para) {
        // For para {"a":1} the result is {"std_data":{"parameter":{"a":1}}}, the envelope
        // toStdData later unwraps.
        Map paraMap = new HashMap();
        paraMap.put("parameter", para);
        Map stdPara = new HashMap();
        stdPara.put("std_data", paraMap);
        return stdPara;
    }

    /**
     * @Description:构造请求参数
     * @Param: para
     * @return: String
     */
    public static String buildReqStdJson(Map para) {
        Map map = buildReqStdData(para);
        return formateToJson(map);
    }

    /**
     * @Description:异常处理
     * @Param: jsonResult
     * @return: StdData
     */
    public static StdData toStdData(String jsonResult) {
        Map mapResult = formateJson(jsonResult);
        Map stdData = (Map) mapResult.get("std_data");
        // No std_data means an error reply; without errorMessage the message becomes the text
        // "null".
        if (stdData == null) {
            Map error = formateJson(jsonResult);
            return StdDataBuilder.build("-1", String.valueOf(error.get("errorMessage")));
        }
        // A reply that has std_data is assumed to carry an execution map with a code; only the
        // exact value "-1" counts as failure.
        Map execution = (Map) stdData.get("execution");
        if (execution.get("code").equals("-1")) {
            return StdDataBuilder.build("-1", execution.get("description").toString());
        }

        // For {"std_data":{"execution":{"code":"0"},"parameter":{"x":"y"}}} the returned StdData
        // has parameter {"x":"y"}.
        StdData data = StdDataBuilder.build();
        data.setParameter((Map) stdData.get("parameter"));
        return data;
    }

    /**
     * Same unwrapping for an already parsed reply, but without std_data the message comes from the
     * "error" key and is called with toString, not String.valueOf.
     */
    public static StdData toStdData(Map mapResult) {
        Map stdData = (Map) mapResult.get("std_data");
        if (stdData == null) {
            return StdDataBuilder.build("-1", mapResult.get("error").toString());
        }
        Map execution = (Map) stdData.get("execution");
        if (execution.get("code").equals("-1")) {
            return StdDataBuilder.build("-1", execution.get("description").toString());
        }

        StdData data = StdDataBuilder.build();
        data.setParameter((Map) stdData.get("parameter"));
        return data;
    }

    /**
     * @description: 转换map值对应的key
     * @param source
     * @param mapping
     * @return: List<Map<String,Object>>
     */
    public static List<Map<String,Object>> convertMapList(List<Map> source, Map<String, String> mapping) {
        // A null source gives an empty list, not null.
        List<Map<String,Object>> result = new ArrayList<>();
        if(source == null){
            return result;
        }

        // 遍历源数据列表
        for (Map item : source) {
            // 创建新的Map来存储映射后的数据
            Map data = new HashMap<>();

            // 遍历映射规则
            for (Map.Entry<String, String> entry : mapping.entrySet()) {
                // Keys of mapping are the output keys and values are the source keys. With mapping
                // {"name":"n"} and item {"n":"A"}, the output is {"name":"A"}. A missing source
                // key stores null under the output key.
                data.put(entry.getKey(), item.get(entry.getValue()));
            }

            // 将新的Map加入到结果列表中
            result.add(data);
        }

        return result;
    }
    /**
     * @param serviceProd
     * @param serviceName
     * @Description:构建esp 的请求模型
     * @return: RequestModel
     */
    public static RequestModel createEspRequestModel(String serviceName, String serviceProd, String tenantId, Map<String,String> headers, Map<String,Object> body, ModuleConfig moduleConfig) {

        // 初始化 sdk 默认参数
        initEspConfig(moduleConfig);
        // 将body => std_data json
        String bodyStr = buildReqStdJson(body);

        // 构建 esp 的请求model
        RequestModel requestModel = new RequestModel();
        requestModel.setTenantId(tenantId);
        // Host product, version and id are fixed for every request; only tenant, service, body and
        // headers vary per call.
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
     * Same as the overload above but leaves serviceProd unset on the model.
     */
    public static RequestModel createEspRequestModel(String serviceName, String tenantId, Map<String,String> headers, Map<String,Object> body, ModuleConfig moduleConfig) {

        // 初始化 sdk 默认参数
        initEspConfig(moduleConfig);
        // 将body => std_data json
        String bodyStr = buildReqStdJson(body);

        // 构建 esp 的请求model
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

    /**
     * @description: 初始化sdk配置
     * @param: moduleConfig
     * @return: void
     */
    public static void initEspConfig(ModuleConfig moduleConfig) {
        // The SDK is initialised only while one of the four base URLs is still null; once all are
        // set, later calls skip it.
        if(URLConstant.ESP_REST_BASE_URL == null || URLConstant.MDC_BASE_URL == null || URLConstant.TM_BASE_URL == null || URLConstant.EOC_BASE_URL == null) {
            String espDomain = moduleConfig.getEsp().getDomain();
            String mdsDomain = moduleConfig.getMdc().getDomain();
            String tmDomain = moduleConfig.getKm().getDomain();
            EspSdkInitialize.initConfig(espDomain, mdsDomain, tmDomain);
        }
    }

}
