package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.constant.DeployStepEnum;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.BsonInfo;
import com.drarenor.athena.athenadeployer.domain.deploy.CleanMongoParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CleanNeo4jParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployPreTaskResult;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.BmdApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.EnvService;
import com.drarenor.athena.athenadeployer.service.deployTask.SyncModelCentralTask;
import com.drarenor.athena.athenadeployer.utils.BmdEnvMapUtil;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Slf4j
public class DeployServiceImplV3 implements DeployServiceV3 {

    @Autowired
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private BackendApiHelper backendApiHelper;

    /**
     * Semicolon-separated list of application codes; only applications listed here get the ESP
     * action enum sync in deployApplication.
     */
    @Value("${espaction.bindapp}")
    private String bindApps;

    @Autowired
    private EnvService envService;

    @Autowired
    private BmdApiHelper bmdApiHelper;
    @Autowired
    private BmdEnvMapUtil bmdEnvMapUtil;

    public void deployApplication(DeployParamV3 deployParam, List<TenantUser> tenantUsers, List<String> tenantIdList, JSONArray tenantIdListCopy, String env, String id, BigDecimal deployStepNo, JSONObject neo4jNodeKeyJson,ApplicationData applicationData) {
        String application = applicationData.getApplication();
        JSONObject compiledData = new JSONObject();
        compiledData.put("description", applicationData.getDescription());
        JSONObject applicationConfig = null;
        updateDeployLog(applicationData.getApplication(), compiledData, id, "executing",applicationConfig);
        String result = null;
        try {
            DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                    .setDeployNo(id).setTime(new Date()).setApplication(application).setContent(DeployStepEnum.PUBLISH_APPLICATION.getStepName() + ":" + application).setResult("start");
            insertDeployDetail(deployDetailV2);

            String compileDataCode = applicationData.getCompileDataCode();
            if(StrUtil.isBlank(compileDataCode)){
                //未指定编译数据编码时重新获取
                compileDataCode = getCompileDataCode(id, applicationData.getBranch(), applicationData.getDescription(), application);
                applicationData.setCompileDataCode(compileDataCode);
            }

            ParseCompileFileResult parseCompileFileResult = this.parseFileData(id, application, compileDataCode);

            compiledData = parseCompileFileResult.getCompileData();
            setProcess(id, application, BigDecimal.ONE, deployStepNo);
            JSONObject compileAppData = parseCompileFileResult.getApplication();
            Integer appType = compileAppData.getInteger("appType");
            // 取与应用appType一致的应用配置
            List<JSONObject> applicationConfigList = parseCompileFileResult.getApplicationConfigList();
            if(CollUtil.isNotEmpty(applicationConfigList)){
                // The first config whose appType equals the compiled application's appType is
                // used; null when none matches. A config without appType would throw here.
                applicationConfig = applicationConfigList.stream().filter(ac ->ac.getInteger("appType").equals(appType)).findFirst().orElse(null);
            }

            // A missing commonApp flag counts as false.
            Boolean commonApp = Optional.ofNullable(compileAppData.getBoolean("commonApp")).orElse(false);

            DeployPreTaskResult deployPreTaskResult = executeDeployPreTask(
                    deployParam.getTenantUsers(), id, application, env, tenantIdList, neo4jNodeKeyJson, commonApp
            );
            // The pre-task may change the tenant list; every later step uses the list it returns,
            // not the one passed in.
            tenantIdList = deployPreTaskResult.getTenantIdList();

            setProcess(id, application, new BigDecimal(2), deployStepNo);

            List<String> cqlList = parseCompileFileResult.getCqlList();

            Map<String, Set<String>> collectionInfo = getNeedToDeleteMongocollectionInfo(application, env, parseCompileFileResult.getCollectionInfo());

            List<BsonInfo> bsonInfoList = parseCompileFileResult.getBsonInfoList();

            CleanMongoParam cleanMongoParam = new CleanMongoParam().setDeployVersion("1.0")
                    .setApplication(application).setCollectionInfo(collectionInfo);
            CleanNeo4jParam cleanNeo4jParam  = new CleanNeo4jParam().setDeployVersion("1.0")
                    .setApplication(application);
            // Old Mongo and Neo4j data for the application is cleared before the new CQL and BSON
            // data are written; reversing the order would delete the new data.
            cleanApplicationData(env, id,cleanMongoParam, cleanNeo4jParam);

            if(CollUtil.isNotEmpty(cqlList)){
                executeCql(application, env, id, cqlList);
            }

            if(CollUtil.isNotEmpty(bsonInfoList)){
                executeBson(application, env, id, bsonInfoList);
            }

            // Runs after executeBson and is always called, even when bsonInfoList is empty; it
            // then compiles an empty code list.
            this.executeMechanismFirstCompile(env, bsonInfoList, application, id);

            // 调整差异数据
            modifyDifferenceData(env, id, application);

            setProcess(id, application, new BigDecimal(3), deployStepNo);
            //查询设计器中的应用信息
            Bson bson = Filters.and(Filters.eq("code", application));
            FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("athenadesginer")
                    .getCollection("application").find(bson);
            Document first = documents.first();

            List<JSONObject> publishDbMongoData = getPublishDbMongoData(bsonInfoList);
            // For appType 4 the kit database/collection list is merged into this deployment's
            // list: matching dbNames get the union of collection names without duplicates, and kit
            // entries with no match are appended as separate entries.
            if(Objects.nonNull(first) && Objects.nonNull(first.getInteger("appType")) && first.getInteger("appType") == 4){
                List<JSONObject> kitDbMongoData = this.getKitPublishDbMongoData();
                if(!CollectionUtils.isEmpty(publishDbMongoData) && !CollectionUtils.isEmpty(kitDbMongoData)){
                    List<JSONObject> same = new ArrayList<>();
                    for (JSONObject dataMongo : publishDbMongoData) {
                        for (JSONObject kitMongo : kitDbMongoData) {
                            if(StringUtils.equals(dataMongo.getString("dbName"), kitMongo.getString("dbName"))){
                                JSONArray collectionNames = dataMongo.getJSONArray("collectionName");
                                JSONArray kitCollectionNames = kitMongo.getJSONArray("collectionName");
                                // The merged names are written back to the same JSONObject, so the
                                // merged list is what gets recorded below.
                                collectionNames.addAll(kitCollectionNames);
                                List<Object> collect = collectionNames.stream().distinct().collect(Collectors.toList());
                                dataMongo.put("collectionName", collect);
                                same.add(kitMongo);
                            }
                        }
                    }
                    // Kit entries already merged by dbName are removed first so that addAll does
                    // not add them a second time.
                    kitDbMongoData.removeAll(same);
                    publishDbMongoData.addAll(kitDbMongoData);
                }
            }
            //记录本次的部署如果成功则为最近的一次发布信息
            recordLatestDeployParam(application, env, compileDataCode, "application", Arrays.asList(compileAppData));
            recordLatestDeployParam(application, env, compileDataCode, "publishDbMongoData", publishDbMongoData);

            deployAppUseOtherService(deployParam, application, commonApp, parseCompileFileResult
                    , tenantUsers, env, id, deployStepNo, tenantIdList, compileDataCode);


            //同步ESP自定义动作枚举
            String[] bindAppList = bindApps.split(";");
            if (Arrays.asList(bindAppList).contains(application)) {
                JSONObject espActionEnumKeyObj = parseCompileFileResult.getEspActionEnumKey();
                this.syncEspActionEnumKey(env, id, application, espActionEnumKeyObj);
                setProcess(id, application, new BigDecimal(9), deployStepNo);
            }

            // Tenant versions are read before the tenant/application binding, so the post task
            // gets the state from before this deploy.
            Object tenantVersionMap = backendApiHelper.queryCurTenantVersion(tenantIdList, env);
            /**
             * 调用租户应用关联接口
             */
            bindTenantAndApplication(tenantIdList, env, id, application, commonApp);
            setProcess(id, application, new BigDecimal(10), deployStepNo);

            executeDeployPostTask(deployParam.getTenantUsers(), env, tenantIdList, tenantIdListCopy
                    , id, neo4jNodeKeyJson, compileDataCode, application, deployPreTaskResult, tenantVersionMap, commonApp);
            setProcess(id, application, new BigDecimal(11), deployStepNo);
            // 清除缓存
            clearCache(env, id, application, AthenaUserLocal.getUser().getTenantId());

            setProcess(id, application, new BigDecimal(12), deployStepNo);

            deployDetailV2 = new DeployDetailV2()
                    .setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.PUBLISH_APPLICATION.getStepName() + ":" + application).setResult("success").setApplication(application);
            insertDeployDetail(deployDetailV2);
            result = "success";
            DeployDetailV2 finish = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(id).setResult("finish").setApplication(application);
            insertDeployDetail(finish);
            log.info("应用:{}发布结束", application);
            /**
             * appType为6时，异步推送标准参数、同义词及模型数据
             */
            if(Objects.nonNull(first) && Objects.nonNull(first.getInteger("appType")) && first.getInteger("appType") == 6){
                List<Env> publish = envService.queryEnvsWithoutAuth("publish");
                String envCode = bmdEnvMapUtil.getBmdEnv(publish ,env);

                // Token, tenant and user are read from the current thread before the tasks start,
                // because the pool threads do not carry this thread's user context.
                String token = AthenaUserLocal.getUser().getToken();
                String tenantId = AthenaUserLocal.getUser().getTenantId();

                //记录同义词与标准参数数据
                List<JSONObject> synonymList = parseCompileFileResult.getSynonymList();
                recordLatestDeployParam(application, env, compileDataCode, "publishSynonymData", synonymList);

                List<JSONObject> standardParamsList = parseCompileFileResult.getStandardParamsList();
                recordLatestDeployParam(application, env, compileDataCode, "publishStandardParamsData", standardParamsList);

                AthenaUser user = AthenaUserLocal.getUser();
                //推送标准参数
                ThreadUtil.execute(() -> pushStandardParams(application, env, tenantUsers, tenantId, "1.0", standardParamsList, user));
                //推送同义词表
                ThreadUtil.execute(() -> pushSynonym(application, env, tenantUsers, tenantId, "1.0", synonymList, user));
                //推送同义词到AI
                ThreadUtil.execute(() -> pushSynonymToAI(application, env, tenantUsers, tenantId, "1.0", synonymList, user));

                String source = first.getString("source");

                //同步模型中心
                ThreadUtil.execute(() -> syncModelCentral(application, envCode, tenantUsers, token, "1.0", user, source));

                // 同步推送数据
                ThreadUtil.execute(() -> syncPushData(application, env, tenantUsers, token, tenantId, "1.0", user));

            }
        } catch (Exception e) {
            result = "fail";
            // Any failure in any step is wrapped and rethrown, so later steps are skipped; the
            // finally block still records the outcome in the deploy log.
            throw new BusinessException(e);
        } finally {
            // Runs on success and failure: result is "success" only if every step before it
            // completed, "fail" when an exception was caught, and stays null if an Error escapes
            // the catch.
            updateDeployLog(application, compiledData, id, result,applicationConfig);
        }
    }

    /**
     * 推送同义词表到AI
     */
    private void pushSynonymToAI(String application, String env, List<TenantUser> tenantUsers, String tenantId, String version, List<JSONObject> synonymList,AthenaUser user) {
        if(CollectionUtils.isEmpty(synonymList)){
            log.info("应用没有同义词数据需要推送!");
            return;
        }
        // Runs on a pool thread, so the caller's user is set into this thread's context before the
        // backend call, which reads it from there.
        AthenaUserLocal.setUser(user);
        backendApiHelper.pushSynonymToAI(application, env, tenantUsers, tenantId, version, synonymList);
    }


    /**
     * 知识图谱机制首次编译
     * @param env 环境
     * @param bsonInfoList 数据
     * @param application 应用
     */
    private void executeMechanismFirstCompile(String env, List<BsonInfo> bsonInfoList, String application, String deployNo) {

        DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                .setDeployNo(deployNo)
                .setTime(new Date())
                .setContent(DeployStepEnum.DATA_IN_KNOWLEDGE_GRAPH_MECHANISM_FIRST_COMPILE.getStepName())
                .setResult("start")
                .setApplication(application);
        insertDeployDetail(deployDetailV2);

        // Codes come only from the first knowledgegraphSystem/mechanism entry. A document without
        // "code" throws before the try, and that error does fail the deploy.
        List<String> mechanismCodes = bsonInfoList.stream()
                .filter(each -> "knowledgegraphSystem".equals(each.getDbName())
                        && "mechanism".equals(each.getCollectionName()))
                .findFirst()
                .map(each -> each.getDocumentList().stream()
                        .map(doc -> doc.get("code").toString())
                        .collect(Collectors.toList()))
                .orElseGet(Collections::emptyList);

        try {
            backendApiHelper.executeMechanismCompile(env, application, mechanismCodes);
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("warn")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());
            return;
        } finally {
            // The elapsed time is measured from the "start" time, and then time is moved to the
            // end, so the same object is inserted again with the final result.
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }

    }

    /**
     * 推送标准参数
     */
    private void pushStandardParams(String application, String env, List<TenantUser> tenantUsers, String tenantId, String version, List<JSONObject> standardParamsList,AthenaUser user) {
        if(CollectionUtils.isEmpty(standardParamsList)){
            log.info("应用没有标准参数数据需要推送");
            return;
        }
        AthenaUserLocal.setUser(user);
        backendApiHelper.pushStandardParams(application, env, tenantUsers, tenantId, version, standardParamsList);
    }

    private void pushSynonym(String application, String env, List<TenantUser> tenantUsers, String tenantId, String version, List<JSONObject> synonymList,AthenaUser user) {
        if(CollectionUtils.isEmpty(synonymList)){
            log.info("应用没有同义词数据需要推送");
            return;
        }
        AthenaUserLocal.setUser(user);
        backendApiHelper.pushSynonym(application, env, tenantUsers, tenantId, version, synonymList);
    }

    private void syncPushData(String application, String env, List<TenantUser> tenantUsers, String token, String tenantId, String version, AthenaUser user) {
        AthenaUserLocal.setUser(user);
        backendApiHelper.syncPushData(application,env,tenantUsers,tenantId,version);
    }

    private void syncModelCentral(String appId, String envCode, List<TenantUser> tenantUsers, String token, String version, AthenaUser user, String source) {
        AthenaUserLocal.setUser(user);
        bmdApiHelper.modelRelease(appId, envCode, tenantUsers, token, version, new SyncModelCentralTask.SyncModelCentralParam());
    }

    /**
     * A shorter flow than deployApplication: it only replaces Mongo data, with no CQL, no pre/post
     * tasks, no tenant binding and no async pushes.
     */
    public void deployDataStandards(String env, String id, JSONArray tenantIdListCopy, BigDecimal deployStepNo, ApplicationData applicationData) {
        String application = applicationData.getApplication();
        JSONObject compiledData = new JSONObject();
        compiledData.put("description", applicationData.getDescription());
        updateDeployLog(applicationData.getApplication(), compiledData, id, "executing",null);
        String result = null;
        try {
            String compileDataCode = applicationData.getCompileDataCode();
            if(StrUtil.isBlank(compileDataCode)){
                //未指定编译数据编码时重新获取
                compileDataCode = getCompileDataCode(id, applicationData.getBranch(), applicationData.getDescription(), application);
                applicationData.setCompileDataCode(compileDataCode);
            }

            ParseCompileFileResult parseCompileFileResult = this.parseFileData(id, application, compileDataCode);

            compiledData = parseCompileFileResult.getCompileData();
            setProcess(id, application, BigDecimal.ONE, deployStepNo);

            Map<String, Set<String>> collectionInfo = getNeedToDeleteMongocollectionInfo(application, env, parseCompileFileResult.getCollectionInfo());

            List<BsonInfo> bsonInfoList = parseCompileFileResult.getBsonInfoList();

            CleanMongoParam cleanMongoParam = new CleanMongoParam().setDeployVersion("1.0")
                    .setApplication(application).setCollectionInfo(collectionInfo);
            CleanNeo4jParam cleanNeo4jParam  = new CleanNeo4jParam().setDeployVersion("1.0")
                    .setApplication(application);
            cleanApplicationData(env, id,cleanMongoParam, cleanNeo4jParam);

            if(CollUtil.isNotEmpty(bsonInfoList)){
                executeBson(application, env, id, bsonInfoList);
            }

            List<JSONObject> publishDbMongoData = getPublishDbMongoData(bsonInfoList);
            recordLatestDeployParam(application, env, compileDataCode, "publishDbMongoData", publishDbMongoData);

            // Only the first tenant in tenantIdListCopy is used; an empty array gives a null
            // tenant id.
            updateApplicationStatus(env, tenantIdListCopy.getString(0), compileDataCode, application);
            // Set before the cache clear and the detail inserts. An exception after this line
            // still changes it to "fail" in the catch.
            result = "success";
            // 清除缓存
            clearCache(env, id, application, AthenaUserLocal.getUser().getTenantId());

            setProcess(id, application, new BigDecimal(12), deployStepNo);

            log.info("应用:{}发布结束", application);

            DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                    .setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.PUBLISH_APPLICATION.getStepName() + ":" + application).setResult("success").setApplication(application);
            insertDeployDetail(deployDetailV2);

            DeployDetailV2 finish = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(id).setResult("finish").setApplication(application);
            insertDeployDetail(finish);

        } catch (Exception e) {
            result = "fail";
            throw new BusinessException(e);
        } finally {
            updateDeployLog(application, compiledData, id, result,null);
        }
    }


}
