/*
 * On each cron tick, the instance that wins a Redisson lock fetches the tasks still waiting for a
 * result. It groups them by environment and calls checkTaskStatus once per environment with that
 * group. A failure in one environment is logged and the remaining environments are still checked.
 */
package com.drarenor.athena.athenadeployer.schedule;

import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.service.DeployServiceV4;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时检查发布任务状态
 */
@Component
@Slf4j
public class DeployTaskStatusCheckSchedule {

    private RedissonClient redissonClient;

    private DeployServiceV4 deployServiceV4;

    public final static String DEPLOY_TASK_STATUS_CHECK_SCHEDULE_LOCK = "ATHENA_DEPLOYER_DEPLOY_TASK_STATUS_CHECK_SCHEDULE_LOCK";

    @Autowired
    public void setRedissonClient(RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
    }

    @Autowired
    public void setDeployServiceV4(DeployServiceV4 deployServiceV4) {
        this.deployServiceV4 = deployServiceV4;
    }

    @Scheduled(cron = "${jobCron.DeployTaskStatusCheckSchedule}")
    public void run() {
        log.info("DeployTaskStatusCheckSchedule start");
        //获取锁
        try{
            RLock rLock = redissonClient.getLock(DEPLOY_TASK_STATUS_CHECK_SCHEDULE_LOCK);
            // Does not wait: if the lock is taken, this tick does nothing.
            boolean isLock = rLock.tryLock();
            //获取到锁才执行
            if(isLock){
                try {
                    //获取所有未处理完的任务
                    List<DeployTask> deployTaskList = deployServiceV4.getWaitingResultTask();
                    log.info("deployTaskList size:" + deployTaskList.size());
                    //区分环境，进行处理
                    Map<String, List<DeployTask>> envMapTask = deployTaskList.stream().collect(Collectors.groupingBy(DeployTask::getEnv));
                    for (Map.Entry<String, List<DeployTask>> entry : envMapTask.entrySet()) {
                        String env = entry.getKey();
                        List<DeployTask> taskList = entry.getValue();
                        // Per-environment try, so one environment's exception does not stop the
                        // loop.
                        try{
                            deployServiceV4.checkTaskStatus(env, taskList);
                        }catch (Exception e){
                            log.error(String.format("checkTaskStatus 异常:%s",e.getMessage()), e);
                        }
                    }
                }finally {
                    // Releases the lock whether the checks succeeded or threw.
                    rLock.unlock();
                }
            }
        }catch (Exception e){
            log.error(String.format("DeployTaskStatusCheckSchedule 异常:%s",e.getMessage()),e);
        }
        log.info("DeployTaskStatusCheckSchedule end");
    }
}
