package com.drarenor.athena.cdme.service.client;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;

import java.util.Map;

/**
 * @description 一般执行client
 **/
public interface IExecutionClient {

    /**
     * 调用请求
     *
     * @param request 请求数据
     * @param isAsync 是否异步
     * @return 执行结果
     */
    ResultDto<JSON> callExecution(Map<String, Object> request, boolean isAsync);
}
