/*
 * Runs an endless worker loop that pops queued deploy and switch requests from two Redis lists and
 * dispatches each one to the V3 or V4 service. While a request runs, a hash entry under a lock key
 * for its environment and application maps the request id to the worker thread name. The entry is
 * removed when the call ends, whether it succeeds or throws.
 */
package com.drarenor.athena.athenadeployer.async;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.DeployServiceV4;
import com.drarenor.athena.athenadeployer.service.impl.DeployServiceImplV3;
import com.drarenor.athena.athenadeployer.utils.RedisCache;

import lombok.Data;
import lombok.experimental.Accessors;
import lombok.extern.slf4j.Slf4j;

import org.redisson.RedissonShutdownException;

/**
 * 消费发版、切板队列：publishMode=new 走任务表流程，其余走V3流程
 */
@Data
@Slf4j
@Accessors(chain = true)
public class DeployConsumerTask implements Runnable {
    private DeployServiceV3 deployServiceV3;
    private DeployServiceV4 deployServiceV4;
    private RedisCache redisCache;

    @Override
    public void run() {
        // Each pass tries one deploy and then one switch, so neither queue waits on the other; the
        // loop sleeps one second only when both queues were empty.
        while (true) {
            try {
                Object deploy = redisCache.lpop(DeployServiceImplV3.DEPLOY_LIST_KEY);
                if (deploy != null) {
                    consume(deploy, true);
                }
                Object appSwitch = redisCache.lpop(DeployServiceImplV3.SWITCH_LIST_KEY);
                if (appSwitch != null) {
                    consume(appSwitch, false);
                }
                if (deploy == null && appSwitch == null) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException | RedissonShutdownException e) {
                // Interruption or a Redisson shutdown ends the loop; any other error is logged and
                // the next pass continues.
                return;
            } catch (Exception e) {
                log.error("DeployConsumer exception:" + e.getMessage(), e);
            }
        }
    }

    private void consume(Object element, boolean publish) {
        DeployParamV3 deployParam = JSONObject.parseObject(JSONObject.toJSONString(element), DeployParamV3.class);
        //正在执行的发版/切板记录锁，DeployLogCheckSchedule、ServiceOutageHandlerSchedule据此判断是否中断
        String lockKey = (publish ? "athena_deployer_deploy_lock__" : "athena_deployer_switch_lock__")
                + deployParam.getEnv() + "__" + deployParam.getApplicationDataList().get(0).getApplication();
        // For a deploy in env prod of application a1, the key is
        // athena_deployer_deploy_lock__prod__a1. The first application in the list decides the
        // key, so the list must not be empty.
        redisCache.putHash(lockKey, deployParam.getId(), Thread.currentThread().getName());
        AthenaUserLocal.setUser(deployParam.getCurrentUser());
        try {
            // publish and publishMode choose one of four calls: a new-mode deploy goes to
            // asyncDeployV4 and any other deploy to asyncDeployV2; a new-mode switch goes to
            // switch2ProdV4 and any other switch to switch2Prod.
            boolean newMode = "new".equals(deployParam.getPublishMode());
            if (publish && newMode) {
                deployServiceV4.asyncDeployV4(deployParam);
            } else if (publish) {
                deployServiceV3.asyncDeployV2(deployParam);
            } else if (newMode) {
                deployServiceV4.switch2ProdV4(deployParam);
            } else {
                deployServiceV3.switch2Prod(deployParam);
            }
        } finally {
            redisCache.delete(lockKey);
        }
    }
}
