/*
 * Exposes one POST endpoint for migrating user menu permission data. It passes the request body to
 * UserMenuDataTransferService.startTransfer and wraps the returned result as a success response.
 */
package com.drarenor.athena.semc.controller;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.semc.dto.menu.manage.UserMenuDataTransferReqDTO;
import com.drarenor.athena.semc.service.menu.UserMenuDataTransferService;

import io.swagger.v3.oas.annotations.Operation;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 雅典娜下用户菜单权限数据迁移
 */
@RestController
@RequestMapping("/semc/userMenuDataTransfer/")
@RequiredArgsConstructor
public class UserMenuDataTransferController {

    private static final Logger log = LoggerFactory.getLogger(UserMenuDataTransferController.class);

    private final UserMenuDataTransferService userMenuDataTransferService;

    @Operation(summary = "雅典娜下用户菜单权限迁移")
    @PostMapping("/start")
    public ResponseEntity<?> start(@RequestBody UserMenuDataTransferReqDTO reqDTO) {
        return ResponseEntityWrapper.wrapperOk(userMenuDataTransferService.startTransfer(reqDTO));
    }

}
