/*
 * Handles the data collection group endpoints, each converting one body entry into a model via
 * fastjson and passing it to IDataCollectGroupService. Adding takes a list of
 * DataCollectGroupConfig under "config", and removing takes a DelConfigDTO under "delConfig".
 * Querying takes a single DataCollectGroupConfig, also under "config", as its filter. Only the
 * query path logs failures, and it rethrows them unchanged.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.model.dataCollectGroup.DataCollectGroupConfig;
import com.drarenor.athena.agiledataquery.model.dataCollectGroup.DelConfigDTO;
import com.drarenor.athena.agiledataquery.service.IDataCollectGroupService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据收藏夹控制器类
 * 用于处理数据收藏夹相关的API请求
 *
 */
@Slf4j
@RestController
@RequestMapping("/restful/service/knowledgegraph/dataCollectGroup")
public class DataCollectGroupController {
    
    // 注入数据收藏夹服务接口
    @Autowired
    private IDataCollectGroupService dataCollectGroupService;
    
    /**
     * 添加数据收藏夹配置
     * 接收配置参数列表并调用服务方法添加配置
     * 
     * @param params 包含配置信息的请求参数
     * @return 添加结果
     */
    @PostMapping("/addDataCollectGroupConfig")
    public Object addDataCollectGroupConfig(@RequestBody Map<String, Object> params) throws Exception{
        // 将请求参数转换为DataCollectGroupConfig对象列表
        List<DataCollectGroupConfig> config = JSON.parseArray(JSON.toJSONString(params.get("config")), DataCollectGroupConfig.class);
        // A missing key (parsed to null) and an empty array are both refused, so the service never
        // receives an empty batch.
        if (config == null || config.isEmpty()) {
            throw new DWBusinessException("500", "配置数据不能为空");
        }
        return dataCollectGroupService.postAddDataCollectGroupConfig(config);
    }
    
    /**
     * 移除数据收藏夹配置
     * 接收删除配置参数并调用服务方法移除配置
     * 
     * @param params 包含删除配置信息的请求参数
     * @return 移除结果
     */
    @PostMapping("/removeDataCollectGroupConfig")
    public Object removeDataCollectGroupConfig(@RequestBody Map<String, Object> params) throws Exception{
        // 将请求参数转换为DelConfigDTO对象
        DelConfigDTO delConfig = JSON.parseObject(JSON.toJSONString(params.get("delConfig")), DelConfigDTO.class);
        // Only the DTO's presence is checked; its contents are not examined in this method.
        if (delConfig == null) {
            throw new DWBusinessException("500", "删除配置信息不能为空");
        }
        return dataCollectGroupService.postRemoveDataCollectGroupConfig(delConfig);
    }
    
    /**
     * 查询数据收藏夹配置
     * 接收查询条件参数并调用服务方法查询配置
     * 
     * @param params 包含查询条件信息的请求参数
     * @return 查询结果
     */
    @PostMapping("/queryDataCollectGroupConfig")
    public Object queryDataCollectGroupConfig(@RequestBody Map<String, Object> params) throws Exception{
        // 将请求参数转换为DataCollectGroupConfig对象
        DataCollectGroupConfig config = JSON.parseObject(JSON.toJSONString(params.get("config")), DataCollectGroupConfig.class);
        // The "config" key is expected to hold a single object here, rather than the array used by
        // addDataCollectGroupConfig.
        if (config == null) {
            throw new DWBusinessException("500", "配置信息不能为空");
        }
        // Only the three listed exception types are logged before rethrowing. The service method
        // must declare the two checked reflection exceptions for this catch to compile.
        try {
            return dataCollectGroupService.postQueryDataCollectGroupConfig(config);
        } catch (DWBusinessException | NoSuchFieldException | IllegalAccessException e) {
            // 记录错误日志
            log.error("查询收藏数据分组配置失败: {}", e.getMessage(), e);
            // 继续抛出异常
            throw e;
        }
    }
}
