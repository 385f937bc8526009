/*
 * Contract for one generation tool. condition says whether an implementation handles a given
 * product. execute and clear take the same request type and return a holder. The two API methods
 * fetch a response by config and name, and turn a cache of responses into a map of holders keyed
 * by string.
 */
package com.drarenor.athena.ai.generate.tools.service;

import com.drarenor.athena.ai.generate.tools.common.dto.ApiConfig;
import com.drarenor.athena.ai.generate.tools.common.dto.ApiResponse;
import com.drarenor.athena.ai.generate.tools.common.dto.SclApiInfoHolder;
import com.drarenor.athena.ai.generate.tools.dto.GenerateHolder;
import com.drarenor.athena.ai.generate.tools.dto.GenerateRequestDTO;
import com.drarenor.athena.ai.generate.tools.enums.ProductEnum;

import java.util.Map;

/**
 * 单个工具类的相关逻辑
 */
public interface GenerateToolsService {

    boolean condition(ProductEnum productEnum);

    GenerateHolder execute(GenerateRequestDTO generateRequestDTO);

    GenerateHolder clear(GenerateRequestDTO generateRequestDTO);

    ApiResponse getApiInfo(ApiConfig apiConfig, String apiName);

    Map<String, SclApiInfoHolder> getSclApiInfoHolder(Map<String, ApiResponse> cacheApiMap);

}
