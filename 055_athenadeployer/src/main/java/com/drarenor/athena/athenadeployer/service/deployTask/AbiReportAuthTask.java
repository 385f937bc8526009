/*
 * Builds and runs the deploy step that grants IAM authorization for the ABI report statements of
 * one application, in two flows. On deploy, createDeployTask picks the ABI statements out of the
 * compiled file, builds an AuthParam for a common or a standard app, and stores it compressed on
 * the task. doDeployExecute then authorizes assignments, adds policies and records the statement
 * list under the key needAuthorizeAbiStatements. On switch, createSwitchTask reads that record
 * back together with the stored application record, and doSwitchExecute sends both as a GMC module
 * update.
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

@Slf4j
@Component
public class AbiReportAuthTask extends AbstractDeployTaskNode<DeployTask> {

    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        List<JSONObject> statementList = parseCompileFileResult.getStatementList();
        // A null or empty statement list yields no task. Returning null here and at the other
        // exits tells the caller that this node has nothing to do.
        if (CollUtil.isNotEmpty(statementList)) {
            List<JSONObject> abiStatementList = statementList.stream()
                    .filter(t -> isAbiStatement(t.getString("pattern"), t.getString("category")))
                    .collect(Collectors.toList());
            if (abiStatementList.isEmpty()) {
                return null;
            }
            List<JSONObject> activityConfigList = parseCompileFileResult.getActivityConfigList();
            // Statements are narrowed by activity config. The full abiStatementList is still
            // passed on below, so statements left out here can return through
            // filterNoNeedAuthStatements.
            List<JSONObject> needAuthorizeAbiStatements = deployServiceV4.filterNeedAuthStatements(activityConfigList, abiStatementList);
            DeployTask deployTask = initDeployTask(deployParam);
            ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
            // The Boolean is unboxed by the if, so getCommonApp must not return null or a
            // NullPointerException is thrown.
            Boolean commonApp = getCommonApp(parseCompileFileResult);
            AuthParam authParam;
            if(commonApp){
                authParam = commonAllStatementAuthParam(deployParam, abiStatementList, needAuthorizeAbiStatements, applicationData, parseCompileFileResult);
            }else{
                // Standard apps pass the IAM module id "report" from getIamModuleId. Common apps
                // pass the parsed compile result instead.
                authParam = standardAllStatementAuthParam(deployParam, abiStatementList, needAuthorizeAbiStatements, applicationData, getIamModuleId());
            }
            List<JSONObject> jsonObjects = filterNeedAuthSysStatements(needAuthorizeAbiStatements);
            // The list returned by filterNeedAuthSysStatements must accept addAll. It receives the
            // ABI statements that the filter judged not to need authorization, with the already
            // selected ones passed in as the second argument.
            jsonObjects.addAll(filterNoNeedAuthStatements(abiStatementList,jsonObjects));
            authParam.setNeedAuthorizeSys(jsonObjects);
            deployTask.compressSetPublishParam(authParam);
            return deployTask;
        }
        return null;
    }

    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        Env env = getPublishEnv(applicationData.getApplication(), deployParam.getEnvServiceId());
        // This reads back what doDeployExecute recorded under the same key. If nothing was
        // recorded for this application and environment, no switch task is created.
        List<DeployParamRecord> abiList = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "needAuthorizeAbiStatements", null);
        if (abiList.isEmpty()) {
            return null;
        }
        List<DeployParamRecord> applications = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "application", null);
        // The first "application" record supplies both the JSON sent as appJson and the commonApp
        // flag that later picks the GMC endpoint.
        JSONObject appJson = applications.get(0).getValue();
        Boolean commonApp = appJson.getBoolean("commonApp");
        DeployTask deployTask = initSwitchTask(deployParam);
        AuthParam authParam = new AuthParam();
        // The tenant id and token are captured from the current user when the task is created and
        // are then carried inside the compressed parameter.
        AthenaUser user = AthenaUserLocal.getUser();

        List<JSONObject> assignmentList = abiList.stream().map(DeployParamRecord::getValue).collect(Collectors.toList());
        authParam.setCommonApp(commonApp);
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
        log.info("AbiReportAuthTask executing");
        AuthParam abiReportAuthParam = task.decompressGetPublishParam(new TypeReference<AuthParam>() {
        });
        // The branch order matters: assignments are authorized before policies are added. An
        // exception from either call skips the record below, so a failed deploy leaves the
        // previous needAuthorizeAbiStatements record in place.
        if (abiReportAuthParam.getCommonApp()) {
            commonIamAssignmentAuthorize(task, abiReportAuthParam);
            commonIamAddPolicy(task, abiReportAuthParam);
        } else {
            iamAssignmentAuthorize(task, abiReportAuthParam);
            iamAddPolicy(task, abiReportAuthParam);
        }
        deployServiceV4.recordLatestDeployParam(abiReportAuthParam.getApplication(),abiReportAuthParam.getEnv(),
                task.getCompileDataCode(), "needAuthorizeAbiStatements",abiReportAuthParam.getNeedAuthorizeSys());
    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        log.info("AbiReportAuthTask executing");
        AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AuthParam>() {
        });
        GmcUpdateParam gmcUpdateParam = authParam.getGmcUpdateParam();
        //商模勾选应用
        if (authParam.getCommonApp()) {
            // Only common apps have their version overwritten with the SWITCH version before
            // sending. The standard path sends the parameter exactly as createSwitchTask built it.
            gmcUpdateParam.setVersion(EnvOperateEnum.SWITCH.getVersion());
            backendApiHelper.updateCommonGmcMoudle(gmcUpdateParam);
        } else {
            backendApiHelper.updateGmcMoudle(gmcUpdateParam);
        }
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.ABI_REPORT_AUTH;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.ABI_REPORT_AUTH;
    }

    @Override
    public Boolean deployCustomCreateDeployDetailFlag() {
        return true;
    }

    @Override
    String getIamModuleId() {
        return "report";
    }

}
