/*
 * Exposes one endpoint that looks up an API's version and status through ApimgmtService. It uses
 * the API name, integration token and management URL supplied in the request body, and wraps
 * either the found info or the error message in a ResultBean.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiAdvanceSearchInfo;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiMgmtSearchRequest;
import com.drarenor.athena.athena_deployer_service.service.apimgmt.ApimgmtService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.base.ResultBean;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/apimgmt")
@Slf4j
public class ApiMgmtController {
    @Autowired
    private ApimgmtService apimgmtService;

    @Autowired
    private IamService iamService;

    @PostMapping(value = "/queryApiVersionAndStatus")
    public ResultBean<?> queryApiVersionAndStatus(@RequestBody ApiMgmtSearchRequest apiMgmtSearchRequest){
        try{
            String apimgmtIntegrationToken=apiMgmtSearchRequest.getApimgmtIntegrationToken();
            // The token and the URL both come from the caller rather than from configuration, so
            // each request queries whichever management endpoint it names, with its own
            // credentials.
            ApiAdvanceSearchInfo apiAdvanceSearchInfo =apimgmtService.queryApiVersionAndStatus(apiMgmtSearchRequest.getApiName(),apimgmtIntegrationToken,apiMgmtSearchRequest.getApimgmtUrl());
            return ResultBean.success(apiAdvanceSearchInfo);
        }catch(Exception e){
            log.error("查询 queryApiVersionAndStatus 值失败:", e);
            // Any failure, including one from the remote lookup, is reported as code -1 with the
            // exception message.
            return ResultBean.fail(-1, e.getMessage());
        }
    }
}
