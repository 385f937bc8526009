/*
 * Periodic job that polls the KM deployment records still in progress and updates each one's
 * status. A Redisson lock with a fixed name lets only one holder run a pass at a time, and any
 * other caller skips that pass. Records are checked one by one, so one failure does not stop the
 * rest. When a check throws and the record is still executing more than 15 minutes after creation,
 * it is marked failed with a timeout event log and saved. Errors go to both the logger and agile
 * logs, which share one message id per pass.
 */
package com.drarenor.athena.athena_deployer_service.schedule;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeployRecord;
import com.drarenor.athena.athena_deployer_service.http.km.dto.EventLog;
import com.drarenor.athena.athena_deployer_service.service.deploy.KmDeployRecordService;
import com.drarenor.athena.athena_deployer_service.util.LogUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("all")
@Slf4j
public class KmDeployRecordCheckSchedule {

    @Autowired
    private RedissonClient redissonClient;

    @Autowired
    private KmDeployRecordService kmDeployRecordService;

    /**
     * Redis lock name; every instance must use the same value for the mutual exclusion to work.
     */
    public static final String KM_DEPLOY_RECORD_CHECK_SCHEDULE_KEY = "deployer_service_km_deploy_record_check_schedule_key";

    /**
     * The cron expression comes from the jobCron.KmDeployRecordCheckSchedule property, so the
     * schedule must be configured there.
     */
    @Scheduled(cron = "${jobCron.KmDeployRecordCheckSchedule}")
    public void run() {
        log.info("KmDeployRecordCheckSchedule start");
        try {
            RLock rLock = redissonClient.getLock(KM_DEPLOY_RECORD_CHECK_SCHEDULE_KEY);
            String message = "KM发布状态检查异常，失败原因:%s";
            String timeout = "KM发布状态检查异常，失败原因:%s";
            // tryLock returns at once; when another holder has the lock, this pass does nothing
            // but log its start and end.
            if (rLock.tryLock()) {
                try {
                    List<KmDeployRecord> kmDeployRecordList = kmDeployRecordService.getExecutingRecord();
                    log.info("kmDeployRecordList size:" + kmDeployRecordList.size());
                    // One id per pass, shown to users in every error log of this pass so support
                    // can match those entries.
                    String messageId = IdUtil.fastUUID().replace("-", "");
                    for (KmDeployRecord kmDeployRecord : kmDeployRecordList) {
                        try {
                            kmDeployRecordService.checkEventStatus(kmDeployRecord);
                        }catch (Exception e){
                            log.error(kmDeployRecord.getKmDeployId() + " KmDeployId exception:" + e.getMessage(), e);
                            //记录失败堆栈
                            LogUtils.buildAgileLog(kmDeployRecord.getApplication(), LogUtils.MODULE_AADCS, "checkEventStatus",
                                    LogUtils.AADCS_500_0005, JSON.toJSONString(kmDeployRecord), String.format(message, e.getMessage()),
                                    String.format("请联系平台管理员，并提供消息序列号（%s）", messageId), messageId);
                            try {
                                if("executing".equals(kmDeployRecord.getStatus())){
                                    Date curTime = new Date();
                                    //执行超过15分钟，则判断KM执行超时，状态置为异常
                                    if(curTime.getTime() - kmDeployRecord.getCreateDate().getTime() > 15*60*1000){
                                        kmDeployRecord.setStatus("fail");
                                        EventLog eventLog = new EventLog();
                                        eventLog.setMsg("km执行超时");
                                        // Replaces any earlier event log with a single timeout
                                        // entry.
                                        kmDeployRecord.setEventLog(Arrays.asList(eventLog));
                                        //记录失败堆栈
                                        LogUtils.buildAgileLog(kmDeployRecord.getApplication(), LogUtils.MODULE_AADCS, "checkEventStatus",
                                                LogUtils.AADCS_504_0001, JSON.toJSONString(kmDeployRecord), String.format(timeout, e.getMessage()),
                                                String.format("请等待30秒再重试，如果没有恢复，请联系平台管理员检查%s服务", LogUtils.THIRD_KM), messageId);
                                        // Persists the failed status; this is reached only when
                                        // checkEventStatus threw, so a record whose check never
                                        // throws is not timed out here.
                                        kmDeployRecordService.changeKmDataPublishStatus(kmDeployRecord);
                                    }
                                }
                            } catch (Exception ex){
                                //记录失败堆栈
                                LogUtils.buildAgileLog(kmDeployRecord.getApplication(), LogUtils.MODULE_AADCS, "checkEventStatus",
                                        LogUtils.AADCS_500_0006, JSON.toJSONString(kmDeployRecord), String.format(message, e.getMessage()),
                                        String.format("请联系平台管理员，并提供消息序列号（%s）", messageId), messageId);
                                log.error(kmDeployRecord.getKmDeployId() + "任务超时检测，异常:" + e.getMessage(), e);
                            }
                        }
                    }
                } finally {
                    // Released in finally so that an error while fetching or checking records does
                    // not leave the lock held.
                    rLock.unlock();
                }
            }
        }catch (Exception e){
            log.error("KmDeployRecordCheckSchedule exception:" + e.getMessage(), e);
        }
        log.info("KmDeployRecordCheckSchedule end");
    }

}
