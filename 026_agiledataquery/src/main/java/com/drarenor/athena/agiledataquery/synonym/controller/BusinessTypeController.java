/*
 * REST endpoints under /restful/service/businessTypeController that page, read, update and resync
 * business types by passing request values to BusinessTypeService.
 */
package com.drarenor.athena.agiledataquery.synonym.controller;

import com.drarenor.athena.agiledataquery.synonym.domain.BusinessType;
import com.drarenor.athena.agiledataquery.synonym.service.BusinessTypeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/restful/service/businessTypeController")
public class BusinessTypeController {
    @Autowired
    private BusinessTypeService businessTypeService;

    @GetMapping("/getPage")
    public Object getPage(String appCode, String tenantId, int pageNum, int pageSize) {
        return businessTypeService.getPage(appCode, tenantId, pageNum, pageSize);
    }

    @GetMapping("/getOne/system")
    public Object getSystemOne(String appCode, String code) {
        return businessTypeService.getSystemOne(appCode, code);
    }

    @PostMapping("/update")
    public Object update(@RequestBody BusinessType businessType) {
        businessTypeService.update(businessType);
        return null;
    }

    @PostMapping("/syncData")
    public Object syncData(@RequestBody BusinessType businessType) {
        businessTypeService.syncData(businessType.getTenantId(), businessType.getAppCode());
        return null;
    }



}
