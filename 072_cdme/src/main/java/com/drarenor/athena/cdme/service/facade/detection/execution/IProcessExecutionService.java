/*
 * Declares the step that runs the process logic for one page, given the request and a map of JSON
 * parameters keyed by string, and returns that page.
 */
package com.drarenor.athena.cdme.service.facade.detection.execution;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.pojo.dto.ExecuteRequestDto;
import com.drarenor.athena.cdme.pojo.dto.ProcessPageDto;

import java.util.Map;

/**
 * ProcessService
 * :executing the process logic page by page
 */
public interface IProcessExecutionService {

    ProcessPageDto processExecutionByPage(ExecuteRequestDto executeRequestDto, Map<String, JSONObject> executionParams);

}
