/*
 * Asks the task engine to create a project for a project code and operating unit, sending the
 * changed rows as its data. It takes the locale and token from the current service context. HTTP
 * errors map to TASK_500 for 5xx statuses and to TASK_OTHER_ERR otherwise.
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
import com.drarenor.athena.cdme.service.client.ITaskEngineClient;
import com.drarenor.athena.cdme.service.client.request.CreateProjectReq;

import java.util.HashMap;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * 向任务引擎发起项目 (cdme.createProjectUrl), 变更数据为派送数据
 */
@Service(value = "cdmeTaskEngineClient")
public class TaskEngineClient extends AbstractExecuteClient implements ITaskEngineClient {

    @Override
    public ResultDto<JSON> createProject(String projectCode, EocDto eocDto, JSONArray changes) {
        // A missing locale header is sent as null; any other value is sent as its toString text.
        Object locale = DWServiceContext.getContext().getRequestHeader().get("locale");
        CreateProjectReq req = new CreateProjectReq(projectCode, locale == null ? null : locale.toString(),
                new HashMap<>(eocDto.toUnderLineMap()), changes);
        JSONObject response = post(ConfigConstant.CREATE_PROJECT_URL, req, DWServiceContext.getContext().getToken(), JSONObject.class);
        return DWResponseUtil.convertResponse(response, JSON.class);
    }

    @Override
    protected ErrorCodeEnum getErrorCodeByHttpStatus(String url, HttpStatus httpStatus) {
        return httpStatus != null && httpStatus.is5xxServerError() ? ErrorCodeEnum.TASK_500 : ErrorCodeEnum.TASK_OTHER_ERR;
    }
}
