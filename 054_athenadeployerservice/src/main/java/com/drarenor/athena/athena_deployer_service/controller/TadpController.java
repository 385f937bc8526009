/*
 * Receives requests under /atdp that sync or delete an application's design data on the
 * tenant-level development platform through TenantDesignerApiHelper. Both endpoints take the JSON
 * body as-is and read the tenant id from the routerKey header. A fixed message is returned on
 * success, and on failure the exception is logged and returned as -1.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.base.ResultBean;
import com.drarenor.athena.athena_deployer_service.http.tenantdesigner.TenantDesignerApiHelper;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/atdp")
@Slf4j
@Tag(name = "租户级开发平台请求", description = "AB4FD44C-7A29-0BA0-6DAD-6A6FA30AAB96")
public class TadpController {

    @Autowired
    private TenantDesignerApiHelper tenantDesignerApiHelper;

    @PostMapping("/syncAppData")
    @Operation(summary = "同步应用数据到租户级开发平台")
    public ResultBean<String> syncDesignAppDataToTadpDb(@RequestBody JSONObject param, @RequestHeader("routerKey") String tenantId) {
        try {
            tenantDesignerApiHelper.syncDesignAppDataToTadpDb(param, tenantId);
            // The success payload is a fixed confirmation string, not data from the helper.
            return ResultBean.success("同步应用数据到租户级开发平台成功！");
        } catch (Exception e) {
            log.error("同步应用数据到租户级开发平台失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping("/deployCleanTenantApp")
    @Operation(summary = "删除租户级开发平台应用数据")
    public ResultBean<String> deployCleanTenantApp(@RequestBody JSONObject param, @RequestHeader("routerKey") String tenantId) {
        try {
            // The same pattern as the sync endpoint applies here: raw body plus header tenant id
            // in, and a fixed success message or -1 with the exception message out.
            tenantDesignerApiHelper.deployCleanTenantApp(param, tenantId);
            return ResultBean.success("删除租户级开发平台应用数据成功！");
        } catch (Exception e) {
            log.error("删除租户级开发平台应用数据失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
}
