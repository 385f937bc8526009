/*
 * Daily Spring cron jobs that delegate to TenantService and OperationRecordUtil. At 00:00 it runs
 * the tenant user integrity check. At 00:01 it runs both tenant app expiry steps, and at 05:30 it
 * cleans operation records. The two 00:01 jobs share one cron, and nothing here orders them.
 */
package com.drarenor.athena.knowledgegraph.schedule;

import com.drarenor.athena.knowledgegraph.service.impl.TenantService;
import com.drarenor.athena.knowledgegraph.utils.OperationRecordUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ScheduledTask {

    @Autowired
    private TenantService tenantService;

    @Autowired
    OperationRecordUtil recordUtil;

    @Scheduled(cron = "0 1 0 * * ?")
    public void tenantAppExpire(){
        tenantService.postHandleTenantAppExpire();
    }

    @Scheduled(cron = "0 1 0 * * ?")
    public void tenantAppExpireRetainDaysAfter(){
        tenantService.postHandleTenantAppExpireRetainDaysAfter();
    }

    @Scheduled(cron = "0 0 0 * * ?")
    public void tenantUsersIntegrityCheck(){
        tenantService.getTenantUsersIntegrityCheck();
    }

    @Scheduled(cron = "0 30 5 * * ?")
    public void cleanOperationRecord(){
        recordUtil.cleanOperationRecord();
    }

}
