/*
 * Starts a switch run. It marks the deploy log of the first application entry as executing, then
 * asks the task factory for this run's switch tasks.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 切版预处理：切版记录转为执行中，并创建本次切版的任务
 */
@Component
@Slf4j
public class SwitchPreTask extends AbstractDeployTaskNode<DeployParamV3> {

    @Override
    protected void doSwitchExecute(DeployParamV3 deployParam) {
        log.info("SwitchPreTask executing");
        // Reads only the first application entry, so the list must not be empty; the matching log
        // must exist because it is written to at once.
        DeployLog deployLog = deployLogDao.selectByApplicationAndDeployNo(deployParam.getApplicationDataList().get(0).getApplication(), deployParam.getId());
        deployLog.setResult("executing");
        deployLogDao.save(deployLog);
        // Unlike the deploy path, no compiled package is parsed; the switch tasks are built from
        // the param alone.
        deployTaskFactory.generateNewSwitchTask(deployParam);
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.SWITCH_PRE;
    }
}
