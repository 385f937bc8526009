/*
 * Maps the data board HTTP API onto IDataBoardService. Each endpoint pulls one value out of the
 * query string or JSON body, rejects it with DWBusinessException when it is missing, and returns
 * the service result as is. POST bodies are read as loose maps. Structured payloads are turned
 * into model classes by serializing the map entry back to JSON and parsing it with fastjson, while
 * id fields are cast straight to String. The path /queryDataBoardConfig serves both a GET lookup
 * by asset code and a POST lookup by a QueryConfigDTO.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.model.dataBoard.DataBoardConfig;
import com.drarenor.athena.agiledataquery.model.dataCollect.QueryConfigDTO;
import com.drarenor.athena.agiledataquery.service.IDataBoardService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 面板Controller类，处理面板管理相关的API请求
 *
 */
@Slf4j
@RestController
@RequestMapping("/restful/service/knowledgegraph/dataBoard")
public class DataBoardController {
    
    // 注入面板服务
    @Autowired
    private IDataBoardService dataBoardService;
    
    /**
     * 查询面板配置
     * @param asaCode 资产代码，为空时查询所有配置
     * @return 面板配置结果
     */
    @GetMapping("/queryDataBoardConfig")
    public Object queryDataBoardConfig(@RequestParam(required = false) String asaCode) throws Exception{
        // 根据资产代码是否为空执行不同的查询
        if(!StringUtils.isEmpty(asaCode)){
            // A non-empty asaCode selects the single-argument overload. Null or "" falls through
            // to the no-argument overload, which is called with no filter.
            return dataBoardService.getQueryDataBoardConfig(asaCode);
        }
        return dataBoardService.getQueryDataBoardConfig();
    }
    
    /**
     * 根据ASA代码查询面板配置
     * 
     * @param asaCode ASA代码，不能为空
     * @return 面板配置结果
     */
    @GetMapping("/queryDataBoardConfigByAsaCode")
    public Object queryDataBoardConfigByAsaCode(@RequestParam String asaCode) throws Exception {
        // Unlike the GET queryDataBoardConfig, this check uses trim(), so whitespace-only values
        // are rejected here. A request with no asaCode at all is already refused by Spring,
        // because the parameter is required.
        if (asaCode == null || asaCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "ASA代码不能为空");
        }
        return dataBoardService.getQueryDataBoardConfig(asaCode);
    }
    
    /**
     * 添加面板配置
     * @param params 请求参数，包含面板配置信息
     * @return 添加结果
     */
    @PostMapping("/addDataBoardConfig")
    public Object addDataBoardConfig(@RequestBody Map<String, Object> params) throws Exception {
        // 将参数转换为DataBoardConfig对象
        DataBoardConfig config = JSON.parseObject(JSON.toJSONString(params.get("config")), DataBoardConfig.class);
        // If the body has no "config" key, the null value serializes to the JSON literal null and
        // parses back to null. This check therefore covers both a missing config and an explicit
        // null one.
        if (config == null) {
            throw new DWBusinessException("500", "配置数据不能为空");
        }
        return dataBoardService.postAddDataBoardConfig(config);
    }
    
    /**
     * 查询数据看板配置
     * @param params 请求参数，包含查询条件
     * @return 查询结果
     */
    @PostMapping("/queryDataBoardConfig")
    public Object queryDataBoardConfig(@RequestBody Map<String, Object> params) throws Exception {
        // 将参数转换为QueryConfigDTO对象
        QueryConfigDTO queryConfig = JSON.parseObject(JSON.toJSONString(params.get("queryConfig")), QueryConfigDTO.class);
        // This is the same round trip as in addDataBoardConfig, reading the "queryConfig" key
        // instead.
        if (queryConfig == null) {
            throw new DWBusinessException("500", "查询条件不能为空");
        }
        return dataBoardService.postQueryDataBoardConfig(queryConfig);
    }
    
    /**
     * 根据问题ID查询面板步骤
     * 
     * @param params 请求参数，包含问题ID
     * @return 查询结果
     */
    @PostMapping("/queryBoardStep")
    public Object queryBoardStep(@RequestBody Map<String, Object> params) throws Exception {
        // The value is cast directly, so a non-string questionId such as a number fails with
        // ClassCastException before the emptiness check runs.
        String questionId = (String) params.get("questionId");
        if (questionId == null || questionId.trim().isEmpty()) {
            throw new DWBusinessException("500", "问题ID不能为空");
        }
        return dataBoardService.postQueryBoardStep(questionId);
    }
    
    /**
     * 根据看板ID查询看板
     * 
     * @param params 请求参数，包含看板ID
     * @return 查询结果
     */
    @PostMapping("/queryBoardById")
    public Object queryBoardById(@RequestBody Map<String, Object> params) throws Exception {
        // This applies the same cast-and-trim check as queryBoardStep, this time to boardId.
        String boardId = (String) params.get("boardId");
        if (boardId == null || boardId.trim().isEmpty()) {
            throw new DWBusinessException("500", "看板ID不能为空");
        }
        return dataBoardService.postQueryBoardById(boardId);
    }
    
    /**
     * 移除看板配置
     * 
     * @param params 请求参数，包含看板ID
     * @return 删除结果
     */
    @PostMapping("/removeDataBoardConfig")
    public Object removeDataBoardConfig(@RequestBody Map<String, Object> params) throws Exception {
        // removeDataBoardConfig and queryBoardById validate the same boardId key in the same way;
        // only the service call differs.
        String boardId = (String) params.get("boardId");
        if (boardId == null || boardId.trim().isEmpty()) {
            throw new DWBusinessException("500", "看板ID不能为空");
        }
        return dataBoardService.postRemoveDataBoardConfig(boardId);
    }
    
    /**
     * 移除看板问题
     * 
     * @param params 请求参数，包含问题ID
     * @return 删除结果
     */
    @PostMapping("/removeDataBoardQuestion")
    public Object removeDataBoardQuestion(@RequestBody Map<String, Object> params) throws Exception {
        String questionId = (String) params.get("questionId");
        if (questionId == null || questionId.trim().isEmpty()) {
            throw new DWBusinessException("500", "问题ID不能为空");
        }
        return dataBoardService.postRemoveDataBoardQuestion(questionId);
    }

}
