/*
 * Publishes a workbench application by building a workbench deploy request from the custom publish
 * parameters and passing it to WorkbenchService.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.http.workbench.req.WorkbenchDeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.WorkbenchService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 工作台应用按需发布：把编译包交给工作台部署
 */
@Service
@Slf4j
public class WorkbenchPublish extends BaseCustomPublishService {

    @Autowired
    private WorkbenchService workbenchService;

    /**
     * Returns nothing and catches nothing, so any exception from building the request or from
     * deployApp reaches the caller.
     */
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        workbenchService.deployApp(WorkbenchDeployAppReqDto.create(customPublishParam));
    }
}
