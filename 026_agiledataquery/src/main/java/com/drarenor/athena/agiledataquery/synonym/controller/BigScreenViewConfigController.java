/*
 * REST endpoints under /restful/service/bigScreenViewConfigController for large-screen view
 * configuration. Each one forwards to BigScreenViewConfigService, except the application list,
 * which comes from AppThresholdConfigService.
 */
package com.drarenor.athena.agiledataquery.synonym.controller;

import com.drarenor.athena.agiledataquery.domain.BigScreenViewConfig;
import com.drarenor.athena.agiledataquery.synonym.domain.po.SyncDataVo;
import com.drarenor.athena.agiledataquery.synonym.service.AppThresholdConfigService;
import com.drarenor.athena.agiledataquery.synonym.service.BigScreenViewConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/restful/service/bigScreenViewConfigController")
public class BigScreenViewConfigController {
    @Autowired
    private BigScreenViewConfigService bigScreenViewConfigService;
    @Autowired
    private AppThresholdConfigService appThresholdConfigService;

    @PostMapping("/update")
    public Object update(@RequestBody BigScreenViewConfig bigScreenViewConfig) {
        bigScreenViewConfigService.updateBigScreenViewConfig(bigScreenViewConfig);
        return null;
    }

    @GetMapping("/getList")
    public Object getList(String tenantId, String appCode) {
        return bigScreenViewConfigService.getBigScreenViewConfigs(tenantId, appCode);
    }

    @GetMapping("/getCustom")
    public Object getCustom(String tenantId, String appCode) {
        return bigScreenViewConfigService.getCustom(tenantId, appCode);
    }

    @GetMapping("/getAppList")
    public Object getAppList() {
        return appThresholdConfigService.getApplicationList();
    }

    @PostMapping("/syncData")
    public Object syncData(@RequestBody SyncDataVo syncDataVo) throws Exception {
        bigScreenViewConfigService.dataSync(syncDataVo.getTenantId(), syncDataVo.getAppCode());
        return null;
    }


}
