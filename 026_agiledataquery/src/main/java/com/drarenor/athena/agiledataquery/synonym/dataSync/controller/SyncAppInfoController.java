/*
 * Exposes HTTP endpoints that hand request data to the injected sync app info service. POST
 * endpoints bind a JSON body to a local app info or entity type config, call the service and
 * return null. GET endpoints read query parameters and return the service's result as the response
 * body. The controller keeps no state beyond the service reference.
 */
package com.drarenor.athena.agiledataquery.synonym.dataSync.controller;

import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.EntityTypeConfig;
import com.drarenor.athena.agiledataquery.synonym.dataSync.domain.LocalAppInfo;
import com.drarenor.athena.agiledataquery.synonym.dataSync.service.SyncAppInfoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The bare cross-origin annotation lets browser pages from any origin call every endpoint here.
 */
@RestController
@CrossOrigin
@RequestMapping("/restful/service/syncAppInfoController")
public class SyncAppInfoController {

    @Autowired
    private SyncAppInfoService syncAppInfoService;


    @PostMapping(value = "/updateLocalSwitch")
    public Object updateLocalSwitch(@RequestBody LocalAppInfo localAppInfo) {
        syncAppInfoService.updateLocalAppInfo(localAppInfo);
        // A null return from a rest controller handler produces an empty response body.
        return null;
    }

    @PostMapping(value = "/updateEntitySwitch")
    public Object updateEntitySwitch(@RequestBody EntityTypeConfig entityTypeConfig) {
        syncAppInfoService.updateEntityConfig(entityTypeConfig);
        return null;
    }

    @GetMapping(value = "/getLocalList")
    public Object getLocalList(@RequestParam String tenantId) {
        return syncAppInfoService.getLocalAppInfos(tenantId);
    }

    @GetMapping(value = "/getLocalDetail")
    public Object getLocalDetail(@RequestParam String id) {
        return syncAppInfoService.getLocalDetail(id);
    }

    @GetMapping(value = "/getEntityList")
    public Object getEntityList(@RequestParam String appName,@RequestParam String appType) {
        return syncAppInfoService.getEntityList(appName,appType);
    }

    /**
     * Deletion takes the whole local app info as a JSON body, not just an id.
     */
    @PostMapping(value = "/delete")
    public Object delete(@RequestBody LocalAppInfo localAppInfo) {
        syncAppInfoService.delete(localAppInfo);
        return null;
    }
}
