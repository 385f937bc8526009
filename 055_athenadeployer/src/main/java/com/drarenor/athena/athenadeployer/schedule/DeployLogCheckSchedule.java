/*
 * Finds deploy logs the service says need checking, and puts back onto the Redis work lists those
 * whose work looks lost. It runs on each cron tick, but only on the instance that wins the
 * Redisson lock. A log is re-queued only if it is not already waiting in the publish or switch
 * list and the Redis hash under its key is empty. Publish logs go back to the deploy list and
 * every other type goes to the switch list. generateKey must build keys in the same format as the
 * keys built from the queued DeployParamV3 entries, or queued work would not be recognised and
 * would be pushed again.
 */
package com.drarenor.athena.athenadeployer.schedule;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.drarenor.athena.athenadeployer.service.DeployServiceV4;
import com.drarenor.athena.athenadeployer.service.impl.DeployServiceImplV3;
import com.drarenor.athena.athenadeployer.utils.RedisCache;

import jakarta.annotation.Resource;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 检查发布记录状态
 */
@Component
@Slf4j
public class DeployLogCheckSchedule {

    @Autowired
    private DeployServiceV4 deployServiceV4;

    @Autowired
    private RedisCache redisCache;

    @Resource
    private RedissonClient redissonClient;

    /**
     * Lock name shared by every instance, so at most one of them runs the check at a time.
     */
    public final static String DEPLOY_LOG_CHECK_SCHEDULE_LOCK = "ATHENA_DEPLOYER_DEPLOY_LOG_CHECK_SCHEDULE_LOCK";

    /**
     * The cron expression comes from the jobCron.DeployLogCheckSchedule property.
     */
    @Scheduled(cron = "${jobCron.DeployLogCheckSchedule}")
    public void run() {
        log.info("DeployLogCheckSchedule start");
        try{
            RLock rLock = redissonClient.getLock(DEPLOY_LOG_CHECK_SCHEDULE_LOCK);
            // tryLock does not wait: if another instance holds the lock, this tick logs false and
            // does nothing else.
            boolean isLock = rLock.tryLock();
            log.info("lock result:" + isLock);
            if(isLock){
                try{
                    List<DeployLog> deployLogList = deployServiceV4.getNeedCheckDeployLog();
                    log.info("deployLogList size:" + deployLogList.size());
                    if(!deployLogList.isEmpty()){
                        //获取正在发布、升降级的任务
                        List<Object> publishAllElements = redisCache.getAllListElements(DeployServiceImplV3.DEPLOY_LIST_KEY);
                        List<Object> switchAllElements = redisCache.getAllListElements(DeployServiceImplV3.SWITCH_LIST_KEY);
                        //变成set并过滤掉正在发布的
                        Set<String> allKeys = new HashSet<>();
                        // Each queued publish entry is serialised to JSON and parsed back as
                        // DeployParamV3, and only the first application in its list is used. For
                        // example, env "test" and application "crm" give
                        // athena_deployer_deploy_lock__test__crm.
                        allKeys.addAll(publishAllElements.stream().map(o->{
                            DeployParamV3 deployParamV3 = JSONObject.parseObject(JSONObject.toJSONString(o), DeployParamV3.class);
                            String appCode = deployParamV3.getApplicationDataList().get(0).getApplication();
                            String env = deployParamV3.getEnv();
                            return "athena_deployer_deploy_lock__"+ env + "__" + appCode;
                        }).collect(Collectors.toList()));
                        // Switch entries are keyed the same way with the switch prefix, so publish
                        // work and switch work for the same application stay distinct.
                        allKeys.addAll(switchAllElements.stream().map(o->{
                            DeployParamV3 deployParamV3 = JSONObject.parseObject(JSONObject.toJSONString(o), DeployParamV3.class);
                            String appCode = deployParamV3.getApplicationDataList().get(0).getApplication();
                            String env = deployParamV3.getEnv();
                            return "athena_deployer_switch_lock__"+ env + "__" + appCode;
                        }).collect(Collectors.toList()));
                        // Drops logs whose work is already waiting in either list, so they are not
                        // queued a second time.
                        deployLogList = deployLogList.stream().filter(l->!allKeys.contains(generateKey(l))).collect(Collectors.toList());
                        // A Set, so logs that share env, application and type cost only one Redis
                        // lookup.
                        Set<String> searchKeys = deployLogList.stream().map(DeployLogCheckSchedule::generateKey).collect(Collectors.toSet());
                        if(!searchKeys.isEmpty()){
                            // Keeps only keys whose Redis hash is missing or empty; logs whose key
                            // still has entries are skipped in the loop below.
                            searchKeys = searchKeys.stream().filter(k->{
                                Map value = (Map) redisCache.getHashEntries(k);
                                return CollectionUtils.isEmpty(value);
                            }).collect(Collectors.toSet());
                        }
                        for(DeployLog deployLog : deployLogList){
                            if(!searchKeys.contains(generateKey(deployLog))) continue;
                            log.info(String.format("DeployLogCheckSchedule 重新放入:%s,%s", deployLog.getApplication(),deployLog.getDeployNo()));
                            // The type picks the target list: the PUBLISH operate value goes to
                            // the deploy list and any other value falls through to the switch
                            // list.
                            if(EnvOperateEnum.PUBLISH.getOperate().equals(deployLog.getType())){
                                redisCache.rpush(DeployServiceImplV3.DEPLOY_LIST_KEY,deployLog.getDeployParam(),0L);
                                continue;
                            }
                            redisCache.rpush(DeployServiceImplV3.SWITCH_LIST_KEY,deployLog.getDeployParam(),0L);
                        }
                    }
                }finally {
                    // In a finally block, so the lock is released even when a step throws, before
                    // the outer catch logs the error.
                    rLock.unlock();
                }
            }
        }catch (Exception e){
            // Any failure is logged and the tick ends, for example a log whose application list is
            // empty, where get(0) throws. The next cron tick tries again.
            log.error("DeployLogCheckSchedule exception:" + e.getMessage(), e);
        }
        log.info("DeployLogCheckSchedule end");
    }

    /**
     * Must use the same prefixes and the same env__application order as the two lambdas above, or
     * the filtering by allKeys misses matches.
     */
    private static String generateKey(DeployLog deployLog){
        DeployParamV3 deployParam = deployLog.getDeployParam();
        String appCode = deployParam.getApplicationDataList().get(0).getApplication();
        if(EnvOperateEnum.PUBLISH.getOperate().equals(deployLog.getType())){
            return "athena_deployer_deploy_lock__"+ deployParam.getEnv() + "__" + appCode;
        }
        return "athena_deployer_switch_lock__"+ deployParam.getEnv() + "__" + appCode;
    }

}
