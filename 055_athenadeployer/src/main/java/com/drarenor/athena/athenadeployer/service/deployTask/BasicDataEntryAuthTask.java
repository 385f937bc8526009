/*
 * Grants IAM authorization for the statements in an application's data entries. createDeployTask
 * builds an AuthParam with either the common-app or the standard builder, then fills
 * needAuthorizeSys. doDeployExecute runs the matching assignment and policy calls and records
 * needAuthorizeSys under "needAuthorizeDataEntrys". createSwitchTask reads those records back for
 * the target environment, together with the recorded "application" JSON, to build a
 * GmcUpdateParam. doSwitchExecute attaches the previously recorded authorization keys, calls the
 * common or standard GMC update, and records the assignments under "needAuthorizeKeyDataEntrys";
 * the next switch reads that key as its history.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 基礎資料
 */
@Slf4j
@Component
public class BasicDataEntryAuthTask extends AbstractDeployTaskNode<DeployTask>{

    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        //基础资料控制的数据为dataEntry中的statement
        List<JSONObject> dataEntryList = parseCompileFileResult.getDataEntryList();
        List<JSONObject> activityConfigList = parseCompileFileResult.getActivityConfigList();
        // Computed before the emptiness check. Whether a task exists depends only on
        // dataEntryList, not on this filtered list.
        List<JSONObject> needAuthorizeDataEntries = deployServiceV4.filterNeedAuthStatements(activityConfigList, dataEntryList);
        if (CollUtil.isNotEmpty(dataEntryList)){
            DeployTask deployTask = initDeployTask(deployParam);
            ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
            // The Boolean is unboxed in the branch below, so getCommonApp must not return null.
            Boolean commonApp = getCommonApp(parseCompileFileResult);
            AuthParam authParam;
            if (commonApp){
                authParam = commonAllStatementAuthParam(deployParam, dataEntryList, needAuthorizeDataEntries, applicationData,parseCompileFileResult);
            }else {
                authParam = standardAllStatementAuthParam(deployParam, dataEntryList, needAuthorizeDataEntries, applicationData,getIamModuleId());
            }
            //对当前编译应用的所有dataEntry去筛选出需要授权的动作包装成需要授权的动作list，交给后续授权
            Map<String, Object> codeIamMap = activityConfigList.stream().filter(config -> {
                String prefix = config.getString("authorityPrefix");
                Object iamCondition = config.get("iamCondition");
                return StrUtil.isNotBlank(prefix) && Objects.nonNull(iamCondition);
            }).collect(Collectors.toMap(config -> config.getString("code"), config -> config.get("iamCondition"), (oldValue, newValue) -> oldValue));
            // The final list combines the entries that need authorization, matched against
            // codeIamMap, with the statements from dataEntryList that filterNoNeedAuthStatements
            // returns given that list.
            List<JSONObject> jsonObjects = filterNeedAuthSysDataEntry(needAuthorizeDataEntries, codeIamMap);
            jsonObjects.addAll(filterNoNeedAuthStatements(dataEntryList,jsonObjects));
            authParam.setNeedAuthorizeSys(jsonObjects);
            deployTask.compressSetPublishParam(authParam);
            return deployTask;
        }else {
            return null;
        }
    }

    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        Env env = getPublishEnv(applicationData.getApplication(),deployParam.getEnvServiceId());
        List<DeployParamRecord> dataRntryList = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "needAuthorizeDataEntrys",null);
        // No records from an earlier deploy in this environment means no switch task.
        if(dataRntryList.isEmpty()){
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
        List<JSONObject> assignmentList = dataRntryList.stream().map(DeployParamRecord::getValue).collect(Collectors.toList());
        authParam.setCommonApp(commonApp);
        // The current user's tenant and token are stored in the task parameter, so the switch
        // later runs with the values captured here.
        GmcUpdateParam gmcUpdateParam = new GmcUpdateParam()
                .setTenantId(user.getTenantId())
                .setAssignmentList(assignmentList)
                .setToken(user.getToken())
                .setApplication(applicationData.getApplication())
                .setEnv(deployParam.getEnv())
                .setAppJson(appJson)
                .setNeedButtonAuth(true);
        authParam.setGmcUpdateParam(gmcUpdateParam);
        deployTask.compressSetPublishParam(authParam);
        return deployTask;
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        log.info("BasicDataEntryAuthTask executing");
        AuthParam basicDataEntryAuthParam = task.decompressGetPublishParam(new TypeReference<AuthParam>(){});
        // The same common-app flag chosen in createDeployTask picks the pair of IAM calls:
        // assignment first, then policy.
        if(basicDataEntryAuthParam.getCommonApp()){
            commonIamAssignmentAuthorize(task, basicDataEntryAuthParam);
            commonIamAddPolicy(task, basicDataEntryAuthParam);
        }else {
            iamAssignmentAuthorize(task,basicDataEntryAuthParam);
            iamAddPolicy(task,basicDataEntryAuthParam);
        }
        // Recorded under the compile data code. createSwitchTask reads this key back.
        deployServiceV4.recordLatestDeployParam(basicDataEntryAuthParam.getApplication(), basicDataEntryAuthParam.getEnv(), task.getCompileDataCode(), "needAuthorizeDataEntrys", basicDataEntryAuthParam.getNeedAuthorizeSys());
    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        log.info("BasicDataEntryAuthTask executing");
        AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AuthParam>(){});
        GmcUpdateParam gmcUpdateParam = authParam.getGmcUpdateParam();
        // The history is computed when the switch executes, not when the task is created, so it
        // reflects the most recent prior switch.
        gmcUpdateParam.setNeedDelAuthKeyAssignMap(getAssignmentHistoryAuthKeyMap(task));
        // Keeps the user token out of the log line.
        SimplePropertyPreFilter logFilter = new SimplePropertyPreFilter();
        logFilter.getExcludes().add("token");
        log.info("BasicDataEntryAuthTask doSwitchExecute  updateGmcMoudle param= {}", JSONObject.toJSONString(gmcUpdateParam, logFilter));
        if (authParam.getCommonApp()){
            // Only the common-app path sets the switch version before updating.
            gmcUpdateParam.setVersion(EnvOperateEnum.SWITCH.getVersion());
            backendApiHelper.updateCommonGmcMoudle(gmcUpdateParam);
        } else {
            backendApiHelper.updateGmcMoudle(gmcUpdateParam);
        }
        // Recorded under the deploy number; getAssignmentHistoryAuthKeyMap reads this key on the
        // next switch.
        deployServiceV4.recordLatestDeployParam(gmcUpdateParam.getApplication(), gmcUpdateParam.getEnv(), task.getDeployNo(), "needAuthorizeKeyDataEntrys", gmcUpdateParam.getAssignmentList());
    }

    /**
     * 查询历史部署信息中的 需要授权 按钮动作的id和key信息map，key为历史授权记录的id，value为授权key
     *
     * @param task
     * @return key为历史授权记录的id，value为授权key
     */
    private JSONObject getAssignmentHistoryAuthKeyMap(DeployTask task) {
        // Only non-empty assignments with a non-empty iamCondition array produce an entry. For
        // example, {"id":"a1","iamCondition":[{"key":"k1"},{"key":"k2"}]} gives a1 mapped to [k1,
        // k2]. A later assignment with the same id overwrites the earlier one.
        JSONObject assignmentMap = new JSONObject();
        List<DeployParamRecord> dataRntryList = deployServiceV4.queryDeployParamRecords(task.getApplication(), task.getEnv(), "needAuthorizeKeyDataEntrys", null);
        List<JSONObject> assignmentList = dataRntryList.stream().map(DeployParamRecord::getValue).collect(Collectors.toList());
        for (JSONObject assignment : assignmentList) {
            if (CollectionUtil.isNotEmpty(assignment)) {
                List<String> authKeyList = new ArrayList<>();
                JSONArray iamCondition = assignment.getJSONArray("iamCondition");
                if (Objects.nonNull(iamCondition)&& !iamCondition.isEmpty()) {
                    for (Object object : iamCondition) {
                        // The JSON string round trip turns each array element into a JSONObject,
                        // whatever type it was parsed as.
                        JSONObject jsonObject = JSONObject.parseObject(JSONObject.toJSONString(object));
                        authKeyList.add(jsonObject.getString("key"));
                    }
                    assignmentMap.put(assignment.getString("id"), authKeyList);
                }
            }
        }
        return assignmentMap;
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.BASIC_DATA_ENTRY_AUTH;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.BASIC_DATA_ENTRY_AUTH;
    }

    @Override
    public Boolean deployCustomCreateDeployDetailFlag() {
        return true;
    }

    @Override
    String getIamModuleId() {
        return "basicDataEntry";
    }
}
