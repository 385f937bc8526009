/*
 * Authorizes the "data-ask" IAM module in two phases. At deploy time, createDeployTask takes the
 * application config whose appType matches, with appType 6 or 12 only. It finds the iamConfig
 * module whose id equals getIamModuleId() and turns that module's actions into an AuthParam.
 * doDeployExecute applies the IAM assignments and policies, then records the subset needing
 * authorization under "needAuthorizeDataAskData". At switch time, createSwitchTask reads those
 * records and the stored "application" record back to build a GmcUpdateParam, which
 * doSwitchExecute sends to update the GMC module. A switch therefore only yields a task after a
 * deploy has recorded data for the same application and environment.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Slf4j
@Component
public class DataAskAuthTask extends AbstractDeployTaskNode<DeployTask>{

    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        JSONObject application = parseCompileFileResult.getApplication();
        List<JSONObject> applicationConfigList = parseCompileFileResult.getApplicationConfigList();
        // The stream picks the first config with the same appType as the application. When none
        // matches, it yields null and no task is created.
        if(application.getInteger("appType")!=null &&
                (application.getInteger("appType").equals(6) ||
                        application.getInteger("appType").equals(12) ))
        {
            //取appConfig
            JSONObject applicationConfig = applicationConfigList.stream()
                    .filter(aConfig -> aConfig.getInteger("appType").equals(application.getInteger("appType")))
                    .findFirst().orElse(null);

            log.info("applicationConfig:{}",applicationConfig);
            if(applicationConfig==null){
                return null;
            }
            // Without iamConfig there is no module list to search, so the method gives up here
            // instead of failing on the next line.
            if(applicationConfig.getJSONObject("iamConfig")==null){
                return null;
            }
            //取得data-ask的actions
            JSONArray moduleList = applicationConfig.getJSONObject("iamConfig").getJSONArray("module");
            // Each module item is serialized and parsed again so its "id" can be read whatever its
            // element type. Only modules with id "data-ask" are kept.
            List<Object> module = moduleList.stream()
                    .filter(item -> JSONObject.parseObject(JSON.toJSONString(item)).getString("id").equals(getIamModuleId())).collect(Collectors.toList());
            if(CollectionUtils.isEmpty(module)){
                return null;
            }
            // Only the first matching module is used. The cast assumes the array element is
            // already a JSONObject.
            JSONObject moduleJson = (JSONObject)module.get(0);
            JSONArray actions = moduleJson.getJSONArray("actions");
            if(CollectionUtils.isEmpty(actions)){
                return null;
            }

            List<JSONObject> assignList = actions.toJavaList(JSONObject.class);
            //组装任务
            DeployTask deployTask = initDeployTask(deployParam);
            // Only the first entry of the application data list is used to build the authorization
            // parameters.
            ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
            // All actions go into the standard AuthParam, while needAuthorizeSys below holds only
            // the subset chosen by filterNeedAuthSysDataAsk. doDeployExecute records that subset
            // for the switch phase.
            AbstractDeployTaskNode.AuthParam authParam = standardStatementAuthParam(deployParam, assignList, applicationData,getIamModuleId());
            //筛选需要授权的项
            List<JSONObject> needAuthorizeSysTriggers = filterNeedAuthSysDataAsk(assignList);
            authParam.setNeedAuthorizeSys(needAuthorizeSysTriggers);
            log.info("authParam:{}", authParam);
            deployTask.setPublishParam(authParam);
            return deployTask;
        }
        return null;
    }

    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam){
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        Env env = getPublishEnv(applicationData.getApplication(), deployParam.getEnvServiceId());
        // These are the records doDeployExecute wrote under "needAuthorizeDataAskData". An empty
        // list means nothing was marked for authorization, so no switch task is made.
        List<DeployParamRecord> recordList = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "needAuthorizeDataAskData", null);
        if(recordList.isEmpty()){
            return null;
        }
        //获取app内容
        List<DeployParamRecord> applications = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "application", null);
        // The value of the first "application" record supplies the app JSON. commonApp is null
        // when that JSON lacks the key.
        JSONObject appJson = applications.get(0).getValue();
        Boolean commonApp = appJson.getBoolean("commonApp");
        //组装任务
        DeployTask deployTask = initSwitchTask(deployParam);
        //取得授权参数
        AbstractDeployTaskNode.AuthParam authParam = new AbstractDeployTaskNode.AuthParam();
        AthenaUser user = AthenaUserLocal.getUser();
        // Each recorded value becomes one entry of the assignment list sent to GMC.
        List<JSONObject> assignmentList = recordList.stream().map(DeployParamRecord::getValue).collect(Collectors.toList());
        authParam.setCommonApp(commonApp);
        // Tenant and token come from the current user in AthenaUserLocal. Button authorization is
        // always requested.
        GmcUpdateParam gmcUpdateParam = new GmcUpdateParam()
                .setTenantId(user.getTenantId())
                .setAssignmentList(assignmentList)
                .setToken(user.getToken())
                .setApplication(applicationData.getApplication())
                .setEnv(deployParam.getEnv())
                .setAppJson(appJson)
                .setNeedButtonAuth(true);
        authParam.setGmcUpdateParam(gmcUpdateParam);
        deployTask.setPublishParam(authParam);
        return deployTask;
    }

    @Override
    DeployTaskTypeEnum getDeployType(){
        return DeployTaskTypeEnum.AGILE_DATA_DATAASK_AUTH;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType(){
        return SwitchTaskTypeEnum.AGILE_DATA_DATAASK_AUTH;
    }

    @Override
    String getIamModuleId(){
        return "data-ask";
    }

    @Override
    protected void doDeployExecute(DeployTask task) {
        log.info("DataAskAuthTask executing");
        // Assignments are authorized before policies are added. The data needing authorization is
        // recorded last, so the switch phase only sees data from a deploy that reached this point.
        AbstractDeployTaskNode.AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AbstractDeployTaskNode.AuthParam>() {});

        //对iam进行授权
        iamAssignmentAuthorize(task,authParam);

        //添加iam策略
        iamAddPolicy(task,authParam);
        //记录需要授权的数据，供切换时使用
        deployServiceV4.recordLatestDeployParam(task.getApplication(), authParam.getEnv(), task.getCompileDataCode(), "needAuthorizeDataAskData", authParam.getNeedAuthorizeSys());
    }

    @Override
    protected void doSwitchExecute(DeployTask task){
        log.info("DataAskAuthTask executing");
        AbstractDeployTaskNode.AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AbstractDeployTaskNode.AuthParam>() {});
        // This is the GmcUpdateParam that createSwitchTask put into the AuthParam.
        GmcUpdateParam gmcUpdateParam = authParam.getGmcUpdateParam();
        //更新gmc模组
        backendApiHelper.updateGmcMoudle(gmcUpdateParam);
    }

}
