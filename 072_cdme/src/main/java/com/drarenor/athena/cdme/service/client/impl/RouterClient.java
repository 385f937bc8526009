/*
 * Forwards a queue message and tenant id to the CDME router endpoint as a POST with the context
 * token, reporting the outcome as a ResultDto instead of throwing. The router reply body is not
 * inspected: any exception yields ROUTER_DELIVER_ERR, and otherwise the result is success with
 * null data.
 */
package com.drarenor.athena.cdme.service.client.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.util.ResultHelper;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.request.RouterRequest;
import com.drarenor.athena.cdme.service.client.AbstractExecuteClient;
import com.drarenor.athena.cdme.service.client.IRouterClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * 路由封包服务
 */
@Service(value = "cdmeRouterClient")
public class RouterClient extends AbstractExecuteClient implements IRouterClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(RouterClient.class);

    /**
     * The token comes from DWServiceContext, so delivery must run within a request context; any
     * exception from execute is logged and turned into a fail result.
     */
    @Override
    public ResultDto deliver(String queueMsg, String tenantId) {
        RouterRequest routerRequest = new RouterRequest();
        routerRequest.setQueueMsg(queueMsg);
        routerRequest.setTenantId(tenantId);
        String url = ConfigConstant.POST_ROUTER_URL;
        try{
            JSONObject routerResult = execute(url, routerRequest, DWServiceContext.getContext().getToken(),JSONObject.class, HttpMethod.POST);
        }catch (Exception e){
            LOGGER.error("调用CDME路由服务异常：{}",e);
            return ResultHelper.generateFailResult(ErrorCodeEnum.ROUTER_DELIVER_ERR);
        }

        return ResultHelper.generateSuccessResult(null);
    }

    /**
     * 500, 502, 503 and 504 become the matching CDME codes; null and all other statuses become
     * CDME_OTHER_ERR.
     */
    @Override
    protected ErrorCodeEnum getErrorCodeByHttpStatus(String url, HttpStatus httpStatus) {
        if (null == httpStatus) {
            return ErrorCodeEnum.CDME_OTHER_ERR;
        }
        switch (httpStatus) {
            case INTERNAL_SERVER_ERROR:
                return ErrorCodeEnum.CDME_500;
            case BAD_GATEWAY:
                return ErrorCodeEnum.CDME_502;
            case SERVICE_UNAVAILABLE:
                return ErrorCodeEnum.CDME_503;
            case GATEWAY_TIMEOUT:
                return ErrorCodeEnum.CDME_504;
            default:
                return ErrorCodeEnum.CDME_OTHER_ERR;
        }
    }

}
