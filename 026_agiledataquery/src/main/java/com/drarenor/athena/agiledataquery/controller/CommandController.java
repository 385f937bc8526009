/*
 * Exposes three GET endpoints for command intentions that check parameters lightly and hand off to
 * ICommandService, returning its result unchanged. Two of them fall back to
 * AthenaUtils.getUserId() when no userId is passed, log the id they end up with, and then query.
 * The third requires appCode and passes an optional version straight through.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.drarenor.athena.agiledataquery.service.ICommandService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指令控制器，处理与指令相关的HTTP请求
 * 
 * 该控制器提供用户意图相关REST API接口，包括：
 * - 查询用户可执行的指令意图列表
 * - 获取特定数据集和应用可用的指令意图
 * 
 * 控制器作为前端与后端服务的连接点，接收并处理来自客户端的请求，
 * 调用相应的服务方法处理业务逻辑，并返回结果。
 * 
 */
@Slf4j
@RestController
@RequestMapping("/restful/service/knowledgegraph/command")
public class CommandController {
    
    /**
     * 指令服务接口
     * 提供指令相关业务方法
     */
    @Autowired
    private ICommandService commandService;
    
    /**
     * 查询用户可执行的指令意图列表
     * 
     * 如果未提供用户ID，将从当前认证上下文中获取
     * 
     * @param userId 用户ID
     * @return 包含用户意图信息的结果对象
     * @throws Exception 处理过程中发生异常时抛出
     */
    @GetMapping("/queryCommandIntentions")
    public Object queryCommandIntentions(@RequestParam(required = false) String userId) throws Exception {
        // 用户ID参数可选，空值时从当前上下文获取
        if(StringUtils.isEmpty(userId)){
            // StringUtils.isEmpty matches only null and "", so a blank value such as " " is kept
            // and passed on as the user id.
            userId = AthenaUtils.getUserId();
        }
        // 记录请求日志
        log.info("queryCommandIntentions called by user: {}", userId);

        // Whatever the service returns is sent back as the response body without wrapping.
        return commandService.queryCommandIntentions(userId);
    }

    /**
     * 获取特定数据集和应用可用的指令意图
     * 
     * 根据应用代码和版本获取该应用可用的指令意图
     * 
     * @param appCode 应用代码。用途：用于获取应用可用的指令意图
     * @param version 版本。用途：用于获取应用指定版本的指令意图
     * @return 包含指令意图信息的结果对象
     * @throws Exception 处理过程中发生异常时抛出
     */
    @GetMapping("/dataSetCommandIntentions")
    public Object dataSetCommandIntentions(@RequestParam(required = false) String appCode,
                                           @RequestParam(required = false) String version) throws Exception {
        // 应用代码为必填参数，空值时抛出异常
        if(StringUtils.isEmpty(appCode)){
            // Only appCode is checked; version may be null or empty and reaches the service as is.
            throw new DWBusinessException("500", "入参appCode不能为空");
        }
        return commandService.getDataSetCommandIntentions(appCode, version);
    }


    /**
     * 查询所有指令意图
     * 包括用户可执行的指令意图列表
     * @param userId 用户ID
     * @return 用户可执行的指令意图列表
     */
    @GetMapping("/queryAllCommandIntentions")
    public Object queryAllCommandIntentions(@RequestParam(required = false) String userId) throws Exception {
        // This is the same fallback as in queryCommandIntentions; the two endpoints differ only in
        // which service method they call.
        if(StringUtils.isEmpty(userId)){
            userId = AthenaUtils.getUserId();
        }
        log.info("queryAllCommandIntentions called by user: {}", userId);
        return commandService.queryAllCommandIntentions(userId);
    }
}
