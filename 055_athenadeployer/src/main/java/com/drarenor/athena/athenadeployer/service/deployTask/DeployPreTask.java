/*
 * Starts a deploy run. It marks the run's deploy log as executing, parses the compiled package
 * named by the first application entry, and hands the parse result to the task factory. The
 * factory creates the concrete tasks for this deploy.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 发布预处理：发布记录转为执行中，解析编译包并创建本次发版的任务
 */
@Component
@Slf4j
public class DeployPreTask extends AbstractDeployTaskNode<DeployParamV3> {

    @Override
    protected void doDeployExecute(DeployParamV3 deployParam) {
        log.info("DeployPreTask executing");
        // Only the first entry is read, so the list must not be empty.
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        // The log is looked up by application and deploy id and must exist, because it is written
        // to at once.
        DeployLog deployLog = deployLogDao.selectByApplicationAndDeployNo(applicationData.getApplication(), deployParam.getId());
        // Set to executing before parsing, so a parse or task-creation failure happens after the
        // run is already shown as in progress.
        deployLog.setResult("executing");
        deployLogDao.save(deployLog);
        // The fourth argument is passed as null.
        ParseCompileFileResult parseCompileFileResult = deployServiceV4.parseFileData(deployParam.getId(), applicationData.getApplication(),
                applicationData.getCompileDataCode(), null);
        // Produces the downstream tasks from the same parse result, so they all share this run's
        // compiled data.
        deployTaskFactory.generateNewDeployTask(deployParam, parseCompileFileResult);
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.DEPLOY_PRE;
    }
}
