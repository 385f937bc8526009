/*
 * Forwards KM-related requests under /km to two HTTP helper beans. KmApiHelper handles the
 * monitor-change event, applying mechanisms for a tenant and the clean-app deploy, while
 * KmDeployerServiceApiHelper answers the app check. Each handler wraps its helper call in
 * try/catch, logs any exception, and turns it into ResultBean.fail(-1, ...).
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.dao.KmDeployCleanApp;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.http.kmDeployerService.KmDeployerServiceApiHelper;
import com.drarenor.athena.base.ResultBean;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/km")
public class KmController {

    @Autowired
    private KmApiHelper kmApiHelper;

    /**
     * Injected through the setter below rather than on the field; only kmCheckApp uses it.
     */
    private KmDeployerServiceApiHelper kmDeployerServiceApiHelper;

    @Autowired
    public void setKmDeployerServiceApiHelper(KmDeployerServiceApiHelper kmDeployerServiceApiHelper) {
        this.kmDeployerServiceApiHelper = kmDeployerServiceApiHelper;
    }

    @PostMapping(value = "/monitorChange")
    public ResultBean<?> publish(@RequestBody JSONObject requestBody) {
        try {
            kmApiHelper.publishEventToKM(requestBody);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("km monitorChange error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }


    @PostMapping(value = "/applyMechanisms/{tenantId}")
    public ResultBean<?> applyMechanisms(@PathVariable String tenantId, @RequestBody JSONObject requestBody) {
        try {
            kmApiHelper.applyMechanisms(requestBody, tenantId);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("km applyMechanisms error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping(value = "/deployCleanApp")
    public ResultBean<?> deployCleanApp(@RequestBody KmDeployCleanApp kmDeployCleanApp) {
        try {
            // Unpacks the request object into tenantId, sourceId and appId, in the order the
            // helper expects them.
            kmApiHelper.deployCleanApp(kmDeployCleanApp.getTenantId(), kmDeployCleanApp.getSourceId(), kmDeployCleanApp.getAppId());
            return ResultBean.success();
        } catch (Exception e) {
            log.error("km deployCleanApp error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @GetMapping(value = "/kmCheckApp")
    public ResultBean<Boolean> kmCheckApp(String sourceId, String tenantId) {
        try {
            return ResultBean.success(kmDeployerServiceApiHelper.checkApp(sourceId, tenantId));
        } catch (Exception e) {
            // The same formatted text goes to the log and to the caller, so the failure response
            // carries the exception message prefixed with the endpoint name.
            log.error(String.format("kmCheckApp 异常:%s", e.getMessage()), e);
            return ResultBean.fail(-1, String.format("kmCheckApp 异常:%s", e.getMessage()));
        }
    }

}
