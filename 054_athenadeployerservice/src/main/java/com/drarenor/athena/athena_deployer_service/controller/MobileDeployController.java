/*
 * Receives mobile design publish requests at /mobileDesign/publish and forwards the
 * MobileSyncInfoDto body to MobileApiHelper.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.drarenor.athena.athena_deployer_service.http.mobile.MobileApiHelper;
import com.drarenor.athena.athena_deployer_service.http.mobile.dto.MobileSyncInfoDto;
import com.drarenor.athena.base.ResultBean;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/mobileDesign")
public class MobileDeployController {

    /**
     * Set through the autowired setter below instead of by field injection.
     */
    private MobileApiHelper mobileApiHelper;

    @Autowired
    public void setMobileApiHelper(MobileApiHelper mobileApiHelper) {
        this.mobileApiHelper = mobileApiHelper;
    }

    @PostMapping(value = "/publish")
    public ResultBean<String> publish(@RequestBody MobileSyncInfoDto mobileSyncInfoDto) {
        try {
            mobileApiHelper.publish(mobileSyncInfoDto);
            // The String-typed result carries no payload on success. On any exception the caller
            // gets code -1 with the exception message, and nothing is logged here.
            return ResultBean.success();
        } catch (Exception e) {
            return ResultBean.fail(-1, e.getMessage());
        }
    }

}
