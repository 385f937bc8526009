/*
 * Routes the data board group HTTP API to IDataBoardGroupService. Bodies arrive as maps; the
 * needed entry is re-serialized with fastjson and parsed into a list of DataBoardGroupConfig or a
 * DelConfigDTO, checked for null or emptiness, and forwarded. Two pairs of endpoints share a
 * service method. addDataBoardGroupConfig and batchAddDataBoardGroupConfig both call
 * postAddDataBoardGroupConfig, reading the "config" and "configList" keys.
 * removeDataBoardGroupConfig and deleteDataBoardGroupConfig both call
 * postRemoveDataBoardGroupConfig with the "delConfig" key.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.agiledataquery.model.dataBoard.DataBoardGroupConfig;
import com.drarenor.athena.agiledataquery.model.dataCollectGroup.DelConfigDTO;
import com.drarenor.athena.agiledataquery.service.IDataBoardGroupService;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 面板分组Controller类，处理面板分组管理相关的API请求
 *
 */
@Slf4j
@RestController
@RequestMapping("/restful/service/knowledgegraph/dataBoardGroup")
public class DataBoardGroupController {
    
    // 注入面板分组服务
    @Autowired
    private IDataBoardGroupService dataBoardGroupService;
    
    /**
     * 查询面板分组配置
     * @return 面板分组配置结果
     */
    @GetMapping("/queryDataBoardGroupConfig")
    public Object queryDataBoardGroupConfig() throws Exception {
        // Catching NoSuchFieldException and IllegalAccessException compiles only because the
        // service method declares them. These and DWBusinessException are logged with their stack
        // trace and rethrown unchanged; any other exception propagates without this log entry.
        try {
            return dataBoardGroupService.getQueryDataBoardGroupConfig();
        } catch (DWBusinessException | NoSuchFieldException | IllegalAccessException e) {
            // 记录错误日志
            log.error("查询收藏数据分组配置失败: {}", e.getMessage(), e);
            // 继续抛出异常
            throw e;
        }
    }
    
    /**
     * 添加面板分组配置
     * @param params 请求参数，包含面板分组配置信息
     * @return 添加结果
     */
    @PostMapping("/addDataBoardGroupConfig")
    public Object addDataBoardGroupConfig(@RequestBody Map<String, Object> params) throws Exception {
        // 将参数转换为DataBoardGroupConfig对象列表
        List<DataBoardGroupConfig> config = JSON.parseArray(JSON.toJSONString(params.get("config")), DataBoardGroupConfig.class);
        // A missing key yields null and an empty JSON array yields an empty list. Both are
        // rejected, so the service always gets at least one element.
        if (config == null || config.isEmpty()) {
            throw new DWBusinessException("500", "配置数据不能为空");
        }
        return dataBoardGroupService.postAddDataBoardGroupConfig(config);
    }
    
    /**
     * 删除面板分组配置
     * @param params 请求参数，包含要删除的面板分组ID
     * @return 删除结果
     */
    @PostMapping("/removeDataBoardGroupConfig")
    public Object removeDataBoardGroupConfig(@RequestBody Map<String, Object> params) throws Exception {
        // 将参数转换为DelConfigDTO对象
        DelConfigDTO delConfig = JSON.parseObject(JSON.toJSONString(params.get("delConfig")), DelConfigDTO.class);
        // Null covers both a missing "delConfig" key and an explicit JSON null; the DTO's fields
        // are not checked here.
        if (delConfig == null) {
            throw new DWBusinessException("500", "删除配置信息不能为空");
        }
        return dataBoardGroupService.postRemoveDataBoardGroupConfig(delConfig);
    }
    
    /**
     * 批量添加面板分组配置
     * @param params 请求参数，包含面板分组配置信息列表
     * @return 添加结果
     */
    @PostMapping("/batchAddDataBoardGroupConfig")
    public Object batchAddDataBoardGroupConfig(@RequestBody Map<String, Object> params) throws Exception {
        // 将参数转换为DataBoardGroupConfig对象列表
        List<DataBoardGroupConfig> configList = JSON.parseArray(JSON.toJSONString(params.get("configList")), DataBoardGroupConfig.class);
        // The check matches addDataBoardGroupConfig and only the body key differs, so callers must
        // send "configList" here.
        if (configList == null || configList.isEmpty()) {
            throw new DWBusinessException("500", "配置数据不能为空");
        }
        return dataBoardGroupService.postAddDataBoardGroupConfig(configList);
    }
    
    /**
     * 删除面板分组配置
     * @param params 请求参数，包含要删除的面板分组ID
     * @return 删除结果
     */
    @PostMapping("/deleteDataBoardGroupConfig")
    public Object deleteDataBoardGroupConfig(@RequestBody Map<String, Object> params) throws Exception {
        // 将参数转换为DelConfigDTO对象
        DelConfigDTO delConfig = JSON.parseObject(JSON.toJSONString(params.get("delConfig")), DelConfigDTO.class);
        // This uses the same validation and service call as removeDataBoardGroupConfig, exposed
        // under a second path.
        if (delConfig == null) {
            throw new DWBusinessException("500", "删除配置信息不能为空");
        }
        return dataBoardGroupService.postRemoveDataBoardGroupConfig(delConfig);
    }
}
