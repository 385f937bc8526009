package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployDetailV2Dao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployLogDao;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.BsonInfo;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.KmDeploySwitchParam;
import com.drarenor.athena.athenadeployer.domain.deploy.KmProcessLog;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.utils.RedisCache;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class DeployServiceImplV3 implements DeployServiceV3 {

    /**
     * 存储部署日志的mongo模板
     */
    @Autowired
    @Resource(name="deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private BackendApiHelper backendApiHelper;

    @Autowired
    private DesignerApiHelper designerApiHelper;

    @Autowired
    private RedisCache redisCache;

    @Autowired
    private DeployLogDao deployLogDao;

    @Autowired
    private DeployDetailV2Dao deployDetailV2Dao;

    /**
     * 可以被用于授权的语句类型tbb
     */
    public static final List<String> PATTERN_TBB = Arrays.asList("STATEMENT","MOBI-STATEMENT");
    public static final List<String> PATTERN_ABI = Arrays.asList("STATEMENT");
    /**
     * 可以被用于授权的语句大类tbb
     */
    public static final List<String> CATEGORY_TBB = Arrays.asList("STATEMENT");
    public static final List<String> CATEGORY_ABI = Arrays.asList("ABI-STATEMENT");

    public static String  DEPLOY_PROCESS_KEY = "ATHENA_DEPLOYER_DEPLOY_PROCESS_V2__";

    /**
     * 发版保存发版记录
     */
    @Override
    public void saveDeployLog(List<String> tenantIdList, String application, Boolean allowCustomPublish) {
        // The version is always "1.0" and both the user and the deploy tenant come from the
        // current thread's user, which must be set before this is called.
        DeployLog deployLog = new DeployLog();
        deployLog.setApplication(application)
                .setVersion("1.0")
                .setTenantIdList(tenantIdList)
                .setUser(AthenaUserLocal.getUser())
                .setType("publish")
                .setAllowCustomPublish(allowCustomPublish)
                .setDeployTenant(AthenaUserLocal.getUser().getTenantId())
                .setDate(new Date());
        mongoTemplate.insert(deployLog,"deployLog");
    }



    /**
     * 根据发版编号查询发版详细记录
     *
     * @param deployNo 发版编号
     * @return 发版详细记录
     */
    @Override
    public List<DeployDetailV2> queryDeployDetails(String deployNo) {
        List<DeployDetailV2> deployDetailV2s = mongoTemplate.find(new Query(Criteria.where("deployNo").is(deployNo)), DeployDetailV2.class, "deployDetail");
        return deployDetailV2s;
    }

    /**
     * 根据发版编号和产品名查询产品的发版详细记录
     *
     * @param deployNo 发版编号
     * @param application  产品名
     * @return 详细记录
     */
    @Override
    public List<DeployDetailV2> queryDeployDetailByApplication(String deployNo, String application) {
        Query query = new Query(Criteria.where("deployNo").is(deployNo).and("application").is(application));
        // Rows come back in time order, without the large apiParam, executeContent and
        // errorMessage fields.
        query.with(Sort.by(Sort.Direction.ASC, "time"));
        query.fields().exclude("apiParam").exclude("executeContent").exclude("errorMessage");
        List<DeployDetailV2> deployDetailV2s = mongoTemplate.find(query, DeployDetailV2.class, "deployDetail");
        return deployDetailV2s;
    }

    /**
     * 获取neo4j 节点表
     * @return
     */
    private JSONObject queryNeo4jNodeKeyJson() {
        return designerApiHelper.queryNeo4jNodeKeyJson(AthenaUserLocal.getUser().getToken());
    }

    /**
     * A statement counts only when both its category and its pattern are in the allowed lists.
     */
    private boolean isTbbStatement(String pattern, String category) {
        return CATEGORY_TBB.contains(category) && PATTERN_TBB.contains(pattern);
    }

    private boolean isAbiStatement(String pattern, String category) {
        return CATEGORY_ABI.contains(category) && PATTERN_ABI.contains(pattern);
    }

    /**
     * Returns only the STATEMENT__resid key and its three locale variants from
     * pages.condition-detail.extendedFields, or an empty map when any level is missing or empty.
     */
    private Map<String, String> getResidByAc(JSONObject activityConfig) {
        JSONObject pages = activityConfig.getJSONObject("pages");
        Map<String, String> extendedFields = new HashMap<>();
        if (ObjectUtils.isEmpty(pages) || ObjectUtils.isEmpty(pages.get("condition-detail"))) {
            return extendedFields;
        }
        // These casts assume condition-detail is a map of string keys and extendedFields a map of
        // string values; other shapes fail with a ClassCastException.
        Map<String, Object> condition_detail = (Map<String, Object>) pages.get("condition-detail");
        if (ObjectUtils.isEmpty(condition_detail)) {
            return extendedFields;
        }
        if (!condition_detail.containsKey("extendedFields")) {
            return new HashMap<>();
        }
        extendedFields = (Map<String, String>) condition_detail.get("extendedFields");
        // A missing locale variant falls back to the default resid; this writes into the map taken
        // from activityConfig, so the caller's config is modified too.
        if (extendedFields.containsKey("STATEMENT__resid")) {
            String defaultResid = extendedFields.get("STATEMENT__resid");
            if (!extendedFields.containsKey("STATEMENT__resid_en_US")) {
                extendedFields.put("STATEMENT__resid_en_US", defaultResid);
            }
            if (!extendedFields.containsKey("STATEMENT__resid_zh_CN")) {
                extendedFields.put("STATEMENT__resid_zh_CN", defaultResid);
            }
            if (!extendedFields.containsKey("STATEMENT__resid_zh_TW")) {
                extendedFields.put("STATEMENT__resid_zh_TW", defaultResid);
            }
        }

        Map<String, String> returnExtendedFields = new HashMap<>();
        if (extendedFields.containsKey("STATEMENT__resid")) {
            returnExtendedFields.put("STATEMENT__resid", extendedFields.get("STATEMENT__resid"));
        }
        if (extendedFields.containsKey("STATEMENT__resid_en_US")) {
            returnExtendedFields.put("STATEMENT__resid_en_US", extendedFields.get("STATEMENT__resid_en_US"));
        }
        if (extendedFields.containsKey("STATEMENT__resid_zh_CN")) {
            returnExtendedFields.put("STATEMENT__resid_zh_CN", extendedFields.get("STATEMENT__resid_zh_CN"));
        }
        if (extendedFields.containsKey("STATEMENT__resid_zh_TW")) {
            returnExtendedFields.put("STATEMENT__resid_zh_TW", extendedFields.get("STATEMENT__resid_zh_TW"));
        }
        return returnExtendedFields;
    }

    /**
     * 获取发布数据库所需要的所有表名
     * @param bsonInfoList
     * @return
     */
    private List<JSONObject> getPublishDbMongoData(List<BsonInfo> bsonInfoList){
        List<HashMap<String,Object>> re = new ArrayList<>();
        HashMap<String,Set<String>> dbAndCollection = new HashMap<>();
        bsonInfoList.forEach(bsonInfo ->{
            if(null != dbAndCollection.get(bsonInfo.getDbName())){
                dbAndCollection.get(bsonInfo.getDbName()).add(bsonInfo.getCollectionName());
            }else{
                Set<String> collection = new HashSet<>();
                collection.add(bsonInfo.getCollectionName());
                dbAndCollection.put(bsonInfo.getDbName(),collection);
            }
        });
        for (Map.Entry<String, Set<String>> entry : dbAndCollection.entrySet()) {
            HashMap<String,Object> temp = new HashMap<>();
            temp.put("dbName",entry.getKey());
            temp.put("collectionName",entry.getValue());
            re.add(temp);
        }
        // The round trip through a JSON string turns the HashMaps into JSONObjects.
        return JSONArray.parseArray(JSON.toJSONString(re), JSONObject.class);
    }

    /**
     * 配置后台所需要的所有参数
     * @param application
     * @param deployDbMapEnv
     * @return
     */
    private List<JSONObject> policyParam(String application, String deployDbMapEnv) {
        // 获取报表数据
        List<JSONObject> tbbList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeTbbStatements", null);
        List<JSONObject> abiList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeAbiStatements", null);
        // 获取基础数据录入
        List<JSONObject> dataRntryList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeDataEntrys", null);
        // 启动Code
        List<JSONObject> startProjectList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizestartProjects", null);

        List<JSONObject> otherReportList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeOtherStatements", null);

        List<JSONObject> mobilePageDesignList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeMobilePageDesigns", null);

        List<JSONObject> triggerList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeTriggerData", null);

        // Trigger records become permission items only when they carry a non-empty
        // authorityPrefix; viewType picks the module, and other view types are dropped.
        List<JSONObject> screen = triggerList.stream().filter(trigger -> StringUtils.isNotEmpty(trigger.getString("authorityPrefix"))
                && StringUtils.equals("screen", trigger.getString("viewType"))).collect(Collectors.toList());
        List<JSONObject> scene = triggerList.stream().filter(trigger -> StringUtils.isNotEmpty(trigger.getString("authorityPrefix"))
                && StringUtils.equals("scene", trigger.getString("viewType"))).collect(Collectors.toList());
        List<JSONObject> metric = triggerList.stream().filter(trigger -> StringUtils.isNotEmpty(trigger.getString("authorityPrefix"))
                && StringUtils.equals("metric", trigger.getString("viewType"))).collect(Collectors.toList());
        List<JSONObject> standardParamsList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeStandardParamsData", null);
        // 准备服务参数data
        List<JSONObject> list = new ArrayList<>();
        // 一些需要创建的权限项
        tbbList.forEach(tbb -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",tbb.getString("code"));
            jsonObject.put("name",tbb.getString("name"));
            jsonObject.put("moduleId","report");
            jsonObject.put("lang",tbb.getJSONObject("lang"));
            list.add(jsonObject);
        });
        abiList.forEach(abi -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",abi.getString("code"));
            jsonObject.put("name",abi.getString("name"));
            jsonObject.put("moduleId","report");
            jsonObject.put("lang",abi.getJSONObject("lang"));
            list.add(jsonObject);
        });
        otherReportList.forEach(otherReport -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",otherReport.getString("code"));
            jsonObject.put("name",otherReport.getString("name"));
            jsonObject.put("moduleId","report");
            jsonObject.put("lang",otherReport.getJSONObject("lang"));
            list.add(jsonObject);
        });
        dataRntryList.forEach(dataRntry -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",dataRntry.getString("code"));
            jsonObject.put("name",dataRntry.getString("name"));
            jsonObject.put("moduleId","basicDataEntry");
            jsonObject.put("lang",dataRntry.getJSONObject("lang"));
            list.add(jsonObject);
        });
        mobilePageDesignList.forEach(mobilePageDesign -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",mobilePageDesign.getString("code"));
            jsonObject.put("name",mobilePageDesign.getString("name"));
            jsonObject.put("moduleId","mobilePageDesign");
            jsonObject.put("lang",mobilePageDesign.getJSONObject("lang"));
            list.add(jsonObject);
        });
        startProjectList.forEach(startProject -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",startProject.getString("code"));
            jsonObject.put("name",startProject.getString("name"));
            jsonObject.put("moduleId","startProject");
            jsonObject.put("lang",startProject.getJSONObject("lang"));
            list.add(jsonObject);
        });
        screen.forEach(trigger -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",trigger.getString("code"));
            jsonObject.put("name",trigger.getString("name"));
            jsonObject.put("moduleId","bigScreen");
            jsonObject.put("lang",trigger.getJSONObject("lang"));
            list.add(jsonObject);
        });
        scene.forEach(trigger -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",trigger.getString("code"));
            jsonObject.put("name",trigger.getString("name"));
            jsonObject.put("moduleId","scene");
            jsonObject.put("lang",trigger.getJSONObject("lang"));
            list.add(jsonObject);
        });
        metric.forEach(trigger -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",trigger.getString("code"));
            jsonObject.put("name",trigger.getString("name"));
            jsonObject.put("moduleId","metric");
            jsonObject.put("lang",trigger.getJSONObject("lang"));
            list.add(jsonObject);
        });
        standardParamsList.forEach(param -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",param.getString("code"));
            jsonObject.put("name",param.getString("name"));
            jsonObject.put("moduleId","appData");
            jsonObject.put("lang",param.getJSONObject("lang"));
            list.add(jsonObject);
        });
        return list;
    }


    /**
     * km数据发版
     * @param deployNo
     * @param application
     * @param env
     * @param kmDeploySwitchParam
     */
    private void deployAppDataByKm(String deployNo, String application, String env, KmDeploySwitchParam kmDeploySwitchParam){
        String content = "km数据发版";
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployNo)
                .setTime(new Date()).setContent(content).setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        try {
            // The backend returns an event id; progress is then polled with a new parameter object
            // holding only that id and the current user's tenant.
            String eventId = backendApiHelper.deployAppDataByKm(env, kmDeploySwitchParam);
            KmDeploySwitchParam kdsp = new KmDeploySwitchParam()
                    .setEventId(eventId)
                    .setCurTenantId(AthenaUserLocal.getUser().getTenantId());
            getProcessInKmTask(application, deployNo, content, env, kdsp);
            deployDetailV2.setResult("success");
        } catch (InterruptedException e) {
            // The interrupt flag is restored before wrapping, so code further up the stack can
            // still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            // A progress value of -1 under the deploy process key marks this application's deploy
            // as failed for one hour (3600 seconds); the key is the prefix plus application plus
            // deployNo, with no separator.
            redisCache.set(DEPLOY_PROCESS_KEY + application + deployNo, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + deployNo, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * km数据切版
     * @param application
     * @param id
     * @param env
     * @param kmDeploySwitchParam
     */
    private void switchAppDataByKm(String application, String id, String env, KmDeploySwitchParam kmDeploySwitchParam){
        String content = "km数据切版";
        // The switch id is stored in the deployNo field, so switch details are looked up by the
        // same key as deploy details.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                .setTime(new Date()).setContent(content).setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        try {
            String eventId = backendApiHelper.switchAppDataByKm(env, kmDeploySwitchParam);
            KmDeploySwitchParam kdsp = new KmDeploySwitchParam()
                    .setEventId(eventId)
                    .setCurTenantId(AthenaUserLocal.getUser().getTenantId());
            getProcessInKmTask(application, id, content, env, kdsp);
            deployDetailV2.setResult("success");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            deployDetailV2.setResult("fail").setApiParam(kmDeploySwitchParam)
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            // Unlike the deploy path, a failed switch records -1 through the deploy log's app
            // process rather than in Redis, and also keeps the original request parameters on the
            // detail row.
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setApiParam(kmDeploySwitchParam)
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * 循环获取km任务进度
     * @param application
     * @param deployNo
     * @param content
     * @param env
     * @param kmDeploySwitchParam
     * @throws InterruptedException
     */
    private void getProcessInKmTask(String application, String deployNo, String content, String env, KmDeploySwitchParam kmDeploySwitchParam) throws InterruptedException {
        // 循环获取
        boolean executing = true;
        while (executing) {
            // 等待1秒在去请求
            Thread.sleep(1000);
            Object data = backendApiHelper.processLogsByKm(env, kmDeploySwitchParam);
            if (ObjectUtils.isNotEmpty(data)) {
                // The response is re-serialized and parsed as a list of KmProcessLog; the last
                // element is taken as the current progress, so the backend order of entries
                // matters.
                List<KmProcessLog> kmProcessLogs = JSONArray.parseArray(JSON.toJSONString(data),
                        KmProcessLog.class);
                List<String> contentDetail = kmProcessLogs.stream().map(KmProcessLog::getMsg).collect(Collectors.toList());
                // 更新日志
                Query query = new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo)
                        .and("content").is(content).and("result").is("start"));
                Update update = new Update();
                update.set("contentDetail", contentDetail);
                mongoTemplate.updateFirst(query, update, "deployDetail");
                // 如果进度显示100，退出
                if (kmProcessLogs.get(kmProcessLogs.size() - 1).getProcess().intValue() == 100) {
                    executing = false;
                }
            }
        }
    }

    /**
     * 校验数据 匹配处理处理超过5min 且是waiting 的错误发版数据
     */
    @Override
    public void adjustAbnormalDataInDeployerLog(String type) {
        // 开始时间
        DateTime startTime = DateUtil.offsetMinute(DateUtil.date(), -65);
        // 结束时间，前5分钟
        DateTime endTime = DateUtil.offsetMinute(DateUtil.date(), -5);
        Criteria criteria1 = Criteria.where("result").is("waiting")
                .and("type").is(type)
                .and("deployParam.publishMode").ne("new")
                .and("date").gte(startTime).lte(endTime);
        Query query = new Query(criteria1);
        List<DeployLog> deployLogs = mongoTemplate.find(query, DeployLog.class, "deployLog");
        if (CollUtil.isEmpty(deployLogs)) {
            return;
        }
        deployLogs.forEach(deployLog ->{
            String application = deployLog.getApplication();
            String deployNo = deployLog.getDeployNo();
            DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployNo)
                    .setTime(new Date()).setContent("获取发布数据异常，请重新发布").setApplication(application).setResult("fail")
                    .setErrorMessage("数据库中有waiting状态数据，但是redis队列中没有拿到应用的发布数据");
            insertDeployDetail(deployDetailV2);

            // Only the first matching deploy log is set to fail; a fail detail row is inserted
            // first so the reason is visible alongside it.
            Query query2 = new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo));
            Update update = new Update().set("result","fail");
            mongoTemplate.updateFirst(query2, update, DeployLog.class);
        });
    }

    @Override
    public List<DeployLog> getAllDeployExecutingRecord() {
        return deployLogDao.selectByTypeAndResultAndOldPublishMode("publish", "executing");
    }

    @Override
    public List<DeployLog> getDeployExecutingResultByIds(List<String> ids) {
        // An empty or null id list returns an empty list without querying.
        if(CollectionUtils.isEmpty(ids)){
            return new ArrayList<>();
        }
        return deployLogDao.selectByIdsAndResult(ids, "executing");
    }

    @Override
    public void updateFailResultByIds(List<String> ids) {
        // No empty check here, unlike the lookup by ids.
        deployLogDao.updateResultByIds(ids, "fail");
    }

    @Override
    public void batchInsert(List<DeployDetailV2> detailList) {
        if(CollectionUtils.isEmpty(detailList)){
            return;
        }
        deployDetailV2Dao.insertAll(detailList);

    }

    @Override
    public List<DeployLog> getAllSwitchExecutingRecord() {
        return deployLogDao.selectByTypeAndResultAndOldPublishMode("switch", "executing");
    }
}
