/*
 * Runs a Spring-scheduled job that asks the DMC service to refresh its connection token, with
 * scheduling switched on by this configuration class itself.
 */
package com.drarenor.athena.atdm.importstatistics.quartz;

import com.drarenor.athena.atdm.importstatistics.service.DmcService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@EnableScheduling
public class QuartzTask {
    @Autowired
    DmcService dmcService;

    /**
     * 1000*60*55 ms is 3,300,000 ms, so a refresh starts every 55 minutes, counted between run
     * starts.
     */
    @Scheduled(fixedRate = 1000*60*55)
    public void refreshToken(){
        dmcService.refreshToken();
    }
}
