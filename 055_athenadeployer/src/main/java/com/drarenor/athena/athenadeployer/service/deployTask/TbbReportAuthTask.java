/*
 * Creates and runs the authorization step for TBB report statements, for both deploy and switch.
 * When the deploy task is created, it keeps only the TBB statements from the compile result and
 * builds an AuthParam through either the common or the standard path. That parameter is stored
 * compressed on the task, and execution later reads it back. Execution runs IAM assignment
 * authorization and policy addition, then records the authorized statements under
 * "needAuthorizeTbbStatements". Switch reads those records for the publish environment and passes
 * them on through a GmcUpdateParam, so it yields no task until a deploy has recorded them.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import cn.hutool.core.collection.CollUtil;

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
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class TbbReportAuthTask extends AbstractDeployTaskNode<DeployTask> {
    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        // A null return means no task is created. Creation stops this way when there are no
        // statements, no TBB statements or no activity config.
        List<JSONObject> statementList = parseCompileFileResult.getStatementList();
        if (CollUtil.isEmpty(statementList)) {
            return null;
        }

        List<JSONObject> tbbStatementList = statementList.stream().filter(t -> isTbbStatement(t.getString("pattern"), t.getString("category"))).collect(Collectors.toList());
        if (CollUtil.isEmpty(tbbStatementList)) {
            return null;
        }
        List<JSONObject> activityConfigList = parseCompileFileResult.getActivityConfigList();
        if (CollUtil.isEmpty(activityConfigList)){
            return null;
        }
        // This result feeds both AuthParam builders and is also the base of the needAuthorizeSys
        // list built below.
        List<JSONObject> needAuthorizeTbbStatements=deployServiceV4.filterNeedAuthStatements(activityConfigList,tbbStatementList);
        DeployTask deployTask = initDeployTask(deployParam);
        // Only the first application entry is used, so an empty application list would throw here.
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        // The common path receives the whole parse result. The standard path receives the IAM
        // module id, which is "report" for this task.
        Boolean commonApp = getCommonApp(parseCompileFileResult);
        AuthParam authParam ;
        if (commonApp) {
            authParam = commonAllStatementAuthParam(deployParam, tbbStatementList, needAuthorizeTbbStatements, applicationData,parseCompileFileResult);
        } else {
            authParam = standardAllStatementAuthParam(deployParam, tbbStatementList,  needAuthorizeTbbStatements,applicationData, getIamModuleId());
        }
        // needAuthorizeSys starts from the statements filterNeedAuthSysStatements returns. The TBB
        // statements that filterNoNeedAuthStatements returns against that list are then appended
        // to it, and this addAll changes the returned list in place.
        List<JSONObject> jsonObjects = filterNeedAuthSysStatements(needAuthorizeTbbStatements);
         jsonObjects.addAll(filterNoNeedAuthStatements(tbbStatementList,jsonObjects));
        authParam.setNeedAuthorizeSys(jsonObjects);
        deployTask.compressSetPublishParam(authParam);
        return deployTask;
    }

    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);

        Env env = getPublishEnv(applicationData.getApplication(),deployParam.getEnvServiceId());


        // Records are looked up by the env of the publish environment resolved from envServiceId,
        // not by deployParam.getEnv().
        List<DeployParamRecord> tbbRecordList = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "needAuthorizeTbbStatements", null);
        if(tbbRecordList.isEmpty()){
            return null;
        }

        List<DeployParamRecord> applications = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "application", null);
        // This assumes an "application" record exists whenever TBB records do; an empty result
        // would throw on get(0).
        JSONObject appJson = applications.get(0).getValue();
        Boolean commonApp = appJson.getBoolean("commonApp");

        DeployTask deployTask = initSwitchTask(deployParam);
        AuthParam authParam = new AuthParam();
        AthenaUser user = AthenaUserLocal.getUser();
        // Each stored record value becomes one assignment entry for the GMC update.
        List<JSONObject> assignmentList = tbbRecordList.stream().map(DeployParamRecord::getValue).collect(Collectors.toList());
        authParam.setCommonApp(commonApp);
        // The token and tenant are taken from the thread's user at creation time and saved, so
        // execution does not depend on the user present later.
        GmcUpdateParam gmcUpdateParam = new GmcUpdateParam().setTenantId(user.getTenantId())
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
    protected void doDeployExecute(DeployTask task) {
        log.info("TbbReportAuthTask executing");
        // The anonymous TypeReference subclass keeps the generic AuthParam type for fastjson
        // decompression.
        AuthParam tbbReportAuthParam = task.decompressGetPublishParam(new TypeReference<AuthParam>() {
        });
        //录入iam权限参数
        if (tbbReportAuthParam.getCommonApp()) {
            //录入iam-common部署参数
            commonIamAssignmentAuthorize(task, tbbReportAuthParam);
            //common iam add policy
            commonIamAddPolicy(task, tbbReportAuthParam);
        } else {

            iamAssignmentAuthorize(task, tbbReportAuthParam);
            iamAddPolicy(task, tbbReportAuthParam);
        }
        // The list recorded here is the one createSwitchTask later reads back under the same key.
        deployServiceV4.recordLatestDeployParam(
                task.getApplication(),
                tbbReportAuthParam.getEnv(),
                task.getCompileDataCode(),
                "needAuthorizeTbbStatements",
                tbbReportAuthParam.getNeedAuthorizeSys());

    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        log.info("TbbReportAuthTask executing");
        AuthParam tbbReportAuthParam = task.decompressGetPublishParam(new TypeReference<AuthParam>() {
        });
        GmcUpdateParam gmcUpdateParam = tbbReportAuthParam.getGmcUpdateParam();
        //common角色与租户
        if (tbbReportAuthParam.getCommonApp()) {
            // Only the common path stamps the SWITCH version onto the update parameter before
            // sending it.
            gmcUpdateParam.setVersion(EnvOperateEnum.SWITCH.getVersion());
            backendApiHelper.updateCommonGmcMoudle(gmcUpdateParam);
        } else {
            backendApiHelper.updateGmcMoudle(gmcUpdateParam);
        }
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.TBB_REPORT_AUTH;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.TBB_REPORT_AUTH;
    }


    @Override
    String getIamModuleId() {
        return "report";
    }


    @Override
    public Boolean deployCustomCreateDeployDetailFlag() {
        return true;
    }
}
