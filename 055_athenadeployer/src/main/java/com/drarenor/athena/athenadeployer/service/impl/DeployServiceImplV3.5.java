package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.constant.DeployStepEnum;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.compile.CompileParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.QueryDeployLogParam;
import com.drarenor.athena.athenadeployer.domain.deploy.QueryDeployLogResult;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.AsyncService;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.EnvService;
import com.drarenor.athena.athenadeployer.service.PresetDataService;
import com.drarenor.athena.athenadeployer.utils.CurThreadInfoUtils;
import com.drarenor.athena.athenadeployer.utils.RedisCache;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Slf4j
public class DeployServiceImplV3 implements DeployServiceV3 {

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private BackendApiHelper backendApiHelper;

    @Autowired
    private DesignerApiHelper designerApiHelper;

    @Autowired
    private RedisCache redisCache;

    @Autowired
    private AsyncService asyncService;

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate deployerMongoTemplate;

    @Autowired
    private PresetDataService presetDataService;

    @Autowired
    private EnvService envService;

    public static String DEPLOY_PROCESS_KEY = "ATHENA_DEPLOYER_DEPLOY_PROCESS_V2__";

    private void eventPublish(String application, String env, String id, List<TenantUser> tenantUsers, String token, String tenantId, String compileDataCode, JSONObject compileData) {
        // A "start" record is inserted first and the same object is inserted again in finally with
        // the outcome, so each step leaves a start entry and a result entry.
        DeployDetailV2 deployDetailV2 = (new DeployDetailV2())
                .setDeployNo(id)
                .setTime(new Date())
                .setContent(DeployStepEnum.PUBLISH_EVENT.getStepName() + "事件入库")
                .setResult("start")
                .setApplication(application);
        insertDeployDetail(deployDetailV2);
        JSONObject executeContent = null;
        try {
            CustomPublishParam customPublishParam = new CustomPublishParam();
            customPublishParam.setTenantUsers(tenantUsers).setEnv(env).setCurrentUser(AthenaUserLocal.getUser())
                    .setApplication(application).setPublishEntityList(new ArrayList<>()).setCompileData(compileData)
                    .setAppToken(token).setDeployVersion("1.0").setCompileVersion(compileData.getString("version"));
            this.backendApiHelper.customEventPublish(customPublishParam);
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail")
                    .setExecuteContent(executeContent)
                    .setApiParam("")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());
            // Writes -1 as the progress value so pollers of this key see the deploy as failed; it
            // expires after an hour like the normal progress entries, and the exception is
            // rethrown so later steps do not run.
            this.redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            // Runs on success and failure alike. The start record's time is used as the start
            // instant before being overwritten with the end time, so the order of these two lines
            // matters.
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    private Boolean isUcOrNot(JSONObject data){
        // True only for a non-null tenantId other than "SYSTEM".
        return (null != data.getString("tenantId") && !"SYSTEM".equals(data.getString("tenantId")));
    }

    private void dataViewPublish(String application, String env, String id, List<TenantUser> tenantUsers, String token, JSONObject compileData, List<JSONObject> dataViewList, String branch) {
        DeployDetailV2 deployDetailV2 = (new DeployDetailV2()).setDeployNo(id)
                .setTime(new Date())
                .setContent(DeployStepEnum.PUBLISH_DATA_VIEW.getStepName() + "数据视图入库")
                .setResult("start")
                .setApplication(application);
        insertDeployDetail(deployDetailV2);
        JSONObject executeContent = null;
        try {
            CustomPublishParam customPublishParam = new CustomPublishParam();
            customPublishParam.setTenantUsers(tenantUsers).setEnv(env).setCurrentUser(AthenaUserLocal.getUser())
                    .setApplication(application).setPublishEntityList(new ArrayList<>()).setCompileData(compileData)
                    .setAppToken(token).setDeployVersion("1.0").setCompileVersion(compileData.getString("version"));

            // The data view publish runs first; the DAP/TBB sync only runs for a non-empty list,
            // and a failure in either marks the step failed.
            this.backendApiHelper.customDataViewPublish(customPublishParam);
            // 发布数据视图到dap和tbb
            if (CollUtil.isNotEmpty(dataViewList)) {
                this.backendApiHelper.syncDataViewToDapAndTbb(customPublishParam,dataViewList, branch);
            }
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail")
                    .setExecuteContent(executeContent)
                    .setApiParam("")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());
            this.redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    private void processPublish(String application, String env, String id, List<TenantUser> tenantUsers, String token, String tenantId, String compileDataCode, JSONObject compileData) {
        DeployDetailV2 deployDetailV2 = (new DeployDetailV2())
                .setDeployNo(id)
                .setTime(new Date())
                .setContent(DeployStepEnum.PUBLISH_PROCESS.getStepName() + "流程入库")
                .setResult("start")
                .setApplication(application);
        insertDeployDetail(deployDetailV2);
        JSONObject executeContent = null;
        try {
            CustomPublishParam customPublishParam = new CustomPublishParam();
            customPublishParam.setTenantUsers(tenantUsers).setEnv(env).setCurrentUser(AthenaUserLocal.getUser())
                    .setApplication(application).setPublishEntityList(new ArrayList<>()).setCompileData(compileData)
                    .setAppToken(token).setDeployVersion("1.0").setCompileVersion(compileData.getString("version"));
            this.backendApiHelper.customProcessPublish(customPublishParam);
            deployDetailV2.setResult("success");

        } catch (Exception e) {
            deployDetailV2.setResult("fail")
                    .setExecuteContent(executeContent)
                    .setApiParam("")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());
            this.redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);

        }
    }

    /**
     * Reads the "kitSwitch" preset and converts each element to a JSONObject. A missing preset
     * leads to a null array and a NullPointerException on size().
     */
    private List<JSONObject> getKitPublishDbMongoData() {
        List<JSONObject> publishDbMongoData = new ArrayList<>();
        Object o = this.presetDataService.getObjByKey("kitSwitch");
        JSONArray objects = JSONObject.parseObject(JSON.toJSONString(o), JSONArray.class);
        for (int i = 0; i < objects.size(); i++) {
            publishDbMongoData.add(objects.getJSONObject(i));
        }
        return publishDbMongoData;
    }

    /**
     * Returns the union, per database name, of collections recorded by the previous deploy and
     * those in this compile. With no previous record the compile map itself is returned, not a
     * copy.
     */
    private Map<String, Set<String>> getNeedToDeleteMongocollectionInfo(String application, String env, Map<String, Set<String>> compileCollectionInfo) {
        Map<String, Set<String>> mongoDbInfo = new HashMap<>();
        List<JSONObject> publishDbMongoData = this.queryDeployParamRecords(application, env, "publishDbMongoData", null);
        // 存在已记录的mongo信息时，与本次编译的集合信息按库名合并
        if (CollUtil.isNotEmpty(publishDbMongoData)) {
            Map<String, List<String>> mongoCollection = new HashMap<>();
            publishDbMongoData.forEach(pdd -> {
                // Entries with no database name or an empty collection list are skipped; a later
                // entry with the same database name replaces an earlier one.
                if (StringUtils.isNotEmpty(pdd.getString("dbName")) && CollUtil.isNotEmpty(pdd.getJSONArray("collectionName"))) {
                    mongoCollection.put(pdd.getString("dbName"), JSONArray.parseArray(JSON.toJSONString(pdd.get("collectionName")), String.class));
                }
            });
            Set<String> mongoKeySet = mongoCollection.keySet();
            Set<String> compileKeySet = compileCollectionInfo.keySet();
            Set<String> dbNameSet = new HashSet<>();
            dbNameSet.addAll(mongoKeySet);
            dbNameSet.addAll(compileKeySet);
            dbNameSet.forEach(dbName -> {
                Set<String> collection = new HashSet<>();
                if (CollUtil.isNotEmpty(mongoCollection.get(dbName))) {
                    collection.addAll(mongoCollection.get(dbName));
                }
                if (CollUtil.isNotEmpty(compileCollectionInfo.get(dbName))) {
                    collection.addAll(compileCollectionInfo.get(dbName));
                }
                mongoDbInfo.put(dbName, collection);
            });
            return mongoDbInfo;
        }
        return compileCollectionInfo;
    }

    private void kitAssignPublish(String application, String env, String id, List<JSONObject> kitAssignList, List<TenantUser> tenantUsers, String token, String tenantId) {
        DeployDetailV2 deployDetailV2 = (new DeployDetailV2())
                .setDeployNo(id)
                .setTime(new Date())
                .setContent(DeployStepEnum.PUBLISH_KIT_ASSIGN.getStepName() + ":调用km/CompileAndSaveSets")
                .setResult("start")
                .setApplication(application);
        insertDeployDetail(deployDetailV2);
        JSONObject executeContent = null;
        try {
            List<JSONObject> kitAssigns = new ArrayList<>();
            for (JSONObject kitAssign : kitAssignList) {
                JSONObject publishKitAssignInfo = kitAssign.getJSONObject("publishKitAssignInfo");
                // Overwrites tenantId on the caller's objects with the current user's tenant
                // before the publish info is read.
                kitAssign.put("tenantId", AthenaUserLocal.getUser().getTenantId());
                if (ObjectUtils.isNotEmpty(publishKitAssignInfo)) {
                    JSONObject kitAssign1 = publishKitAssignInfo.getJSONObject("kitAssign");
                    if (ObjectUtils.isNotEmpty(kitAssign1)) {
                        kitAssigns.add(kitAssign1);
                    }
                }
            }
            // When no kit assigns are found, result stays "start" and no publish record is made;
            // the finally block still writes the closing entry.
            if (!CollectionUtils.isEmpty(kitAssigns)) {
                log.info("kitAssigns:" + JSONObject.toJSONString(kitAssigns));
                this.backendApiHelper.publishKitAssign(env, kitAssigns, token, tenantId);
                log.info("publish to km success");
                // One assignment record is written per target tenant per kit code, so 3 tenants
                // and 2 kits give 6 records.
                for (TenantUser tenantUser : tenantUsers) {
                    String targetTenantId = tenantUser.getTenantId();
                    for (JSONObject jsonObject : kitAssigns) {
                        String code = jsonObject.getString("code");
                        this.asyncService.moduleAssignPublishRecord(targetTenantId, "", env, application, code, "KIT_ASSIGN", AthenaUserLocal.getUser(), null);
                    }
                }
                deployDetailV2.setResult("success");
            } else {
                log.info("no kits need to publish");
            }

        } catch (Exception e) {
            deployDetailV2.setResult("fail")
                    .setExecuteContent(executeContent)
                    .setApiParam("")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());
            this.redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    private void recordLatestDeployParam(String appCode, String env, String compileDataCode, String type, List<JSONObject> values) {
        // Any missing key leaves existing records untouched rather than deleting across all
        // applications or environments.
        if (StringUtils.isEmpty(appCode) || StringUtils.isEmpty(env) || StringUtils.isEmpty(compileDataCode) || StringUtils.isEmpty(type)) {
            return;
        }

        Query query = new Query(Criteria.where("application").is(appCode).and("env").is(env).and("type").is(type));
        // Old records of this type are removed before the empty check, so passing null or empty
        // values clears the stored parameters for this application, environment and type.
        this.mongoTemplate.remove(query, "deployParamRecord");
        if (CollUtil.isEmpty(values)) {
            return;
        }
        for (JSONObject value : values) {
            DeployParamRecord record = (new DeployParamRecord()).setApplication(appCode).setEnv(env).setCompileDataCode(compileDataCode).setType(type).setValue(value);
            this.mongoTemplate.insert(record, "deployParamRecord");
        }
    }

    private void delRecordLatestDeployParam(String appCode, String env, List<String> typeList){
        if (StringUtils.isEmpty(appCode) || StringUtils.isEmpty(env) || CollUtil.isEmpty(typeList)) {
            return;
        }
        Query query = new Query(Criteria.where("application").is(appCode).and("env").is(env).and("type").in(typeList));
        this.mongoTemplate.remove(query, "deployParamRecord");
    }

    /**
     * Only page designs with an authority prefix are kept; each must have form.formName or a
     * NullPointerException is thrown. Name uses the zh_CN text.
     */
    private static List<JSONObject> getAssignments(List<JSONObject> pageDesignList) {
        List<JSONObject> assignments = pageDesignList.stream()
                .filter(pageDesign -> StringUtils.isNotEmpty(pageDesign.getString("authorityPrefix")))
                .map(pageDesign -> {
                    JSONObject form = pageDesign.getJSONObject("form");
                    JSONObject formName = form.getJSONObject("formName");
                    String formNameZhCn = formName.getString("zh_CN");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", pageDesign.getString("code"));
                    jsonObject.put("name", formNameZhCn);
                    return jsonObject;
                }).collect(Collectors.toList());
        return assignments;
    }

    /**
     * 设置部署进度
     */
    private void setProcess(String id, String application, BigDecimal deployStepNo, BigDecimal deployStepNum) {
        // Scale 2 with rounding mode 3 (ROUND_DOWN) truncates, so step 2 of 3 stores "0.66", not
        // "0.67"; progress never reaches 1.00 before the last step. A zero step count throws
        // ArithmeticException.
        BigDecimal progress = deployStepNo.divide(deployStepNum, 2, 3);
        this.redisCache.set(DEPLOY_PROCESS_KEY + application + id, progress.toString(), 3600L);
    }

    /**
     * Same truncating progress as setProcess, but stored on the deploy log instead of in Redis.
     */
    private void setDeploySwitchProcess(String id, String application, BigDecimal curStepNum, BigDecimal totalStepNum) {
        BigDecimal progress = curStepNum.divide(totalStepNum, 2, 3);
        this.updateDeployLogAppProcess(application, id, progress);
    }

    @Override
    public QueryDeployLogResult queryDeployLog(QueryDeployLogParam queryDeployLogParam) {
        Integer pageNum = queryDeployLogParam.getPageNum();
        Integer pageSize = queryDeployLogParam.getPageSize();
        Date startDate = queryDeployLogParam.getStartDate();
        Date endDate = queryDeployLogParam.getEndDate();
        String targetTenant = queryDeployLogParam.getTargetTenant();
        String operate = queryDeployLogParam.getOperate();
        Criteria criteria = new Criteria();
        // Each filter is added only when supplied; without an application filter, results are
        // limited to apps of the current tenant.
        if (StrUtil.isNotBlank(targetTenant)) {
            criteria.and("deployParam.tenantUsers.tenantId").is(targetTenant);
        }
        if (StringUtils.isNotEmpty(queryDeployLogParam.getApplication())) {
            criteria.and("application").is(queryDeployLogParam.getApplication());
        } else {
            List<JSONObject> applicationList = designerApiHelper.allAppInTenant();
            Set<String> appCodeList = applicationList.stream().map(item -> item.getString("code")).collect(Collectors.toSet());
            // An empty tenant app list yields an empty $in, which matches no logs.
            criteria.and("application").in(appCodeList);
        }

        if (StringUtils.isNotEmpty(queryDeployLogParam.getEnv())) {
            criteria.and("deployParam.env").is(queryDeployLogParam.getEnv());
        }
        if (startDate != null && endDate != null) {
            criteria.and("date").gte(startDate).lte(endDate);
        }
        // Always applied; a null operate matches logs whose type is null or absent.
        criteria.and("type").is(operate);

        // Individual-case requests see only logs flagged individual; others see logs where the
        // flag is false or absent.
        if (CurThreadInfoUtils.getIndividualCase()) {
            criteria.and("individual").is(true);
        } else {
            criteria.and("individual").ne(true);
        }

        Query query = new Query(criteria);
        // Count is taken before skip and limit are added, so it is the total for paging, not the
        // page size.
        long count = this.deployerMongoTemplate.count(query, DeployLog.class, "deployLog");
        // pageNum is 1-based: page 3 with size 10 skips 20. Null page values throw
        // NullPointerException.
        query.with(Sort.by(Sort.Direction.DESC, new String[]{"date"})).skip(((pageNum.intValue() - 1) * pageSize.intValue())).limit(queryDeployLogParam.getPageSize());
        List<DeployLog> deployLogList = this.deployerMongoTemplate.find(query, DeployLog.class, "deployLog");

        List<String> appCodes = deployLogList.stream().map(item -> item.getApplication()).collect(Collectors.toList());
        List<JSONObject> applications = designerApiHelper.queryApplicationByCodes(appCodes);

        for (DeployLog deployLog : deployLogList) {
            for (JSONObject app : applications) {
                // Names are matched per log by linear search; logs whose app is not returned keep
                // no name.
                if (app.getString("code").equals(deployLog.getApplication())) {
                        deployLog.setApplicationName(app.getString("name"));
                        deployLog.setApplicationNameLang(app.getJSONObject("lang"));
                        break;
                }
            }
        }

        Map<String, String> envMap = this.envService.getAllEnvNameMap();
        deployLogList.forEach(deployLog -> {
            if(null != deployLog.getDeployParam() && null != deployLog.getDeployParam().getEnv()){
                deployLog.setEnvName(envMap.get(deployLog.getDeployParam().getEnv()));
            }
            // Progress is cleared from every listed log so the listing does not return it.
            deployLog.setProcess(null);
        });

        QueryDeployLogResult queryDeployLogResult = (new QueryDeployLogResult()).setDeployLogList(deployLogList).setCount(Long.valueOf(count));
        return queryDeployLogResult;
    }

    private String getCompileDataCode(String id, String branch, String description, String application) {
        DeployDetailV2 deployDetailV2 = (new DeployDetailV2())
                .setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.COMPILE.getStepName() + application)
                .setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        String compileDataCode;
        try {
            // A blank description is replaced by the current timestamp followed by "编译".
            CompileParam compileParam = (new CompileParam()).setApplication(application).setBranch(branch).setDescription(StrUtil.isBlank(description) ? DateUtil.now() + "编译" : description);
            compileDataCode = this.designerApiHelper.compile(compileParam, AthenaUserLocal.getUser().getToken());
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            // A compile failure marks progress -1 and aborts the deploy.
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setCause(e.toString()).setErrorMessage(e.getMessage());
            this.redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
        return compileDataCode;
    }

    private void clearCache(String env, String id, String application, String tenantId) {
        DeployDetailV2 deployDetailV2 = (new DeployDetailV2())
                .setApplication(application).setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.CLEAR_CACHE.getStepName()).setResult("start");
        this.insertDeployDetail(deployDetailV2);
        try {
            this.backendApiHelper.kmCacheReset(env,tenantId);
            this.backendApiHelper.atmcCacheReset(env);
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            // Cache reset failures are recorded as "warn" and swallowed, unlike other steps: no -1
            // progress is written and the deploy is not aborted.
            deployDetailV2.setResult("warn").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }

    }
}
