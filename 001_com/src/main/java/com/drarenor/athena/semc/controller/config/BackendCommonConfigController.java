package com.drarenor.athena.semc.controller.config;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.semc.service.cache.CommonConfigService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Read-only flag lookups for the backend console. Neither endpoint takes a request body. Each
 * wraps the Boolean from CommonConfigService in a success response, and any exception propagates
 * because neither method catches it.
 */
@RestController
@RequestMapping("/semc/backend/common/config/")
@RequiredArgsConstructor
public class BackendCommonConfigController {

    private final CommonConfigService commonConfigService;

    @PostMapping("/getNewsPublishEditFlag")
    public ResponseEntity<BaseResultDTO<Boolean>> getNewsPublishEditFlag() {
        return ResponseEntityWrapperUtil.wrapperOk(commonConfigService.getNewsPublishEditFlag());
    }

    @PostMapping("/getBackendMenuOperateFlag")
    public ResponseEntity<BaseResultDTO<Boolean>> getBackendMenuOperateFlag() {
        return ResponseEntityWrapperUtil.wrapperOk(commonConfigService.getBackendMenuOperateFlag());
    }

}
