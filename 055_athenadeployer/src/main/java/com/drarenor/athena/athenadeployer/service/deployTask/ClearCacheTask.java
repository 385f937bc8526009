/*
 * Builds and runs a cache reset task for both deploy and switch. Environment, tenant id and the
 * first application's type are stored in the task at creation, and the app type decides at
 * execution which caches are reset. The switch path runs exactly the same reset as deploy.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.enums.AppTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class ClearCacheTask extends AbstractDeployTaskNode<DeployTask> {
    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        // No condition is checked, so this method always returns a task.
        DeployTask deployTask = initDeployTask(deployParam);
        ClearCacheParam clearCacheParam = new ClearCacheParam();
        clearCacheParam.setEnv(deployParam.getEnv());
        // The tenant comes from the user bound to the current thread when the task is built.
        clearCacheParam.setTenantId(AthenaUserLocal.getUser().getTenantId());
        // Only the first application's type is stored; an empty application list would throw here.
        clearCacheParam.setAppType(deployParam.getApplicationDataList().get(0).getApplicationInfoDto().getAppType());
        deployTask.compressSetPublishParam(clearCacheParam);
        return deployTask;
    }

    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        // Stores the same parameters as the deploy path, so both executions behave alike.
        DeployTask deployTask = initSwitchTask(deployParam);
        ClearCacheParam clearCacheParam = new ClearCacheParam();
        clearCacheParam.setEnv(deployParam.getEnv());
        clearCacheParam.setTenantId(AthenaUserLocal.getUser().getTenantId());
        clearCacheParam.setAppType(deployParam.getApplicationDataList().get(0).getApplicationInfoDto().getAppType());
        deployTask.compressSetPublishParam(clearCacheParam);
        return deployTask;
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        log.info("ClearCacheTask executing");
        ClearCacheParam clearCacheParam = task.decompressGetPublishParam(new TypeReference<ClearCacheParam>() {
        });
        Integer appType = clearCacheParam.getAppType();
        // Every app type except AGILE_INQUIRY resets the km cache.
        if(!Objects.equals(appType,AppTypeEnum.AGILE_INQUIRY.getAppType())) {
            backendApiHelper.kmCacheReset(clearCacheParam.getEnv(), clearCacheParam.getTenantId());
        }
        // The atmc cache is reset only for types other than AGILE_DATA and AGILE_INQUIRY: an
        // AGILE_DATA app gets only the km reset, and an AGILE_INQUIRY app gets neither.
        if(!Objects.equals(appType,AppTypeEnum.AGILE_DATA.getAppType()) && !Objects.equals(appType,AppTypeEnum.AGILE_INQUIRY.getAppType())) {
            backendApiHelper.atmcCacheReset(clearCacheParam.getEnv());
        }
    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        // Switch reuses the deploy logic, reading the parameters stored by createSwitchTask.
        doDeployExecute(task);
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.CLEAR_CACHE;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.CLEAR_CACHE;
    }

    @Override
    public String deployDetailLevel() {
        // Overrides the task's detail level with warn.
        return "warn";
    }

    /**
     * Serialized into the task at creation and read back with the same type in doDeployExecute.
     */
    @Getter
    @Setter
    public static class ClearCacheParam {
        private String env;
        private String tenantId;

        /**
         * app类型
         */
        private Integer appType;

    }
}
