package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.constant.SwitchStepEnum;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.Cql;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.Application2CommonRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CreateApplicationRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.Relation;
import com.drarenor.athena.athenadeployer.domain.deploy.Tenant2NodeRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Node;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.TenantPipeLine;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.EnvService;
import com.drarenor.athena.athenadeployer.service.ReleasePipeLineService;
import com.drarenor.athena.athenadeployer.utils.BmdEnvMapUtil;
import com.drarenor.athena.athenadeployer.utils.TenantPipelineHelper;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class DeployServiceImplV3 implements DeployServiceV3 {

    @Autowired
    @Resource(name="deployerMongoTemplate")
    private MongoTemplate mongoTemplate;
    @Autowired
    private BackendApiHelper backendApiHelper;
    @Autowired
    private EnvService envService;
    @Autowired
    private ReleasePipeLineService releasePipeLineService;
    @Autowired
    private BmdEnvMapUtil bmdEnvMapUtil;

    /**
     * Denominator for switch progress. Each step reports a numerator over this total, for example
     * 4.5 out of 10 after the AD template step and 10 out of 10 when done.
     */
    private static final BigDecimal APPLICATION_SWITCH_STEP_NUM = new BigDecimal(10);

    @Override
    public void switch2Prod(DeployParamV3 deployParam) {
        List<TenantUser> tenantUsers = deployParam.getTenantUsers();
        Boolean switchEspAction = deployParam.getSwitchEspAction();
        List<String> tenantIdList = tenantUsers.stream().map(tenantUser -> tenantUser.getTenantId()).collect(Collectors.toList());
        // query application list
        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();

        // 查询neo4j中node-key
        JSONObject neo4jNodeKeyJson = this.queryNeo4jNodeKeyJson();

        String env = deployParam.getEnv();
        String id = deployParam.getId();

        for (ApplicationData applicationData : applicationDataList) {
            String application = applicationData.getApplication();
            log.info("应用：" + application + "准备切版");


            // 通知切版开始
            backendApiHelper.monitorChange(deployParam.getTenantUsers(), applicationData.getApplication(), env, "switch", "begin", "2.0");

            // 获取应用的发布化配置，用于当前应用调用获取数据
            com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env envData = this.getPublishEnv(applicationData.getApplication(), deployParam.getEnvServiceId());
            String deployDbMapEnv = envData.getEnv();

            try {
                // This application takes a shorter path. It skips the pre-task, relation
                // rebuilding, post-process tasks, other-service switches, ESP action updates and
                // the end notification, then moves on to the next application.
                if ("DATASTANDARDS".equals(application)) {
                    DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                            .setTime(new Date()).setApplication(application)
                            .setContent(application + SwitchStepEnum.SWITCH_APPLICATION.getStepName())
                            .setResult("start");
                    this.insertDeployDetail(deployDetailV2);
                    // Version records are read from the database that the application's publish
                    // environment maps to, not from the target env.
                    List<JSONObject> publishDbMongoData = this.queryDeployParamRecords(application, deployDbMapEnv, "publishDbMongoData", null);
                    updateVersion2DataStandards(application, id, env, tenantIdList, publishDbMongoData);
                    this.setDeploySwitchProcess(id, application, new BigDecimal(2), APPLICATION_SWITCH_STEP_NUM);
                    // 恢复1.0数据 cql语句 把1.0数据的版本链接恢复
                    restoreVersion1DataStandards(application, id, env, publishDbMongoData);
                    this.setDeploySwitchProcess(id, application, new BigDecimal(3), APPLICATION_SWITCH_STEP_NUM);
                    this.clearCacheInSwitch(env, id, application);
                    this.setDeploySwitchProcess(id, application, new BigDecimal(9), APPLICATION_SWITCH_STEP_NUM);
                    Update update = new Update();
                    update.set("status", 4);
                    mongoTemplate.upsert(new Query(), update, "application");
                    this.updateDeployLogResult(application, id, "success");
                    deployDetailV2.setTime(new Date()).setResult("success");
                    this.insertDeployDetail(deployDetailV2);
                    deployDetailV2.setTime(new Date()).setResult("finish");
                    this.insertDeployDetail(deployDetailV2);
                    this.setDeploySwitchProcess(id, application, new BigDecimal(10), APPLICATION_SWITCH_STEP_NUM);
                    log.info("应用:{}切版结束", application);
                    continue;
                }

                // 步骤0：插入开始记录
                DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                                     .setTime(new Date()).setApplication(application)
                                     .setContent(application+SwitchStepEnum.SWITCH_APPLICATION.getStepName())
                                     .setResult("start");
                this.insertDeployDetail(deployDetailV2);
                this.updateDeployLogResult(application, id, "executing");
                List<JSONObject> recordApplications = this.queryDeployParamRecords(application, deployDbMapEnv, "application", null);
                // Only the first application record is read. If the list is empty, get(0) throws,
                // and the catch below marks the application as failed. A missing commonApp flag
                // counts as false.
                Boolean commonApp = Optional.ofNullable(recordApplications.get(0).getBoolean("commonApp")).orElse(false);
                Application2CommonRelationParam findApplication2CommonParam = new Application2CommonRelationParam()
                        .setTenantIdList(tenantIdList)
                        .setNeo4jNodeKeyJson(neo4jNodeKeyJson);
                // The relations found here, before any data changes, are passed on to
                // updateVersion2Data. There they are rebuilt as 2.0 relations.
                List<Relation> prodApplication2ProdCommonRelations = this.switchPreTask(application, id, findApplication2CommonParam, env, commonApp);

                this.setDeploySwitchProcess(id, application, BigDecimal.ONE, APPLICATION_SWITCH_STEP_NUM);

                // 步骤1：执行application数据更新流程
                List<JSONObject> publishDbMongoData = this.queryDeployParamRecords(application, deployDbMapEnv, "publishDbMongoData", null);
                // Queried before updateVersion2Data moves the tenants to 2.0, so this map holds
                // the versions the tenants had before the switch.
                Object tenantVersionMap = backendApiHelper.queryCurTenantVersion(tenantIdList, env);
                CreateApplicationRelationParam createApplicationRelationParam = new CreateApplicationRelationParam()
                        .setRelationList(prodApplication2ProdCommonRelations)
                        .setApplicationVersion("2.0")
                        .setCommonVersion("2.0")
                        .setNeo4jNodeKeyJson(neo4jNodeKeyJson);
                // Must run after switchPreTask, because it uses that step's relations, and before
                // restoreVersion1Data.
                this.updateVersion2Data(application, id, createApplicationRelationParam, env, tenantIdList, publishDbMongoData);
                this.setDeploySwitchProcess(id, application, new BigDecimal(2), APPLICATION_SWITCH_STEP_NUM);

                // 恢复1.0数据 cql语句 把1.0数据的版本链接恢复
                this.restoreVersion1Data(application, id, findApplication2CommonParam, createApplicationRelationParam, env, publishDbMongoData, commonApp);
                this.setDeploySwitchProcess(id, application, new BigDecimal(3), APPLICATION_SWITCH_STEP_NUM);

                this.excutePostprocessTasks(application, id, env, tenantIdList, tenantVersionMap, commonApp);
                this.setDeploySwitchProcess(id, application, new BigDecimal(4), APPLICATION_SWITCH_STEP_NUM);
                // 步骤7-12 其他微服务发布
                this.switchAppUseOtherService(application, id,  env, deployDbMapEnv,
                                 tenantUsers, tenantIdList, deployParam);
                // 更新用户继承的esp的行为记录
                if (switchEspAction) {
                    this.incrementalUpdateEspAction(application, id, env);
                }
                // 步骤13：删除缓存
                this.setDeploySwitchProcess(id, application, new BigDecimal(8), APPLICATION_SWITCH_STEP_NUM);
                // The cache is cleared after every data and service step, so readers pick up the
                // switched data.
                this.clearCacheInSwitch(env, id, application);
                this.setDeploySwitchProcess(id, application, new BigDecimal(9), APPLICATION_SWITCH_STEP_NUM);
                Update update = new Update();
                update.set("status", 4);
                mongoTemplate.upsert(new Query(), update, "application");
                this.updateDeployLogResult(application, id, "success");
                deployDetailV2.setTime(new Date()).setResult("success");
                this.insertDeployDetail(deployDetailV2);
                deployDetailV2.setTime(new Date()).setResult("finish");
                this.insertDeployDetail(deployDetailV2);
                this.setDeploySwitchProcess(id, application, new BigDecimal(10), APPLICATION_SWITCH_STEP_NUM);
                // 通知成功
                backendApiHelper.monitorChange(deployParam.getTenantUsers(), applicationData.getApplication(), env, "switch", "end", "2.0");
                log.info("应用:{}切版结束", application);
                // Runs after the switch is already recorded as successful. It looks up the
                // application's design record by code to decide on extra pushes for appType 6.
                Bson bson = Filters.and(Filters.eq("code", application));
                FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("athenadesginer").getCollection("application").find(bson);
                Document first = documents.first();
                if(Objects.nonNull(first) && Objects.nonNull(first.getInteger("appType"))) {
                    Integer type = first.getInteger("appType");
                    if( type == 6){
                        // User data is captured on the calling thread and passed into the tasks,
                        // because the tasks run on other threads.
                        String token = AthenaUserLocal.getUser().getToken();
                        String tenantId = AthenaUserLocal.getUser().getTenantId();
                        List<Env> publish = envService.queryEnvsWithoutAuth("switch");
                        String envCode = bmdEnvMapUtil.getBmdEnv(publish,env);
                        List<JSONObject> synonymList = this.queryDeployParamRecords(application, deployDbMapEnv, "publishSynonymData", null);
                        List<JSONObject> standardParamsList = this.queryDeployParamRecords(application, deployDbMapEnv, "publishStandardParamsData", null);
                        AthenaUser user = AthenaUserLocal.getUser();
                        // Fire-and-forget tasks. Their outcome does not affect this switch's
                        // result or the loop. Errors inside them never reach the catch below.
                        ThreadUtil.execute(() ->pushStandardParams( application,  env,  tenantUsers,  tenantId,  "2.0", standardParamsList,user));
                        ThreadUtil.execute(() ->pushSynonym( application,  env,  tenantUsers,  tenantId,  "2.0",synonymList,user));
                        ThreadUtil.execute(() ->pushSynonymToAI( application,  env,  tenantUsers,  tenantId,  "2.0",synonymList,user));
                        String source = first.getString("source");
                        // envCode is the environment code mapped from the switch env list. The
                        // model sync uses it instead of env.
                        ThreadUtil.execute(() ->syncModelCentral( application, envCode,  tenantUsers,  token, "2.0",user,source));
                        ThreadUtil.execute(() ->syncPushData( application,  env,  tenantUsers,  token,  tenantId, "2.0",user));
                    }
                }
            } catch (Exception e) {
                this.updateDeployLogResult(application, id, "fail");
                this.insertErrorMsgInDeployDetail(application, id, env, "切版报错", e);
                throw new BusinessException("Switch app:" + application + " failed : " + e.getMessage(), e);
            }
        }
    }

    /**
     * Finds the pipeline node for the given service id and returns its PUBLISH environment. Its
     * env value selects where the deploy records are stored.
     */
    public com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env getPublishEnv(String application, String envServiceId) {
        TenantPipeLine tenantPipeLine = releasePipeLineService.queryTenantPipelineByApplication(application);
        Node node = TenantPipelineHelper.findNodeByServiceId(tenantPipeLine, envServiceId);
        com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env env = node.getEnvByOperate(EnvOperateEnum.PUBLISH.getOperate());
        return env;
    }

    /**
     * Runs the sub-steps in this fixed order: AD template, scheduled tasks, IAM authorization, GMC
     * product module. Progress moves from 4.5 to 7. The step numbers in the comments do not follow
     * this order.
     */
    private void switchAppUseOtherService(String application, String id,
                                String env, String deployDbMapEnv, List<TenantUser> tenantUsers, List<String> tenantIdList, DeployParamV3 deployParam) {
        // 步骤7：ad模版切版
        this.publishAdTemplate(application, id, env, tenantUsers, deployDbMapEnv);
        this.setDeploySwitchProcess(id, application, BigDecimal.valueOf(4.5), APPLICATION_SWITCH_STEP_NUM);
        // 步骤9：定时任务切版
        this.switchPublishTbb(application, id, env, tenantIdList, deployDbMapEnv);
        this.setDeploySwitchProcess(id, application, new BigDecimal(5), APPLICATION_SWITCH_STEP_NUM);
        // 步骤9.5：管理域API授权切版
        this.iamAuthorizationInSwitch(application, id, deployParam);
        this.setDeploySwitchProcess(id, application, new BigDecimal(6), APPLICATION_SWITCH_STEP_NUM);
        // 步骤8：GMC product-module 的数据切版
        this.gmcProductmoduleUpdate(application, id, env, deployDbMapEnv);
        this.setDeploySwitchProcess(id, application, new BigDecimal(7), APPLICATION_SWITCH_STEP_NUM);
    }

    // step 1:调用发布API-调用方法查询切到生产环境需要的信息 2:向neo4j中制定关联关系
    private List<Relation> switchPreTask(String application,
                             String id, Application2CommonRelationParam findApplication2CommonParam, String env, Boolean commonApp) {
        // The detail's time holds the start time until the finally block computes the duration
        // from it.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.EXECUTE_SWITCH_PRE_TASK.getStepName())
                .setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        try {
            // 中间步骤计时，查找优化点
            long stime = System.currentTimeMillis();
            // 1.1获取当前关系
            List<Relation> prodApplication2ProdCommonRelations;
            if (commonApp) {
                findApplication2CommonParam
                        .setApplicationList(ListUtil.toList(application, "espCommon"))
                        .setApplicationVersion("2.0")
                        .setCommonVersion("2.0");
                prodApplication2ProdCommonRelations = backendApiHelper.findApp2OtherAppRelations(findApplication2CommonParam, env);
            } else {
                findApplication2CommonParam
                        .setApplicationList(ListUtil.toList(application))
                        .setApplicationVersion("1.0")
                        .setCommonVersion("1.0");
                prodApplication2ProdCommonRelations = backendApiHelper.findSpecialApp2OtherCommonAppRelations(findApplication2CommonParam, env);
            }
            // 1.2更新对应应用的租户与应用关系

            if(commonApp){
                //虚拟租户查询切版
                backendApiHelper.mergeCommonAppRelaWithVirtualTenant(application, "1.0", "2.0", env);
            } else{
                Tenant2NodeRelationParam tenant2NodeRelationParam = new Tenant2NodeRelationParam()
                        .setApplication(application)
                        .setTenantVersion("2.0")
                        .setAppVersion("1.0");
                backendApiHelper.createAllAuthTenantAndApplicationRelation(tenant2NodeRelationParam, env);
            }

            long t2 = System.currentTimeMillis();
            log.info(application + "应用切版-开始到步骤2的耗时：" + (t2 - stime));
            deployDetailV2.setResult("success");
            return prodApplication2ProdCommonRelations;
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());
            // A failure sets this application's progress to -1 before the exception is wrapped and
            // rethrown.
            this.updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            // The duration must be taken before setTime overwrites the start time. The finally
            // block writes one detail record on success and on failure alike.
            long mills = DeployServiceImplV3.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }


    /**
     * Collects the version-update CQL and the relation CQL into one list and runs them with a
     * single transExecute call. Tenants are moved to 2.0 only after that call returns without an
     * exception.
     */
    private void updateVersion2Data(String application, String id,
                                    CreateApplicationRelationParam createApplicationRelationParam, String env,
                                    List<String> tenantIdList, List<JSONObject> publishDbMongoData) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.UPDATE_VERSION2_DATA.getStepName())
                .setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        try {
            // 中间步骤计时，查找优化点
            long stime = System.currentTimeMillis();
            // 1.2获取最新的cql语句
            List<Cql> executeCqlList = new ArrayList<>();
            // The version-update statements come first in the list, ahead of the relation
            // statements.
            List<Cql> updateAppDataVersionCqlList = backendApiHelper.getUpdateAppDataVersionCqlList(application, "1.0", "2.0"
                    , tenantIdList, env, publishDbMongoData);
            executeCqlList.addAll(updateAppDataVersionCqlList);
            // 3.1获取关联关系更新的cql语句
            List<Cql> relationCqlList = backendApiHelper.getCqlByRelation(createApplicationRelationParam, env);
            executeCqlList.addAll(relationCqlList);
            long t3 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤3到步骤4获取cql语句的耗时：" + (t3 - stime));

            // step 4:执行拼接的cql语句
            backendApiHelper.transExecute(executeCqlList, env);
            long t4 = System.currentTimeMillis();
            log.info(application + "应用切版-执行上述cql的耗时：" + (t4 - t3));

            // 租户版本切到2.0
            backendApiHelper.modifyTenantConfig(env, tenantIdList, "2.0");

            long t5 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤4到步骤5的耗时：" + (t5 - t4));
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setApiParam(null)
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString())
                    .setErrorMessage(e.getMessage());
            this.updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = DeployServiceImplV3.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }
    /**
     * Variant for DATASTANDARDS. It records the step with the same detail and timing pattern, has
     * no relation list and makes no tenant config call.
     */
    private void updateVersion2DataStandards(String application, String id,
                                    String env,
                                    List<String> tenantIdList, List<JSONObject> publishDbMongoData) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.UPDATE_VERSION2_DATA.getStepName())
                .setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        try {
            // 中间步骤计时，查找优化点
            long stime = System.currentTimeMillis();
            // 1.2获取最新的cql语句
            backendApiHelper.getUpdateAppDataVersionCqlList(application, "1.0", "2.0"
                    , tenantIdList, env, publishDbMongoData);

            long t3 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤3到步骤4获取cql语句的耗时：" + (t3 - stime));

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setApiParam(null)
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString())
                    .setErrorMessage(e.getMessage());
            this.updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = DeployServiceImplV3.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

}
