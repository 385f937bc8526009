/*
 * Creates or updates a GMC commodity as a deploy step. createDeployTask builds a task only when
 * the compiled application's appType is 10 or 11, and stores the whole application JSON compressed
 * as its publish parameter. doDeployExecute later decompresses that same JSON and sends it, with
 * the task's environment, to the deploy service helper.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.http.deployService.DeployServiceApiHelper;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class CreateAndUpdateGmcTask extends AbstractDeployTaskNode<DeployTask> {

    @Autowired
    private DeployServiceApiHelper deployServiceApiHelper;

    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        JSONObject application = parseCompileFileResult.getApplication();
        // The null check comes first because getInteger yields null when "appType" is absent, and
        // calling equals on that null would throw. Any other appType returns null, which means no
        // task.
        if(application.getInteger("appType")!=null &&
                (application.getInteger("appType").equals(10) ||
                        application.getInteger("appType").equals(11)))
        {
            DeployTask deployTask = initDeployTask(deployParam);
            deployTask.compressSetPublishParam(application);
            return deployTask;
        }
        return null;
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        log.info("CreateGmcTask executing");
        // The anonymous TypeReference subclass keeps the generic target type at runtime, so
        // fastjson can rebuild the JSONObject that compressSetPublishParam stored.
        JSONObject application = task.decompressGetPublishParam(new TypeReference<JSONObject>() {});
        deployServiceApiHelper.createGmcCommodity(task.getEnv(),application);
    }

    @Override
    DeployTaskTypeEnum getDeployType(){
        return DeployTaskTypeEnum.GMC_CREATE_UPDATE;
    }
}
