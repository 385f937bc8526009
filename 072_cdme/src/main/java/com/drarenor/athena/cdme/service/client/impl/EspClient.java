/*
 * Wraps two kinds of ESP access. A REST post looks up the dispatch EOC coordinates for a tenant
 * and product, and synchronous SDK calls fetch change data. getDispatchEoc turns the dispatch
 * array into one EocDto per entry, or a single blank EocDto when there is nothing to map.
 * invokeRestSync builds headers from the current DWServiceContext request, maps an EspSdkReq onto
 * an SDK RequestModel and calls Invoker. callEspSync then unwraps std_data, checks execution.code
 * and returns the parameter node. getChangeDataAndMetaInfo and getChangeObjects build on it, each
 * going one level deeper and passing failures through as ResultDto values.
 */
package com.drarenor.athena.cdme.service.client.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.config.CdmeEaiProp;
import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.util.CollectionUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.core.util.ServiceResponseUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.service.client.AbstractExecuteClient;
import com.drarenor.athena.cdme.service.client.IEspClient;
import com.drarenor.athena.cdme.service.client.request.EspSdkReq;
import com.drarenor.athena.esp.sdk.Invoker;
import com.drarenor.athena.esp.sdk.enums.InvokeTypeEnum;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Spring bean named cdmeEspClient; the two protected overrides below adjust the inherited
 * AbstractExecuteClient behaviour for this client.
 */
@Service(value = "cdmeEspClient")
public class EspClient extends AbstractExecuteClient implements IEspClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(EspClient.class);
    /**
     * Key of the nested object inside each dispatch entry that carries the EOC company, site and
     * region ids.
     */
    public static final String OPERATION_MANAGER = "operation_manager";

    /**
     * Supplies the fixed host product and host id stamped on every SDK request, while the other
     * request fields come from the caller.
     */
    private final CdmeEaiProp eaiProp;

    public EspClient(CdmeEaiProp eaiProp) {
        this.eaiProp = eaiProp;
    }

    /**
     * Output order follows the dispatch array. For example,
     * [{operation_manager:{eoc_company_id:C1,eoc_site_id:S1,eoc_region_id:R1}},{}] yields
     * [EocDto(C1,S1,R1), EocDto()].
     */
    @Override
    public List<EocDto> getDispatchEoc(String tenantId,String prodName) {
        JSONArray dispatchArray = getDispatchData(tenantId, prodName);
        // Null means the reply had no data node or no dispatch key; both null and empty give a
        // one-element list holding a blank EocDto instead of an empty list.
        if (Objects.isNull(dispatchArray)) {
            return Collections.singletonList(new EocDto());
        }
        if (CollectionUtil.isEmpty(dispatchArray)) {
            return Collections.singletonList(new EocDto());
        }

        List<EocDto> eocList= new ArrayList<>();
        for (int i = 0; i < dispatchArray.size(); i++) {
            JSONObject dispatchEoc = dispatchArray.getJSONObject(i).getJSONObject(OPERATION_MANAGER);
            // An entry without operation_manager still adds a blank EocDto, so the list length
            // matches the array length.
            if (CollectionUtil.isNotEmpty(dispatchEoc)){
                eocList.add(new EocDto(dispatchEoc.getString("eoc_company_id"),dispatchEoc.getString("eoc_site_id"),dispatchEoc.getString("eoc_region_id")));
            } else{
                eocList.add(new EocDto());
            }
        }
        return eocList;
    }

    /**
     * An absent or empty reply is an error (GET_DISPATCH_400), but a reply without data returns
     * null, which getDispatchEoc treats as "no dispatch" rather than failure.
     */
    private JSONArray getDispatchData(String tenantId,String prodName){
        Map<String,Object> dispatchParam= new HashMap<>(4);
        dispatchParam.put("tenant_id" ,tenantId);
        dispatchParam.put("prod_name" ,prodName);
        //侦测调用esp获取dispatch
        LOGGER.info("侦测调用ESP获取Dispatch请求参数:[{}]", JsonUtil.getJsonString(dispatchParam));
        // Uses the token of the request currently being served, so this must run inside a
        // DWServiceContext.
        JSONObject jsonObject = post(ConfigConstant.ESP_DISPATCH_URL, dispatchParam, DWServiceContext.getContext().getToken(),  JSONObject.class);
        LOGGER.info("侦测调用ESP获取Dispatch返回结果:[{}]", JsonUtil.getJsonString(jsonObject));

        if (CollectionUtil.isEmpty(jsonObject)) {
            throw new BusinessException(ErrorCodeEnum.GET_DISPATCH_400);
        }
        JSONObject dataObj = jsonObject.getJSONObject("data");
        if (CollectionUtil.isEmpty(dataObj)) {
            return null;
        }
        return dataObj.getJSONArray("dispatch");
    }

    /**
     * Maps 500, 502, 503 and 504 to their GET_DISPATCH codes; null and every other status, for
     * example 404, become GET_DISPATCH_OTHER_ERR.
     */
    @Override
    protected ErrorCodeEnum getErrorCodeByHttpStatus(String url, HttpStatus httpStatus) {
        if (null == httpStatus) {
            return ErrorCodeEnum.GET_DISPATCH_OTHER_ERR;
        }
        switch (httpStatus) {
            case INTERNAL_SERVER_ERROR:
                return ErrorCodeEnum.GET_DISPATCH_500;
            case BAD_GATEWAY:
                return ErrorCodeEnum.GET_DISPATCH_502;
            case SERVICE_UNAVAILABLE:
                return ErrorCodeEnum.GET_DISPATCH_503;
            case GATEWAY_TIMEOUT:
                return ErrorCodeEnum.GET_DISPATCH_504;
            default:
                return ErrorCodeEnum.GET_DISPATCH_OTHER_ERR;
        }
    }

    /**
     * Exceptions from Invoker propagate to the caller; callEspSync is where they are turned into a
     * BusinessException.
     */
    @Override
    public ResponseModel invokeRestSync(EspSdkReq reqParam) throws Exception {
        Map<String, String> header = new HashMap<>(4);
        header.put("token", DWServiceContext.getContext().getToken());
        // routerKey is copied from the incoming request header and is null when that header is
        // absent.
        header.put("routerKey", (String) DWServiceContext.getContext().getRequestHeader().get("routerKey"));
        // MULTIPLEAPPENV selects the merged app token; otherwise the single-app token is sent.
        header.put("digi-middleware-auth-app", ConfigConstant.MULTIPLEAPPENV ? ConfigConstant.MERGED_IAM_APP_TOKEN : ConfigConstant.IAM_APP_TOKEN);
        // 封装请求参数
        RequestModel requestModel = convertToRequestModel(reqParam, header);
        // 设置语言
        requestModel.setLanguage((String) DWServiceContext.getContext().getRequestHeader().get("locale"));
        // 发起请求
        return Invoker.invokeRestSync(requestModel);
    }

    /**
     * getEocDto() is dereferenced for its underscore-keyed map, so the request must carry an
     * EocDto.
     */
    private RequestModel convertToRequestModel(EspSdkReq reqParam, Map<String, String> header) {
        //构造请求模型
        RequestModel requestModel = new RequestModel();
        //设置为同步请求
        requestModel.setInvokeType(InvokeTypeEnum.SYNC);
        requestModel.setHostProd(eaiProp.getEaiHostProd());
        requestModel.setHostVer(reqParam.getHostVer());
        requestModel.setHostId(eaiProp.getEaiHostId());
        requestModel.setHostAcct(reqParam.getHostAcct());
        requestModel.setTenantId(reqParam.getTenantId());
        requestModel.setServiceProd(reqParam.getServiceProd());
        requestModel.setServiceName(reqParam.getServiceName());

        //header
        requestModel.setDatakeyMap(reqParam.getDatakey());
        // Header map comes from invokeRestSync; the language is set on the model only after this
        // method returns.
        requestModel.setHeaderMap(header);
        requestModel.setBodyJsonString(reqParam.getBodyJsonString());

        // EOC
        requestModel.setEocMap(reqParam.getEocDto().toUnderLineMap());


        return requestModel;
    }

    @Override
    protected boolean isNeedAuthInfo() {
        return true;
    }

    /**
     * 调用ESP服务获取异动数据
     * @param espRequest
     */
    private ResultDto<JSONObject> callEspSync(EspSdkReq espRequest) {
        // The ruleId for the log prefix is read from the datakey map, so getDatakey() must not be
        // null.
        LOGGER.info("[{}-{}]侦测调用ESP请求入参:[{}]", espRequest.getDatakey().get("ruleId"), espRequest.getTenantId(), espRequest);
        ResponseModel responseModel;
        // A transport or SDK exception throws DATA_CHANGE_GET_500, while a reply that reports
        // failure returns a fail result with that same code, so callers meet both forms.
        try {
            responseModel = invokeRestSync(espRequest);
        } catch (Exception e) {
            LOGGER.error("侦测调用ESP接口异常", e);
            throw new BusinessException(ErrorCodeEnum.DATA_CHANGE_GET_500);
        }
        String respContent = responseModel.getBodyJsonString();
        String reqId = responseModel.getReqid();
        LOGGER.info("[{}-{}]侦测调用ESP返回结果:[{}]", espRequest.getDatakey().get("ruleId"), espRequest.getTenantId(), respContent);
        //校验响应结果
        JSONObject dataObj = getEspRespData(respContent);
        boolean status = isSuccessResp(dataObj);
        if (!status) {
            LOGGER.error("ESP 返回状态为 [false],调用失败！失败原因：{}", getEspRespDesc(dataObj, respContent, reqId));
            return ResultHelper.generateFailResult(ErrorCodeEnum.DATA_CHANGE_GET_500,new JSONObject());
        }
        // For example, std_data {execution:{code:0}, parameter:{response_objects:[...]}} succeeds
        // with the parameter object, while a missing parameter gives DATA_CHANGE_GET_RES_EMPTY.
        JSONObject espRespParameter = dataObj.getJSONObject("parameter");
        if (CollectionUtil.isEmpty(espRespParameter)) {
            LOGGER.warn("ESP调用成功,但返回parameter节点数据为空！");
            return ResultHelper.generateFailResult(ErrorCodeEnum.DATA_CHANGE_GET_RES_EMPTY,new JSONObject());
        }
        return ResultHelper.generateResult(true,"ESP调用成功！",espRespParameter);

    }

    /**
     * Returns only the first element of response_objects and ignores any further ones; failures
     * from callEspSync come back unchanged.
     */
    @Override
    public ResultDto<JSONObject> getChangeDataAndMetaInfo(EspSdkReq espRequest) {
        ResultDto<JSONObject> espRespParameter = callEspSync(espRequest);
        if (MonitorHelper.isResultFail(espRespParameter)){
            return espRespParameter;
        }

        JSONArray respObjects = espRespParameter.getData().getJSONArray("response_objects");
        if (CollectionUtil.isEmpty(respObjects)) {
            LOGGER.warn("ESP调用成功,但返回response_objects节点数据为空！");
            return ResultHelper.generateFailResult(ErrorCodeEnum.DATA_CHANGE_GET_RES_EMPTY,new JSONObject());
        }
        return ResultHelper.generateResult(true,"ESP调用成功！",respObjects.getJSONObject(0));

    }

    @Override
    public ResultDto<JSONArray> getChangeObjects(EspSdkReq espRequest) {
        ResultDto<JSONObject> changeData = getChangeDataAndMetaInfo(espRequest);
        if (MonitorHelper.isResultFail(changeData)){
            // Keeps the failure's code and message but swaps the data for an empty JSONArray so
            // the result type matches.
            return ResultHelper.generateFailResult(changeData.getCode(),changeData.getMessage(),new JSONArray());
        }
        // change_objects is not checked, so a successful result carries null data when the key is
        // absent.
        JSONArray changeObjects = changeData.getData().getJSONArray("change_objects");
        return ResultHelper.generateResult(true,"ESP调用成功！",changeObjects);
    }

    /**
     * fastjson's getIntValue yields 0 for a missing code, so a non-empty std_data without
     * execution.code counts as success.
     */
    private boolean isSuccessResp(JSONObject respObj) {
        if (CollectionUtil.isNotEmpty(respObj)) {
            return 0 == respObj.getJSONObject("execution").getIntValue("code");
        }
        return false;
    }

    /**
     * Parses the raw body; a body that parses to nothing gives a fresh empty JSONObject.
     */
    private JSONObject getEspRespData(String respContent) {
        JSONObject respJsonObject = JsonUtil.getObject(respContent);
        if (CollectionUtil.isNotEmpty(respJsonObject)) {
            JSONObject respObj = respJsonObject.getJSONObject("std_data");
            return ServiceResponseUtil.checkObjEmpty(respObj);
        }
        return new JSONObject();
    }

    /**
     * Without std_data the message embeds the raw body; otherwise it uses execution.description.
     * For example, "timeout" with reqId r1 becomes "timeoutreqId：[r1]".
     */
    private String getEspRespDesc(JSONObject respObj, String respContent, String reqId) {
        if (CollectionUtil.isEmpty(respObj)) {
            return new StringBuilder("ESP返回异常结果为：[")
                    .append(respContent)
                    .append("]，请检查！").append("reqId：[").append(reqId).append("]").toString();
        }
        return new StringBuilder(respObj.getJSONObject("execution").getString("description")).append("reqId：[").append(reqId).append("]").toString();
    }

}
