package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.convert.Convert;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.constant.DeployStepEnum;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployDetailV2Dao;
import com.drarenor.athena.athenadeployer.domain.ApplicationPO;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.Cql;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.BsonInfo;
import com.drarenor.athena.athenadeployer.domain.deploy.CleanMongoParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CleanNeo4jParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ExecuteBsonParam;
import com.drarenor.athena.athenadeployer.domain.deploy.LcdpPublishParam;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.utils.CurThreadInfoUtils;
import com.drarenor.athena.athenadeployer.utils.RedisCache;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class DeployServiceImplV3 implements DeployServiceV3 {

    @Autowired
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;
    @Autowired
    private BackendApiHelper backendApiHelper;
    @Autowired
    private DesignerApiHelper designerApiHelper;
    @Autowired
    private RedisCache redisCache;
    @Autowired
    private RedissonClient redissonClient;
    @Autowired
    private DeployDetailV2Dao deployDetailV2Dao;

    /**
     * Prefix for the per-deploy progress key. The full key is this prefix + application + deploy
     * id. A stored value of -1 marks the deploy as failed.
     */
    public static String DEPLOY_PROCESS_KEY = "ATHENA_DEPLOYER_DEPLOY_PROCESS_V2__";
    private static String SYNC_ESP_EXECUTING_KEY = "SYNC_ESP_EXECUTING_STATUS";
    private static String SYNC_ESP_EXECUTING_LOCK = "SYNC_ESP_EXECUTING_LOCK";

    @Override
    public void recordAdTemplateTenantDeployInfo(String application, List<TenantUser> tenantUsers, String env, List<JSONObject> adTemplateList, List<JSONObject> ucAdTemplateList) {
        // Maps a template id to the tenant that created it. Entries missing an id or tenantId are
        // dropped. A duplicate id keeps the last tenantId.
        Map<String,String> ucAdTemplateIdAndTenantId = new HashMap<>();
        if(CollUtil.isNotEmpty(ucAdTemplateList)){
            ucAdTemplateList.forEach(ad -> {
                if(StringUtils.isNotEmpty(ad.getString("id")) && StringUtils.isNotEmpty(ad.getString("tenantId"))){
                    ucAdTemplateIdAndTenantId.put(ad.getString("id"),ad.getString("tenantId"));
                }
            });
        }
        // Every tenant in this deploy is added to each template's set. The creator is then
        // removed.
        List<String> tenantIds = tenantUsers.stream().map(t -> t.getTenantId()).collect(Collectors.toList());
        Query query = new Query(Criteria.where("application").is(application)
                .and("env").is(env)
                .and("type").is("deployAdTemplateTenantId")
                .and("status").is("Active"));
        // There is one active record per application, env and type. If none exists, a new one is
        // inserted instead of saved.
        DeployParamRecord deployParamRecord = mongoTemplate.findOne(query, DeployParamRecord.class);
        if (null != deployParamRecord) {
            JSONObject adTemplateTenantMap = deployParamRecord.getValue();

            // Templates with an empty id are skipped. Keys already in the map but absent from
            // adTemplateList are kept untouched.
            adTemplateList.forEach(ad -> {
                String id = ad.getString("id");
                if (StringUtils.isNotEmpty(id)) {
                    if (ObjectUtils.isNotEmpty(adTemplateTenantMap.get(id))) {
                        // Values read back from Mongo are lists. Values put in this run are Sets.
                        // The stored list is merged into a Set, so repeated deploys do not
                        // duplicate tenant ids.
                        List<String> tenantIdList = (List<String>) adTemplateTenantMap.get(id);
                        Set<String> tenantIdSet = new HashSet<>(tenantIdList);
                        tenantIdSet.addAll(tenantIds);
                        //排除创建该模板的租户
                        tenantIdSet.removeAll(Arrays.asList(ucAdTemplateIdAndTenantId.get(id)));
                        adTemplateTenantMap.put(id, tenantIdSet);
                    } else {
                        Set<String> tenantIdSet = new HashSet<>();
                        tenantIdSet.addAll(tenantIds);
                        //排除创建该模板的租户
                        tenantIdSet.removeAll(Arrays.asList(ucAdTemplateIdAndTenantId.get(id)));
                        adTemplateTenantMap.put(id, tenantIdSet);
                    }
                }
            });

            deployParamRecord.setValue(adTemplateTenantMap);
            mongoTemplate.save(deployParamRecord);

        } else {
            DeployParamRecord dpr = new DeployParamRecord().setApplication(application).setEnv(env).setType("deployAdTemplateTenantId").setStatus("Active");
            JSONObject adTemplateTenantMap = new JSONObject();
            adTemplateList.forEach(ad -> {
                String id = ad.getString("id");
                if (StringUtils.isNotEmpty(id)) {
                    Set<String> tenantIdSet = new HashSet<>();
                    tenantIdSet.addAll(tenantIds);
                    //排除创建该模板的租户
                    tenantIdSet.removeAll(Arrays.asList(ucAdTemplateIdAndTenantId.get(id)));
                    adTemplateTenantMap.put(id, tenantIdSet);
                }
            });
            dpr.setValue(adTemplateTenantMap);
            mongoTemplate.insert(dpr);
        }
    }

    private void lcdpPublish(List<TenantUser> tenantUsers, String env, String id, String application, List<JSONObject> pageDesignList) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                .setTime(new Date())
                .setContent(DeployStepEnum.CREATE_DATA_ENTRY.getStepName()+":调用/restful/service/lcdp/FormDesign/PublishSchema")
                .setResult("start")
                .setApplication(application);
        insertDeployDetail(deployDetailV2);
        // Holds the page design being published, so a failure logs the exact item that broke.
        // Earlier pages in the loop are already published and are not rolled back.
        JSONObject executeContent = null;
        LcdpPublishParam lcdpPublishParam = new LcdpPublishParam();
        try {
            // The app token is fetched once and shared by every page publish. The same param
            // object is reused and overwritten on each pass.
            ApplicationPO applicationPO = designerApiHelper.getApplicationByCode(application, AthenaUserLocal.getUser().getToken());
            for (JSONObject pageDesign : pageDesignList) {
                executeContent = pageDesign;
                lcdpPublishParam.setEnv(env)
                        .setTenantUsers(tenantUsers)
                        .setCurrentUser(AthenaUserLocal.getUser())
                        .setAppToken(applicationPO.getAppToken())
                        .setApplication(application)
                        .setPageDesign(pageDesign);
                backendApiHelper.lcdpPublish(lcdpPublishParam);
            }
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail")
                    .setExecuteContent(executeContent)
                    .setApiParam(lcdpPublishParam)
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());
            // -1 in the progress key signals failure to whoever polls deploy progress. It expires
            // after 3600 seconds.
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            // The step's start time is still in getTime() here. It is overwritten with the end
            // time only after the duration has been taken.
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            // A step is stored twice: a "start" row before the call and a final row here. Both
            // inserts use the same object.
            insertDeployDetail(deployDetailV2);
        }
    }

    private void syncEspActionEnumKey(String env, String id, String application, JSONObject espActionEnumKeyObj) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                .setTime(new Date())
                .setContent(DeployStepEnum.UPDATE_ESPACTION_ENUMKEY.getStepName())
                .setResult("start")
                .setApplication(application);
        insertDeployDetail(deployDetailV2);
        JSONObject executeContent = null;
        LcdpPublishParam lcdpPublishParam = new LcdpPublishParam();
        try {
            backendApiHelper.updateEspActionEnumKey(env, espActionEnumKeyObj);
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail")
                    .setExecuteContent(executeContent)
                    .setApiParam(lcdpPublishParam)
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    private void modifyDifferenceData(String env, String id, String application) {
        // No "start" row is written for this step, and no duration is set. Only the final row is
        // inserted.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                .setTime(new Date())
                .setContent(DeployStepEnum.DATA_IN_KNOWLEDGE_GRAPH.getStepName())
                .setApplication(application);
        try {
            // "1.0" is passed as the version to the backend.
            backendApiHelper.modifyDifferenceData(application, "1.0", env);
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail")
                    .setFailMessage("modifyDifferenceData 失败")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            deployDetailV2.setTime(new Date());
            insertDeployDetail(deployDetailV2);
        }
    }

    private void executeBson(String application, String env, String id, List<BsonInfo> bsonInfoList) {
        // Each BsonInfo is sent and logged separately. The first failure stops the loop, so
        // earlier collections stay written.
        for (BsonInfo bsonInfo : bsonInfoList) {
            List<Document> documentList = bsonInfo.getDocumentList();
            DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                    .setTime(new Date())
                    .setContent(DeployStepEnum.DATA_IN_KNOWLEDGE_GRAPH_EXECUTE_BSON.getStepName())
                    .setApplication(application);
            ExecuteBsonParam executeBsonParam = null;
            try {
                // Strips "language" keys before sending. This mutates the documents held by the
                // caller's BsonInfo.
                documentList.forEach(document ->  removeLanguage(document));
                executeBsonParam = new ExecuteBsonParam()
                        .setDbName(bsonInfo.getDbName())
                        .setCollectionName(bsonInfo.getCollectionName())
                        .setDocumentList(documentList);
                backendApiHelper.executeBson(executeBsonParam, env);
                deployDetailV2.setResult("success");
            } catch (Exception e) {
                deployDetailV2.setResult("fail")
                        .setFailMessage("执行bson失败")
                        .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                        .setCause(e.toString())
                        .setExecuteContent(executeBsonParam)
                        .setErrorMessage(e.getMessage());
                redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
                throw new BusinessException(e);
            } finally {
                long mills = calculateExecuteMills(deployDetailV2.getTime());
                deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
                insertDeployDetail(deployDetailV2);
            }
        }
    }

    /**
     * Removes every "language" key from this document and any nested Document, at any depth.
     * Documents inside lists are not visited. Removal goes through the iterator to avoid
     * ConcurrentModificationException.
     */
    public void removeLanguage(Document doc) {
        Iterator<Map.Entry<String, Object>> iterator = doc.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();

            if ("language".equals(key)) {
                iterator.remove();
            } else if (value instanceof Document) {
                removeLanguage((Document) value);
            }
        }
    }

    private void executeCql(String application, String env, String id, List<String> cqlList) {
        // Sends the statements in batches of 100, each with its own detail row. For example, 250
        // statements become batches of 100, 100 and 50. A failure stops the remaining batches;
        // earlier batches are already run.
        List<List<String>> cqlListSplit = ListUtil.split(cqlList, 100);
        for (List<String> cqlPartition : cqlListSplit) {
            DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.DATA_IN_KNOWLEDGE_GRAPH_EXECUTE_CQL.getStepName()).setApplication(application);
            List<Cql> collect = cqlPartition.stream().map(cql -> new Cql().setCql(cql)).collect(Collectors.toList());
            try {
                backendApiHelper.executeCql(collect, env);
                deployDetailV2.setResult("success");
            } catch (Exception e) {
                deployDetailV2.setResult("fail")
                        .setFailMessage("执行cql失败")
                        .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                        .setCause(e.toString())
                        .setExecuteContent(collect)
                        .setErrorMessage(e.getMessage());
                redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
                throw new BusinessException(e);
            } finally {
                long mills = calculateExecuteMills(deployDetailV2.getTime());
                deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
                insertDeployDetail(deployDetailV2);
            }
        }
    }

    /**
     * The overall knowledge-graph step only ever gets a "start" row here. Only the clean sub-step
     * row is updated later.
     */
    private void cleanApplicationData(String env, String id, CleanMongoParam cleanMongoParam, CleanNeo4jParam cleanNeo4jParam) {
        //应用开发知识图谱受到影响更新
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                .setTime(new Date())
                .setContent(DeployStepEnum.DATA_IN_KNOWLEDGE_GRAPH.getStepName())
                .setResult("start")
                .setApplication(cleanMongoParam.getApplication());
        insertDeployDetail(deployDetailV2);
        deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                .setTime(new Date())
                .setContent(DeployStepEnum.DATA_IN_KNOWLEDGE_GRAPH_CLEAN_APPLICATION.getStepName())
                .setResult("start")
                .setApplication(cleanMongoParam.getApplication());
        insertDeployDetail(deployDetailV2);
        try {
            // Mongo is cleaned before Neo4j. If the Neo4j call fails, the Mongo data is already
            // gone.
            backendApiHelper.cleanMongoData(cleanMongoParam, env);
            backendApiHelper.cleanNeo4jData(cleanNeo4jParam, env);
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            // The fail row is inserted here and again in finally, so a failure produces two fail
            // rows. The time set here also makes the duration in finally close to 0.
            deployDetailV2.setResult("fail").setFailMessage("清除应用数据失败").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage()).setTime(new Date());
            // The application comes from cleanMongoParam, so that param must not be null even on
            // failure.
            redisCache.set(DEPLOY_PROCESS_KEY + cleanMongoParam.getApplication() + id, new BigDecimal(-1), 3600L);
            insertDeployDetail(deployDetailV2);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    private void syncEsp(Boolean syncEsp, String application, String env, String deployNo) {
        if (syncEsp != null && syncEsp) {
            DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployNo)
                    .setTime(new Date())
                    .setContent(DeployStepEnum.SYNC_ESP.getStepName())
                    .setResult("start")
                    .setApplication(application);
            insertDeployDetail(deployDetailV2);
            RLock lock = redissonClient.getLock(SYNC_ESP_EXECUTING_LOCK);
            // If another node already holds the lock, this branch is skipped and the else branch
            // records the step as success without syncing. A second request is never queued.
            if (!lock.isLocked()) {
                try {
                    // The 5-minute lease releases the lock by itself if this node dies mid-sync. A
                    // sync running longer than 5 minutes would lose the lock while still running,
                    // and the later unlock could then throw.
                    lock.lock(5, TimeUnit.MINUTES);
                    Object status = redisCache.get(SYNC_ESP_EXECUTING_KEY);
                    // The Redis flag is a second guard beside the lock. A missing value counts as
                    // not running. If the flag is already true, nothing is called and the step's
                    // result stays "start".
                    if (status == null || !Convert.toBool(status)) {
                        redisCache.set(SYNC_ESP_EXECUTING_KEY, true);
                        backendApiHelper.syncEspMetaData("1.0", env);
                        deployDetailV2.setResult("success");
                    }
                } catch (Exception e) {
                    deployDetailV2.setResult("fail")
                            .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                            .setCause(e.toString())
                            .setErrorMessage(e.getMessage());
                    // Unlike the other steps, a failed ESP sync does not write -1 to the deploy
                    // progress key.
                    throw new BusinessException(e);
                } finally {
                    long mills = calculateExecuteMills(deployDetailV2.getTime());
                    deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
                    insertDeployDetail(deployDetailV2);
                    // The flag is reset on both success and failure, so a failed sync does not
                    // block later ones. This happens before unlock, so the next lock holder sees
                    // false.
                    redisCache.set(SYNC_ESP_EXECUTING_KEY, false);
                    lock.unlock();
                }
            } else {
                // another sync is already running; record this step as done
                long mills = calculateExecuteMills(deployDetailV2.getTime());
                deployDetailV2
                        .setTime(new Date())
                        .setExecuteTimeMills(mills)
                        .setResult("success");
                insertDeployDetail(deployDetailV2);
            }
        }
    }

    /**
     * Elapsed milliseconds from the given start time to now. A null time throws
     * NullPointerException.
     */
    private static long calculateExecuteMills(Date time) {
        Date now = new Date();
        long mills = now.getTime() - time.getTime();
        return mills;
    }

    @Override
    public void insertDeployDetail(DeployDetailV2 deployDetailV2) {
        // When the current thread carries a deploy task, its type is stamped on every detail row.
        DeployTask deployTaskInfo = CurThreadInfoUtils.getDeployTaskInfo();
        if (deployTaskInfo != null) {
            deployDetailV2.setTaskType(deployTaskInfo.getType());
        }
        deployDetailV2Dao.insert(deployDetailV2);
    }
}
