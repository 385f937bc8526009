/*
 * Exposes data collection endpoints that validate one input and delegate to IDataCollectService.
 * Structured bodies are checked for presence first. Only then are they converted from a map entry
 * to DataCollectConfig, QueryConfigDTO or QueryCollectDTO through a fastjson serialize-and-parse
 * round trip. Id and code fields are cast directly from the map. Most endpoints return the service
 * result as is, while batch removal returns a fixed message. /queryDataCollectConfig answers GET
 * by asset code and POST by query DTO.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.model.dataCollect.DataCollectConfig;
import com.drarenor.athena.agiledataquery.model.dataCollect.QueryCollectDTO;
import com.drarenor.athena.agiledataquery.model.dataCollect.QueryConfigDTO;
import com.drarenor.athena.agiledataquery.service.IDataCollectService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;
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
 * 数据收藏控制器类
 * 提供数据收藏相关的API接口
 *
 */
@Slf4j
@RestController
@RequestMapping("/restful/service/knowledgegraph/dataCollect")
public class DataCollectController {
    
    // 注入数据收藏服务接口
    @Autowired
    private IDataCollectService dataCollectService;
    
    /**
     * 查询数据收藏配置
     * 如果没有提供ASA编码，则查询所有配置
     * 
     * @param asaCode ASA编码，可为null
     * @return 数据收藏配置结果
     */
    @GetMapping("/queryDataCollectConfig")
    public Object queryDataCollectConfig(@RequestParam(required = false) String asaCode) throws Exception{
        // isEmpty matches only null and "", so a whitespace-only asaCode still selects the
        // single-argument lookup.
        if(!StringUtils.isEmpty(asaCode)){
            return dataCollectService.getQueryDataCollectConfig(asaCode);
        }else {
            return dataCollectService.getQueryDataCollectConfig();
        }
    }
    
    /**
     * 根据ASA代码查询数据收藏配置
     * 
     * @param asaCode ASA代码，不能为空
     * @return 数据收藏配置
     */
    @GetMapping("/queryDataCollectConfigByAsaCode")
    public Object queryDataCollectConfigByAsaCode(@RequestParam String asaCode) throws Exception {
        // This is stricter than the GET endpoint above: trim() makes whitespace-only codes fail
        // here.
        if (asaCode == null || asaCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "ASA代码不能为空");
        }
        return dataCollectService.getQueryDataCollectConfig(asaCode);
    }
    
    /**
     * 添加数据收藏配置
     * 将请求体中的配置信息转换为对象并保存
     * 
     * @param params 请求体参数，包含配置信息
     * @return 添加结果
     */
    @PostMapping("/addDataCollectConfig")
    public Object addDataCollectConfig(@RequestBody Map<String, Object> params) throws Exception{
        // The raw entry is tested before conversion, so a missing key or a JSON null is rejected
        // without parsing. An empty object {} passes and becomes a DataCollectConfig with unset
        // fields.
        Object config = params.get("config");
        if (config == null) {
            throw new DWBusinessException("500", "配置数据不能为空");
        }
        
        DataCollectConfig dataCollectConfig = JSON.parseObject(JSON.toJSONString(config), DataCollectConfig.class);
        return dataCollectService.postAddDataCollectConfig(dataCollectConfig);
    }
    
    /**
     * 查询数据收藏配置
     * 根据提供的查询条件执行查询
     * 
     * @param params 请求体参数，包含查询条件
     * @return 查询结果
     */
    @PostMapping("/queryDataCollectConfig")
    public Object queryDataCollectConfig(@RequestBody Map<String, Object> params) throws Exception{
        // This follows the same presence-then-convert order as addDataCollectConfig, using the
        // "queryConfig" key.
        Object config = params.get("queryConfig");
        if (config == null) {
            throw new DWBusinessException("500", "查询条件不能为空");
        }
        
        QueryConfigDTO queryConfig = JSON.parseObject(JSON.toJSONString(config), QueryConfigDTO.class);
        return dataCollectService.postQueryDataCollectConfig(queryConfig);
    }
    
    /**
     * 移除数据收藏配置
     * 根据提供的配置信息删除相应的数据收藏
     * 
     * @param params 请求体参数，包含需要移除的配置信息
     * @return 移除结果
     */
    @PostMapping("/removeDataCollectConfig")
    public Object removeDataCollectConfig(@RequestBody Map<String, Object> params) throws Exception{
        // This reads the same "config" key and model as addDataCollectConfig, so one payload shape
        // serves both adding and removing.
        Object config = params.get("config");
        if (config == null) {
            throw new DWBusinessException("500", "配置信息不能为空");
        }
        
        DataCollectConfig dataCollectConfig = JSON.parseObject(JSON.toJSONString(config), DataCollectConfig.class);
        return dataCollectService.postRemoveDataCollectConfig(dataCollectConfig);
    }
    
    /**
     * 批量删除数据收藏配置
     * 
     * @param params 请求参数，包含ASA代码和分组ID列表
     * @return 删除结果
     */
    @PostMapping("/batchRemoveDataCollectConfig")
    public Object batchRemoveDataCollectConfig(@RequestBody Map<String, Object> params) throws Exception{
        // Both values are cast straight from the map. A non-string asaCode throws
        // ClassCastException, and the List cast checks only the container, so element types are
        // not verified here.
        String asaCode = (String) params.get("asaCode");
        List<String> groupIds = (List<String>) params.get("groupIds");
        
        if (asaCode == null || asaCode.trim().isEmpty()) {
            throw new DWBusinessException("500", "ASA代码不能为空");
        }
        
        // Rejecting both null and [] means the service is called with at least one group id.
        if (groupIds == null || groupIds.isEmpty()) {
            throw new DWBusinessException("500", "分组ID列表不能为空");
        }
        
        dataCollectService.postRemoveDataCollectConfig(asaCode, groupIds);
        // The service call's outcome is not inspected; reaching this line means it returned
        // without throwing.
        return "删除成功";
    }
    
    /**
     * 根据问题ID查询数据收藏步骤
     * 
     * @param params 请求参数，包含问题ID
     * @return 查询结果
     */
    @PostMapping("/queryCollectStep")
    public Object queryCollectStep(@RequestBody Map<String, Object> params) throws Exception {
        // A questionId that is not a string fails the cast before the emptiness check.
        String questionId = (String) params.get("questionId");
        if (questionId == null || questionId.trim().isEmpty()) {
            throw new DWBusinessException("500", "问题ID不能为空");
        }
        return dataCollectService.postQueryCollectStep(questionId);
    }
    
    /**
     * 根据配置信息更新数据收藏
     * 将请求参数封装为QueryCollectDTO对象并调用更新方法
     * 
     * @param params 请求参数Map，包含配置信息
     * @return 更新结果
     * @throws Exception 当参数验证失败或更新过程中发生错误时抛出异常
     */
    @PostMapping("/updateCollectByConfig")
    public Object updateCollectByConfig(@RequestBody Map<String, Object> params) throws Exception {
        // Only presence is checked on the raw entry; the QueryCollectDTO's own fields are left to
        // the service.
        Object config = params.get("config");
        if (config == null) {
            throw new DWBusinessException("500", "配置信息不能为空");
        }
        
        // 将参数转换为QueryCollectDTO对象
        QueryCollectDTO queryCollectDTO = JSON.parseObject(JSON.toJSONString(config), QueryCollectDTO.class);
        return dataCollectService.postUpdateCollectByConfig(queryCollectDTO);
    }
}
