/*
 * Calls the SCWorker service with the current context token and the operating unit as an
 * underscore-keyed map. One call asks whether a project code has an active process, and the other
 * sends data to be processed. Responses go through DWResponseUtil, and HTTP errors map to
 * SCWOKER_500 for 5xx statuses and to SCWOKER_OTHER_ERR otherwise.
 */
package com.drarenor.athena.cdme.service.client.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.cdme.core.constant.ConfigConstant;
import com.drarenor.athena.cdme.core.enums.ErrorCodeEnum;
import com.drarenor.athena.cdme.core.util.DWResponseUtil;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.service.client.AbstractExecuteClient;
import com.drarenor.athena.cdme.service.client.IScwokerClient;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * 服务编排 (SCWorker): 查询是否有执行中的流程, 派送执行
 */
@Service(value = "cdmeScwokerClient")
public class ScwokerClient extends AbstractExecuteClient implements IScwokerClient {

    @Override
    public boolean existActiveProject(String projectCode, String routerKey, EocDto eocDto) {
        Map<String, Object> param = new HashMap<>(4);
        param.put("projectCode", projectCode);
        // eocDto must not be null; its ids are sent in underscore form through toUnderLineMap.
        param.put("eocMap", eocDto.toUnderLineMap());
        JSONObject response = post(ConfigConstant.SCWORKER_EXISTACTIVEPROJECT_URL, param, DWServiceContext.getContext().getToken(), JSONObject.class);
        ResultDto<Boolean> result = DWResponseUtil.convertResponse(response, Boolean.class);
        // Only a data value of Boolean.TRUE counts as active. A failed call or null data returns
        // false, so an error looks the same as no active project.
        return Boolean.TRUE.equals(result.getData());
    }

    @Override
    public ResultDto<JSON> processService(String projectCode, String tenantId, EocDto eocDto, JSONArray params) {
        Map<String, Object> param = new HashMap<>(8);
        param.put("projectCode", projectCode);
        param.put("tenantId", tenantId);
        param.put("eocMap", eocDto.toUnderLineMap());
        // params is passed on as given, so a null array is sent as null.
        param.put("params", params);
        JSONObject response = post(ConfigConstant.SCWORKER_PROCESS_SERVICE_URL, param, DWServiceContext.getContext().getToken(), JSONObject.class);
        // Failures come back inside the ResultDto rather than being thrown here, so callers must
        // check success.
        return DWResponseUtil.convertResponse(response, JSON.class);
    }

    @Override
    protected ErrorCodeEnum getErrorCodeByHttpStatus(String url, HttpStatus httpStatus) {
        return httpStatus != null && httpStatus.is5xxServerError() ? ErrorCodeEnum.SCWOKER_500 : ErrorCodeEnum.SCWOKER_OTHER_ERR;
    }
}
