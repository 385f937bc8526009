/*
 * Grants IAM authorization for big-screen triggers, always through the standard, non-common
 * application path. createDeployTask keeps the screen triggers that carry an authority prefix and
 * builds an AuthParam with needAuthorizeSys. doDeployExecute runs assignment and then policy, and
 * records needAuthorizeSys under "needAuthorizeTriggerData". createSwitchTask rebuilds a
 * GmcUpdateParam from those records and the environment's "application" record, and
 * doSwitchExecute passes it to updateGmcMoudle.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.GmcUpdateParam;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 大屏授权
 */
@Slf4j
@Component
public class BigScreenAuthTask extends AbstractDeployTaskNode<DeployTask>{

    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        // 获取trigger中的viewType为screen的数据
        List<JSONObject> triggerList = parseCompileFileResult.getTriggerList();
        if (CollectionUtils.isEmpty(triggerList)) {
            return null;
        }
        // A trigger is kept only if viewType is exactly "screen" and authorityPrefix is non-empty.
        // For example, {"viewType":"screen","authorityPrefix":""} is dropped. If nothing is kept,
        // no task is created.
        List<JSONObject> screen = triggerList.stream().filter(trigger -> StringUtils.isNotEmpty(trigger.getString("authorityPrefix")) && StringUtils.equals(trigger.getString("viewType"), "screen")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(screen)) {
            return null;
        }
        DeployTask deployTask = initDeployTask(deployParam);
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        //app为非通用 -- BigScreenAuthTask 大屏授权应为标准应用对应的数据授权
        AuthParam authParam = standardStatementAuthParam(deployParam, screen, applicationData,getIamModuleId());
        // 筛选出来需要做授权的大屏
        List<JSONObject> needAuthorizeSysTriggers = filterNeedAuthSysStatements(screen);
        authParam.setNeedAuthorizeSys(needAuthorizeSysTriggers);
        deployTask.compressSetPublishParam(authParam);
        return deployTask;
    }

    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        Env env = getPublishEnv(applicationData.getApplication(),deployParam.getEnvServiceId());
        // These are the records doDeployExecute writes. Without them there is nothing to switch.
        List<DeployParamRecord> recordList = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "needAuthorizeTriggerData", null);
        if(recordList.isEmpty()){
            return null;
        }
        //获取该环境部署是否为通用应用
        List<DeployParamRecord> applications = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "application", null);
        // Assumes an "application" record exists for this environment. An empty result makes
        // get(0) throw IndexOutOfBoundsException.
        JSONObject appJson = applications.get(0).getValue();
        Boolean commonApp = appJson.getBoolean("commonApp");
        DeployTask deployTask = initSwitchTask(deployParam);
        AuthParam authParam = new AuthParam();
        AthenaUser user = AthenaUserLocal.getUser();
        List<JSONObject> assignmentList = recordList.stream().map(DeployParamRecord::getValue).collect(Collectors.toList());
        // The flag is stored, but doSwitchExecute does not read it and always calls
        // updateGmcMoudle.
        authParam.setCommonApp(commonApp);
        // Unlike the data-entry switch, no button authorization flag and no history of earlier
        // keys are attached.
        GmcUpdateParam gmcUpdateParam = new GmcUpdateParam()
                .setTenantId(user.getTenantId())
                .setAssignmentList(assignmentList)
                .setToken(user.getToken())
                .setApplication(applicationData.getApplication())
                .setEnv(deployParam.getEnv())
                .setAppJson(appJson);
        authParam.setGmcUpdateParam(gmcUpdateParam);
        deployTask.compressSetPublishParam(authParam);
        return deployTask;
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.AGILE_DATA_BIG_SCREEN_AUTH;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.AGILE_DATA_BIG_SCREEN_AUTH;
    }

    @Override
    String getIamModuleId() {
        return "bigScreen";
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        log.info("BigScreenDeployAuthTask executing");
        AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AuthParam>(){});
        iamAssignmentAuthorize(task,authParam);
        iamAddPolicy(task,authParam);
        // 记录触发器需授权的大屏授权动作
        deployServiceV4.recordLatestDeployParam(task.getApplication(), authParam.getEnv(), task.getCompileDataCode(), "needAuthorizeTriggerData", authParam.getNeedAuthorizeSys());
    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        log.info("BigScreenSwitchAuthTask executing");
        AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AuthParam>(){});
        GmcUpdateParam gmcUpdateParam = authParam.getGmcUpdateParam();
        // Nothing is recorded after the switch, so "needAuthorizeTriggerData" keeps the values
        // written by the last deploy.
        backendApiHelper.updateGmcMoudle(gmcUpdateParam);
    }
}
