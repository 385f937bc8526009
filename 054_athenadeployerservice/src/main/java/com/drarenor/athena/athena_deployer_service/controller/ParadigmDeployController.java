/*
 * Exposes one POST endpoint that passes a common paradigm deployment DTO to KmDeployRecordService
 * and returns its DeployAppResDto. Failures come back as code -1 with the exception message.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.base.ResultBean;
import com.drarenor.athena.athena_deployer_service.http.km.dto.CommonParadigmDeployDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppResDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.KmDeployRecordService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/paradigm/deploy")
@Slf4j
public class ParadigmDeployController {

    @Autowired
    private KmDeployRecordService kmDeployRecordService;

    @PostMapping("/commonParadigmDeploy")
    public ResultBean<DeployAppResDto> commonParadigmDeploy(@RequestBody CommonParadigmDeployDto deployDto) {
        // JSON.toJSONString is evaluated before the call even when debug logging is off, so the
        // full DTO is serialized on every request.
        log.debug("Route==>ParadigmDeployController method=commonParadigmDeploy deployDto={}", JSON.toJSONString(deployDto));
        try {
            // The return sits inside the try, so any exception from the deployment call becomes
            // fail(-1, message) instead of a partial result.
            DeployAppResDto deployAppResDto = kmDeployRecordService.commonParadigmDeploy(deployDto);
            return ResultBean.success(deployAppResDto);
        } catch (Exception e) {
            log.error("Route==>ParadigmDeployController method=commonParadigmDeploy error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
}
