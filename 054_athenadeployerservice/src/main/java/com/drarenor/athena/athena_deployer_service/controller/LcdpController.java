/*
 * Exposes two LCDP operations under /lcdp. Each hands the same LcdpPublishParam body to
 * LcdpService and reports either an empty success or a -1 failure carrying the exception message.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.drarenor.athena.athena_deployer_service.domain.param.LcdpPublishParam;
import com.drarenor.athena.athena_deployer_service.service.deploy.LcdpService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.base.ResultBean;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/lcdp")
public class LcdpController {

    @Autowired
    private LcdpService lcdpService;

    @Autowired
    private IamService iamService;

    /**
     * Publishes through LcdpService.publish; any exception, checked or not, is logged and
     * converted to a failure result rather than propagated to Spring.
     */
    @PostMapping (value = "/publish")
    public ResultBean<?> publish(@RequestBody LcdpPublishParam lcdpPublishParam){
        try {
            lcdpService.publish(lcdpPublishParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("lcdp publish error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }

    /**
     * Accepts the same parameter type as /publish but calls tbbAuthorize, so one request body
     * shape serves both endpoints.
     */
    @PostMapping (value = "/tbbAuthorize")
    public ResultBean<?> tbbAuthorize(@RequestBody LcdpPublishParam lcdpPublishParam){
        try {
            lcdpService.tbbAuthorize(lcdpPublishParam);
            return ResultBean.success();
        } catch (Exception e) {
            log.error("lcdp tbbAuthorize error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
}
