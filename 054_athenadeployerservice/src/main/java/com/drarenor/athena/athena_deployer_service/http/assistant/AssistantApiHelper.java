/*
 * Publishes assistant events to the assistant service over HTTP and records each outcome in the
 * agile log. The first event is stamped with the configured base domain, an integration token is
 * fetched for the tenant, and the JSON body is posted with that token as a header. The response is
 * rejected when code is not 0 or errorCode is 500. Any failure ends in a BusinessException, and
 * all log records of one call share a single message id.
 */
package com.drarenor.athena.athena_deployer_service.http.assistant;

import cn.hutool.core.util.IdUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.http.assistant.dto.AssistantPublishParam;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.util.LogUtils;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 敏捷问数助理api
 */
@Slf4j
@Component
public class AssistantApiHelper {

    @Autowired
    private ModuleConfig moduleConfig;

    @Autowired
    private IamService iamService;

    /**
     * The event list must hold at least one entry: the first one receives the base URL and
     * supplies the assistant id for every log record.
     */
    public void assistantPublish(AssistantPublishParam assistantPublishParam, String tenantId) {
        String message = "调用助理发布接口异常，失败原因:%s";
        String timeout = "调用助理发布接口超时，失败原因:%s";
        String url = moduleConfig.getAnia().getDomain()+ "/ania/fusion/assistant/publishEvent";
        // Hyphen-free UUID used as the message serial number; it goes into each log record and
        // into the hint that asks the user to quote it.
        String message_id = IdUtil.fastUUID().replace("-","");
        try {
            String adtDomain = moduleConfig.getAdt().getDomain();
            assistantPublishParam.getEvent().get(0).setBaseURL(adtDomain);
            // The tenant-specific integration token is sent as the raw value of the token header.
            String token = iamService.getIntegrationToken(tenantId);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json; charset=UTF-8");
            headers.put("token", token);

            log.info("敏捷问数助理发布事件，地址为:{}请求参数为:{}",url,JSON.toJSONString(assistantPublishParam));

            String response = HttpUtil.createRequest(Method.POST, url)
                    .addHeaders(headers)
                    .body(JSON.toJSONString(assistantPublishParam))
                    .execute()
                    .body();
            log.info("敏捷问数助理发布事件 response:{}", response);

            JSONObject responseObj = JSON.parseObject(response);
            if(responseObj.getInteger("code") != 0){
                log.info("敏捷问数助理发布事件，地址为:{},异常信息:{}",url,responseObj);
                LogUtils.buildAgileLog(assistantPublishParam.getEvent().get(0).getAssistantId(), LogUtils.MODULE_AADCS, "assistantPublish",
                        LogUtils.AADCS_500_0009, JSON.toJSONString(assistantPublishParam), String.format(message,JSON.toJSONString(responseObj)),String.format("请联系平台管理员，并提供消息序列号（%s）", message_id) , message_id);
                throw new BusinessException(responseObj.toJSONString());
            }
            // A response with code 0 can still carry errorCode 500, which counts as failure;
            // Objects.equals makes a missing errorCode count as success.
            if(Objects.equals(responseObj.getInteger("errorCode"), 500)) {
                log.info("敏捷问数助理发布事件，地址为:{},异常信息:{}",url,responseObj);
                LogUtils.buildAgileLog(assistantPublishParam.getEvent().get(0).getAssistantId(), LogUtils.MODULE_AADCS, "assistantPublish",
                        LogUtils.AADCS_500_0009, JSON.toJSONString(assistantPublishParam), String.format(message,JSON.toJSONString(responseObj)),String.format("请联系平台管理员，并提供消息序列号（%s）", message_id) , message_id);
                throw new BusinessException(responseObj.toJSONString());
            }
            LogUtils.buildAgileLog(assistantPublishParam.getEvent().get(0).getAssistantId(), LogUtils.MODULE_AADCS, "assistantPublish",
                    LogUtils.SUCCESS, JSON.toJSONString(assistantPublishParam), JSON.toJSONString(responseObj), "" , message_id);
        }catch (Exception e) {
            // This catch also receives the BusinessException thrown by the two checks above. A
            // rejected response is therefore logged twice, first with AADCS_500_0009 and then here
            // with the 504 timeout code, before being rethrown with only its message text.
            log.info("敏捷问数助理发布事件，地址为:{},异常信息:{}",url,e.getMessage());
            LogUtils.buildAgileLog(assistantPublishParam.getEvent().get(0).getAssistantId(), LogUtils.MODULE_AADCS, "assistantPublish",
                    LogUtils.AADCS_504_0003, JSON.toJSONString(assistantPublishParam), String.format(timeout,e.getMessage()),String.format("请等待30秒再重试，如果没有恢复，请联系平台管理员检查%s服务" , LogUtils.THIRD_SCRUMBI), message_id);
            throw new BusinessException(e.getMessage());
        }
    }

}
