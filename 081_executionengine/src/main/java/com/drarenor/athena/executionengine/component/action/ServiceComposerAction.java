/*
 * Starts a service composer run for an action. actionExecute merges the async flag and locale from
 * the action metadata and the execution context, then posts a JSON body with the composer id,
 * tenant, eoc map and request map to ModuleProperty.SERVICE_COMPOSER_URL and returns the parsed
 * response. The context's execute status is set false on a null or unreadable reply and true
 * otherwise, and logTrace writes the response's wid and rid as a success or failure trace. Only a
 * readable reply triggers the MQ success message, while an exception fills the context error
 * message, sends the MQ exception message and is rethrown.
 */
package com.drarenor.athena.executionengine.component.action;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.constant.ModuleProperty;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.core.container.ExecuteErrorMessage;
import com.drarenor.athena.executionengine.dto.LogDataDto;
import com.drarenor.athena.executionengine.dto.LogDto;
import com.drarenor.athena.executionengine.enumtype.ActionTypeEnum;
import com.drarenor.athena.executionengine.util.HttpClientUtils;
import com.drarenor.athena.executionengine.util.JsonResolverUtils;
import com.drarenor.athena.executionengine.util.MqSendUtils;
import com.drarenor.athena.executionengine.util.ServiceResponseUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("ServiceComposerAction")
public class ServiceComposerAction extends ActionBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceComposerAction.class);
    /**
     * Compared case-insensitively with the context's monitorProcessType, and a match turns
     * asynchronous completion on when the metadata leaves it off.
     */
    private final static String START_SERVICE_COMPOSER="startServiceComposer";

    @Override
    protected Object actionExecute(ExecuteContext context, Map<String, Object> reqMap, ActionParam actionParam) {
        JSONObject metaObj = actionParam.getMetaObj();
        String serviceComposerId = metaObj.getString("serviceComposerId");
        //异步完成；未配置时由header中的monitorProcessType决定
        boolean asyncComplete = metaObj.getBooleanValue("asyncComplete");
        // getBooleanValue yields false both for a missing key and for an explicit false, so either
        // case falls back to the header, while an explicit true is never overridden.
        if(!asyncComplete){
            LOGGER.info("header中monitorProcessType:{}",context.getMonitorProcessType());
            asyncComplete=START_SERVICE_COMPOSER.equalsIgnoreCase(context.getMonitorProcessType());
        }
        LOGGER.info("上下文取到的locale:{}",context.getLocale());
        JSONObject actionJson = actionParam.getActionJson();
        String locale = actionJson.getString("locale");
        //如果上下文执行引擎的locale有值，则用上下文，否则用actionJson中的
        locale = StringUtils.isEmpty(context.getLocale())?locale:context.getLocale();
        LOGGER.info("发起服务编排最终使用的locale:{}",locale);
        JSONObject respObj = null;
        try {
            Map<String,String> headerMap = new HashMap<>();
            headerMap.put("token",context.getToken());
            headerMap.put("Content-Type","application/json;charset=UTF-8");
            headerMap.put("routerKey",context.getRouterKey());
            headerMap.put("locale",locale);
            //调用服务编排header里面加上invokerId
            headerMap.put("invokerId","ExecutionEngine");
            Map<String,Object> param = new HashMap<>();
            //服务编排id
            param.put("serviceComposerId",serviceComposerId);
            //异步完成
            param.put("asyncComplete",asyncComplete);
            //tenantId
            param.put("tenantId",context.getTenantId());
            //eocMap
            param.put("eocMap",context.getEocMap());
            //传给服务编排的参数
            param.put("params",reqMap);
            String jsonParam = JsonResolverUtils.toJsonString(param);
            // A null reply is handled below as a failure, and an exception thrown here goes to the
            // catch block.
            String httpRespContent = HttpClientUtils.doPost(ModuleProperty.SERVICE_COMPOSER_URL,headerMap,jsonParam);
            // This path returns null without a trace, without an MQ message and without setting an
            // error message on the context.
            if(httpRespContent == null){
                context.setExecuteStatus(false);
                LOGGER.error("执行引擎调用服务编排执行{}:{}返回的结果为：null",
                        actionParam.getActionId(),jsonParam);
                return null;
            }
            LOGGER.info("执行引擎调用服务编排执行{}:{}返回的结果为：{}",
                    new Object[]{actionParam.getActionId(),jsonParam,httpRespContent});
            respObj = ServiceResponseUtils.getServiceComposerResp(httpRespContent);
            // A response that cannot be read as a service composer result marks the run failed,
            // traces the failure and returns null, without the success message over MQ.
            if(respObj == null){
                context.setExecuteStatus(false);
                // respObj is null here, so the trace reads "wId=null&&rId=null".
                logTrace(respObj,false);
                return null;
            }else {
                context.setExecuteStatus(true);
            }
            //tracelog打印返回的wid和rid
            logTrace(respObj,true);
            //成功后发送消息体
            MqSendUtils.sendSuccessMessage(context,"ServiceComposer",param);
            return respObj;
        }catch (Exception e){
            // respObj is still null if the failure happened before parsing, which gives null wid
            // and rid in the trace.
            logTrace(respObj,false);
            LOGGER.error("执行引擎调用服务编排异常",e);
            context.setExecuteStatus(false);
            ExecuteErrorMessage executeErrorMessage = new ExecuteErrorMessage();
            executeErrorMessage.setErrorMsg(e.getMessage());
            // The error code is the same for every exception, and only the message text varies.
            executeErrorMessage.setErrorCode("P.EE.600.0001");
            executeErrorMessage.setActionTypeEnum(ActionTypeEnum.SERVICE_COMPOSER);
            context.setExecuteErrorMessage(executeErrorMessage);
            MqSendUtils.sendExceptionMessage(context,e.getMessage());
            // Rethrowing lets the caller see the failure after the context has already been marked
            // failed and the exception message sent.
            throw e;
        }
    }

    private void logTrace(JSONObject respObj,boolean success){
        // Optional guards against a null response, and a present response lacking the keys also
        // yields null; for example {"wid":"w1","rid":"r1"} gives "wId=w1&&rId=r1".
        String wid = Optional.ofNullable(respObj).map(item -> respObj.getString("wid")).orElse(null);
        String rid = Optional.ofNullable(respObj).map(item -> respObj.getString("rid")).orElse(null);
        StringBuilder value = new StringBuilder();
        value.append("wId=").append(wid)
                .append("&&rId=").append(rid);
        LogDataDto logDataDto = new LogDataDto(value.toString(),"服务编排wid和rid","link", "serviceComposer");
        String message = success?"调用服务编排成功":"调用服务编排失败";
        LogDto logDto = new LogDto(message, Arrays.asList(logDataDto));
        // Success traces go to the info level and failures to the error level.
        if(success){
            LOGGER.info(logDto.toString());
        }else {
            LOGGER.error(logDto.toString());
        }
    }
}
