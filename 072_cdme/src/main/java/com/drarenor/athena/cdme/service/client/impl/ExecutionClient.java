/*
 * Posts a request to the execution engine to run an action, using the token of the current service
 * context. It converts the response into a ResultDto. It maps HTTP errors to EE_500 for 5xx
 * statuses and to EE_OTHER_ERR for any other status.
 */
package com.drarenor.athena.cdme.service.client.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.util.DWResponseUtil;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.service.client.AbstractExecuteClient;
import com.drarenor.athena.cdme.service.client.IExecutionClient;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * 调用执行引擎执行 action (cdme.executionEngine.domain.url + cdme.postExecuteUrl)
 */
@Service(value = "cdmeExecutionClient")
public class ExecutionClient extends AbstractExecuteClient implements IExecutionClient {

    @Override
    public ResultDto<JSON> callExecution(Map<String, Object> request, boolean isAsync) {
        // The caller's map is changed in place: isAsync is added before sending, so a reused map
        // keeps this flag.
        request.put("isAsync", isAsync);
        // The token comes from DWServiceContext, so the context must hold a tenant token first,
        // for example one set by ContextFacadeService.
        JSONObject response = post(ConfigConstant.POST_EXECUTE_URL, request, DWServiceContext.getContext().getToken(), JSONObject.class);
        return DWResponseUtil.convertResponse(response, JSON.class);
    }

    @Override
    protected ErrorCodeEnum getErrorCodeByHttpStatus(String url, HttpStatus httpStatus) {
        // A null status falls to EE_OTHER_ERR, as does any 4xx.
        return httpStatus != null && httpStatus.is5xxServerError() ? ErrorCodeEnum.EE_500 : ErrorCodeEnum.EE_OTHER_ERR;
    }
}
