/*
 * Publishes each activity's link to its data model, grouped by service code. createDeployTask maps
 * each activity config to a DataEntryModelRelationParam and skips blank or "api" model types; in a
 * private environment it also copies the app token. doDeployExecute decompresses that list and
 * gets the tenant from the current user. It takes the app token either from the list (private
 * environment) or from the designer API by application code, then sends one batch publish per
 * service code. Both methods catch and log exceptions instead of propagating them.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.ApplicationPO;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.domain.deploy.PublishDataEntryAndModelDataParam;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
@Slf4j
public class DataEntryModelRelationTask extends AbstractDeployTaskNode<DeployTask>{

    /**
     * Read from the privateEnv property. It decides whether the app token is saved at task
     * creation or fetched during execution.
     */
    @Value("${privateEnv}")
    private Boolean privateEnv;

    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        // Any failure while building the parameters is logged and turns into null, meaning no
        // task.
        try{
            List<JSONObject> activityConfigList = parseCompileFileResult.getActivityConfigList();
            if(CollectionUtils.isEmpty(activityConfigList)){
                return null;
            }

            DeployTask deployTask = initDeployTask(deployParam);
            List<DataEntryModelRelationParam> dataEntryModelRelationParamList = new ArrayList<>();

            for(JSONObject activityConfigJSONObject:activityConfigList){
                DataEntryModelRelationParam param = new DataEntryModelRelationParam();
                // code takes the activity's simpleModelCode, while activityId takes the activity's
                // own "code".
                param.setCode(activityConfigJSONObject.getString("simpleModelCode"));
                param.setApplication(activityConfigJSONObject.getString("application"));
                param.setActivityId(activityConfigJSONObject.getString("code"));
                param.setServiceCode(activityConfigJSONObject.getString("serviceCode"));
                String modelType = activityConfigJSONObject.getString("modelType");

                // For example, a modelType of null, "  " or "api" is skipped, and any other value
                // is kept with its type.
                if(StringUtils.isBlank(modelType) || modelType.equals("api")) {
                    continue;
                } else {
                    param.setModelType(modelType);
                    if(privateEnv){
                        //私有化时保存app_token
                        String appToken = deployParam.getApplicationDataList().get(0).getApplicationInfoDto().getAppToken();
                        param.setAppToken(appToken);
                    }
                    dataEntryModelRelationParamList.add(param);
                }
            }
            // The list may be empty when every activity was skipped. The task is still returned,
            // and execution then has nothing to publish.
            deployTask.compressSetPublishParam(dataEntryModelRelationParamList);
            return deployTask;

        }catch (Exception e){
            log.error("DataEntryModelRelationTask.createDeployTask 异常{}",e.getMessage(),e);
            return null;
        }

    }

    @Override
    DeployTaskTypeEnum getDeployType(){
        return DeployTaskTypeEnum.DATA_ENTRY_MODEL_RELATION_PUBLISH;
    }

    @Override
    protected void doDeployExecute(DeployTask task) {

        try{
            List<DataEntryModelRelationParam> dataEntryModelRelationParamList = task.decompressGetPublishParam(new TypeReference<List<DataEntryModelRelationParam>>() {});
            log.info("dataEntryModelRelationParamList value is:{}", JSONObject.toJSONString(dataEntryModelRelationParamList));
            String env = task.getEnv();
            if(!CollectionUtils.isEmpty(dataEntryModelRelationParamList)){
                //过滤掉api类型
                List<DataEntryModelRelationParam> filteredList = dataEntryModelRelationParamList.stream().filter(param -> !"api".equals(param.getModelType())).collect(Collectors.toList());
                if(CollectionUtils.isEmpty(filteredList)){
                    return;
                }
                AthenaUser user = AthenaUserLocal.getUser();
                String tenantId = user.getTenantId();
                // The application from the first remaining parameter is used for every
                // service-code group.
                String application = filteredList.get(0).getApplication();
                String appToken;
                if(privateEnv){
                    //私有化时获取在deployParam 中取app_token
                    appToken = dataEntryModelRelationParamList.get(0).getAppToken();
                } else {
                    // Outside a private environment, the token is looked up by application code
                    // with the current user's token.
                    ApplicationPO applicationPO = designerApiHelper.getApplicationByCode(application,AthenaUserLocal.getUser().getToken());
                    appToken = applicationPO.getAppToken();
                }
                // Parameters with a null serviceCode are dropped. For example, service codes A, A
                // and B produce two publishes, one carrying two entries and one carrying one.
                Map<String, List<DataEntryModelRelationParam>> params = dataEntryModelRelationParamList.stream().filter(param->param.getServiceCode()!=null).collect(Collectors.groupingBy(DataEntryModelRelationParam::getServiceCode));
                params.forEach((serviceCode, dataEntryModelRelationParams) -> {
                    PublishDataEntryAndModelDataParam param = new PublishDataEntryAndModelDataParam();
                    // The backend receives the group's entries under the single key "data".
                    param.setActivityAndModelMap(Collections.singletonMap("data",dataEntryModelRelationParams));
                    param.setPublishFlag("batch");
                    param.setTenantId(tenantId);
                    param.setAppToken(appToken);
                    param.setServiceCode(serviceCode);
                    param.setApplication(application);
                    // syncDataViewToDap catches its own errors, so one failing service code does
                    // not stop the remaining groups.
                    syncDataViewToDap(env, param);
                });
            }

        }catch (Exception e){
            // The error is logged and not rethrown out of this method.
            log.error("DataEntryModelRelationTask.doDeployExecute 异常{}",e.getMessage(),e);
        }
    }

    @Override
    public String deployDetailLevel() {
        return "warn";
    }

    /**
     * One activity-to-model entry, serialized into the compressed publish parameter. Lombok
     * generates the accessors used by the mapping and the grouping.
     */
    @Data
    public static class DataEntryModelRelationParam{
        private String activityId;
        private String code;
        private String application;
        private String serviceCode;
        private String modelType;
        private String appToken;
    }

    private void syncDataViewToDap(String env,PublishDataEntryAndModelDataParam publishDataEntryAndModelDataParam){
        try{
            backendApiHelper.customDataEntryAndModelDapPublish(publishDataEntryAndModelDataParam, env);
        }catch (Exception exception){
            // Only the exception message is logged here, without the stack trace.
            log.error("syncDataViewToDap have exception ={}" , exception.getMessage());
        }
    }

}
