/*
 * Reads and updates tenant attribute values by attribute code, delegating both operations to
 * TenantAttributeService. Each handler catches any exception, logs it and returns a SYSTEM_ERROR
 * failure with a localized message from MessageUtils. Callers therefore get a BaseResultDTO body
 * instead of a raw server error.
 */
package com.drarenor.athena.semc.controller;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.dto.config.TenantAttributeDto;
import com.drarenor.athena.semc.service.tenant.TenantAttributeService;
import com.drarenor.athena.semc.util.ResponseEntityWrapperUtil;

import io.swagger.v3.oas.annotations.Operation;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 租户扩展属性值表(TenantAttribute)控制层
 *
 */
@RestController
@RequestMapping("/semc/tenant/attribute")
public class TenantAttributeController{

    private static final Logger log = LoggerFactory.getLogger(TenantAttributeController.class);

    /**
     * 服务对象
     */
    @Resource
    private TenantAttributeService tenantAttributeService;

    /**
     * Resolves the localized system-error text used on the failure path of both handlers.
     */
    @Resource
    private MessageUtils messageUtils;
    
    @Operation(method = "获取租户属性值接口", description = "获取租户属性值接口")
    @GetMapping("")
    public ResponseEntity<BaseResultDTO<Object>> queryAttributeValue(@RequestParam("attributeCode") String attributeCode) {
        try {
            return ResponseEntityWrapperUtil.wrapperOk(tenantAttributeService.queryTenantAttributeByCode(attributeCode));
        } catch (Exception e) {
            log.error("TenantAttributeController.queryAttributeValue is error, attributeCode:{}", attributeCode, e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), messageUtils.getMessage("error.message.common.system-error"));
        }
    }

    @Operation(method = "更新租户属性值", description = "更新租户属性值")
    @PostMapping("/update")
    public ResponseEntity<BaseResultDTO<Object>> updateAttributeValue(@RequestBody TenantAttributeDto<Object> attribute) {
        try {
            return tenantAttributeService.updateAttributeValue(attribute);
        } catch (Exception e) {
            log.error("TenantAttributeController.queryAttributeValue is error, attributeCode:{}", null, e);
            return ResponseEntityWrapperUtil.wrapperFail(ErrorCodeConstant.SYSTEM_ERROR.intValue(), messageUtils.getMessage("error.message.common.system-error"));
        }
    }

}
