/*
 * REST endpoints under /restful/service/appThresholdConfigController that pass application
 * threshold configuration saves and lookups straight to AppThresholdConfigService.
 */
package com.drarenor.athena.agiledataquery.synonym.controller;

import com.drarenor.athena.agiledataquery.synonym.domain.AppThresholdConfig;
import com.drarenor.athena.agiledataquery.synonym.service.AppThresholdConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/restful/service/appThresholdConfigController")
public class AppThresholdConfigController {
    @Autowired
    private AppThresholdConfigService appThresholdConfigService;

    @PostMapping("/update")
    public Object update(@RequestBody AppThresholdConfig appThresholdConfig) {
        appThresholdConfigService.saveAppThresholdConfig(appThresholdConfig);
        return null;
    }

    @GetMapping("/getList")
    public Object getList(String tid, String code) {
        return appThresholdConfigService.getAppThresholdConfigs(code, tid);
    }

    @GetMapping("/getOne")
    public Object getOne(String tid, String code) {
        return appThresholdConfigService.getOne(code, tid);
    }

}
