/*
 * Exposes one GET endpoint that asks DmcService for a DMC token and returns it wrapped in a
 * success ResultBean.
 */
package com.drarenor.athena.ania.controller.dmc;

import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.proxy.dmc.service.DmcService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DmcController {
    @Autowired
    private DmcService dmcService;


    /**
     * 获取DMC token
     */
    @GetMapping("/getDmcToken")
    public ResultBean getDmcToken() {
        // No parameters or user context are passed in, so the token comes entirely from the
        // service.
        return ResultBean.success(dmcService.getDmcToken());
    }
}
