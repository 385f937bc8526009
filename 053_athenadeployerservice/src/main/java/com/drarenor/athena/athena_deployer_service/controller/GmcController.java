/*
 * Serves two HTTP endpoints under /gmc that hand work to GmcApiHelper: a POST that creates or
 * updates a commodity from the body's appCode and appName for the tenant in the routerKey header,
 * and a GET that returns commodity info for an appCode. Both handlers catch any exception, log it
 * and return ResultBean.fail with code -1 and the exception message, so errors reach the caller as
 * a normal result body rather than as a thrown exception.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.http.gmc.GmcApiHelper;
import com.drarenor.athena.base.ResultBean;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/gmc")
@Slf4j
@Tag(name = "gmc请求", description = "bed9a259-26c4-4970-aec0-13b61cef6558")
public class GmcController {

    /**
     * Field-injected by Spring; both endpoints share this one helper instance.
     */
    @Autowired
    private GmcApiHelper gmcApiHelper;

    /**
     * 创建gmc商品接口
     * @param jsonObject 包含appCode和appName的参数
     * @param tenantId 租户id
     * @return 创建结果
     */
    @PostMapping("/createGmcCommodity")
    @Operation(summary = "gmc创建商品")
    public ResultBean<String> createGmcCommodity(@RequestBody JSONObject jsonObject, @RequestHeader("routerKey") String tenantId){
        // Missing appCode or appName keys are passed on as null, since fastjson's getString
        // returns null for absent keys; nothing here checks them.
        try {
            // 调用服务方法
            gmcApiHelper.createOrUpdateGmcCommodity(jsonObject.getString("appCode"), jsonObject.getString("appName"), tenantId);
            return ResultBean.success("创建商品成功！");
        } catch (Exception e){
            log.error("iam assignment authorize error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @GetMapping("/gmcGoodInfo/{appCode}")
    @Operation(summary = "查询gmc商品信息")
    public ResultBean<JSONObject> getGmcGoodInfo(@PathVariable String appCode){
        try {
            // 调用服务方法
            JSONObject gmcInfo = gmcApiHelper.getGmcInfo(appCode);
            // The helper's JSONObject becomes the payload as it is, null included.
            return ResultBean.success(gmcInfo);
        } catch (Exception e){
            log.error("查询gmc商品信息失败，报错信息:" + e.getMessage(), e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
}
