/*
 * Exposes three POST endpoints under /api/ai/agile/echo/exception. Each passes the request body
 * and the optional caller to one EchoInformationService method and answers with an empty success
 * wrapper. Whatever the service computes is not returned, so a caller learns only that no
 * exception was raised.
 */
package com.drarenor.athena.agiledataecho.controller;

import com.drarenor.athena.agiledataecho.dto.EchoInformationReqDTO;
import com.drarenor.athena.agiledataecho.service.EchoInformationService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 回显/异常信息上报
 */
@RestController
@RequestMapping("/api/ai/agile/echo/exception")
public class EchoInformationController {

    @Autowired
    private EchoInformationService echoInformationService;

    /**
     * Takes the typed report DTO with no validation here, so null or missing fields reach the
     * service as they are.
     */
    @PostMapping("/submit")
    public ResponseEntity<?> submit(@RequestBody EchoInformationReqDTO echoInformationReqDTO,
                                    @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        echoInformationService.submit(echoInformationReqDTO, authoredUser);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * Same DTO and response as submit, but dispatched to the service's mongoSubmit.
     */
    @PostMapping("/mongo/submit")
    public ResponseEntity<?> mongoSubmit(@RequestBody EchoInformationReqDTO echoInformationReqDTO,
                                         @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        echoInformationService.mongoSubmit(echoInformationReqDTO, authoredUser);
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * Accepts an untyped map, so any JSON object is forwarded unchanged to sendMetricCheck.
     */
    @PostMapping("/mongo/metric/check")
    public ResponseEntity<?> sendMetricCheck(@RequestBody Map<String, Object> params,
                                             @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        echoInformationService.sendMetricCheck(params, authoredUser);
        return ResponseEntityWrapper.wrapperOk();
    }
}
