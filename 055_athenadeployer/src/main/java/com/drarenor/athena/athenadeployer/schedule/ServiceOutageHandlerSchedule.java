/*
 * Marks deploy and switch records as failed when they are recorded as executing but no Redis hash
 * exists for their environment and application. execute takes a Redisson lock without waiting,
 * then runs the same handle routine for publish records and then switch records, each with its own
 * key prefix. Each kind catches its own errors, so a failure in one does not skip the other. Each
 * surviving record is re-read by id, flagged failed, and given one detail row asking the user to
 * retry.
 */
package com.drarenor.athena.athenadeployer.schedule;

import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.utils.RedisCache;

import jakarta.annotation.Resource;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * 服务中断时，处理发布中异常
 */
@Slf4j
public class ServiceOutageHandlerSchedule {

    @Resource
    private RedissonClient redissonClient;

    @Resource
    private DeployServiceV3 deployServiceV3;

    @Autowired
    private RedisCache redisCache;

    public void execute() {
        RLock rLock = redissonClient.getLock("ServiceOutageHandlerSchedule");
        // If another holder has the lock, execute returns at once and logs nothing.
        boolean locked = rLock.tryLock();

        if (locked) {
            try {
                log.info("ServiceOutageHandlerSchedule start==========");
                //处理发布类型
                handleDeployType();
                //处理切换类型
                handleSwitchType();
                log.info("ServiceOutageHandlerSchedule end==========");
            } finally {
                rLock.unlock();
            }

        }
    }

    private void handleSwitchType(){
        try{
            //查询正在切换中的
            List<DeployLog> switchLogList = deployServiceV3.getAllSwitchExecutingRecord();
            log.info("switchLogList size:" + switchLogList.size());
            handle(switchLogList, "athena_deployer_switch_lock__");
        }catch (Exception e){
            log.error("handleSwitchType exception:" + e.getMessage(), e);
        }
    }

    private void handleDeployType(){
        try{
            //查询正在发布中的
            List<DeployLog> deployLogList = deployServiceV3.getAllDeployExecutingRecord();
            log.info("deployLogList size:" + deployLogList.size());
            handle(deployLogList, "athena_deployer_deploy_lock__");
        }catch (Exception e){
            log.error("handleDeployType exception:" + e.getMessage(), e);
        }
    }

    private void handle(List<DeployLog> logList, String redisKeyPrefix){
        // A null or empty list returns before any Redis or service call.
        if(CollectionUtils.isEmpty(logList)) return;
        Date curDate = new Date();
        logList = logList.stream().filter(deployLog -> {
            DeployParamV3 deployParam = deployLog.getDeployParam();
            // Records with no parameters or a blank env cannot form a key; they are kept and end
            // up marked failed.
            if(deployParam == null || StringUtils.isBlank(deployParam.getEnv())) return true;
            // The key uses the log's own application, e.g. prefix + "test" + "__" + "crm".
            Map value = (Map)redisCache.getHashEntries(redisKeyPrefix + deployParam.getEnv() + "__" + deployLog.getApplication());
            return value.isEmpty();
        }).collect(Collectors.toList());
        List<String> logId = logList.stream().map(DeployLog::getId).collect(Collectors.toList());
        // Only the records the service returns for these ids are failed below, and the logged size
        // is counted after this lookup.
        List<DeployLog> latestDeployList = deployServiceV3.getDeployExecutingResultByIds(logId);
        log.info("过滤后的size:" + latestDeployList.size());
        if(latestDeployList.isEmpty()) return;
        List<String> latestDeployIds = latestDeployList.stream().map(DeployLog::getId).collect(Collectors.toList());

        // Every detail row shares curDate, taken once before filtering.
        List<DeployDetailV2> deployDetailV2List = latestDeployList.stream().map(deployLog->{
            return new DeployDetailV2()
                    .setDeployNo(deployLog.getDeployNo())
                    .setApplication(deployLog.getApplication())
                    .setTime(curDate)
                    .setContent("Deployer服务异常，请重试")
                    .setResult("fail");
        }).collect(Collectors.toList());

        // Status is updated before the details are inserted. If the insert throws, the records
        // stay failed without a detail row, and the caller's catch logs the error.
        deployServiceV3.updateFailResultByIds(latestDeployIds);
        deployServiceV3.batchInsert(deployDetailV2List);
    }

}
