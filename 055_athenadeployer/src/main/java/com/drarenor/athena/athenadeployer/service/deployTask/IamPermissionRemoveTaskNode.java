/*
 * Builds and runs a task that revokes IAM permissions granted by an application's earlier
 * authorizations that are no longer in use. At task creation it loads the stored authorization
 * record for the first application and the target env. It then removes from the record's five
 * lists (tbb reports, abi reports, other reports, start projects and basic data entries) each
 * entry whose code is still present and whose tenant is being deployed, and compresses what
 * remains into the task as its payload. The deploy path compares against the current compile
 * result, and the switch path compares against the authorization tasks of the last publish. At
 * execution both paths decompress the record and send one batch delete request to the IAM service
 * for the task's env.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.IamAuthInfoRecord;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.IamAssignmentAuthorizeParam;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env;
import com.drarenor.athena.dto.application.ApplicationInfoDto;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.drarenor.athena.athenadeployer.http.deployService.dto.DeletePermissionReqDto;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * iam权限清除任务节点
 */
@Component
@Slf4j
public class IamPermissionRemoveTaskNode extends AbstractDeployTaskNode<DeployTask> {
    /**
     * Returns null, meaning no task, when no record exists or when nothing is left to delete after
     * filtering. Example: tbbReport holds {A,t1}, {B,t1} and {B,t2}, the compile yields tbb codes
     * {A}, and the deploy targets tenant t1. Then {A,t1} is removed, and {B,t1} and {B,t2} stay in
     * the payload to be revoked at execution.
     */
    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        //从record表中获取上次授权信息
        String env = deployParam.getEnv();
        // Precondition: the application data list holds at least one entry, and only the first is
        // consulted.
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        // The record holds what was authorized before for this application in this env. Without it
        // nothing is known to revoke.
        IamAuthInfoRecord iamAuthInfoRecord = iamAuthInfoRecordDao.selectByApplicationAndEnv(applicationData.getApplication(), env);
        if (iamAuthInfoRecord==null){
            return null;
        }
        //分别拿到报表和启动项目的授权list
        //挑选出本次已经删除的语法删除对应授权
        List<IamAuthInfoRecord.AuthInfo> tbbReport = iamAuthInfoRecord.getTbbReport();
        List<IamAuthInfoRecord.AuthInfo> abiReport = iamAuthInfoRecord.getAbiReport();
        List<IamAuthInfoRecord.AuthInfo> otherReport = iamAuthInfoRecord.getOtherReport();
        List<IamAuthInfoRecord.AuthInfo> startProject = iamAuthInfoRecord.getStartProject();
        List<IamAuthInfoRecord.AuthInfo> dataEntry = iamAuthInfoRecord.getDataEntry();

        parseCompileFileResult.getActivityConfigList();
        List<JSONObject> statementList = parseCompileFileResult.getStatementList();
        //获取本次编译的报表 --语句
        List<JSONObject> tbbStatement = statementList.stream().filter(t -> isTbbStatement(t.getString("pattern"), t.getString("category"))).collect(Collectors.toList());
        List<JSONObject> abiStatement = statementList.stream().filter(t -> isAbiStatement(t.getString("pattern"), t.getString("category"))).collect(Collectors.toList());
        List<JSONObject> otherStatement = statementList.stream().filter(t -> !isAbiStatement(t.getString("pattern"), t.getString("category")) && !isTbbStatement(t.getString("pattern"), t.getString("category"))).collect(Collectors.toList());
        //获取本次部署的租户
        Set<String> tenantUsers = deployParam.getTenantUsers().stream().map(TenantUser::getTenantId).collect(Collectors.toSet());
        // When the compile produced no statements, the three report lists are left whole, so every
        // recorded report authorization stays in the payload for deletion.
        if (CollectionUtils.isNotEmpty(statementList)){
            //获取本次编译的tbb报表,abi报表和其它报表 --语句的code
            Set<String> tbbCodes = tbbStatement.stream().map(s -> s.getString("code")).collect(Collectors.toSet());
            Set<String> abiCodes = abiStatement.stream().map(s -> s.getString("code")).collect(Collectors.toSet());
            Set<String> otherCodes = otherStatement.stream().map(s -> s.getString("code")).collect(Collectors.toSet());
            //判断当前编译语句删除对应的授权code和租户
            filterNeedDeleteIamAuthInfo(tbbReport, tbbCodes, tenantUsers);
            // Each category is filtered only against codes of the same category, so a code
            // compiled as abi does not keep a tbb entry with the same code.
            filterNeedDeleteIamAuthInfo(abiReport, abiCodes, tenantUsers);
            filterNeedDeleteIamAuthInfo(otherReport, otherCodes, tenantUsers);
        }
        //获取本次编译的启动项目数据
        List<JSONObject> startProjectList = parseCompileFileResult.getStartProjectList();
        // An empty or null start project list leaves every recorded start project entry in place,
        // so all of them are revoked.
        if (CollectionUtils.isNotEmpty(startProjectList)){
            //获取本次编译的启动项目的code
            Set<String> startProjectCodes = startProjectList.stream().map(s -> s.getString("code")).collect(Collectors.toSet());
            filterNeedDeleteIamAuthInfo(startProject, startProjectCodes, tenantUsers);
        }
        //获取本次编译的基础资料数据
        List<JSONObject> dataEntryList = parseCompileFileResult.getDataEntryList();
        // Basic data entries follow the same rule: without compiled data entries, every recorded
        // one is revoked.
        if (CollectionUtils.isNotEmpty(dataEntryList)){
            Set<String> dataEntryCodes = dataEntryList.stream().map(s -> s.getString("code")).collect(Collectors.toSet());
            filterNeedDeleteIamAuthInfo(dataEntry, dataEntryCodes, tenantUsers);
        }
        //存在即需要清除的授权信息
        if (tbbReport.isEmpty() && abiReport.isEmpty() && otherReport.isEmpty() && startProject.isEmpty() && dataEntry.isEmpty()){
            // Empty lists everywhere mean every earlier authorization is still in use, so no task
            // is created.
            return null;
        }
        //构建任务
        DeployTask deployTask = initDeployTask(deployParam);
        // The filtered record itself becomes the payload that doDeployExecute later decompresses.
        deployTask.compressSetPublishParam(iamAuthInfoRecord);
        return deployTask;
    }

    /**
     * Builds the switch-time removal task by comparing the stored record with what the last
     * publish authorized, not with a compile result. Unlike the deploy path, it returns a task
     * even when all five lists end up empty. It returns null only when the record or the last
     * publish log is missing.
     */
    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        String env = deployParam.getEnv();
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        IamAuthInfoRecord iamAuthInfoRecord = iamAuthInfoRecordDao.selectByApplicationAndEnv(applicationData.getApplication(), env);
        if (iamAuthInfoRecord==null){
            return null;
        }
        //获取当前租户
        Set<String> tenantUsers = deployParam.getTenantUsers().stream().map(TenantUser::getTenantId).collect(Collectors.toSet());
        // The last publish log is looked up in the publish env resolved from the env service id,
        // while the record is keyed by deployParam's env.
        Env publishEnv = getPublishEnv(applicationData.getApplication(), deployParam.getEnvServiceId());
        // Returns null when no publish log exists, so no task is created.
        DeployLog lastPublishLog = deployLogDao.findLastPublishLog(
                EnvOperateEnum.PUBLISH.getOperate(),
                publishEnv.getEnv(),
                applicationData.getApplication());
        if (lastPublishLog==null){
            return null;
        }
        //根据最近一次发布的日志，获取对应的个性化语句的授权code
        DeployTask dataEntryPublishTask = deployTaskDao.selectByApplicationAndDeployNoAndType(applicationData.getApplication(), lastPublishLog.getDeployNo(), DeployTaskTypeEnum.INDIVIDUAL_BASIC_DATA_ENTRY_AUTH.getType());
        // All five lookups use the last publish's deploy number, and each task type maps to one
        // list: basic data entry auth to dataEntry, other statement auth to otherReport, abi
        // report auth to abiReport, tbb report auth to tbbReport, and start project auth to
        // startProject.
        DeployTask otherReportPublishTask = deployTaskDao.selectByApplicationAndDeployNoAndType(applicationData.getApplication(), lastPublishLog.getDeployNo(), DeployTaskTypeEnum.INDIVIDUAL_OTHER_STATEMENT_AUTH.getType());
        DeployTask abiReportPublishTask = deployTaskDao.selectByApplicationAndDeployNoAndType(applicationData.getApplication(), lastPublishLog.getDeployNo(), DeployTaskTypeEnum.INDIVIDUAL_ABI_REPORT_AUTH.getType());
        DeployTask tbbReportPublishTask = deployTaskDao.selectByApplicationAndDeployNoAndType(applicationData.getApplication(), lastPublishLog.getDeployNo(), DeployTaskTypeEnum.INDIVIDUAL_TBB_REPORT_AUTH.getType());
        DeployTask startProjectPublishTask = deployTaskDao.selectByApplicationAndDeployNoAndType(applicationData.getApplication(), lastPublishLog.getDeployNo(), DeployTaskTypeEnum.INDIVIDUAL_START_PROJECT_AUTH.getType());
        // A missing publish task leaves its list unfiltered, so every entry of that kind stays in
        // the payload and is revoked on switch.
        if (dataEntryPublishTask!=null){
            AuthParam authParam = dataEntryPublishTask.decompressGetPublishParam(new TypeReference<AuthParam>() {});
            //获取个性化数据的iam数据
            List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams = authParam.getIamAssignmentAuthorizeParams();
            //获取当前编译的存在授权对象的code
            Set<String> codes = iamAssignmentAuthorizeParams.stream()
                    .map(i -> i.getAssignment().getString("code"))
                    .collect(Collectors.toSet());
            // Codes come from the key code of each stored assignment. Entries with such a code and
            // a current tenant are kept out of the deletion.
            filterNeedDeleteIamAuthInfo(iamAuthInfoRecord.getDataEntry(), codes, tenantUsers);
        }
        if (otherReportPublishTask!=null){
            //解析其它报表发布任务的授权列表
            AuthParam authParam = otherReportPublishTask.decompressGetPublishParam(new TypeReference<AuthParam>() {});
            //获取其他报表的授权列表
            List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams = authParam.getIamAssignmentAuthorizeParams();
            //获取当前编译的存在授权对象的code
            Set<String> codes = iamAssignmentAuthorizeParams.stream()
                    .map(i -> i.getAssignment().getString("code"))
                    .collect(Collectors.toSet());
            filterNeedDeleteIamAuthInfo(iamAuthInfoRecord.getOtherReport(), codes, tenantUsers);
        }
        if (abiReportPublishTask!=null){
            //解析abi报表发布任务的授权列表
            AuthParam authParam = abiReportPublishTask.decompressGetPublishParam(new TypeReference<AuthParam>() {});
            //获取abi报表的授权列表
            List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams = authParam.getIamAssignmentAuthorizeParams();
            //获取当前编译的存在授权对象的code
            Set<String> codes = iamAssignmentAuthorizeParams.stream()
                    .map(i -> i.getAssignment().getString("code"))
                    .collect(Collectors.toSet());
            filterNeedDeleteIamAuthInfo(iamAuthInfoRecord.getAbiReport(), codes, tenantUsers);
        }
        if (tbbReportPublishTask!=null){
            //解析tbb报表授权列表
            AuthParam authParam = tbbReportPublishTask.decompressGetPublishParam(new TypeReference<AuthParam>() {});
            //获取tbb报表的授权列表
            List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams = authParam.getIamAssignmentAuthorizeParams();
            //获取当前编译的存在授权对象的code
            Set<String> codes = iamAssignmentAuthorizeParams.stream()
                    .map(i -> i.getAssignment().getString("code"))
                    .collect(Collectors.toSet());
            filterNeedDeleteIamAuthInfo(iamAuthInfoRecord.getTbbReport(), codes, tenantUsers);
        }
        if (startProjectPublishTask!=null){
            //解析启动项目授权列表
            AuthParam authParam = startProjectPublishTask.decompressGetPublishParam(new TypeReference<AuthParam>() {});
            //获取启动项目的授权列表
            List<IamAssignmentAuthorizeParam> iamAssignmentAuthorizeParams = authParam.getIamAssignmentAuthorizeParams();
            //获取当前编译的存在授权对象的code
            Set<String> codes = iamAssignmentAuthorizeParams.stream()
                    .map(i -> i.getAssignment().getString("code"))
                    .collect(Collectors.toSet());
            filterNeedDeleteIamAuthInfo(iamAuthInfoRecord.getStartProject(), codes, tenantUsers);
        }
        // The record, after the filtering above, is the switch task's payload and is read back in
        // doSwitchExecute.
        DeployTask deployTask = initSwitchTask(deployParam);
        deployTask.compressSetPublishParam(iamAuthInfoRecord);
        return deployTask;
    }

    /**
     * 判断当前编译的项目是否存在授权code，存在则代表之前出现过,则需要删除过滤出来删除的coder
     */
    private void filterNeedDeleteIamAuthInfo(List<IamAuthInfoRecord.AuthInfo> authInfos,Set<String> codes,Set<String> tenantUsers){
        // Removal goes through the iterator so the list can shrink while it is walked, which a
        // for-each with list.remove would reject with ConcurrentModificationException. The list
        // must therefore be mutable.
        Iterator<IamAuthInfoRecord.AuthInfo> iterator = authInfos.iterator();
        while (iterator.hasNext()) {
            IamAuthInfoRecord.AuthInfo info = iterator.next();
            // An entry is dropped only when both its code and its tenant match, so an entry of
            // another tenant stays and is revoked later. Example: with codes {A} and tenants {t1},
            // {A,t1} is dropped, while {A,t2} and {B,t1} are kept.
            if (codes.contains(info.getCode()) && tenantUsers.contains(info.getTenantId())) {
                iterator.remove();
            }
        }
    }


    /**
     * 执行部署:删除授权
     */
    @Override
    protected void doDeployExecute(DeployTask task) {
        // The payload is the filtered record stored at creation, so only entries that survived
        // filtering are revoked.
        IamAuthInfoRecord publishParam = task.decompressGetPublishParam(new TypeReference<IamAuthInfoRecord>() {});
        deleteSelfAuth(task, publishParam);
    }

    /**
     * Turns the record into one batch delete request. The same call serves both deploy and switch
     * execution.
     */
    private void deleteSelfAuth(DeployTask task, IamAuthInfoRecord publishParam) {
        List<IamAuthInfoRecord.AuthInfo> startProject = publishParam.getStartProject();
        List<IamAuthInfoRecord.AuthInfo> dataEntry = publishParam.getDataEntry();
        List<IamAuthInfoRecord.AuthInfo> tbbReport = publishParam.getTbbReport();
        List<IamAuthInfoRecord.AuthInfo> abiReport = publishParam.getAbiReport();
        List<IamAuthInfoRecord.AuthInfo> otherReport = publishParam.getOtherReport();
        //组装请求对象
        ApplicationInfoDto applicationInfoDto = task.getApplicationInfoDto();
        DeletePermissionReqDto deletePermissionReqDto = new DeletePermissionReqDto();
        // For an individual application the permissions are filed under its source application
        // code, and otherwise under its own code.
        deletePermissionReqDto.setSysId(applicationInfoDto.isIndividual() ?
                applicationInfoDto.getSourceApplicationCode() :
                applicationInfoDto.getCode());
        // The tenant id comes from the user bound to the executing thread, not from the tenants
        // used during filtering.
        deletePermissionReqDto.setTenantId(AthenaUserLocal.getUser().getTenantId());
        // Common applications add each list without a type label. Other applications label start
        // projects startProject, data entries basicDataEntry, and all three report kinds report.
        if (applicationInfoDto!=null && applicationInfoDto.getCommonApp()!=null && applicationInfoDto.getCommonApp()){
            //公共应用
            deletePermissionReqDto.addCommonPermissionInfo(startProject,true);
            deletePermissionReqDto.addCommonPermissionInfo(dataEntry,true);
            deletePermissionReqDto.addCommonPermissionInfo(tbbReport,true);
            deletePermissionReqDto.addCommonPermissionInfo(abiReport,true);
            deletePermissionReqDto.addCommonPermissionInfo(otherReport,true);
        }else {
            deletePermissionReqDto.addPermissionInfo(startProject,"startProject",true);
            deletePermissionReqDto.addPermissionInfo(dataEntry,"basicDataEntry",true);
            deletePermissionReqDto.addPermissionInfo(tbbReport,"report",true);
            deletePermissionReqDto.addPermissionInfo(abiReport,"report",true);
            deletePermissionReqDto.addPermissionInfo(otherReport,"report",true);
        }
        //调用iam空间删除权限
        deployServiceApiHelper.iamBatchDeletePermissions(task.getEnv(), deletePermissionReqDto);
    }

    /**
     * 执行激活操作: 清除授权
     */
    @Override
    protected void doSwitchExecute(DeployTask task) {
        //获取发布参数
        IamAuthInfoRecord publishParam = task.decompressGetPublishParam(new TypeReference<IamAuthInfoRecord>() {});
        // Switch revokes exactly as deploy does; only the way the payload was filtered differs.
        deleteSelfAuth(task, publishParam);
    }

    /**
     * 获取当前部署任务节点的部署类型
     */
    @Override
    DeployTaskTypeEnum getDeployType() {
        // The deploy and switch types of this node share the name IAM_PERMISSION_REMOVAL in their
        // two enums.
        return DeployTaskTypeEnum.IAM_PERMISSION_REMOVAL;
    }

    /**
     * 获取当前切换任务节点的切换类型
     */
    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.IAM_PERMISSION_REMOVAL;
    }

}
