/*
 * Exposes six POST endpoints for template publishing that forward the request body to
 * AdTemplateService. They form three operations, publish, dispatcher-template publish and
 * disable-all-versions, each with a V1 and a V2 path. Every endpoint returns an empty success, or
 * code -1 with the exception message when the service throws. No endpoint returns data.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.drarenor.athena.athena_deployer_service.domain.param.AdTemplatePublishParam;
import com.drarenor.athena.athena_deployer_service.service.deploy.AdTemplateService;
import com.drarenor.athena.base.ResultBean;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/adTemplate")
@Slf4j
public class AdTemplateController {
    @Autowired
    private AdTemplateService adTemplateService;

    /**
     * Request body is passed unchanged to the service. Any exception, including one caused by a
     * malformed parameter inside the service, becomes code -1.
     */
    @PostMapping(value = "/publish")
    public ResultBean<?> publish(@RequestBody AdTemplatePublishParam adTemplatePublishParam){
        try {
            adTemplateService.publish(adTemplatePublishParam);
        } catch (Exception e) {
            log.error("adTemplate publish error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }

    /**
     * Same contract as publish, but routes to the dispatcher-template publish path of the service.
     */
    @PostMapping(value = "/publishScDispatcherTemplate")
    public ResultBean<?> publishScDispatcherTemplate(@RequestBody AdTemplatePublishParam adTemplatePublishParam){
        try {
            adTemplateService.publishScDispatcherTemplate(adTemplatePublishParam);
        } catch (Exception e) {
            log.error("publishScDispatcherTemplate error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }

    /**
     * Same error contract; the whole parameter object goes to the service, which decides which
     * template's versions are disabled.
     */
    @PostMapping(value = "/disableTemplateAllVersion")
    public ResultBean<?> disableTemplateAllVersion(@RequestBody AdTemplatePublishParam adTemplatePublishParam){
        try {
            adTemplateService.disableTemplateAllVersion(adTemplatePublishParam);
        } catch (Exception e) {
            log.error("disableTemplateAllVersion error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }

    /**
     * V2 counterpart of publish. It logs under the same message as publish, so the log line alone
     * does not show which version failed.
     */
    @PostMapping(value = "/publishV2")
    public ResultBean<?> publishV2(@RequestBody AdTemplatePublishParam adTemplatePublishParam){
        try {
            adTemplateService.publishV2(adTemplatePublishParam);
        } catch (Exception e) {
            log.error("adTemplate publish error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }

    /**
     * V2 counterpart of publishScDispatcherTemplate. It shares that endpoint's log message, so the
     * request path is needed to tell the two apart.
     */
    @PostMapping(value = "/publishScDispatcherTemplateV2")
    public ResultBean<?> publishScDispatcherTemplateV2(@RequestBody AdTemplatePublishParam adTemplatePublishParam){
        try {
            adTemplateService.publishScDispatcherTemplateV2(adTemplatePublishParam);
        } catch (Exception e) {
            log.error("publishScDispatcherTemplate error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }

    /**
     * V2 counterpart of disableTemplateAllVersion, with the same log message and the same code -1
     * on failure.
     */
    @PostMapping(value = "/disableTemplateAllVersionV2")
    public ResultBean<?> disableTemplateAllVersionV2(@RequestBody AdTemplatePublishParam adTemplatePublishParam){
        try {
            adTemplateService.disableTemplateAllVersionV2(adTemplatePublishParam);
        } catch (Exception e) {
            log.error("disableTemplateAllVersion error:", e);
            return ResultBean.fail(-1, e.getMessage());
        }
        return ResultBean.success();
    }
}
