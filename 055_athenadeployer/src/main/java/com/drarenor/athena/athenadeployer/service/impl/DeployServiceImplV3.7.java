package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.drarenor.athena.athenadeployer.constant.DeployStepEnum;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.action.MultiLanguageDTO;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.GmcUpdateParam;
import com.drarenor.athena.athenadeployer.domain.deploy.IamAddPolicyParam;
import com.drarenor.athena.athenadeployer.domain.deploy.IamAssignmentAuthorizeParam;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.AsyncService;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.utils.RedisCache;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class DeployServiceImplV3 implements DeployServiceV3 {

    @Autowired
    private BackendApiHelper backendApiHelper;
    @Autowired
    private DesignerApiHelper designerApiHelper;

    @Autowired
    private RedisCache redisCache;

    public static String DEPLOY_PROCESS_KEY = "ATHENA_DEPLOYER_DEPLOY_PROCESS_V2__";

    @Autowired
    private AsyncService asyncService;

   private void commonIamAddPolicy(List<TenantUser> tenantUsers,String env, String id,String application,List<JSONObject> sysAssignmentList,String token){
        if(CollectionUtils.isEmpty(sysAssignmentList)){
            return;
        }
        // The "start" record is inserted first; the finally block inserts the same object again
        // with the outcome and the elapsed milliseconds measured from that start time.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/api/iam/v2/policy/batch/add").setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        JSONObject executeContent = null;
        IamAddPolicyParam iamAddPolicyParam = new IamAddPolicyParam();
        try {
            // This check is always true at this point, because the empty case already returned
            // above.
            if (CollUtil.isNotEmpty(sysAssignmentList)) {
                iamAddPolicyParam.setToken(token).setTenantUsers(tenantUsers).setAssignmentList(sysAssignmentList).setApplication(application).setEnv(env);
                backendApiHelper.commonIamAddPolicy(iamAddPolicyParam);
            }
            deployDetailV2.setResult("success");
        }catch (Exception e){
            deployDetailV2.setResult("fail").setApiParam(iamAddPolicyParam).setExecuteContent(executeContent)
                    .setFailMessage("开启作业租户授权失败")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            // A failed policy add stores -1 as the deploy progress for an hour and rethrows, so
            // this step stops the deploy, unlike the ABI and GMC steps, which only record a
            // warning.
            redisCache.set(DEPLOY_PROCESS_KEY + application + id,new BigDecimal(-1),3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }
    /**
     * A null abiStatementList throws inside the try, so it is recorded as a warning rather than a
     * failure.
     */
    private void syncAbi(String id,String application,String env,List<JSONObject> activityConfigList,List<JSONObject> abiStatementList,String token,String tenantId){
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.SYNC_ABI.getStepName() +":调用/abi/lcdp.rpt.imports").setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        IamAddPolicyParam iamAddPolicyParam = new IamAddPolicyParam();
        try {
            List<String> resIds = new ArrayList<>();
            for (JSONObject item : abiStatementList) {
                // Each ABI statement is matched to the first activity config with the same code;
                // statements with no match add no resource ids. A null code on a statement throws
                // here and lands in the warn branch.
                JSONObject activityConfig = activityConfigList.stream().filter(ac -> ac.getString("code").equals(item.getString("code"))).findFirst().orElse(null);
                if(activityConfig == null){
                    continue;
                }
                Map<String, String> resIdMap = getResidByAc(activityConfig);
                resIds.addAll(resIdMap.values());
            }
            backendApiHelper.syncAbi(env,resIds,application,token,tenantId);
            deployDetailV2.setResult("success");
        }catch (Exception e){
            // The failure is recorded as "warn" and swallowed, so a failed ABI report sync never
            // stops the deploy. The api param logged here is always an empty IamAddPolicyParam.
            deployDetailV2.setResult("warn").setApiParam(iamAddPolicyParam)
                    .setFailMessage("同步Abi报表失败")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }
    private void iamAssignmentAuthorize(List<TenantUser> tenantUsers, String env, String id, String application,String moduleId, List<JSONObject> assignmentList){

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/api/iam/v2/app/action/update").setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);

        JSONObject executeContent = null;
        List<String> errorCodeList = new ArrayList<>();
        // The token is read once before the loop, while the current user is read again on every
        // iteration.
        String token = AthenaUserLocal.getUser().getToken();
        IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam = new IamAssignmentAuthorizeParam();
        for(JSONObject assignment:assignmentList){
            executeContent = assignment;
            iamAssignmentAuthorizeParam.setEnv(env).setTenantUsers(tenantUsers).setCurrentUser(AthenaUserLocal.getUser()).setApplication(application).setAssignment(assignment)
                    .setModuleId(moduleId);
            try {
                // For assignments that isUcOrNot accepts, the tenant users are looked up again by
                // the assignment's own tenantId. They replace the users passed in for this call
                // and for every later assignment, since the same param object is reused.
                if(isUcOrNot(assignment)) {
                    iamAssignmentAuthorizeParam.setTenantUsers(getTenantUsersByTenantId(application, assignment.getString("tenantId"), token, env));
                }
                backendApiHelper.iamAssignmentAuthorize(iamAssignmentAuthorizeParam);
            }catch (Exception e){
                errorCodeList.add(assignment.getString("code") + ":" + e.getMessage());
            }
        }
        // When failures exist, the execute content and api param hold the last assignment
        // processed, not necessarily the one that failed.
        if (!CollectionUtils.isEmpty(errorCodeList)) {
            deployDetailV2.setResult("warn").setExecuteContent(executeContent).setApiParam(iamAssignmentAuthorizeParam).setFailMessage("iam作业授权失败")
                    .setCause(String.join("; ", errorCodeList)).setErrorMessage(String.join(";", errorCodeList));
        } else {
            deployDetailV2.setResult("success");
        }
        long mills = calculateExecuteMills(deployDetailV2.getTime());
        deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
        this.insertDeployDetail(deployDetailV2);
    }

    private void commonUpdateGmc(String env, String id,String application, List<JSONObject> assignmentList, JSONObject appJson){
        // An empty or null assignment list skips the GMC update entirely, with no deploy detail
        // written.
        if(CollectionUtil.isEmpty(assignmentList)){
            return;
        }
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/api/iam/v2/app/action/update").setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        Object executeContent = null;
        List<String> errorCodeList = new ArrayList<>();
        GmcUpdateParam gmcUpdateParam = new GmcUpdateParam();
        try {
            gmcUpdateParam.setTenantId(AthenaUserLocal.getUser().getTenantId()).setAssignmentList(assignmentList)
                    .setToken(AthenaUserLocal.getUser().getToken()).setApplication(application).setEnv(env).setAppJson(appJson).setVersion("1.0");
            executeContent = gmcUpdateParam;
            // 日志中不输出token
            SimplePropertyPreFilter tokenFilter = new SimplePropertyPreFilter();
            tokenFilter.getExcludes().add("token");
            log.info("更新GMC商品:" + JSONObject.toJSONString(gmcUpdateParam, tokenFilter));
            backendApiHelper.updateCommonGmcMoudle(gmcUpdateParam);
            deployDetailV2.setResult("success");
        }catch (Exception e){
            // errorCodeList is never filled in this method, so cause and error message are always
            // empty strings here; the failure text is only in the logged exception, which is not
            // attached.
            deployDetailV2.setResult("warn").setExecuteContent(executeContent).setApiParam(executeContent).setFailMessage("iam作业授权失败")
                    .setCause(String.join("; ", errorCodeList)).setErrorMessage(String.join(";", errorCodeList));
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }
    private void commonIamAssignmentAuthorize(List<TenantUser> tenantUsers, String env, String id, String application,List<JSONObject> assignmentList){

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/api/iam/v2/app/action/update").setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);

        JSONObject executeContent = null;
        List<String> errorCodeList = new ArrayList<>();
        IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam = new IamAssignmentAuthorizeParam();
        // A null assignment list throws before any detail is finalized, leaving only the "start"
        // record written above.
        for(JSONObject assignment:assignmentList){
            executeContent = assignment;
            iamAssignmentAuthorizeParam.setEnv(env).setTenantUsers(tenantUsers).setCurrentUser(AthenaUserLocal.getUser()).setApplication(application).setAssignment(assignment);
            try {
                backendApiHelper.commonIamAssignmentAuthorize(iamAssignmentAuthorizeParam);
            }catch (Exception e){
                errorCodeList.add(assignment.getString("code") + ":" + e.getMessage());
            }
        }
        if (!CollectionUtils.isEmpty(errorCodeList)) {
            deployDetailV2.setResult("warn").setExecuteContent(executeContent).setApiParam(iamAssignmentAuthorizeParam).setFailMessage("iam作业授权失败")
                    .setCause(String.join("; ", errorCodeList)).setErrorMessage(String.join(";", errorCodeList));
        } else {
            deployDetailV2.setResult("success");
        }
        long mills = calculateExecuteMills(deployDetailV2.getTime());
        deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
        this.insertDeployDetail(deployDetailV2);
    }

    @Override
    public void modelDrivenPublish(String application, String env, String id, List<JSONObject> modelDrivenList, List<TenantUser> tenantUsers, String branch) {
        //接口的多语言
        String enModelDriven = "Publishing Model-Driven Tables";
        String zhModelDriven = "发布模型驱动表";
        String twModelDriven = "發布模型驅動表";
        String contentLang = String.format("{\"content\":{\"en_US\":\"%s :esp/modeldriven.schema.update\",\"zh_CN\":\"%s :esp/modeldriven.schema.update\",\"zh_TW\":\"%s :esp/modeldriven.schema.update\"}}", enModelDriven, zhModelDriven, twModelDriven);

        Map<String, MultiLanguageDTO> lang = JSONObject.parseObject(contentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {
        });
        // deployDetailV1 tracks the ESP model publish and deployDetailV2 the action metadata
        // publish; both are written as "start" before any model is inspected.
        DeployDetailV2 deployDetailV1 = new DeployDetailV2().setDeployNo(id)
                .setTime(new Date()).setContent(DeployStepEnum.PUBLISH_MODEL_DRIVEN_TABLE.getStepName() + ":esp/modeldriven.schema.update")
                .setResult("start").setLang(lang).setApplication(application);
        this.insertDeployDetail(deployDetailV1);

        JSONObject executeContent = null;

        String enResourceAndAction = "Publish metadata to the API management platform";
        String znCNResourceAndAction = "发布元数据到Api管理平台";
        String zhTWResourceAndAction = "發布元數據到Api管理平台";
        String contentLang2 = String.format("{\"content\":{\"en_US\":\"%s :/restful/standard/apimgmt/ApiSpec/Save\",\"zh_CN\":\"%s :/restful/standard/apimgmt/ApiSpec/Save\",\"zh_TW\":\"%s :/restful/standard/apimgmt/ApiSpec/Save\"}}", enResourceAndAction, znCNResourceAndAction, zhTWResourceAndAction);

        Map<String, MultiLanguageDTO> lang2 = JSONObject.parseObject(contentLang2, new TypeReference<Map<String, MultiLanguageDTO>>() {
        });
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.PUBLISH_ACTIONMETADATA.getStepName() + ":/restful/standard/apimgmt/ApiSpec/Save").setResult("start").setApplication(application).setLang(lang2);
        this.insertDeployDetail(deployDetailV2);
        for (JSONObject modelDriven : modelDrivenList) {
            JSONObject publishModelDrivenInfo = modelDriven.getJSONObject("publishModelDrivenInfo");
            // The tenant id is put on every entry, including those skipped below for having no
            // publish info.
            modelDriven.put("tenantId",AthenaUserLocal.getUser().getTenantId());
            if (ObjectUtils.isEmpty(publishModelDrivenInfo)) {
                log.info(application + "应用下没有需要发布的模型");
                continue;
            }

            String serviceCode = publishModelDrivenInfo.getString("serviceCode");
            String code = modelDriven.getString("code");
            // Codes starting with "DataEntry" only get a publish record written asynchronously; no
            // model check, metadata publish or ESP call is made for them.
            String operateType = code.startsWith("DataEntry") ? "DATA_ENTRY" : "MODEL_DRIVEN"; // 独立数据管理
            if(operateType.equals("DATA_ENTRY")) {
                asyncService.moduleAssignPublishRecord(AthenaUserLocal.getUser().getTenantId(), serviceCode, env, application, code, operateType, AthenaUserLocal.getUser(), null);
                continue;
            }

            JSONArray publishModels = publishModelDrivenInfo.getJSONArray("publishModels");
            if (Objects.isNull(publishModels)) {
                log.info(application + "应用下没有需要发布的模型!");
                continue;
            }

            List<String> noPublishApis = new ArrayList<>();
            List<String> noPublishModelCodes = new ArrayList<>();
            for (int i = 0; i < publishModels.size(); i++) {
                String modelCode = publishModels.getJSONObject(i).getString("code");
                // A model without a "schema" object throws a NullPointerException here. That is
                // outside the per-model try below, so it escapes without setting the -1 progress
                // flag.
                Date editDate = publishModels.getJSONObject(i).getJSONObject("schema").getDate("editDate");
                JSONObject modelSchema = publishModels.getJSONObject(i).getJSONObject("schema");
                // Models judged unchanged are remembered so their APIs are excluded from the
                // metadata publish and the model itself is skipped in the ESP loop below.
                if (!backendApiHelper.checkIsNeedPublish(AthenaUserLocal.getUser().getTenantId(), serviceCode, application, modelCode, editDate, env, AthenaUserLocal.getUser().getToken(), "MODEL_DRIVEN",modelSchema)) {
                    log.info("The model " + modelCode + " does not need to publish");
                    getNoPublishApis(noPublishApis, modelSchema); //添加 不需要发布的actionmetadata和apiAction
                    log.info("The model " + modelCode + " does not need to publish" + noPublishApis);
                    noPublishModelCodes.add(modelCode);
                }
            }

            //发布apiactionmeta
            JSONArray apiBaseInfos = publishpublishActionMetaData(noPublishApis,modelDriven,deployDetailV2,application,env,executeContent,id);

            // modelCode is declared outside the loop so the catch block can name the model that
            // failed.
            String modelCode = "";
            for (int i = 0; i < publishModels.size(); i++) {
                try {
                    modelCode = publishModels.getJSONObject(i).getString("code");
                    if(noPublishModelCodes.contains(modelCode)){
                        log.info(modelCode + " does not need to publish to esp");
                        continue;
                    }
                    log.info("begin to deal this model, modelId={}", modelCode);
                    JSONObject publishModel = publishModels.getJSONObject(i);
                    JSONObject modelSchema = publishModels.getJSONObject(i).getJSONObject("schema");
                    // The same modelDriven object is mutated for each model, so publishModel and
                    // the failure's api param always reflect the current model only.
                    modelDriven.put("publishModel", publishModel);
                    modelDriven.put("serviceCode", serviceCode);
                    modelDriven.put("apiBaseInfos", apiBaseInfos);
                    // The TBB sync is asynchronous and is started before the ESP publish, so it
                    // runs even when publishModel then throws.
                    asyncService.syncTbb(application, "table", modelCode, serviceCode, AthenaUserLocal.getUser(),branch);
                    backendApiHelper.publishModel(env,modelDriven);
                    // 定义变量，指示数据库中的 isPublished 是否存在
                    Boolean isPublished = publishModels.getJSONObject(i).getJSONObject("schema").getBoolean("isPublished");
                    // 判断 isPublished 的状态
                    if (isPublished == null || !isPublished) {
                        designerApiHelper.updatePageDesignModelPulishState(modelCode, serviceCode,AthenaUserLocal.getUser().getToken(),branch);
                    }
                    asyncService.moduleAssignPublishRecord(AthenaUserLocal.getUser().getTenantId(), serviceCode, env, application, modelCode, "MODEL_DRIVEN", AthenaUserLocal.getUser(),modelSchema);
                    // Success rewrites the content with the current model code, and the finally
                    // block then inserts a new record per model. Each published model therefore
                    // adds one entry to the deploy detail.
                    deployDetailV1.setResult("success");
                    deployDetailV1.setContent(DeployStepEnum.PUBLISH_MODEL_DRIVEN_TABLE.getStepName() + ":调用esp/modeldriven.schema.update(code:" + modelCode + ")");
                } catch (Exception e) {
                    String content = deployDetailV1.getContent();
                    // The failing model's code is appended to whatever content the last successful
                    // model left, so the text may name two codes.
                    deployDetailV1.setContent(content + "(code:" + modelCode + ")");
                    deployDetailV1.setResult("fail").setExecuteContent(executeContent).setApiParam(JSON.toJSONString(modelDriven))
                            .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
                    // A -1 progress value under DEPLOY_PROCESS_KEY + application + id marks this
                    // deploy as failed for one hour; the exception then aborts every remaining
                    // model and every later modelDriven entry.
                    redisCache.set(DEPLOY_PROCESS_KEY + application + id,new BigDecimal(-1),3600L);
                    throw new BusinessException(e);
                } finally {
                    // The start time is reset after every model, so each record's duration covers
                    // only that model rather than the whole step.
                    long mills = calculateExecuteMills(deployDetailV1.getTime());
                    deployDetailV1.setTime(new Date()).setExecuteTimeMills(mills);
                    this.insertDeployDetail(deployDetailV1);
                }
            }
        }
    }

}
