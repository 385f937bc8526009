/*
 * Periodically asks DmcService to refresh its token, using Spring's fixed-rate scheduling.
 */
package com.drarenor.athena.athena_deployer_service.schedule;

import com.drarenor.athena.athena_deployer_service.service.dmc.DmcService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@EnableScheduling
@Component
public class DmcSchedule {

    @Autowired
    private DmcService dmcService;

    /**
     * A fixed rate counts from the start of each run, so a refresh begins every 55 minutes however
     * long the previous one took.
     */
    @Scheduled(fixedRate = 3300000L)//55*60*1000
    public void refreshToken() {
        dmcService.refreshToken();
    }
}
