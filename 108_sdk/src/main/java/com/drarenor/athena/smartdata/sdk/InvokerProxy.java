package com.drarenor.athena.smartdata.sdk;

import com.drarenor.athena.esp.sdk.Invoker;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.athena.smartdata.sdk.model.InvokerParam;
import com.drarenor.athena.smartdata.sdk.util.RabbitMqUtil;

import java.util.Map;

/**
 * 对外的接口请求类
 */
public class InvokerProxy {

    /**
     * 同步接口——通用方法
     *
     * @param hostProd       调用方产品
     * @param hostVer        调用方产品版本
     * @param hostId         调用方企业id
     * @param hostAcct       调用方用户账号
     * @param tenantId       提供方租户id
     * @param serviceProd    提供方数码app的id
     * @param serviceProdUid 提供方数码app的uid
     * @param serviceName    提供方服务名
     * @param datakey        输入Service 参数：key
     * @param headers        请求头
     * @param bodyJsonString 请求参数json报文
     * @return 请求接口json报文
     * @throws Exception e
     */
    @Deprecated
    public static String invokeRestSync(String hostProd, String hostVer,
                                        String hostId,
                                        String hostAcct, String tenantId,
                                        String serviceProd,
                                        String serviceProdUid,
                                        String serviceName,
                                        Map<String, String> datakey,
                                        Map<String, String> headers,
                                        String bodyJsonString) throws Exception {
        //请求esp接口得到结果
        String response = Invoker.invokeRestSync(hostProd, hostVer, hostId, hostAcct, tenantId,
                serviceProd, serviceProdUid, serviceName, datakey, headers, bodyJsonString);

        //埋点rabitmq
        RabbitMqUtil.sendSyncMsg(hostProd, hostVer, hostId, hostAcct, tenantId, serviceProd, serviceProdUid, serviceName, bodyJsonString, null, response);
        // The response is returned even if queuing the footprint messages fails, because
        // sendSyncMsg always returns true and sendMsg catches its own errors.
        return response;
    }

    /**
     * 同步接口——通用方法
     *
     * @param hostProd       调用方产品
     * @param hostVer        调用方产品版本
     * @param hostId         调用方企业id
     * @param hostAcct       调用方用户账号
     * @param tenantId       提供方租户id
     * @param serviceProd    提供方数码app的id
     * @param serviceProdUid 提供方数码app的uid
     * @param serviceName    提供方服务名
     * @param datakey        输入Service 参数：key
     * @param headers        请求头
     * @param bodyJsonString 请求参数json报文
     * @param eocId          集运上下文
     * @return 请求接口json报文
     * @throws Exception e
     */
    @Deprecated
    public static String invokeRestSync(String hostProd, String hostVer,
                                        String hostId,
                                        String hostAcct, String tenantId,
                                        String serviceProd,
                                        String serviceProdUid,
                                        String serviceName,
                                        Map<String, String> datakey,
                                        Map<String, String> headers,
                                        String bodyJsonString,
                                        Map<String, Object> eocId) throws Exception {

        // This builds the same request as the model-based overload, with the eoc map added, so the
        // ESP call carries the context.
        RequestModel requestModel = new RequestModel();
        requestModel.setHostProd(hostProd);
        requestModel.setHostVer(hostVer);
        requestModel.setHostId(hostId);
        requestModel.setHostAcct(hostAcct);
        requestModel.setTenantId(tenantId);
        requestModel.setServiceProd(serviceProd);
        requestModel.setServiceProdUid(serviceProdUid);
        requestModel.setServiceName(serviceName);
        requestModel.setDatakeyMap(datakey);
        requestModel.setHeaderMap(headers);
        requestModel.setBodyJsonString(bodyJsonString);
        requestModel.setEocMap(eocId);
        //请求esp接口得到结果
        String response = Invoker.invokeRestSync(requestModel).getBodyJsonString();

        //埋点rabitmq
        RabbitMqUtil.sendSyncMsg(hostProd, hostVer, hostId, hostAcct, tenantId, serviceProd, serviceProdUid, serviceName, bodyJsonString, eocId, response);
        // The footprint records the request body first and then the response body, and both share
        // the status code parsed from the response.
        return response;
    }

    /**
     * 同步接口——通用方法
     *
     * @param requestModel 接口请求参数的封装类
     * @return rs ResponseModel;
     * @throws Exception e
     */
    public static ResponseModel invokeRestSync(RequestModel requestModel) throws Exception {

        //请求esp接口得到结果
        ResponseModel responseModel = Invoker.invokeRestSync(requestModel);

        //埋点rabitmq
        RabbitMqUtil.sendSyncMsg(requestModel, responseModel);
        // Publishing happens on a pool thread, so this returns without waiting for the broker. Any
        // exception from Invoker propagates before a footprint is sent.
        return responseModel;
    }

    /**
     * 异步接口
     *
     * @param hostProd       调用方产品
     * @param hostVer        调用方产品版本
     * @param hostId         调用方企业id
     * @param hostAcct       调用方用户账号
     * @param tenantId       提供方租户id
     * @param serviceProd    提供方数码app的id
     * @param serviceProdUid 提供方数码app的uid
     * @param serviceName    提供方服务名
     * @param datakey        输入Service 参数：key
     * @param headers        请求头
     * @param bodyJsonString 请求参数json报文
     * @return 响应结果（含reqId）
     * @throws Exception e
     */
    @Deprecated
    public static ResponseModel invokeRestFasync(String hostProd, String hostVer,
                                                 String hostId,
                                                 String hostAcct, String tenantId,
                                                 String serviceProd,
                                                 String serviceProdUid,
                                                 String serviceName,
                                                 Map<String, String> datakey,
                                                 Map<String, String> headers,
                                                 String bodyJsonString) throws Exception {
        //请求esp接口得到结果
        ResponseModel respModel = Invoker.invokeRestFasync(hostProd, hostVer, hostId, hostAcct, tenantId,
                serviceProd, serviceProdUid, serviceName, datakey, headers, bodyJsonString);

        //埋点rabitmq
        RabbitMqUtil.sendFasyncMsg(hostProd, hostVer, hostId, hostAcct, tenantId, serviceProd, serviceProdUid, serviceName, bodyJsonString, null, respModel.getReqid());
        // Only a request footprint is sent for async calls. It carries the reqId from the ESP
        // response, so a later callback footprint with the same reqId can be matched to it.
        return respModel;
    }

    /**
     * 异步接口
     *
     * @param hostProd       调用方产品
     * @param hostVer        调用方产品版本
     * @param hostId         调用方企业id
     * @param hostAcct       调用方用户账号
     * @param tenantId       提供方租户id
     * @param serviceProd    提供方数码app的id
     * @param serviceProdUid 提供方数码app的uid
     * @param serviceName    提供方服务名
     * @param datakey        输入Service 参数：key
     * @param headers        请求头
     * @param bodyJsonString 请求参数json报文
     * @param eocId          eoc入参
     * @return 响应结果（含reqId）
     * @throws Exception e
     */
    @Deprecated
    public static ResponseModel invokeRestFasync(String hostProd, String hostVer,
                                                 String hostId,
                                                 String hostAcct, String tenantId,
                                                 String serviceProd,
                                                 String serviceProdUid,
                                                 String serviceName,
                                                 Map<String, String> datakey,
                                                 Map<String, String> headers,
                                                 String bodyJsonString,
                                                 Map<String, Object> eocId) throws Exception {
        // This fills the request model field by field from the loose parameters, with the eoc map
        // carried as well.
        RequestModel requestModel = new RequestModel();
        requestModel.setHostProd(hostProd);
        requestModel.setHostVer(hostVer);
        requestModel.setHostId(hostId);
        requestModel.setHostAcct(hostAcct);
        requestModel.setTenantId(tenantId);
        requestModel.setServiceProd(serviceProd);
        requestModel.setServiceProdUid(serviceProdUid);
        requestModel.setServiceName(serviceName);
        requestModel.setDatakeyMap(datakey);
        requestModel.setHeaderMap(headers);
        requestModel.setBodyJsonString(bodyJsonString);
        requestModel.setEocMap(eocId);
        //请求esp接口得到结果
        ResponseModel respModel = Invoker.invokeRestFasync(requestModel);
        //埋点rabitmq
        RabbitMqUtil.sendFasyncMsg(hostProd, hostVer, hostId, hostAcct, tenantId, serviceProd, serviceProdUid, serviceName, bodyJsonString, eocId, respModel.getReqid());
        // The footprint uses the reqId of the returned model, so a null respModel makes this throw
        // after the call has already been made.
        return respModel;
    }

    /**
     * 异步接口
     *
     * @param requestModel 接口请求参数的封装类
     * @return 响应结果（含reqId）
     * @throws Exception e
     */
    public static ResponseModel invokeRestFasync(RequestModel requestModel) throws Exception {
        //请求esp接口得到结果
        ResponseModel respModel = Invoker.invokeRestFasync(requestModel);

        //埋点rabitmq
        RabbitMqUtil.sendFasyncMsg(requestModel, respModel.getReqid());
        // A null respModel from Invoker throws here, and then no footprint is sent.
        return respModel;
    }

    /**
     * This works like the single-argument overload, but passes callbackId to ESP. The footprint
     * does not record callbackId.
     */
    public static ResponseModel invokeRestFasync(RequestModel requestModel, String callbackId) throws Exception {
        //请求esp接口得到结果
        ResponseModel respModel = Invoker.invokeRestFasync(requestModel, callbackId);

        //埋点rabitmq
        RabbitMqUtil.sendFasyncMsg(requestModel, respModel.getReqid());
        return respModel;
    }

    /**
     * 异步请求回调
     *
     * @param hostId          调用方企业id
     * @param reqId           请求id
     * @param responseContent 接口返回报文
     * @return boolean
     */
    @Deprecated
    public static boolean callbackResp(String hostId, String reqId, String responseContent) {
        // 生成rabbitmq的消息数据
        InvokerParam espSdkParam = new InvokerParam();
        // The hostId argument is stored in the hostAcct field, not in hostId.
        espSdkParam.setHostAcct(hostId);
        espSdkParam.setReqId(reqId);
        espSdkParam.setBodyJsonString(responseContent);

        // The result is false only if the message could not be built or the RabbitMQ manager is
        // unavailable. Broker delivery happens later on a pool thread.
        return RabbitMqUtil.sendCallbackRespMsg(espSdkParam);
    }

    /**
     * 异步请求回调
     *
     * @param hostId          调用方企业id
     * @param reqId           请求id
     * @param responseContent 接口返回报文
     * @param eocId           集运上下文
     * @return boolean
     */
    public static boolean callbackResp(String hostId, String reqId, String responseContent, Map<String, Object> eocId) {
        // 生成rabbitmq的消息数据
        InvokerParam espSdkParam = new InvokerParam();
        // As in the older overload, hostId goes into the hostAcct field.
        espSdkParam.setHostAcct(hostId);
        espSdkParam.setReqId(reqId);
        espSdkParam.setBodyJsonString(responseContent);
        espSdkParam.setEocId(eocId);
        // The returned boolean only reflects whether the publish was queued, not whether the
        // broker received it.
        return RabbitMqUtil.sendCallbackRespMsg(espSdkParam);
    }

}
