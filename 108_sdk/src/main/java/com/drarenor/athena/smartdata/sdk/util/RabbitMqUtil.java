/*
 * Turns ESP calls into footprint events and publishes them to RabbitMQ in the background. Sync
 * calls emit a request event and then a response event, both built from one reused InvokerParam.
 * Fasync calls emit only a request event that carries the reqId. Callback responses emit a
 * response event whose source is callback. sendMsg serializes each event to JSON on the calling
 * thread and hands only the publish to a thread pool, so the caller never waits on the broker.
 */
package com.drarenor.athena.smartdata.sdk.util;

import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.athena.smartdata.sdk.model.InvokerParam;
import com.drarenor.athena.smartdata.sdk.model.MqPublishParam;
import com.drarenor.athena.smartdata.sdk.mq.RabbitMqManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Rabbitmq
 *
 */
public class RabbitMqUtil {
    // 单例的线程池对象, 用于异步发送rabbitmq消息
    private static final ExecutorService EXECUTOR_SERVICE = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors() << 1,
            60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * Every event goes to the direct exchange footprint and, because the queue is bound with the
     * same key used to publish, lands in FootprintEventQueue.
     */
    private static final String MQ_EXCHANGE_NAME = "footprint";
    private static final String MQ_EXCHANGE_TYPE = "direct";
    private static final String MQ_QUEUE_NAME = "FootprintEventQueue";
    private static final String MQ_ROUTING_KEY = "FootprintEvent";


    private RabbitMqUtil() {

    }

    @Deprecated
    public static boolean sendSyncMsg(String hostProd, String hostVer, String hostId, String hostAcct, String tenantId, String serviceProd, String serviceProdUid,
                                      String serviceName, String bodyJsonString, Map<String, Object> eocId, String response) {

        InvokerParam espSdkParam = new InvokerParam();
        espSdkParam.setHostProd(hostProd);
        espSdkParam.setHostVer(hostVer);
        espSdkParam.setHostId(hostId);
        espSdkParam.setHostAcct(hostAcct);
        espSdkParam.setTenantId(tenantId);
        espSdkParam.setServiceProd(serviceProd);
        espSdkParam.setServiceProdUid(serviceProdUid);
        espSdkParam.setServiceName(serviceName);
        espSdkParam.setBodyJsonString(bodyJsonString);
        espSdkParam.setEocId(eocId);
        // Status is derived from the response body before the request event is sent, so the
        // request and response events carry the same status.
        espSdkParam.setStatus(ResponseUtil.getRespCode(response));
        //发送请求日志
        sendEspReqMsg(espSdkParam);

        // Reusing the object works because sendMsg has already serialized the request event to
        // JSON; only the body, and next the type, change for the response event.
        espSdkParam.setBodyJsonString(response);
        //发送响应日志
        sendEspRespMsg(espSdkParam);
        // Returns true whatever sendMsg reports, so a failed enqueue is visible only in the
        // printed stack trace.
        return true;
    }

    public static boolean sendSyncMsg(RequestModel requestModel, ResponseModel responseModel) {

        InvokerParam espSdkParam = new InvokerParam();
        espSdkParam.setHostProd(requestModel.getHostProd());
        espSdkParam.setHostVer(requestModel.getHostVer());
        espSdkParam.setHostId(requestModel.getHostId());
        espSdkParam.setHostAcct(requestModel.getHostAcct());
        espSdkParam.setTenantId(requestModel.getTenantId());
        espSdkParam.setServiceProd(requestModel.getServiceProd());
        espSdkParam.setServiceProdUid(requestModel.getServiceProdUid());
        espSdkParam.setServiceName(requestModel.getServiceName());
        espSdkParam.setBodyJsonString(requestModel.getBodyJsonString());
        espSdkParam.setEocId(requestModel.getEocMap());
        // responseModel must be non-null here; its body both sets the status and becomes the
        // response event body.
        espSdkParam.setStatus(ResponseUtil.getRespCode(responseModel.getBodyJsonString()));
        //发送请求日志
        sendEspReqMsg(espSdkParam);

        espSdkParam.setBodyJsonString(responseModel.getBodyJsonString());
        //发送响应日志
        sendEspRespMsg(espSdkParam);
        return true;
    }

    @Deprecated
    public static boolean sendFasyncMsg(String hostProd, String hostVer, String hostId, String hostAcct, String tenantId, String serviceProd, String serviceProdUid,
                                        String serviceName, String bodyJsonString, Map<String, Object> eocId, String reqId) {

        InvokerParam espSdkParam = new InvokerParam();
        espSdkParam.setHostProd(hostProd);
        espSdkParam.setHostVer(hostVer);
        espSdkParam.setHostId(hostId);
        espSdkParam.setHostAcct(hostAcct);
        espSdkParam.setTenantId(tenantId);
        espSdkParam.setServiceProd(serviceProd);
        espSdkParam.setServiceProdUid(serviceProdUid);
        espSdkParam.setServiceName(serviceName);
        espSdkParam.setBodyJsonString(bodyJsonString);
        // No response event is sent for asynchronous calls; the reqId returned by ESP is what ties
        // this request event to a later callback event.
        espSdkParam.setReqId(reqId);
        espSdkParam.setEocId(eocId);
        //发送请求日志
        sendEspReqMsg(espSdkParam);
        return true;
    }

    public static boolean sendFasyncMsg(RequestModel requestModel, String reqId) {

        InvokerParam espSdkParam = new InvokerParam();
        espSdkParam.setHostProd(requestModel.getHostProd());
        espSdkParam.setHostVer(requestModel.getHostVer());
        espSdkParam.setHostId(requestModel.getHostId());
        espSdkParam.setHostAcct(requestModel.getHostAcct());
        espSdkParam.setTenantId(requestModel.getTenantId());
        espSdkParam.setServiceProd(requestModel.getServiceProd());
        espSdkParam.setServiceProdUid(requestModel.getServiceProdUid());
        espSdkParam.setServiceName(requestModel.getServiceName());
        espSdkParam.setBodyJsonString(requestModel.getBodyJsonString());
        espSdkParam.setReqId(reqId);
        espSdkParam.setEocId(requestModel.getEocMap());
        //发送请求日志
        sendEspReqMsg(espSdkParam);
        return true;
    }

    /**
     * Type and source are set on the caller's object before serialization, so they overwrite any
     * earlier values.
     */
    private static boolean sendEspReqMsg(InvokerParam espSdkParam) {
        espSdkParam.setType("request");
        espSdkParam.setSource("esp");
        return sendMsg(espSdkParam);
    }


    private static boolean sendEspRespMsg(InvokerParam espSdkParam) {
        espSdkParam.setType("response");
        espSdkParam.setSource("esp");
        return sendMsg(espSdkParam);
    }

    public static boolean sendCallbackRespMsg(InvokerParam espSdkParam) {
        espSdkParam.setType("response");
        // Differs from sendEspRespMsg only in source, which is callback instead of esp.
        espSdkParam.setSource("callback");
        return sendMsg(espSdkParam);
    }


    private static boolean sendMsg(InvokerParam details) {
        try {
            MqPublishParam publishParam = new MqPublishParam();
            publishParam.setExchangeName(MQ_EXCHANGE_NAME);
            publishParam.setExchangeType(MQ_EXCHANGE_TYPE);
            publishParam.setQueueName(MQ_QUEUE_NAME);
            publishParam.setRoutingKey(MQ_ROUTING_KEY);
            publishParam.setMessage(JsonUtil.toString(details));
            // Throws when the manager failed to build; that is caught below and reported as false,
            // while exceptions inside publishMessage occur on a pool thread and never reach this
            // method.
            RabbitMqManager mqManager = RabbitMqManager.getRabbitMQManager();
            // The pool's queue is unbounded, so ThreadPoolExecutor never grows past its core size:
            // on 4 processors at most 4 threads publish, and further tasks wait in the queue
            // instead of using the maximum of 8.
            EXECUTOR_SERVICE.execute(() -> mqManager.publishMessage(publishParam));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
