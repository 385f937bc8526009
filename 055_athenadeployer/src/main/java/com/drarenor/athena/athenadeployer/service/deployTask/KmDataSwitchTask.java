/*
 * Switches an application's version in KM through the deploy service. A request carrying the
 * current user's tenant and token, the deploy id and the application is built and stored
 * compressed on the task when the task is created. At execution it is sent, and the task is then
 * left waiting for the result.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.http.deployService.dto.SwitchAppReqDto;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * km数据切版：经部署服务交给KM切换应用版本，任务等待KM的执行结果（changeKmDataPublishStatus / checkKmTaskStatus）
 */
@Component
@Slf4j
public class KmDataSwitchTask extends AbstractDeployTaskNode<DeployTask> {

    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        DeployTask deployTask = initSwitchTask(deployParam);
        SwitchAppReqDto switchAppReqDto = new SwitchAppReqDto();
        switchAppReqDto.setDeployTenantId(AthenaUserLocal.getUser().getTenantId());
        switchAppReqDto.setDeployerToken(AthenaUserLocal.getUser().getToken());
        switchAppReqDto.setDeployerLogId(deployParam.getId());
        switchAppReqDto.setDeployId(deployParam.getId());
        switchAppReqDto.setApplication(deployTask.getApplication());
        deployTask.compressSetPublishParam(switchAppReqDto);
        return deployTask;
    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        log.info("KmDataSwitchTask executing");
        // The detail record is labelled with the switch type's content, not a deploy type.
        createStartDeployDetail(task.getType(), task.getDeployNo(), task.getApplication(), getSwitchType().getContent());
        deployServiceApiHelper.switchApp(task.getEnv(), task.decompressGetPublishParam(new TypeReference<SwitchAppReqDto>() {}));
    }

    @Override
    void switchPostHandle(DeployTask task) {
        // Left waiting after the request is sent, as with the publish task.
        updateTaskStatus("waitingExecuteResult", task);
    }

    /**
     * Returns true; doSwitchExecute writes the start detail itself.
     */
    @Override
    public Boolean switchCustomCreateDeployDetailFlag() {
        return true;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.KM_DATA_SWITCH;
    }
}
