/*
 * A Spring component whose scheduled method hands paradigm initialization to ParadigmService twice
 * a day. No zone is set on the cron, so the times follow the scheduler's default time zone.
 */
package com.drarenor.athena.knowledgegraph.schedule;

import com.drarenor.athena.knowledgegraph.service.impl.ParadigmService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ParadigmInitTask {

    @Autowired
    private ParadigmService paradigmService;

    // 每天8:00 14:00执行一次范式初始化
    @Scheduled(cron = "0 0 8,14 * * ?")
    public void handleParadigmInit(){
        paradigmService.postHandleParadigmInit();
    }

}
