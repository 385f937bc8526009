/*
 * Declares the preparation step that turns an execute request into a map of JSON parameter objects
 * keyed by string, wrapped in a result.
 */
package com.drarenor.athena.cdme.service.facade.detection.execution;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.pojo.dto.ExecuteRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

import java.util.Map;

/**
 * PrepareExecutionService
 * :build the param for execute
 */
public interface IPrepareExecutionService {

    ResultDto<Map<String, JSONObject>> buildExecutionParam(ExecuteRequestDto executeRequestDto);
}
