/*
 * Calls an ESP service for a bmd-api node. It builds a std_data.parameter body from reqMap plus
 * fixed settings and a random call id, then assembles a RequestModel with service name, product,
 * tenant, locale, headers, eoc data and datakey values. The response status sets the context's
 * execute status and the response parameter part is returned. An InvocationException becomes a
 * ResponseStatusException carrying the chain info. Any other exception marks the context failed
 * and becomes a CALL_ESP_EXCEPTION error. logTrace writes the ESP request id at info level on
 * success and error level on failure.
 */
package com.drarenor.athena.executionengine.component.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.utils.DWServiceChainUtils;
import com.drarenor.athena.esp.sdk.exception.InvocationException;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.constant.ModuleProperty;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.dto.LogDataDto;
import com.drarenor.athena.executionengine.dto.LogDto;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.exception.ResponseStatusException;
import com.drarenor.athena.executionengine.util.JsonResolverUtils;
import com.drarenor.athena.executionengine.util.PlatformServiceUtils;
import com.drarenor.athena.executionengine.util.ServiceResponseUtils;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description bmd-api节点调用
 */
@Service("BmdApiAction")
public class BmdApiAction extends ActionBase{

    private static final Logger LOGGER = LoggerFactory.getLogger(BmdApiAction.class);

    private static final String STD_DATA = "std_data";
    private static final String STD_DATA_PARAMETER = "parameter";
    private static final String STD_DATA_PARAMETER_CALL_ID = "call_id";
    private static final String STD_DATA_PARAMETER_SITE_NO = "site_no";
    private static final String STD_DATA_PARAMETER_ENTERPRISE_NO = "enterprise_no";

    @Override
    public Object actionExecute(ExecuteContext context, Map<String, Object> reqMap , ActionParam actionParam){
        // Each fixSetting name/value pair is written into reqMap, overwriting an existing key with
        // the same name.
        JSONArray fixSetting = actionParam.getMetaObj().getJSONArray("fixSetting");
        //固定参数写入入参
        if (CollectionUtils.isNotEmpty(fixSetting)){
            fixSetting.forEach(item -> {
                JSONObject object = (JSONObject) item;
                reqMap.put(object.getString("name"), object.getString("value"));
            });
        }
        ResponseModel responseModel = null;
        try {
            Map<String, Object> bodyMap = new HashMap<>();
            Map<String, Object> dataMap = new HashMap<>();
            Map<String, Object> parameter = new HashMap<>();
            bodyMap.put(STD_DATA, dataMap);
            dataMap.put(STD_DATA_PARAMETER, parameter);
            // The blank enterprise_no and site_no and the random call_id are set before putAll.
            // Any of them present in reqMap therefore replaces these defaults.
            parameter.put(STD_DATA_PARAMETER_ENTERPRISE_NO, "");
            parameter.put(STD_DATA_PARAMETER_SITE_NO, "");
            parameter.put(STD_DATA_PARAMETER_CALL_ID, UUID.randomUUID().toString());
            parameter.putAll(reqMap);

            RequestModel requestModel = getRequestModel(context, bodyMap , actionParam);
            long startTime = System.currentTimeMillis();
            // responseModel stays null if callEsp throws, so logTrace in the catch blocks logs
            // nothing in that case.
            responseModel = PlatformServiceUtils.callEsp(requestModel);
            long timeTaken = System.currentTimeMillis() - startTime;
            LOGGER.info("执行引擎调用ESP reqId:{}:{}返回的结果为：{},查询耗时:{}ms", responseModel.getReqid(), parameter, responseModel.getBodyJsonString(), timeTaken);
            logTrace(responseModel,true);
            // The status read from the response data decides the context's execute status. Only
            // the response's parameter section is returned.
            JSONObject dataObj = ServiceResponseUtils.getEspRespData(responseModel.getBodyJsonString());
            boolean status = ServiceResponseUtils.getEspRespStatus(dataObj);
            context.setExecuteStatus(status);
            return ServiceResponseUtils.getEspRespParameter(dataObj);
        } catch (InvocationException e) {
            logTrace(responseModel,false);
            LOGGER.error("执行引擎调用esp执行{}异常:{}", actionParam.getActionId(), e);
            // The ESP error code and message are kept. The chain info is attached under
            // "chainInfo" in the exception's instructors.
            ResponseStatusException responseStatusException = new ResponseStatusException(e.getErrorCode(), e.getErrorMessage());
            responseStatusException.getInstructors().put("chainInfo", e.getChainInfo());
            throw responseStatusException;
        } catch (Exception e) {
            logTrace(responseModel,false);
            LOGGER.error("执行引擎调用esp执行{}异常:{}", actionParam.getActionId(), e);
            context.setExecuteStatus(false);
            // Every other failure is reported with the generic CALL_ESP_EXCEPTION code and
            // message, with the cause attached.
            throw new ResponseStatusException(ErrorCodeEnum.CALL_ESP_EXCEPTION.getCode(), ErrorCodeEnum.CALL_ESP_EXCEPTION.getMessage(), e);
        }
    }

    private RequestModel getRequestModel(ExecuteContext context, Map<String, Object> bodyMap , ActionParam actionParam) {
        String serverName = actionParam.getMetaObj().getString("serviceName");
        String productName = actionParam.getActionJson().getString("productName");
        RequestModel requestModel = new RequestModel();
        requestModel.setHostProd("ExecutionEngine");
        requestModel.setHostVer("1.0");
        requestModel.setHostId("ExecutionEngine");
        requestModel.setHostAcct("athena");
        requestModel.setServiceName(serverName);
        requestModel.setBodyJsonString(JsonResolverUtils.toJsonString(bodyMap));
        requestModel.setTenantId(context.getTenantId());
        requestModel.setServiceProd(productName);
        requestModel.setLanguage(context.getLocale());
        Map<String, String> header = new HashMap<>();
        //放置调用链跟踪参数
        DWServiceChainUtils.beforeInvokeOutterAPI(header::put);
        header.put("token", context.getToken());
        header.put("routerKey", context.getRouterKey());
        // MULTIPLEAPPENV chooses between the merged app token and the single app token.
        header.put("digi-middleware-auth-app", ModuleProperty.MULTIPLEAPPENV ? ModuleProperty.MERGED_IAM_APP_TOKEN : ModuleProperty.APP_TOKEN_VALUE);
        requestModel.setHeaderMap(header);
        //eoc参数
        requestModel.setEocMap(context.getEocMap());
        if (context.getLocale() != null){
            requestModel.setLanguage(context.getLocale());
        }
        //设置datakey参数
        Map<String,String> datakeymap = Maps.newHashMap();
        if (StringUtils.isNotBlank(context.getApplication()) ) {
            datakeymap.put("appCode", context.getApplication());
        }
        if (StringUtils.isNotBlank(context.getTaskType()) ) {
            datakeymap.put("taskType", context.getTaskType());
        }
        if (StringUtils.isNotBlank(context.getTaskCode()) ) {
            datakeymap.put("taskCode", context.getTaskCode());
        }
        if (MapUtils.isNotEmpty(datakeymap)) {
            requestModel.setDatakeyMap(datakeymap);
        }
        return requestModel;
    }

    private void logTrace(ResponseModel responseModel , boolean success){
        // Nothing is logged when no response was received.
        if (responseModel == null){
            return;
        }
        String message = success ? "调用esp成功" : "调用esp异常";
        LogDataDto logDataDto = new LogDataDto(responseModel.getReqid(),   "esp请求id" , "link", "esp");
        LogDto logDto = new LogDto(message , Arrays.asList(logDataDto));
        if (success){
            LOGGER.info(logDto.toString());
        }else {
            LOGGER.error(logDto.toString());
        }
    }
}
