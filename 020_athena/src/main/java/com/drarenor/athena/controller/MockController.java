/*
 * Exposes a POST endpoint under /mock that hands the posted action metadata to MockService and
 * returns the service's result inside a JSON envelope.
 */
package com.drarenor.athena.controller;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.dao.ActionMetaDataDto;
import com.drarenor.athena.service.MockService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@Validated
@RestController
@RequestMapping("/mock")
@Tag(name = "查询运行时作业", description = "07875464-f0f1-4a1c-9892-32c3a323e0cc")
public class MockController {

    @Autowired
    private MockService mockService;

    @PostMapping("/getMockDataByAction")
    @Operation(summary = "根据actionId获取mock数据")
    public Object getMockDataByActionId(@RequestBody ActionMetaDataDto metadata) {
        JSONObject result = new JSONObject();
        // The code is fixed at 0 here; an exception thrown by the service leaves this method
        // instead of changing the code.
        result.put("code", 0);
        // Whatever the service returns is stored unchanged under std_data, so its shape decides
        // the response body.
        result.put("std_data", mockService.getMockDataByAction(metadata));
        return result;
    }

}
