/*
 * REST endpoints under /restful/service/businessVariablesValueController that page, update and
 * resync business variable values, plus a trigger for processing historical data. Every call is
 * handed straight to BusinessVariablesValueService.
 */
package com.drarenor.athena.agiledataquery.synonym.controller;

import com.drarenor.athena.agiledataquery.synonym.domain.BusinessVariablesValue;
import com.drarenor.athena.agiledataquery.synonym.service.BusinessVariablesValueService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@RequestMapping("/restful/service/businessVariablesValueController")
public class BusinessVariablesValueController {
    @Autowired
    private BusinessVariablesValueService businessVariablesValueService;

    @GetMapping("/getPage")
    public Object getPage(String appCode, String tenantId, int pageNum, int pageSize) {
        return businessVariablesValueService.getPage(appCode, tenantId, pageNum, pageSize);
    }

    @PostMapping("/update")
    public Object update(@RequestBody BusinessVariablesValue businessVariablesValue) {
        businessVariablesValueService.update(businessVariablesValue);
        return null;
    }

    @PostMapping("/syncData")
    public Object syncData(@RequestBody BusinessVariablesValue businessVariablesValue) {
        businessVariablesValueService.syncData(businessVariablesValue.getTenantId(), businessVariablesValue.getAppCode());
        return null;
    }

    @PostMapping("/dealHistoryData")
    public Object dealHistoryData() {
        businessVariablesValueService.dealHistoryData();
        return null;
    }

}
