package com.drarenor.athena.semc.controller.message;

import com.drarenor.athena.semc.dto.message.EmailCompanyMappingDeleteReq;
import com.drarenor.athena.semc.dto.message.EmailCompanyMappingReq;
import com.drarenor.athena.semc.dto.message.EmailCompanyMappingSaveOrUpdateReq;
import com.drarenor.athena.semc.service.portal.MessageEmailConfigService;

import io.swagger.v3.oas.annotations.Operation;

import javax.annotation.Resource;
import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Thin facade over MessageEmailConfigService. Every endpoint returns the service's ResponseEntity
 * unchanged, so status codes and error bodies are decided there, not here.
 */
@RestController
@Slf4j
@RequestMapping("/semc/message/email")
public class MessageEmailController {

    @Resource
    MessageEmailConfigService messageEmailConfigService;

    @Operation(method = "listMailMessageConfig", description = "查询智奇邮件配置列表")
    @PostMapping(value = "/listMailMessageConfig")
    public ResponseEntity<?> listMailMessageConfig(@RequestBody EmailCompanyMappingReq emailCompanyMappingReq) {
        return messageEmailConfigService.listMailMessageConfig(emailCompanyMappingReq);
    }

    @Operation(method = "saveOrUpdate", description = "新增或者编辑智奇邮件配置")
    @PostMapping(value = "/saveOrUpdate")
    public ResponseEntity<?> saveOrUpdate(@RequestBody @Valid EmailCompanyMappingSaveOrUpdateReq emailCompanyMappingReq) {
        return messageEmailConfigService.saveOrUpdate(emailCompanyMappingReq);
    }

    @Operation(method = "delete", description = "删除智奇邮件配置")
    @PostMapping(value = "/delete")
    public ResponseEntity<?> delete(@RequestBody @Valid EmailCompanyMappingDeleteReq deleteReq) {
        return messageEmailConfigService.delete(deleteReq);
    }

    @Operation(method = "getUnreadCount", description = "获取邮件未读数")
    @PostMapping(value = "/getUnreadCount")
    public ResponseEntity<?> getUnreadCount() {
        return messageEmailConfigService.getUnreadCount();
    }

}
