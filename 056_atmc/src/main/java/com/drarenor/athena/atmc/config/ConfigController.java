/*
 * Exposes ConfigService.operationConfig as a POST endpoint that reads refKey, operation and item
 * from a JSON body and returns the Boolean in an OK response.
 */
package com.drarenor.athena.atmc.config;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.config.service.ConfigService;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 配置控制器（atdm 的白名单、开关查询）
 */
@RestController
@RequestMapping("/api/atmc/v1/config")
public class ConfigController {

    @Autowired
    private ConfigService configService;

    @PostMapping("/operation")
    public ResponseEntity<?> operation(@RequestBody Map<String, Object> params) {
        // Missing keys give null strings, and a missing or non-numeric operation becomes 0.
        return ResponseEntityWrapper.wrapperOk(configService.operationConfig(MapUtils.getString(params, "refKey"),
                MapUtils.getIntValue(params, "operation"), MapUtils.getString(params, "item")));
    }
}
