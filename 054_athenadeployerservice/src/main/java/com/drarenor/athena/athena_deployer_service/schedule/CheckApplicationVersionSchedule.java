/*
 * Spring component that hands application version checking to DeployService and adds no logic of
 * its own; it also enables Spring scheduling.
 */
package com.drarenor.athena.athena_deployer_service.schedule;

import com.drarenor.athena.athena_deployer_service.service.deploy.DeployService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class CheckApplicationVersionSchedule {

    @Autowired
    private DeployService deployService;

    /**
     * Pure delegation, so any exception from DeployService reaches the caller.
     */
    public void checkApplicationVersion(){
        deployService.checkApplicationVersion();
    }



}
