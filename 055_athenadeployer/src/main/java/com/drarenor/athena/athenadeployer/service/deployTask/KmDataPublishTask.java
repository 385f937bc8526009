/*
 * Publishes application data to KM through the deploy service. At creation it freezes a request
 * into the task, and at execution it sends that request. After sending, the task is left waiting
 * rather than finished. The request is built while the current user is available, so execution
 * only needs the stored, compressed payload.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.http.deployService.dto.DeployAppReqDto;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;

import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * km数据发布：经部署服务交给KM发布应用数据，任务等待KM的执行结果（changeKmDataPublishStatus / checkKmTaskStatus）
 */
@Component
@Slf4j
public class KmDataPublishTask extends AbstractDeployTaskNode<DeployTask> {

    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        DeployTask deployTask = initDeployTask(deployParam);
        DeployAppReqDto deployAppReqDto = new DeployAppReqDto();
        deployAppReqDto.setDeployTenantId(AthenaUserLocal.getUser().getTenantId());
        deployAppReqDto.setDeployerToken(AthenaUserLocal.getUser().getToken());
        deployAppReqDto.setDeployerLogId(deployParam.getId());
        deployAppReqDto.setDeployId(deployParam.getId());
        deployAppReqDto.setApplication(deployTask.getApplication());
        deployAppReqDto.setAppId(deployTask.getApplication());
        deployAppReqDto.setType("app");
        deployAppReqDto.setFileId(parseCompileFileResult.getCompileData().getString("compiledDataFileId"));
        deployAppReqDto.setTenantIds(deployParam.getTenantUsers().stream().map(TenantUser::getTenantId).collect(Collectors.toList()));
        // The request is stored compressed on the task; doDeployExecute reads it back with the
        // same DTO type.
        deployTask.compressSetPublishParam(deployAppReqDto);
        return deployTask;
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        log.info("KmDataPublishTask executing");
        // Writes its own start detail record, which matches the custom-detail flag below.
        createStartDeployDetail(task.getType(), task.getDeployNo(), task.getApplication(), getDeployType().getContent());
        // The target environment is taken from the task, not from the request.
        deployServiceApiHelper.deployApp(task.getEnv(), task.decompressGetPublishParam(new TypeReference<DeployAppReqDto>() {}));
    }

    @Override
    void deployPostHandle(DeployTask task) {
        // The task ends in waitingExecuteResult, not a finished state, because only the request
        // was sent here.
        updateTaskStatus("waitingExecuteResult", task);
    }

    /**
     * Returns true; this node creates its start detail itself in doDeployExecute.
     */
    @Override
    public Boolean deployCustomCreateDeployDetailFlag() {
        return true;
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.KM_DATA_PUBLISH;
    }
}
