/*
 * Calls the service's refreshToken every five minutes on every instance, since no lock is taken.
 * Any exception is caught and logged, so later runs still happen.
 */
package com.drarenor.athena.athenadeployer.schedule;

import com.drarenor.athena.athenadeployer.service.DmcService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * dmc 定时调度
 */
@Slf4j
@EnableScheduling
@Component
public class DmcSchedule {
    @Autowired
    private DmcService dmcService;

    /**
     * 每隔 5 min 执行
     */
    @Scheduled(fixedRate = 300000)
    public void refreshToken() {
        try {
            dmcService.refreshToken();
        } catch (Exception e) {
            //  print log if to occur error
            log.error("DmcSchedule error " + e.getMessage(), e);
        }
    }

}
