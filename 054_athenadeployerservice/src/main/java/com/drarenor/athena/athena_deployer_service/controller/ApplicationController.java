/*
 * Exposes POST endpoints that copy an application, update its version and create its relation to
 * common, all delegated to ApplicationService. Two further endpoints return the Cql list the
 * service builds for a version update or a relation. Each endpoint catches any exception and
 * answers with code -1 and the message. Otherwise it answers with success, carrying the Cql list
 * where one is produced.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;
import com.drarenor.athena.athena_deployer_service.domain.param.ApplicationCopyParam;
import com.drarenor.athena.athena_deployer_service.domain.param.CreateApplicationRelationParam;
import com.drarenor.athena.athena_deployer_service.domain.param.UpdateVersionParam;
import com.drarenor.athena.athena_deployer_service.service.deploy.ApplicationService;
import com.drarenor.athena.base.ResultBean;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/application")
@Slf4j
public class ApplicationController {
    @Autowired
    private ApplicationService applicationService;

    @PostMapping(value = "/copy")
    public ResultBean<?> copy(@RequestBody ApplicationCopyParam applicationCopyParam){
        try {
            // The whole copy parameter goes to the service. The response carries no data, so
            // callers learn only success or failure.
            applicationService.copy(applicationCopyParam);
        }catch (Exception e){
            log.error("复制应用失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }

    @PostMapping(value = "/updateVersion")
    public ResultBean<?> updateVersion(@RequestBody UpdateVersionParam updateVersionParam){
        try {
            // Success carries no payload; a failure anywhere in the service becomes code -1 with
            // the exception message.
            applicationService.updateVersion(updateVersionParam);
        }catch (Exception e){
            log.error("更新应用版本失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }

    @PostMapping(value = "/getUpdateVersionCqlList")
    public ResultBean<?> getUpdateVersionCqlList(@RequestBody UpdateVersionParam updateVersionParam){
        try {
            // Takes the same parameter type as updateVersion but returns the service's Cql list in
            // the response body instead of an empty success.
            List<Cql> cqlList = applicationService.getUpdateVersionCqlList(updateVersionParam);
            return ResultBean.success(cqlList);
        }catch (Exception e){
            log.error("获取cql失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    @PostMapping(value = "/createApplication2CommonRelation")
    public ResultBean<?> createApplication2CommonRelation(@RequestBody CreateApplicationRelationParam createApplicationRelationParam){
        try {
            // Any exception from the service is caught here and reported as code -1 with its
            // message.
            applicationService.createApplication2CommonRelation(createApplicationRelationParam);
        }catch (Exception e){
            log.error("创建应用与common的relation失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }

    @PostMapping(value = "/getCqlByRelation")
    public ResultBean<?> getCqlByRelation(@RequestBody CreateApplicationRelationParam createApplicationRelationParam){
        try {
            // Takes the same parameter type as createApplication2CommonRelation and returns the
            // Cql list the service builds for it.
            List<Cql> cqlList = applicationService.getCqlByRelation(createApplicationRelationParam);
            return ResultBean.success(cqlList);
        }catch (Exception e){
            // Logs with the same message as createApplication2CommonRelation, so the request path
            // is needed to tell the two failures apart.
            log.error("创建应用与common的relation失败:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
}
