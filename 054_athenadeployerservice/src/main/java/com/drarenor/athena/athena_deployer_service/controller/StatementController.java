/*
 * Exposes POST /statement/syncAbi. It takes a JSON array of resource ids as the body and env,
 * application, token and tenantId as query parameters, and passes them to
 * StatementService.syncAbi.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.drarenor.athena.base.ResultBean;
import com.drarenor.athena.athena_deployer_service.service.deploy.StatementService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/statement")
@Slf4j
public class StatementController {

    @Autowired
    private StatementService statementService;

    @PostMapping("/syncAbi")
    public ResultBean<?> syncAbi(@RequestBody List<String> resIds, @RequestParam("env") String env,
                                 @RequestParam("application") String application,
                                 @RequestParam("token") String token,
                                 @RequestParam("tenantId") String tenantId) {
        try {
            // The argument order differs from the endpoint signature, with env first and resIds
            // second.
            statementService.syncAbi(env, resIds, application,token,tenantId);
            return ResultBean.success();
        } catch (Exception e) {
            // The message is logged twice, once in the text and once with the stack trace, and is
            // also returned as the -1 failure reason.
            log.error("syncAbi error:" + e.getMessage(), e);
            return ResultBean.fail(-1, e.getMessage());
        }
    }
}
