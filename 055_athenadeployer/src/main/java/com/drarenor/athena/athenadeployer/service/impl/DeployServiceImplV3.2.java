package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.constant.DeployStepEnum;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployLogDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.ApplicationPO;
import com.drarenor.athena.athenadeployer.domain.AssistantProjectModelPO;
import com.drarenor.athena.athenadeployer.domain.AssistantProjectPO;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.base.ResultBean;
import com.drarenor.athena.athenadeployer.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.dto.designer.ApplicationInfoDto;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.http.asa.AsaDeployerServiceApiHelper;
import com.drarenor.athena.athenadeployer.http.designer.dto.SecurityTaskDto;
import com.drarenor.athena.athenadeployer.service.CustomPublishService;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.DmcService;
import com.drarenor.athena.athenadeployer.utils.RedisCache;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Slf4j
public class DeployServiceImplV3 implements DeployServiceV3 {

    @Autowired
    @Resource(name="deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private BackendApiHelper backendApiHelper;

    @Autowired
    private DesignerApiHelper designerApiHelper;
    @Autowired
    @Lazy
    private AsaDeployerServiceApiHelper asaDeployerServiceApiHelper;

    @Autowired
    private RedisCache redisCache;

    @Value("${env}")
    private String currentEnv;

    @Autowired
    private CustomPublishService customPublishService;

    @Autowired
    private DeployLogDao deployLogDao;

    @Autowired
    private DmcService dmcService;

    /**
     * Prefix for Redis progress keys; the application code and the deploy id are appended to it.
     */
    public static String DEPLOY_PROCESS_KEY = "ATHENA_DEPLOYER_DEPLOY_PROCESS_V2__";

    /**
     *  实际发版的步骤数量
     */
    private static final BigDecimal APPLICATION_DEPLOY_STEP_NUM = new BigDecimal(12);
    private void addTenantSid(List<TenantUser> tenantUsers,String env){
        for (TenantUser tenantUser : tenantUsers) {
            String ti = tenantUser.getTenantId();
            JSONObject jsonObject = backendApiHelper.allTenant(AthenaUserLocal.getUser().getToken(),ti, env);
            // Only a response with code 200 is used; on any other code the tenant is left without
            // a sid, without a warning.
            if (jsonObject.getInteger("code") != null && 200 == jsonObject.getInteger("code").intValue()) {
                List<JSONObject> data = jsonObject.getJSONArray("data").toJavaList(JSONObject.class);
                // Falls back to an empty object when the tenant id is not in the list, so the sid
                // is null and the tenant is skipped.
                JSONObject da =
                        data.stream().filter(d->ti.equals(d.getString("id"))).findFirst().orElse(new JSONObject());
                Long sid = da.getLong("sid");
                if(null== sid){
                    log.warn(ti + "在当前发布环境未找到对应sid！");
                    continue;
                }
                tenantUser.setTenantSid((sid));
            }
        }
    }

    private void checkDeployInfo(DeployParamV3 deployParam) {
        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        Assert.isFalse(CollectionUtils.isEmpty(applicationDataList), "选择应用不能为空");
        //判断是否存在重复appCode
        Set<String> codeSet = new HashSet<>();
        Set<String> repeatCode = new HashSet<>();
        Set<String> individualApps = new HashSet<>();
        for(ApplicationData applicationData:  applicationDataList){
            if(codeSet.contains(applicationData.getApplication())){
                repeatCode.add(applicationData.getApplication());
            }else{
                codeSet.add(applicationData.getApplication());
            }
            ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
            // An individual application's source application must already have a deploy log in the
            // target environment.
            if (applicationInfoDto.isIndividual()) {
                individualApps.add(applicationInfoDto.getSourceApplicationCode());
            }
        }
        Assert.isTrue(repeatCode.isEmpty(), "发布应用重复:" + String.join(",", repeatCode));

        //验证个性化应用前期已发布过对应环境
        if (!individualApps.isEmpty()) {
            List<DeployLog> logs = deployLogDao.selectByApplicationsAndEnv(individualApps, deployParam.getEnv());
            Set<String> existAppCode = logs.stream().map(DeployLog::getApplication).collect(Collectors.toSet());
            // Whatever remains after removing codes that have logs in this environment was never
            // published there, and the assertion reports those codes.
            individualApps.removeAll(existAppCode);
            Assert.isTrue(individualApps.isEmpty(),
                    String.join(",", individualApps) + " 未发布对应环境");
        }
    }

    /**
     * 判断应用部署日志是否允许部署
     * @param deployParam
     */
    private void checkDeployLogAppStatus(DeployParamV3 deployParam) {
        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        // Throws if the list is empty; a null list fails earlier with an exception.
        Assert.isTrue(!applicationDataList.isEmpty(),"没有选择应用");

        List<String> applicationList = applicationDataList.stream().map(ApplicationData::getApplication).collect(Collectors.toList());
        //判断是否有正在发版的应用，如果有则抛出异常
        List<String> existsApplication = getWaitingOrExecutingApplications(applicationList, deployParam.getEnv(), EnvOperateEnum.PUBLISH);
        // Publish and switch are checked separately so the message says which operation is
        // blocking.
        Assert.isTrue(existsApplication.isEmpty(),"应用："+String.join(",",existsApplication)+"正在发版，请稍后再试");

        //判断是否有正在切板的应用，如果有则抛出异常
        existsApplication = getWaitingOrExecutingApplications(applicationList, deployParam.getEnv(), EnvOperateEnum.SWITCH);
        Assert.isTrue(existsApplication.isEmpty(),"应用："+String.join(",",existsApplication)+"正在切板，请稍后再试");
    }

    private List<String> getWaitingOrExecutingApplications(Collection<String> applicationList, String env, EnvOperateEnum operateEnum) {
        // Both waiting and executing logs count as busy.
        List<String> checkStatus = Arrays.asList("executing", "waiting");
        List<String> existsApplication = deployLogDao.selectApplicationByApplicationAndStatusAndEnvAndType(applicationList, checkStatus, env, operateEnum);
        return existsApplication;
    }

    private Boolean judgeDeployLogAppStatus(String application, List<String> status,String env,String type ) {
        // Only logs from the last 60 minutes count, so an executing or waiting log older than that
        // no longer blocks.
        DateTime startTime = DateUtil.offsetMinute(DateUtil.date(), -60);
        Query query = new Query(
                Criteria.where("result").in(status).and("application").is(application).and("deployParam.env").is(env)
                .and("type").is(type).and("date").gte(startTime));
        List<DeployLog> deployLogs = mongoTemplate.find(query, DeployLog.class, "deployLog");
        if(ObjectUtils.isEmpty(deployLogs)){
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public void asyncDeploy(DeployParamV3 deployParam) {
        //1.准备参数
        //1.1 用户行dto转换成String list
        List<TenantUser> tenantUsers = deployParam.getTenantUsers();
        List<String> tenantIdList = tenantUsers.stream().map(tenantUser -> tenantUser.getTenantId()).collect(Collectors.toList());
        // A JSON round trip turns the id list into a separate JSONArray, so later changes to one
        // list do not show in the other.
        JSONArray tenantIdListCopy = JSON.parseArray(JSON.toJSONString(tenantIdList));

        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        String env = deployParam.getEnv();
        String id = deployParam.getId();
        //总的应用发布进度为实际发版的步骤数量 * 应用的数量
        BigDecimal deployStepNo = APPLICATION_DEPLOY_STEP_NUM.multiply(new BigDecimal(applicationDataList.size()));

        JSONObject neo4jNodeKeyJson = queryNeo4jNodeKeyJson();
        for (ApplicationData applicationData : applicationDataList) {
            List<PublishEntity> publishEntityList = applicationData.getPublishEntityList();
            String application = applicationData.getApplication();
            // DATASTANDARDS takes its own path and skips the security task that every other
            // application gets at the end of the loop.
            if ("DATASTANDARDS".equals(application)) {
                deployDataStandards(env, id, tenantIdListCopy, deployStepNo, applicationData);
                continue;
            }
            // A non-empty publish entity list means a custom, partial publish, which goes through
            // CustomPublishService instead of the full application deploy.
            if (CollUtil.isNotEmpty(publishEntityList)) {
                customDeploy(deployParam, id, applicationData);
            } else {
                deployApplication(deployParam, tenantUsers, tenantIdList, tenantIdListCopy, env, id, deployStepNo, neo4jNodeKeyJson, applicationData);
            }
            // Runs after both the custom and the full deploy; addSecurityTask logs and swallows
            // its own failures, so it never aborts the rest of the batch.
            addSecurityTask(deployParam,applicationData);
        }
    }

    @Override
    public void asyncDeployV2(DeployParamV3 deployParam) {
        //1.准备参数
        //1.1 用户行dto转换成String list
        List<String> tenantIdList = new ArrayList<>();

        List<TenantUser> tenantUsers = deployParam.getTenantUsers();
        if (null != tenantUsers && !tenantUsers.isEmpty()) {
            tenantIdList = tenantUsers.stream().map(tenantUser -> tenantUser.getTenantId()).collect(Collectors.toList());
        } else {
            // With no tenant users given, the tenant list falls back to the current user's own
            // tenant, so tenantIdListCopy always has at least one entry.
            tenantIdList.add(deployParam.getCurrentUser().getTenantId());
        }

        JSONArray tenantIdListCopy = JSON.parseArray(JSON.toJSONString(tenantIdList));

        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        String env = deployParam.getEnv();
        String id = deployParam.getId();

        JSONObject neo4jNodeKeyJson = queryNeo4jNodeKeyJson();

        // Only the first application is deployed; any further entries in applicationDataList are
        // ignored by this method.
        ApplicationData applicationData = applicationDataList.get(0);

        List<PublishEntity> publishEntityList = applicationData.getPublishEntityList();
        if (CollUtil.isNotEmpty(publishEntityList)) {
            customDeploy(deployParam, id, applicationData);
        } else {
            if ("DATASTANDARDS".equals(applicationData.getApplication())) {
                // The denominator uses the full list size although only the first entry is
                // deployed; with two entries, DATASTANDARDS progress is measured against 24.
                BigDecimal deployStepNo = APPLICATION_DEPLOY_STEP_NUM.multiply(new BigDecimal(applicationDataList.size()));
                deployDataStandards(env, id, tenantIdListCopy, deployStepNo, applicationData);
                return;
            }

            ApplicationPO applicationPO = designerApiHelper.getApplicationByCode(applicationData.getApplication()
                    ,deployParam.getCurrentUser().getToken());

            JSONObject compiledData = designerApiHelper.queryCompiledDataByCode(applicationData.getCompileDataCode()
                    ,deployParam.getCurrentUser().getToken());

            //appType=7 的应用走asa发布
            if (7 == applicationPO.getAppType()) {
                JSONObject jsonObject=new JSONObject();
                AssistantProjectPO assistantProjectPO = designerApiHelper.getProjectByAssistantCode(applicationData.getApplication()
                        ,deployParam.getCurrentUser().getToken());
                if(Objects.isNull(assistantProjectPO)){
                    log.info("entry type project is null");
                } else {
                    AssistantProjectModelPO assistantProjectModelPO = designerApiHelper.getModel(assistantProjectPO.getProjectCode()
                            ,deployParam.getCurrentUser().getToken());
                    if(Objects.isNull(assistantProjectModelPO)){
                        log.info("model applyStatus = 1 is null");
                    } else {
                        jsonObject.fluentPut("projectCode",assistantProjectPO.getProjectCode());
                        jsonObject.fluentPut("modelTypes",assistantProjectModelPO.getModelTypes());
                        jsonObject.fluentPut("modelCode",assistantProjectModelPO.getModelCode());
                        jsonObject.fluentPut("llmPromptId",assistantProjectModelPO.getLlmPromptId());
                    }
                }
                //调用asa发布流程
                deployApplication2Asa(applicationData.getApplication(), compiledData,
                        tenantUsers, tenantIdListCopy, env, id, currentEnv,jsonObject);
            } else {
                // Only one application is deployed here, so the denominator is a single
                // application's 12 steps, not 12 times the list size.
                BigDecimal deployStepNo = APPLICATION_DEPLOY_STEP_NUM;
                deployApplication(deployParam, tenantUsers, tenantIdList, tenantIdListCopy, env, id, deployStepNo, neo4jNodeKeyJson, applicationData);
            }
        }
        addSecurityTask(deployParam,applicationData);
    }

    private void deployApplication2Asa(String application, JSONObject compiledData,
                                       List<TenantUser> tenantUsers, JSONArray tenantIdList,
                                       String env, String id, String currentEnv,
                                       JSONObject modelInfo) {
        String compileDataCode = compiledData.getString("code");
        //1.0 update log  将发布结果置为“executing”
        updateDeployLog(application, compiledData, id, "executing", null);
        try {
            //1.1 判断是否有文件,有文件就dmcShareFile
            dmcShareFile(compiledData);

            DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setApplication(application)
                    .setContent(DeployStepEnum.PUBLISH_APPLICATION.getStepName() + ":" + application).setResult("start");
            insertDeployDetail(deployDetailV2);
            //进度=当前步骤/4
            updateLogProcess(id, application, BigDecimal.ONE, new BigDecimal(4));
            //2.0 记录最新一次发布参数
            recordLatestDeployParam(application, env, compileDataCode, "application", Arrays.asList(compiledData));

            updateLogProcess(id, application, new BigDecimal(2), new BigDecimal(4));
            //3.0 调用asa部署服务
            asaDeployerServiceApiHelper.deploy(application, compiledData, tenantUsers, tenantIdList, env, id, currentEnv,modelInfo);
            updateLogProcess(id, application, new BigDecimal(3), new BigDecimal(4));

            //4 更新应用状态表
            updateApplicationStatus(env, tenantIdList.getString(0), compileDataCode, application);

            updateLogProcess(id, application, new BigDecimal(4), new BigDecimal(4));

            DeployDetailV2 finish = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(id).setResult("finish").setApplication(application);
            insertDeployDetail(finish);
            log.info("应用:{}发布结束", application);
        } catch (Exception e) {
            log.error("应用:{}发布到娜娜助理异常", application, e);
            updateDeployLog(application, compiledData, id, "fail", null);
            throw new BusinessException(e);
        }

    }


    private void updateLogProcess(String id,String application, BigDecimal deployStepNo,BigDecimal deployStepNum){
        // Truncates (FLOOR) to two decimals: 1/4 gives 0.25, 2/3 gives 0.66 rather than 0.67, so
        // progress never rounds up to 1.00 before the last step.
        BigDecimal progress = deployStepNo.divide(deployStepNum, 2, RoundingMode.FLOOR);
        deployLogDao.updateProcessByApplicationAndId(application, id, progress);
    }

    private void dmcShareFile(JSONObject compiledData) {
        String compiledDataFileId = compiledData.getString("compiledDataFileId");
        // Without a file id, nothing is shared and the share fields stay absent from compiledData.
        if (StrUtil.isNotEmpty(compiledDataFileId)) {
            Map<String, Object> midWareResponse = dmcService.shareFile(compiledDataFileId);
            Object compiledDataShareUrl = midWareResponse.get("url");
            Object compiledDataShareKeyId = midWareResponse.get("id");
            compiledData.put("compiledDataShareUrl", compiledDataShareUrl);
            compiledData.put("compiledDataShareKeyId", compiledDataShareKeyId);
            log.info("dmcShareFile.compiledDataShareUrl:{},compiledDataShareKeyId:{}",compiledDataShareUrl,compiledDataShareKeyId);
        }
    }

    /**
     * Registers a security review task for the published compiled data. Any exception is logged
     * and swallowed so that the deploy itself is never failed by this step.
     */
    private void addSecurityTask(DeployParamV3 deployParam,ApplicationData  applicationData){
        try{
            JSONObject compileData
                    = designerApiHelper.queryCompiledDataByCode(applicationData.getCompileDataCode(),
                    AthenaUserLocal.getUser().getToken());
            SecurityTaskDto securityTaskDto = new SecurityTaskDto();
            securityTaskDto.setDeployId(deployParam.getId());
            securityTaskDto.setEnv(deployParam.getEnv());
            securityTaskDto.setPublishTime(new Date());
            securityTaskDto.setApplication(applicationData.getApplication());
            securityTaskDto.setCompiledDataFileId(compileData.getString("compiledDataFileId"));
            securityTaskDto.setCompileVersion(compileData.getString("version"));

            ResultBean resultBean= designerApiHelper.addSecurityTask(securityTaskDto, AthenaUserLocal.getUser().getToken());
            // The designer API signals success with code 0; any other code throws into the catch
            // below and is only logged.
            Assert.isTrue(resultBean.getCode().equals(0),"addSecurityTask fail " +resultBean.getMsg());
        }catch (Exception  e){
            log.error("安全审查任务添加失败:"+e.getMessage(),e);
        }
    }

    private void customDeploy(DeployParamV3 deployParam, String id, ApplicationData applicationData){
        String application = applicationData.getApplication();
            DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                    .setDeployNo(id).setApplication(application).setTime(new Date())
                    .setContent(DeployStepEnum.PUBLISH_APPLICATION.getStepName() + ":" + application).setResult("start");


        try {
            // The log is set to executing before any work, which makes checkDeployLogAppStatus
            // reject a concurrent publish of this application in this environment.
            updateDeployLog(applicationData.getApplication(), new JSONObject(), id, "executing", null);
            insertDeployDetail(deployDetailV2);

            CustomPublishParam customPublishParam = new CustomPublishParam();
            customPublishParam.setTenantUsers(deployParam.getTenantUsers())
                    .setEnv(deployParam.getEnv())
                    .setCurrentUser(AthenaUserLocal.getUser())
                    .setApplication(applicationData.getApplication())
                    .setPublishEntityList(applicationData.getPublishEntityList())
                    .setCompileDataCode(applicationData.getCompileDataCode())
            ;
            customPublishService.publish(customPublishParam);

            // The same detail object is reused and inserted again per state, so the start, success
            // and finish records share content and differ only in result.
            deployDetailV2.setApplication(application).setResult("success");
            insertDeployDetail(deployDetailV2);

            deployDetailV2.setApplication(application).setResult("finish");
            insertDeployDetail(deployDetailV2);

            updateDeployLog(applicationData.getApplication(), new JSONObject(), id, "success", null);

            // Redis progress 1 marks completion for pollers; the key expires after 3600 seconds.
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, BigDecimal.ONE, 3600L);
        } catch (Exception e) {
            deployDetailV2.setApplication(application).setResult("fail");
            updateDeployLog(applicationData.getApplication(), new JSONObject(), id, "fail", null);
            insertDeployDetail(deployDetailV2);
            // Progress -1 marks failure. It is written before rethrowing so pollers see the
            // failure even though the exception propagates.
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        }
    }

}
