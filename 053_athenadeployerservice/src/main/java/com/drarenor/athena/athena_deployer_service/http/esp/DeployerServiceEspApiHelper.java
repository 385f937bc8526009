/*
 * Sends model-driven schema update and delete requests, and digital API generation requests, as
 * HTTP POSTs to the configured ESP domain plus "/CROSS/RESTful". The public delete and register
 * methods build one model JSON per request and pass it to callEspService. callEspService adds the
 * digi-* headers, wraps the model in std_data.parameter.model, and turns any execution code other
 * than "0" into a BusinessException. callBMEspService follows the same header and response
 * pattern, but first reads an on/off flag from MongoDB and sends a metadata-generation payload
 * instead. Every request sent fetches a fresh integration token from IamService for the tenant,
 * and maskSecrets hides secret values before headers or bodies are logged.
 */
package com.drarenor.athena.athena_deployer_service.http.esp;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.dao.DeleteModelByEnvAndAppDto;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiMgmtBaseInfo;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiMgmtBmdInfo;
import com.drarenor.athena.athena_deployer_service.domain.designer.ModelDigitalVo;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.digest.DigestUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Slf4j
@Component
public class DeployerServiceEspApiHelper {

    /**
     * Supplies the ESP domain that every request URL is built on.
     */
    @Autowired
    private ModuleConfig moduleConfig;
    /**
     * Source of the per-tenant integration token placed in the "token" header, and in the
     * callBMEspService body.
     */
    @Autowired
    private IamService iamService;
    /**
     * Used only to read the sendBMEsp flag from the deployer database's presetData collection.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Sends one model as an update, so callEspService sets the digi-service name
     * "modeldriven.schema.update". Any failure reaches the caller as a BusinessException.
     */
    public void serviceRegisterToEsp(JSONObject publishModel, String serviceCode,
                                     String token, String appToken, String tenantId) {

        callEspService(publishModel,token,appToken,tenantId,serviceCode,"update");
    }

    /**
     * Sends one delete request per element of publishModels, all under the single top-level
     * serviceCode. A null argument or a missing array only logs and returns, and an empty array
     * sends nothing. An exception stops the loop, so models before the failing one stay deleted.
     */
    public void serviceDelToEsp(JSONObject publishModelDrivenInfo, String token, String appToken, String tenantId) {
        if (Objects.isNull(publishModelDrivenInfo)) {
            log.info("no model info to be deleted");
            return;
        }
        String serviceCode = publishModelDrivenInfo.getString("serviceCode");
        JSONArray publishModels = publishModelDrivenInfo.getJSONArray("publishModels");

        if(Objects.isNull(publishModels)){
            log.info("no models to be deleted");
            return;
        }else {
            for(int i=0;i<publishModels.size();i++){
                callEspService(publishModels.getJSONObject(i),token,appToken,tenantId,serviceCode,"delete");
            }
        }
    }

    /**
     * Builds the headers and body, posts them synchronously and checks the response. callType
     * picks the service name, and also picks the log label in both branches.
     */
    private void callEspService(JSONObject registerModel, String token, String appToken, String tenantId,
                                String serviceCode, String callType) {
        // The token is fetched on every call, so deleting n models fetches n tokens.
        String integrationToken = iamService.getIntegrationToken(tenantId);
        Map<String, String> headers = new HashMap<>();
        headers.put("digi-middleware-auth-app", appToken);
        headers.put("token", integrationToken);
        headers.put("Content-Type", "application/json");
        headers.put("digi-type", "sync");
        Date date = new Date();
        // The timestamp is 17 digits, from year to milliseconds. It feeds digi-host and so changes
        // the digi-key on every call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String formatTime = sdf.format(date);

        Map<String, String> headMapDigi_Host = new HashMap<String, String>();
        headMapDigi_Host.put("prod", "Athena");
        headMapDigi_Host.put("ver", "1.0");
        headMapDigi_Host.put("lang", "zh_CN");
        headMapDigi_Host.put("timestamp", formatTime);
        headMapDigi_Host.put("ip", "");
        headMapDigi_Host.put("eoc_acct", "athena");
        headMapDigi_Host.put("acct", "athena");
        headers.put("digi-host", JSON.toJSONString(headMapDigi_Host));

        Map<String, String> headMapDigi_Service = new HashMap<>();
        headMapDigi_Service.put("prod", serviceCode);
        headMapDigi_Service.put("uid", serviceCode);
        headMapDigi_Service.put("tenant_id", tenantId);
        // Any callType other than "update" or "delete" leaves the name entry out of digi-service.
        if("update".equals(callType)){
            headMapDigi_Service.put("name", "modeldriven.schema.update");
        }else if("delete".equals(callType)){
            headMapDigi_Service.put("name", "modeldriven.schema.delete");
        }
        headers.put("digi-service", JSON.toJSONString(headMapDigi_Service));

        //组织request Map
        Map<String,Object> requestMap = new HashMap<String, Object>();
        Map<String,Object> parameter = new HashMap<String, Object>();
        Map<String,Object> model = new HashMap<String, Object>();
        model.put("model", registerModel);
        parameter.put("parameter",model);
        requestMap.put("std_data", parameter);
        // The body has the shape {"std_data":{"parameter":{"model":registerModel}}}.
        String requestJson = JSON.toJSONString(requestMap);

        //用于打印log 不同接口名
        String logKey = "update".equals(callType)?"serviceRegisterToEsp, modeldriven.schema.update":"serviceDelToEsp, modeldriven.schema.delete";
        try {

            // digi-key is the MD5 hex of the digi-host JSON followed by the digi-service JSON,
            // serialized again from the same maps that filled those headers.
            String fileMD5 = DigestUtils.md5Hex(JSON.toJSONString(headMapDigi_Host)
                    + JSON.toJSONString(headMapDigi_Service));
            headers.put("digi-key", fileMD5);
            // The token and app headers are masked. The request body logged next holds only the
            // model, so it is logged as is.
            log.info("headers headers is ={}",
                    JSON.toJSONString(maskSecrets(headers, "token", "digi-middleware-auth-app")));
            log.info(logKey+" request is ={}", requestJson);

            String url = moduleConfig.getEsp().getDomain()+"/CROSS/RESTful";
            String StdResponse = HttpUtil.createPost(url).body(requestJson)
                    .addHeaders(headers)
                    .execute()
                    .body();

            log.info("espService."+logKey+" response is ={}", StdResponse);
            // "-2" is a sentinel. A response without std_data keeps it and so fails the check
            // below.
            String result = "-2";
            JSONObject responseObj = JSON.parseObject(StdResponse);
            JSONObject std_data = responseObj.getJSONObject("std_data");
            if (Objects.nonNull(std_data)) {
                JSONObject execution = std_data.getJSONObject("execution");
                result = execution.getString("code");
                // "0" only logs. "-1" throws with the server's description. Any other code falls
                // through to the check below and throws with the whole response text.
                if ("0".equals(result)) {
                    log.info("espService."+logKey+" execute success");
                } else if ("-1".equals(result)) {
                    // 解析中台传回错误信息
                    execution = std_data.getJSONObject("execution");
                    String description = execution.getString("description");
                    throw new BusinessException(description);
                }
            }
            if (!result.equals("0")) {
                throw new BusinessException(StdResponse);
            }
        } catch (Exception e) {
            // Every exception is wrapped, including the BusinessExceptions thrown above, so
            // callers see the log label plus " have exception: " plus the original message.
            throw new BusinessException(logKey+" have exception: " + e.getMessage());
        }
    }

    /**
     * Asks the service derived from targetProd to generate metadata for one model. Unlike
     * callEspService, its exceptions are not wrapped, so HTTP, parsing and BusinessException
     * failures propagate as thrown.
     */
    public void callBMEspService(String modelCode, String appToken, String tenantId, String serviceCode,
                                 String targetProd, List<ApiMgmtBaseInfo> apiMgmtBaseInfos,
                                 Map<String, String> modelComeFromMap, JSONObject publishModel) {

        // Sending stays on when no presetData document has key "sendBMEsp", or when its value is
        // anything other than "no".
        Bson filters = Filters.and(Filters.eq("key", "sendBMEsp"));
        FindIterable<Document> documents = mongoTemplate
                .getMongoDatabaseFactory().getMongoDatabase("deployer").getCollection("presetData").find(filters);
        Document first = documents.first();
        boolean sendBMEsp = true;
        if (!Objects.isNull(first)) {
            if ("no".equals(first.getString("value"))) {
                sendBMEsp = false;
            }
        }
        if (!sendBMEsp) {
            log.info("sendBMEsp flag is no!!");
            return;
        }

        String integrationToken = iamService.getIntegrationToken(tenantId);
        // The last dash-separated segment is dropped, the remaining dashes become dots, and the
        // result is lower-cased. For example, "Ab-Cd-Ef" becomes "ab.cd", and serviceName becomes
        // "ab.cd.metaData.generate.process". With no dash, last is the whole string, nothing is
        // replaced, and api_prefix is just the lower-cased targetProd.
        String[] split = targetProd.split("\\-");
        String last = split[split.length - 1];
        String api_prefix = targetProd.replace("-" + last, "").replace("-", ".").toLowerCase();
        String serviceName = api_prefix + ".metaData.generate.process";
        Map<String, Object> requestDigital = new HashMap<>();
        requestDigital.put("deleteInfoFlag",false);
        requestDigital.put("songshenflag",true);
        requestDigital.put("api_prefix",api_prefix);
        requestDigital.put("is_std",true);
        requestDigital.put("category_id","99");//category_id固定传值99
        // This body carries the integration token, which is why the request log below masks it.
        requestDigital.put("token",integrationToken);
        // If modelCode is not in the map, modelComeFrom is sent as null.
        requestDigital.put("modelComeFrom",modelComeFromMap.get(modelCode));

        List<ApiMgmtBmdInfo> apiMgmtBmdInfos = new ArrayList<>();

        // A null or empty apiMgmtBaseInfos sends an empty bm_api_info list. Otherwise each entry
        // is copied into the snake_case fields the request uses.
        if(!CollectionUtils.isEmpty(apiMgmtBaseInfos)){

            for(ApiMgmtBaseInfo apiMgmtBaseInfo : apiMgmtBaseInfos){
                ApiMgmtBmdInfo apiMgmtBmdInfo = new ApiMgmtBmdInfo();
                apiMgmtBmdInfo.setModel_come_from(apiMgmtBaseInfo.getModelComeFrom());
                apiMgmtBmdInfo.setApi_name(apiMgmtBaseInfo.getApiName());
                apiMgmtBmdInfo.setApi_version(apiMgmtBaseInfo.getVersion());
                apiMgmtBmdInfos.add(apiMgmtBmdInfo);
            }
        }
        requestDigital.put("bm_api_info",apiMgmtBmdInfos);

        List<ModelDigitalVo> modelDigitalVos = new ArrayList<>();
        ModelDigitalVo modelDigitalVo = new ModelDigitalVo();
        modelDigitalVo.setModel_code(modelCode);
        modelDigitalVo.setRequest_type("CURD");

        // Extension fields are copied only when extendModel is exactly true and schemaExtends is
        // present. Otherwise the entry carries just the code and the "CURD" request type.
        if(null != publishModel && Boolean.TRUE.equals(publishModel.getBoolean("extendModel"))
                && null != publishModel.getJSONObject("schemaExtends")){
            modelDigitalVo.setExtendModel(Boolean.TRUE);
            JSONObject schemaExtends = publishModel.getJSONObject("schemaExtends");
            modelDigitalVo.setExtendMainTable(schemaExtends.getString("extendMainTable"));
            modelDigitalVo.setExtendModelInfo(schemaExtends.getJSONArray("extendModelInfo"));
        }

        // model_info always holds exactly one entry.
        modelDigitalVos.add(modelDigitalVo);
        requestDigital.put("model_info",modelDigitalVos);

        Map<String, String> headers = new HashMap<>();
        headers.put("digi-middleware-auth-app", appToken);
        headers.put("token", integrationToken);
        headers.put("Content-Type", "application/json");
        headers.put("digi-type", "sync");
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String formatTime = sdf.format(date);

        Map<String, String> headMapDigi_Host = new HashMap<String, String>();
        headMapDigi_Host.put("prod", "Athena");
        headMapDigi_Host.put("ver", "1.0");
        headMapDigi_Host.put("lang", "zh_CN");
        headMapDigi_Host.put("timestamp", formatTime);
        headMapDigi_Host.put("ip", "");
        headMapDigi_Host.put("eoc_acct", "athena");
        headMapDigi_Host.put("acct", "athena");
        headers.put("digi-host", JSON.toJSONString(headMapDigi_Host));

        Map<String, String> headMapDigi_Service = new HashMap<>();
        // Here prod and uid take targetProd, so this request is addressed to the target product
        // rather than the deployer's own service code.
        headMapDigi_Service.put("prod", targetProd);
        headMapDigi_Service.put("uid", targetProd);
        headMapDigi_Service.put("tenant_id", tenantId);
        headMapDigi_Service.put("name", serviceName);

        headers.put("digi-service", JSON.toJSONString(headMapDigi_Service));

        //组织request Map
        Map<String,Object> requestMap = new HashMap<String, Object>();
        Map<String,Object> parameter = new HashMap<String, Object>();
        // The payload sits directly under parameter, with no "model" wrapper as in callEspService.
        parameter.put("parameter",requestDigital);
        requestMap.put("std_data", parameter);
        String requestJson = JSON.toJSONString(requestMap);

        //用于打印log 不同接口名
        String logKey = serviceName + " to create digital api ";

        String fileMD5 = DigestUtils.md5Hex(JSON.toJSONString(headMapDigi_Host)
                + JSON.toJSONString(headMapDigi_Service));
        headers.put("digi-key", fileMD5);
        log.info("headers headers is ={}",
                JSON.toJSONString(maskSecrets(headers, "token", "digi-middleware-auth-app")));
        // The same std_data.parameter shape is rebuilt for the log, using a masked copy of
        // requestDigital, so the real body keeps its token.
        log.info(logKey+" request is ={}", JSON.toJSONString(Collections.singletonMap("std_data",
                Collections.singletonMap("parameter", maskSecrets(requestDigital, "token")))));

        String url = moduleConfig.getEsp().getDomain()+"/CROSS/RESTful";
        String StdResponse = HttpUtil.createPost(url).body(requestJson)
                .addHeaders(headers)
                .execute()
                .body();

        log.info("espService."+logKey+" response is ={}", StdResponse);
        // The response is handled as in callEspService: "0" succeeds, "-1" throws with the
        // description, and anything else, including a missing std_data, throws with the raw
        // response.
        String result = "-2";
        JSONObject responseObj = JSON.parseObject(StdResponse);
        JSONObject std_data = responseObj.getJSONObject("std_data");
        if (Objects.nonNull(std_data)) {
            JSONObject execution = std_data.getJSONObject("execution");
            result = execution.getString("code");
            if ("0".equals(result)) {
                log.info("espService."+logKey+" execute success");
            } else if ("-1".equals(result)) {
                // 解析中台传回错误信息
                execution = std_data.getJSONObject("execution");
                String description = execution.getString("description");
                throw new BusinessException(description);
            }
        }
        if (!result.equals("0")) {
            throw new BusinessException(StdResponse);
        }
    }

    /**
     * Deletes models that may belong to different services. Each item's service code comes from
     * its own appInfo prod, not from a top-level serviceCode.
     */
    public void serviceDelModelToEsp(JSONObject publishModelDrivenInfo, String token, String appToken, String tenantId) {
        if (Objects.isNull(publishModelDrivenInfo)) {
            log.info("no model info to be deleted");
            return;
        }
        // The JSON round trip turns the array into typed DTOs. A missing or empty array ends at
        // the isEmpty check below.
        List<DeleteModelByEnvAndAppDto> publishModelsList = JSON.parseArray(JSON.toJSONString(
                publishModelDrivenInfo.getJSONArray("publishModels")), DeleteModelByEnvAndAppDto.class);
        if(CollectionUtils.isEmpty(publishModelsList)){
            log.info("no models to be deleted");
            return;
        }else {
            for (DeleteModelByEnvAndAppDto item : publishModelsList) {
                // Only code, appInfo and the extension fields are forwarded, so any other field in
                // the original model is dropped from the delete request.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code",item.getCode());
                jsonObject.put("appInfo",item.getAppInfo());
                jsonObject.put("extendModel",item.getExtendModel());
                jsonObject.put("extendMainTable", item.getExtendMainTable());
                jsonObject.put("extendModelInfo", item.getExtendModelInfo());
                String serviceCode = item.getAppInfo().getProd();
                callEspService(jsonObject, token, appToken, tenantId, serviceCode, "delete");
            }
        }
    }

    // copy of the map with the given secret entries masked, for logging only
    private static Map<String, Object> maskSecrets(Map<String, ?> source, String... secretKeys) {
        // Masks a copy so the real headers or body are sent unchanged. A key that is not present
        // is not added, and every other entry is kept as is.
        Map<String, Object> masked = new HashMap<>(source);
        for (String secretKey : secretKeys) {
            if (masked.containsKey(secretKey)) {
                masked.put(secretKey, "******");
            }
        }
        return masked;
    }
}
