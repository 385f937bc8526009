package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.dao.mongo.ApplicationDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployDetailV2Dao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployLogDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployTaskDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.ApplicationPO;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.action.MultiLanguageDTO;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.Application2CommonRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CreateApplicationRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.Relation;
import com.drarenor.athena.athenadeployer.domain.deploy.Tenant2NodeRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.WriteData2DbParam;
import com.drarenor.athena.athenadeployer.dto.designer.ApplicationInfoDto;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.BmdApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.http.IamApiHelper;
import com.drarenor.athena.athenadeployer.http.asa.AsaDeployerServiceApiHelper;
import com.drarenor.athena.athenadeployer.http.deployService.DeployServiceApiHelper;
import com.drarenor.athena.athenadeployer.service.AsyncService;
import com.drarenor.athena.athenadeployer.service.CustomPublishService;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.DeployerService;
import com.drarenor.athena.athenadeployer.service.DmcService;
import com.drarenor.athena.athenadeployer.service.EnvService;
import com.drarenor.athena.athenadeployer.service.PresetDataService;
import com.drarenor.athena.athenadeployer.service.ReleasePipeLineService;
import com.drarenor.athena.athenadeployer.utils.BmdEnvMapUtil;
import com.drarenor.athena.athenadeployer.utils.RedisCache;
import com.drarenor.athena.athenadeployer.utils.StandardParamsUtil;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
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
    @Lazy
    private AsaDeployerServiceApiHelper asaDeployerServiceApiHelper;

    @Autowired
    private DeployerService deployerService;

    @Autowired
    private RedisCache redisCache;

    @Autowired
    private RedissonClient redissonClient;

    @Autowired
    private AsyncService asyncService;

    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate deployerMongoTemplate;

    @Value("${compile.zipPath}")
    private String compileZipPath;

    @Value("${compile.dataPath}")
    private String compileDataPath;

    @Value("${espaction.bindapp}")
    private String bindApps;

    @Value("${env}")
    private String currentEnv;

    @Autowired
    private CustomPublishService customPublishService;

    @Autowired
    private PresetDataService presetDataService;

    @Autowired
    private EnvService envService;

    @Autowired
    private DeployLogDao deployLogDao;

    @Autowired
    private DeployDetailV2Dao deployDetailV2Dao;

    @Autowired
    private BmdApiHelper bmdApiHelper;

    @Autowired
    private DmcService dmcService;

    @Autowired
    private ApplicationDao applicationDao;

    @Autowired
    private ReleasePipeLineService releasePipeLineService;

    @Autowired
    private BmdEnvMapUtil bmdEnvMapUtil;

    @Autowired
    private StandardParamsUtil standardParamsUtil;

    @Autowired
    private DeployTaskDao deployTaskDao;

    private DeployServiceApiHelper deployServiceApiHelper;
    @Autowired
    private IamApiHelper iamApiHelper;

    @Value("${privateEnv}")
    private Boolean privateEnv;

    @Autowired
    private ModuleConfig moduleConfig;

    @Autowired
    public void setDeployServiceApiHelper(DeployServiceApiHelper deployServiceApiHelper) {
        this.deployServiceApiHelper = deployServiceApiHelper;
    }

    public static final List<String> PATTERN_TBB = Arrays.asList("STATEMENT", "MOBI-STATEMENT");
    public static final List<String> PATTERN_ABI = Arrays.asList("STATEMENT");
    public static final List<String> CATEGORY_TBB = Arrays.asList("STATEMENT");
    public static final List<String> CATEGORY_ABI = Arrays.asList("ABI-STATEMENT");
    public static String DEPLOY_LIST_KEY = "ATHENA_DEPLOYER_DEPLOY_LIST";
    public static int API_STATUS_CONFIRMED = 4;
    public static String SWITCH_LIST_KEY = "ATHENA_DEPLOYER_SWITCH_LIST";
    public static String DEPLOY_PROCESS_KEY = "ATHENA_DEPLOYER_DEPLOY_PROCESS_V2__";
    /**
     * These are step counts for a deploy and for a switch.
     */
    private static final BigDecimal APPLICATION_DEPLOY_STEP_NUM = new BigDecimal("12");
    private static final BigDecimal APPLICATION_SWITCH_STEP_NUM = new BigDecimal("10");
    private static String SYNC_ESP_EXECUTING_KEY = "SYNC_ESP_EXECUTING_STATUS";
    private static String SYNC_ESP_EXECUTING_LOCK = "SYNC_ESP_EXECUTING_LOCK";
    private static String APP_DEPLOY_OR_SWITCH_LOCK = "DEPLOYER_APP_DEPLOY_OR_SWITCH_LOCK";

    @Override
    public void deploy(DeployParamV3 deployParam) {
        List<TenantUser> tenantUsers = deployParam.getTenantUsers();
        List<String> tenantIdList = tenantUsers.stream().map(TenantUser::getTenantId).collect(Collectors.toList());
        // A separate copy is taken because tenantIdList is reassigned and extended inside the
        // loop. latestTenant below always stores the first originally requested tenant.
        JSONArray tenantIdListCopy = JSON.parseArray(JSON.toJSONString(tenantIdList));
        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        Boolean syncEsp = deployParam.getSyncEsp();
        JSONObject neo4jNodeKeyJson = queryNeo4jNodeKeyJson();
        //同步元数据
        if(syncEsp != null && syncEsp){
            backendApiHelper.syncEspMetaData("1.0",deployParam.getEnv());
        }
        for (ApplicationData applicationData : applicationDataList) {
            String application = applicationData.getApplication();
            String compileDataCode = applicationData.getCompileDataCode();
            Tenant2NodeRelationParam tenant2NodeRelationParam = new Tenant2NodeRelationParam()
                    .setTenantIds(tenantIdList)
                    .setApplication(application)
                    .setTenantVersion("1.0");
            List<String> authAppTenantIdList = backendApiHelper.getAuthAppTenantIdList(tenant2NodeRelationParam,deployParam.getEnv());
            // Tenants authorised for each app are accumulated across iterations and deduplicated.
            // Later applications are therefore deployed to the union of all earlier apps'
            // authorised tenants as well.
            tenantIdList.addAll(authAppTenantIdList);
            tenantIdList = tenantIdList.stream().distinct().collect(Collectors.toList());
            //查询应用与common的关系
            Application2CommonRelationParam findApplication2CommonParam = new Application2CommonRelationParam()
                    .setTenantIdList(tenantIdList)
                    .setApplicationList(ListUtil.toList(application, "common","espCommon"))
                    .setNeo4jNodeKeyJson(neo4jNodeKeyJson)
                    .setApplicationVersion("1.0")
                    .setCommonVersion("1.0");
            // Existing app-to-common relations are read before the switch so they can be recreated
            // for version 1.0 afterwards.
            List<Relation> testApplication2testCommonRelations = backendApiHelper.findApplication2CommonRelations(findApplication2CommonParam,deployParam.getEnv());
            ApplicationPO applicationPO = designerApiHelper.getApplicationByCode(application, AthenaUserLocal.getUser().getToken());
            //查询编译记录
            JSONObject compiledData = designerApiHelper.queryCompiledDataByCode(compileDataCode, AthenaUserLocal.getUser().getToken());
            //调用后台服务，写入编译数据
            WriteData2DbParam writeData2DbParam = new WriteData2DbParam();
            writeData2DbParam.setApplication(application)
                    .setCompiledData(compiledData)
                    .setDeployVersion("1.0")
                    .setCurrentUser(AthenaUserLocal.getUser())
                    .setAppToken(applicationPO.getAppToken())
                    .setTenantUsers(tenantUsers);

            JSONObject res = backendApiHelper.writeData2Db(writeData2DbParam,deployParam.getEnv());
            backendApiHelper.parseResponse(res);

            //切换版本
	        res = backendApiHelper.switchVersion(tenantIdList, application, "1.0",deployParam.getEnv(), false);
            backendApiHelper.parseResponse(res);
            //创建应用与common的关系
            CreateApplicationRelationParam createApplicationRelationParam = new CreateApplicationRelationParam()
                    .setRelationList(testApplication2testCommonRelations)
                    .setApplicationVersion("1.0")
                    .setCommonVersion("1.0")
                    .setNeo4jNodeKeyJson(neo4jNodeKeyJson);
            backendApiHelper.createApplication2CommonRelation(createApplicationRelationParam,deployParam.getEnv());
            tenant2NodeRelationParam = new Tenant2NodeRelationParam().setTenantIds(tenantIdList)
                    .setApplication(application)
                    .setTenantVersion("1.0");
            //创建租户和应用的关系node和relationship
            backendApiHelper.createTenantAndApplicationRelation(tenant2NodeRelationParam,deployParam.getEnv());
            //创建租户和common的关系node和relationship
            backendApiHelper.createTenantAndCommonRelation(tenant2NodeRelationParam,deployParam.getEnv());
            //跟据租户和应用全部自动授权
            DeployParamV2 deployParamV2 = JSON.parseObject(JSON.toJSONString(deployParam), DeployParamV2.class);
            backendApiHelper.authUser(deployParamV2, AthenaUserLocal.getUser().getToken(),deployParam.getEnv());
            //添加报表策略
            backendApiHelper.addReportPolicy(writeData2DbParam,deployParam.getEnv());
            //修改应用状态
            JSONObject applicationObj = mongoTemplate.findOne(new Query(Criteria.where("application").is(application).and("latestEnv").is(deployParam.getEnv())), JSONObject.class, "application");
            // A missing application document or missing status counts as 1. Only status 1 is moved
            // to 2, so higher statuses are never lowered.
            Integer status = Optional.ofNullable(applicationObj).orElse(new JSONObject()).getInteger("status");
            status = Optional.ofNullable(status).orElse(1);
            if (status == 1) {
                Update update = new Update();
                update.set("status", 2);
                mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("latestEnv").is(deployParam.getEnv())), update, "application");
            }

            saveDeployLog(application, "1.0", "publish", compiledData, null, null,deployParam.getEnv(),deployParam);
            //将application和env和tenant, compileDataCode保存mongo
            Update update = new Update();
            update.set("latestEnv", deployParam.getEnv());
            update.set("latestTenant", tenantIdListCopy.get(0));
            update.set("latestCompileDataCode", compileDataCode);
            // This upsert matches on application and latestEnv. When no document exists, a new one
            // is created for this env instead of changing another env's record.
            mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("latestEnv").is(deployParam.getEnv())), update, "application");
        }
        //刷新km和atmc缓存
        backendApiHelper.kmCacheReset(deployParam.getEnv(),tenantIdList.get(0));
        backendApiHelper.atmcCacheReset(deployParam.getEnv());
    }

    /**
     * 加入应用发版队列
     */
    @Override
    public String addDeployPlan(DeployParamV3 deployParam){
        // One deployNo is shared by every application in this request, so their logs and details
        // are grouped under the same number.
        String deployNo = IdUtil.fastSimpleUUID();
        deployParam.setId(deployNo);
        String errmsg = "";
        try {
            // Only the first application decides whether the app is individual and which tenants
            // are used. Requests with several applications share this decision.
            ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
            ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
            boolean individual = applicationInfoDto.isIndividual();
            List<String> tenantIdList = new ArrayList<>();
            List<TenantUser> tenantUsers = deployParam.getTenantUsers();
            // With no tenants supplied, a non-individual app falls back to the current user's
            // tenant. An individual app is left with an empty tenant list.
            if (null == tenantUsers || tenantUsers.isEmpty()) {
                //判断当前是否为个人应用
                if (!individual) {
                    String tenantId = deployParam.getCurrentUser().getTenantId();
                    tenantIdList.add(tenantId);
                    TenantUser tenantUser = new TenantUser();
                    tenantUser.setTenantId(tenantId);
                    deployParam.setTenantUsers(Stream.of(tenantUser).collect(Collectors.toList()));
                }
            } else {
                tenantIdList = deployParam.getTenantUsers().stream().map(TenantUser::getTenantId).collect(Collectors.toList());
            }
            /*
                黑名单:某些租户不能进行发版操作
             */
            JSONObject deployBlackList = presetDataService.getJSONObjByKey("deployBlackList");
            String blackList = deployBlackList.getString(deployParam.getEnv());
            if (null != blackList) {
                String[] blackTenantIdList = blackList.split(",");
                // retainAll turns tenantIdList into the intersection with the blacklist for this
                // env. Any overlap aborts the whole request. When the env has no entry, no tenant
                // is blocked.
                tenantIdList.retainAll(Arrays.asList(blackTenantIdList));
                if (CollUtil.isNotEmpty(tenantIdList)) {
                    errmsg = "发版失败：所选租户" + tenantIdList + "禁止进行发版操作";
                    throw new BusinessException(errmsg);
                }
            }

            //查询需要调整使用新流程的应用
            Map<String, Set<String>> compatibleParam = presetDataService.getValueByKey("deploy_switch_compatible_param", new TypeReference<Map<String, Set<String>>>() {
            });
            if (compatibleParam == null) {
                compatibleParam = new HashMap<>();
            }

            checkDeployInfo(deployParam);
            checkDeployLogAppStatus(deployParam);

            //获取发版/切版锁，最多重试20次
            RLock rLock = redissonClient.getLock(APP_DEPLOY_OR_SWITCH_LOCK);
            // The lock is shared by deploy and switch operations, so only one of them enqueues at
            // a time. The first tryLock is followed by up to 20 retries 500 ms apart, about 10
            // seconds of waiting at most, before the caller gets a busy error.
            Boolean isLock = rLock.tryLock();
            Integer tryTimes = 1;
            while (!isLock && tryTimes <= 20) {
                Thread.sleep(500);
                tryTimes++;
                isLock = rLock.tryLock();
            }
            if (!isLock) {
                throw new BusinessException("服务器繁忙，请稍后再试！");
            }
            try {
                // The app status check runs again after the lock is taken because another request
                // may have queued the same app between the first check and lock acquisition. The
                // first check only rejects early without waiting for the lock.
                checkDeployLogAppStatus(deployParam);
                List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();

                String env = deployParam.getEnv();
                // The compile record check is skipped entirely in private environments.
                if(!privateEnv) {
                    List<String> errApp = new ArrayList<>();
                    for (ApplicationData applicationData1 : applicationDataList) {
                        String application = applicationData1.getApplication();
                        // This uses the same selection rule as the publish mode below, but it
                        // checks any app named in globalSwitch or the env list. An app whose
                        // compile record was not produced in "new" publishMode is rejected before
                        // anything is queued.
                        if (!CollectionUtils.isEmpty(compatibleParam.get("globalSwitch")) || (compatibleParam.containsKey(env) && compatibleParam.get(env).contains(application))) {
                            JSONObject compiledData = designerApiHelper.queryCompiledDataByCode(applicationData1.getCompileDataCode(), AthenaUserLocal.getUser().getToken());
                            if (compiledData != null && !"new".equals(compiledData.get("publishMode"))) {
                                errApp.add(application);
                            }
                        }
                    }
                    if (!errApp.isEmpty()) {
                        errmsg += String.join(",", errApp) + "老编译记录不能发新流程，请重新编译发版;";
                        throw new RuntimeException(errmsg);
                    }
                }
                for (ApplicationData applicationData1 : applicationDataList) {
                    String application = applicationData1.getApplication();
                    applicationInfoDto = applicationData1.getApplicationInfoDto();
                    JSONObject compileData = new JSONObject();
                    compileData.put("description",applicationData1.getDescription());
                    // The shared deployParam is narrowed to this single application before being
                    // pushed, so each queue entry carries exactly one app. Because the same object
                    // is mutated each pass, every entry relies on rpush capturing its state at
                    // push time.
                    deployParam.setApplicationDataList(ListUtil.toList(applicationData1));
                    //设置发版模式
                    deployParam.setPublishMode("old");
                    //需要调整为新流程的应用
                    if (!CollectionUtils.isEmpty(compatibleParam.get("globalSwitch"))) {
                        Set<String> globalSwitch = compatibleParam.get("globalSwitch");
                        if (!globalSwitch.contains(application)) {
                            deployParam.setPublishMode("new");
                        }
                    }else if (compatibleParam.containsKey(env) && compatibleParam.get(env).contains(application) ) {
                        deployParam.setPublishMode("new");
                    }

                    //发版前修改用户授权token用于集成测试
                    String integrationToken = deployServiceApiHelper.getIntegrationToken(currentEnv + "-TEST",AthenaUserLocal.getUser().getTenantId());
                    // The current user's token is replaced with an integration token for the
                    // "-TEST" env before the log is created, so the stored and queued param
                    // carries that token.
                    deployParam.getCurrentUser().setToken(integrationToken);
                    //初始化mongo数据
                    DeployLog deployLog = DeployLog.create(application, compileData, deployNo, "waiting", deployParam, EnvOperateEnum.PUBLISH,null);
                    // The individual flag is copied only when this application has info. Otherwise
                    // the log keeps whatever DeployLog.create set.
                    if (applicationInfoDto != null) {
                        deployLog.setIndividual(applicationInfoDto.getIndividual());
                    }
                    deployLogDao.insert(deployLog);
                    String content = "{\"content\":{\"en_US\":\"Enter the release queue\",\"zh_CN\":\"进入发版队列\",\"zh_TW\":\"進入發版隊列\"}}";

                    DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                            .setApplication(application)
                            .setDeployNo(deployNo)
                            .setTime(new Date())
                            .setContent("进入发版队列")
                            .setLang(JSONObject.parseObject(content, new TypeReference<Map<String, MultiLanguageDTO>>() {
                            }))
                            .setResult("success");

                    insertDeployDetail(deployDetailV2);
                    //放入队列
                    redisCache.rpush(DEPLOY_LIST_KEY, deployParam, 0L);
                }
            } finally {
                // The lock is released in finally so a failure while queuing one app does not keep
                // other deploy or switch requests blocked.
                rLock.unlock();
            }

            // The deploy number is returned so the caller can look up progress for the queued
            // apps.
            return deployNo;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new BusinessException("发版失败," + e.getMessage());
        } catch (Exception e) {
            // When errmsg was set by a known rule (blacklist, old compile record), that message is
            // rethrown as is. Any other failure is logged and wrapped with its own message.
            if (StrUtil.isEmpty(errmsg)) {
                log.error("发版失败,报错信息：", e);
                throw new BusinessException("发版失败," + e.getMessage());
            } else {
                throw new BusinessException(errmsg);
            }

        }

    }

    @Override
    public String addPrivateDeployApp(DeployParamV3 deployParam) {
        List<TenantUser> tenantUsers = deployParam.getTenantUsers();
        // Tenant sids are resolved before queuing so the queued param carries them for this env.
        addTenantSid(tenantUsers, deployParam.getEnv());
        List<Env> envs = envService.queryByEnv(deployParam.getEnv());
        if (CollUtil.isEmpty(envs)) {
            throw new BusinessException("未找到env对应，请检查deployer数据库env表配置！");
        }
        // Only the first env record's service id is used when several match. An env with no record
        // is rejected before anything is queued.
        deployParam.setEnvServiceId(envs.get(0).getServiceId());
        return addDeployPlan(deployParam);
    }

}
