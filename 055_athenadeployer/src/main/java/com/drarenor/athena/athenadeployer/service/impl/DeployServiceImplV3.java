/*
 * Validates, queues, runs and reports application publishes ("publish") and version switches
 * ("switch") for a deployer service. addDeployPlan and addSwitchPlan check the request, take one
 * Redisson lock shared by both operations, write a waiting deployLog per application and push
 * single-application parameters onto Redis lists. asyncDeploy, asyncDeployV2 and switch2Prod then
 * run the steps: parse compiled files, clean and rewrite runtime data, call many backend services
 * and bind tenants, each step writing start, success, warn or fail entries through
 * insertDeployDetail. Publish progress goes to a Redis key (DEPLOY_PROCESS_KEY + application +
 * deployNo) while switch progress goes to the deployLog process field; a failed hard step marks
 * progress -1 and rethrows BusinessException. Records written during publish by
 * recordLatestDeployParam are what switch reads back through queryDeployParamRecords, so an
 * application must have been published to the mapped publish env before it can be switched.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.constant.DeployStepEnum;
import com.drarenor.athena.athenadeployer.constant.SwitchStepEnum;
import com.drarenor.athena.athenadeployer.dao.mongo.ApplicationDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployDetailV2Dao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployLogDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployTaskDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.ApplicationPO;
import com.drarenor.athena.athenadeployer.domain.AssistantProjectModelPO;
import com.drarenor.athena.athenadeployer.domain.AssistantProjectPO;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.Cql;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.action.MultiLanguageDTO;
import com.drarenor.athena.athenadeployer.domain.application.Application;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.base.ResultBean;
import com.drarenor.athena.athenadeployer.domain.compile.CompileParam;
import com.drarenor.athena.athenadeployer.domain.deploy.AdTemplatePublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.Application2CommonRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.ApplicationCopyParam;
import com.drarenor.athena.athenadeployer.domain.deploy.BsonInfo;
import com.drarenor.athena.athenadeployer.domain.deploy.CleanMongoParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CleanNeo4jParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CreateApplicationRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV2;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployPreTaskResult;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.ExecuteBsonParam;
import com.drarenor.athena.athenadeployer.domain.deploy.GmcUpdateParam;
import com.drarenor.athena.athenadeployer.domain.deploy.IamAddPolicyParam;
import com.drarenor.athena.athenadeployer.domain.deploy.IamAssignmentAuthorizeParam;
import com.drarenor.athena.athenadeployer.domain.deploy.KmDeploySwitchParam;
import com.drarenor.athena.athenadeployer.domain.deploy.KmProcessLog;
import com.drarenor.athena.athenadeployer.domain.deploy.LcdpPublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.domain.deploy.QueryDeployLogParam;
import com.drarenor.athena.athenadeployer.domain.deploy.QueryDeployLogResult;
import com.drarenor.athena.athenadeployer.domain.deploy.Relation;
import com.drarenor.athena.athenadeployer.domain.deploy.Tenant2NodeRelationParam;
import com.drarenor.athena.athenadeployer.domain.deploy.WriteData2DbParam;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Node;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.TenantPipeLine;
import com.drarenor.athena.athenadeployer.domain.model.ApiMgmtBaseInfo;
import com.drarenor.athena.athenadeployer.dto.deployer.AddPlanResp;
import com.drarenor.athena.athenadeployer.dto.deployer.DeployTaskInfoResDto;
import com.drarenor.athena.athenadeployer.dto.deployer.UnableSwitchAppDTO;
import com.drarenor.athena.dto.application.ApplicationInfoDto;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.BmdApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.http.IamApiHelper;
import com.drarenor.athena.athenadeployer.http.asa.AsaDeployerServiceApiHelper;
import com.drarenor.athena.athenadeployer.http.deployService.DeployServiceApiHelper;
import com.drarenor.athena.athenadeployer.http.designer.dto.SecurityTaskDto;
import com.drarenor.athena.athenadeployer.service.AsyncService;
import com.drarenor.athena.athenadeployer.service.CustomPublishService;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.service.DeployerService;
import com.drarenor.athena.athenadeployer.service.DmcService;
import com.drarenor.athena.athenadeployer.service.EnvService;
import com.drarenor.athena.athenadeployer.service.PresetDataService;
import com.drarenor.athena.athenadeployer.service.ReleasePipeLineService;
import com.drarenor.athena.athenadeployer.service.deployTask.SyncModelCentralTask;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;
import com.drarenor.athena.athenadeployer.utils.BmdEnvMapUtil;
import com.drarenor.athena.athenadeployer.utils.CurThreadInfoUtils;
import com.drarenor.athena.athenadeployer.utils.RedisCache;
import com.drarenor.athena.athenadeployer.utils.StandardParamsUtil;
import com.drarenor.athena.athenadeployer.utils.TenantPipelineHelper;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import jakarta.annotation.Resource;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
public class DeployServiceImplV3 implements DeployServiceV3 {

    /**
     * Resolves to the bean named deployerMongoTemplate, the same bean the deployerMongoTemplate
     * field gets; besides the deployLog, deployDetail, deployParamRecord and application
     * collections it reaches the "athenadesginer" database through its database factory to read
     * designer application documents and to delete actionMetadata documents.
     */
    @Autowired
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    /**
     * Remote calls for almost every step go through this helper; the methods in this class build
     * the parameters, record step results around each call and decide whether a failure aborts the
     * run or only leaves a warning.
     */
    @Autowired
    private BackendApiHelper backendApiHelper;

    @Autowired
    private DesignerApiHelper designerApiHelper;

    /**
     * Injected lazily; only the appType 7 publish path and switchAsaApplicationVersion call it, so
     * the proxy resolves the real bean on first use.
     */
    @Autowired
    @Lazy
    private AsaDeployerServiceApiHelper asaDeployerServiceApiHelper;

    /**
     * Supplies the unpacked compiled-data files that parseFileData walks directory by directory.
     */
    @Autowired
    private DeployerService deployerService;

    /**
     * Holds the publish queue DEPLOY_LIST_KEY, the switch queue SWITCH_LIST_KEY, the
     * per-application publish progress keys and the ESP sync flag.
     */
    @Autowired
    private RedisCache redisCache;

    /**
     * Provides the shared APP_DEPLOY_OR_SWITCH_LOCK used while queueing and the lock syncEsp
     * takes.
     */
    @Autowired
    private RedissonClient redissonClient;

    /**
     * Receives per-tenant publish records (moduleAssignPublishRecord) for kit assigns, data
     * entries and models, and the table sync (syncTbb) run before each model publish.
     */
    @Autowired
    private AsyncService asyncService;

    /**
     * Same bean as mongoTemplate; only queryDeployLog counts and pages deployLog documents with
     * it.
     */
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate deployerMongoTemplate;

    /**
     * Base directory of downloaded compile zips; parseFileData deletes
     * <base>/<application>/<application>_<compileVersion>.zip in its finally block, whether
     * parsing succeeded or not.
     */
    @Value("${compile.zipPath}")
    private String compileZipPath;

    /**
     * Base directory of unpacked compiled data; parseFileData removes the <base>/<application>/
     * folder in its finally block, so the files exist only while one parse runs.
     */
    @Value("${compile.dataPath}")
    private String compileDataPath;

    /**
     * Semicolon-separated application codes; deployApplication syncs the compiled espActionEnumKey
     * only for codes in this list, e.g. "a;b" covers a and b but not "ab".
     */
    @Value("${espaction.bindapp}")
    private String bindApps;

    /**
     * Code of this deployer's own environment; queueing asks for an integration token for
     * currentEnv + "-TEST", and the asa publish path forwards the value unchanged.
     */
    @Value("${env}")
    private String currentEnv;

    /**
     * Handles partial publishes, used when an ApplicationData carries a non-empty
     * publishEntityList.
     */
    @Autowired
    private CustomPublishService customPublishService;

    /**
     * Source of keyed configuration: deployBlackList, switchBlackList,
     * deploy_switch_compatible_param and kitSwitch.
     */
    @Autowired
    private PresetDataService presetDataService;

    /**
     * Resolves env records by code or by module, the envServiceId for private flows, display names
     * for queryDeployLog and the currentArea flag that gates ABI report release.
     */
    @Autowired
    private EnvService envService;

    @Autowired
    private DeployLogDao deployLogDao;

    /**
     * Persists every step entry written through insertDeployDetail and the batches passed to
     * batchInsert.
     */
    @Autowired
    private DeployDetailV2Dao deployDetailV2Dao;

    @Autowired
    private BmdApiHelper bmdApiHelper;

    @Autowired
    private DmcService dmcService;

    /**
     * Only getLastEnvPublishInfo reads through this DAO.
     */
    @Autowired
    private ApplicationDao applicationDao;

    /**
     * Gives the tenant pipeline of an application; switch code picks the node whose service id
     * equals envServiceId and reads that node's publish env, which is where the publish records
     * used by a switch are stored.
     */
    @Autowired
    private ReleasePipeLineService releasePipeLineService;

    /**
     * Turns an env code plus a publish or switch env list into the env code that bmdApiHelper is
     * called with for model-central release.
     */
    @Autowired
    private BmdEnvMapUtil bmdEnvMapUtil;

    /**
     * Collects product lines from parsed triggers and builds per-product-line standard-parameter
     * entries that are then authorized under moduleId appData.
     */
    @Autowired
    private StandardParamsUtil standardParamsUtil;

    /**
     * Supplies the stored tasks that queryDeployDetail lays out for runs not in "old" publish
     * mode.
     */
    @Autowired
    private DeployTaskDao deployTaskDao;

    /**
     * Set through the setter below; used only to fetch the integration token that replaces the
     * caller's token in queued parameters.
     */
    private DeployServiceApiHelper deployServiceApiHelper;
    @Autowired
    private IamApiHelper iamApiHelper;

    /**
     * When false, addDeployPlan requires every application routed to the new flow to have been
     * compiled with publishMode "new"; when true that check is skipped.
     */
    @Value("${privateEnv}")
    private Boolean privateEnv;

    /**
     * Supplies the apimgmt domain that action-metadata publish, delete and version queries send as
     * apimgmtUrl.
     */
    @Autowired
    private ModuleConfig moduleConfig;

    @Autowired
    public void setDeployServiceApiHelper(DeployServiceApiHelper deployServiceApiHelper) {
        this.deployServiceApiHelper = deployServiceApiHelper;
    }

    /**
     * A statement counts as TBB only when its category is STATEMENT and its pattern is STATEMENT
     * or MOBI-STATEMENT; isTbbStatement checks both lists, so pattern MOBI-STATEMENT with category
     * ABI-STATEMENT is neither TBB nor ABI.
     */
    public static final List<String> PATTERN_TBB = Arrays.asList("STATEMENT", "MOBI-STATEMENT");
    /**
     * ABI needs pattern STATEMENT together with category ABI-STATEMENT; a statement matching
     * neither rule goes to the "other statements" branch of deployAppUseOtherService.
     */
    public static final List<String> PATTERN_ABI = Arrays.asList("STATEMENT");
    public static final List<String> CATEGORY_TBB = Arrays.asList("STATEMENT");
    public static final List<String> CATEGORY_ABI = Arrays.asList("ABI-STATEMENT");
    /**
     * Redis list to which addDeployPlan appends one single-application DeployParamV3 per selected
     * application, all sharing the same deployNo.
     */
    public static String DEPLOY_LIST_KEY = "ATHENA_DEPLOYER_DEPLOY_LIST";
    /**
     * approvedStatusCode value that makes deleteActionMetaData keep an API instead of flagging it
     * as deleted.
     */
    public static int API_STATUS_CONFIRMED = 4;
    /**
     * Redis list to which addSwitchPlan appends one single-application DeployParamV3 per
     * switchable application.
     */
    public static String SWITCH_LIST_KEY = "ATHENA_DEPLOYER_SWITCH_LIST";
    /**
     * Prefix of the publish progress key: the full key is prefix + application + deployNo and
     * holds a two-decimal fraction string from setProcess, or BigDecimal -1 after a failure, each
     * written with a 3600-second expiry.
     */
    public static String DEPLOY_PROCESS_KEY = "ATHENA_DEPLOYER_DEPLOY_PROCESS_V2__";
    /**
     * Denominator for publish progress: setProcess(id, app, n, 12) stores n/12 floored to two
     * decimals, e.g. step 5 gives 0.41 and step 12 gives 1.00; asyncDeploy multiplies it by the
     * number of applications, so with three applications step 12 gives 12/36 = 0.33.
     */
    private static final BigDecimal APPLICATION_DEPLOY_STEP_NUM = new BigDecimal("12");
    /**
     * Denominator for switch progress in the deployLog process field: step 4.5 gives 0.45, step 8
     * gives 0.80 and step 10 gives 1.00.
     */
    private static final BigDecimal APPLICATION_SWITCH_STEP_NUM = new BigDecimal("10");
    /**
     * Redis flag that syncEsp sets while an ESP metadata sync runs; it is reset to false when the
     * sync ends, successful or not.
     */
    private static String SYNC_ESP_EXECUTING_KEY = "SYNC_ESP_EXECUTING_STATUS";
    /**
     * Name of the Redisson lock syncEsp holds, with a five-minute lease, around the flag check and
     * the sync call.
     */
    private static String SYNC_ESP_EXECUTING_LOCK = "SYNC_ESP_EXECUTING_LOCK";
    /**
     * One lock name serves both addDeployPlan and addSwitchPlan, so checking for waiting or
     * executing logs and inserting new waiting logs are serialized across publish and switch
     * requests.
     */
    private static String APP_DEPLOY_OR_SWITCH_LOCK = "DEPLOYER_APP_DEPLOY_OR_SWITCH_LOCK";

    /**
     * Publishes inline, in list order, at version "1.0" without step details or progress: per
     * application it widens the tenant list with tenants authorized for the application, reads
     * relations to the application plus common and espCommon, writes the compiled data, switches
     * the version, recreates relations and tenant links, authorizes users, adds the report policy,
     * promotes the status and saves a deployLog; km and atmc caches are reset once after the loop.
     */
    @Override
    public void deploy(DeployParamV3 deployParam) {
        List<TenantUser> tenantUsers = deployParam.getTenantUsers();
        List<String> tenantIdList = tenantUsers.stream().map(TenantUser::getTenantId).collect(Collectors.toList());
        // The JSON round trip yields a separate list captured before the loop widens tenantIdList,
        // so latestTenant records the first tenant the caller selected.
        JSONArray tenantIdListCopy = JSON.parseArray(JSON.toJSONString(tenantIdList));
        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        Boolean syncEsp = deployParam.getSyncEsp();
        // Fetched once and reused for every application's relation lookup and relation creation.
        JSONObject neo4jNodeKeyJson = queryNeo4jNodeKeyJson();
        //同步元数据
        if(syncEsp != null && syncEsp){
            // ESP metadata is synced once, before any application, and only when syncEsp is
            // explicitly true; null counts as false.
            backendApiHelper.syncEspMetaData("1.0",deployParam.getEnv());
        }
        for (ApplicationData applicationData : applicationDataList) {
            String application = applicationData.getApplication();
            String compileDataCode = applicationData.getCompileDataCode();
            Tenant2NodeRelationParam tenant2NodeRelationParam = new Tenant2NodeRelationParam()
                    .setTenantIds(tenantIdList)
                    .setApplication(application)
                    .setTenantVersion("1.0");
            // The widened list is carried into the next iteration, so later applications are also
            // published to tenants that were added for earlier ones.
            List<String> authAppTenantIdList = backendApiHelper.getAuthAppTenantIdList(tenant2NodeRelationParam,deployParam.getEnv());
            tenantIdList.addAll(authAppTenantIdList);
            // distinct keeps first-seen order, e.g. [t1, t2] plus [t2, t3] becomes [t1, t2, t3],
            // so get(0) after the loop is still the first selected tenant.
            tenantIdList = tenantIdList.stream().distinct().collect(Collectors.toList());
            //查询应用与common的关系
            Application2CommonRelationParam findApplication2CommonParam = new Application2CommonRelationParam()
                    .setTenantIdList(tenantIdList)
                    .setApplicationList(ListUtil.toList(application, "common","espCommon"))
                    .setNeo4jNodeKeyJson(neo4jNodeKeyJson)
                    .setApplicationVersion("1.0")
                    .setCommonVersion("1.0");
            // Relations are read before writeData2Db and switchVersion so that the same list can
            // be recreated afterwards through createApplication2CommonRelation.
            List<Relation> testApplication2testCommonRelations = backendApiHelper.findApplication2CommonRelations(findApplication2CommonParam,deployParam.getEnv());
            // The designer application record supplies the appToken sent with the write request.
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

            // Each backend response goes through parseResponse before the next step starts.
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
            // DeployParamV2 is produced by a JSON round trip of the V3 parameters, so only fields
            // whose names match in both classes are carried over.
            backendApiHelper.authUser(deployParamV2, AthenaUserLocal.getUser().getToken(),deployParam.getEnv());
            //添加报表策略
            backendApiHelper.addReportPolicy(writeData2DbParam,deployParam.getEnv());
            //修改应用状态
            JSONObject applicationObj = mongoTemplate.findOne(new Query(Criteria.where("application").is(application).and("latestEnv").is(deployParam.getEnv())), JSONObject.class, "application");
            // A missing application document or missing status counts as 1; only status 1 is
            // promoted to 2 and any other status is left as it is.
            Integer status = Optional.ofNullable(applicationObj).orElse(new JSONObject()).getInteger("status");
            status = Optional.ofNullable(status).orElse(1);
            if (status == 1) {
                Update update = new Update();
                update.set("status", 2);
                // Upsert keyed on application + latestEnv: when no document exists, one is created
                // holding those two fields and status 2.
                mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("latestEnv").is(deployParam.getEnv())), update, "application");
            }

            // This overload is given no deployNo and no result, and reads allowCustomPublish from
            // the compiled data.
            saveDeployLog(application, "1.0", "publish", compiledData, null, null,deployParam.getEnv(),deployParam);
            //将application和env和tenant, compileDataCode保存mongo
            Update update = new Update();
            update.set("latestEnv", deployParam.getEnv());
            // tenantIdListCopy.get(0) needs at least one tenant in the request; an empty
            // tenantUsers list fails here.
            update.set("latestTenant", tenantIdListCopy.get(0));
            update.set("latestCompileDataCode", compileDataCode);
            mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("latestEnv").is(deployParam.getEnv())), update, "application");
        }
        //刷新km和atmc缓存
        backendApiHelper.kmCacheReset(deployParam.getEnv(),tenantIdList.get(0));
        // The km reset above uses the first tenant of the widened list, which equals the first
        // selected tenant; the atmc reset takes only the env.
        backendApiHelper.atmcCacheReset(deployParam.getEnv());
    }

    /**
     * 加入应用发版队列
     */
    @Override
    public String addDeployPlan(DeployParamV3 deployParam){
        // Validates a publish request and queues it, returning one deployNo shared by all selected
        // applications: it rejects blacklisted tenants, duplicate or busy applications and,
        // outside private envs, old-mode compile records for new-flow applications, then under
        // APP_DEPLOY_OR_SWITCH_LOCK writes a waiting deployLog and a queue entry per application
        // and pushes single-application parameters to DEPLOY_LIST_KEY. fastSimpleUUID yields 32
        // hex characters without dashes.
        String deployNo = IdUtil.fastSimpleUUID();
        deployParam.setId(deployNo);
        // errmsg is set just before a rejection is thrown; the generic catch rethrows that text
        // unchanged when it is non-empty and otherwise logs the exception and wraps it as
        // "发版失败,…".
        String errmsg = "";
        try {
            // Only the first application's ApplicationInfoDto decides whether a request without
            // tenants falls back to the caller's tenant.
            ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
            ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
            boolean individual = applicationInfoDto.isIndividual();
            List<String> tenantIdList = new ArrayList<>();
            List<TenantUser> tenantUsers = deployParam.getTenantUsers();
            // Without tenants, a non-individual request targets the caller's tenant and writes it
            // back into deployParam; an individual request keeps an empty tenant ID list and its
            // tenantUsers stay as given.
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
                tenantIdList.retainAll(Arrays.asList(blackTenantIdList));
                if (CollUtil.isNotEmpty(tenantIdList)) {
                    errmsg = "发版失败：所选租户" + tenantIdList + "禁止进行发版操作";
                    throw new BusinessException(errmsg);
                }
            }

            //查询需要调整使用新流程的应用
            Map<String, Set<String>> compatibleParam = presetDataService.getValueByKey("deploy_switch_compatible_param", new TypeReference<Map<String, Set<String>>>() {
            });
            // The preset maps env codes to application sets plus the key "globalSwitch"; a missing
            // preset becomes an empty map, which leaves every application in "old" mode and skips
            // the compile-mode check.
            if (compatibleParam == null) {
                compatibleParam = new HashMap<>();
            }

            // These checks run once before locking so obvious rejections do not wait for the lock;
            // checkDeployLogAppStatus runs again inside the lock because another request may have
            // queued the same application in between.
            checkDeployInfo(deployParam);
            checkDeployLogAppStatus(deployParam);

            //获取发版/切版锁，最多重试20次
            RLock rLock = redissonClient.getLock(APP_DEPLOY_OR_SWITCH_LOCK);
            // tryLock returns immediately; the loop retries up to 20 more times with 500 ms
            // pauses, i.e. 21 attempts over about 10 seconds, before answering that the server is
            // busy.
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
                checkDeployLogAppStatus(deployParam);
                List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();

                String env = deployParam.getEnv();
                // Outside private envs, an application is checked when globalSwitch is non-empty
                // or the current env's set lists it; its compiled data must then carry publishMode
                // "new", and all offending applications are reported together in one message.
                if(!privateEnv) {
                    List<String> errApp = new ArrayList<>();
                    for (ApplicationData applicationData1 : applicationDataList) {
                        String application = applicationData1.getApplication();
                        if (!CollectionUtils.isEmpty(compatibleParam.get("globalSwitch")) || (compatibleParam.containsKey(env) && compatibleParam.get(env).contains(application))) {
                            JSONObject compiledData = designerApiHelper.queryCompiledDataByCode(applicationData1.getCompileDataCode(), AthenaUserLocal.getUser().getToken());
                            if (compiledData != null && !"new".equals(compiledData.get("publishMode"))) {
                                errApp.add(application);
                            }
                        }
                    }
                    if (!errApp.isEmpty()) {
                        errmsg += String.join(",", errApp) + "老编译记录不能发新流程，请重新编译发版;";
                        // Thrown with errmsg already set, so the outer catch turns it into a
                        // BusinessException carrying exactly this text.
                        throw new RuntimeException(errmsg);
                    }
                }
                // Each iteration narrows deployParam to the current application and sets its
                // publish mode and token before pushing, so a queued entry describes a single
                // application while all entries share deployNo.
                for (ApplicationData applicationData1 : applicationDataList) {
                    String application = applicationData1.getApplication();
                    applicationInfoDto = applicationData1.getApplicationInfoDto();
                    JSONObject compileData = new JSONObject();
                    compileData.put("description",applicationData1.getDescription());
                    deployParam.setApplicationDataList(ListUtil.toList(applicationData1));
                    //设置发版模式
                    deployParam.setPublishMode("old");
                    //需要调整为新流程的应用
                    if (!CollectionUtils.isEmpty(compatibleParam.get("globalSwitch"))) {
                        // A non-empty globalSwitch lists exceptions: applications in it stay "old"
                        // and all others become "new"; otherwise only applications listed under
                        // the current env become "new". E.g. globalSwitch {A}: A old, B new; empty
                        // globalSwitch with prod → {B} on env prod: B new, A old.
                        Set<String> globalSwitch = compatibleParam.get("globalSwitch");
                        if (!globalSwitch.contains(application)) {
                            deployParam.setPublishMode("new");
                        }
                    }else if (compatibleParam.containsKey(env) && compatibleParam.get(env).contains(application) ) {
                        deployParam.setPublishMode("new");
                    }

                    //发版前修改用户授权token用于集成测试
                    String integrationToken = deployServiceApiHelper.getIntegrationToken(currentEnv + "-TEST",AthenaUserLocal.getUser().getTenantId());
                    deployParam.getCurrentUser().setToken(integrationToken);
                    //初始化mongo数据
                    DeployLog deployLog = DeployLog.create(application, compileData, deployNo, "waiting", deployParam, EnvOperateEnum.PUBLISH,null);
                    if (applicationInfoDto != null) {
                        // The individual flag is copied from this application's own info so
                        // queryDeployLog can separate individual logs from regular ones.
                        deployLog.setIndividual(applicationInfoDto.getIndividual());
                    }
                    deployLogDao.insert(deployLog);
                    // The lang map carries the queue-entry text in en_US, zh_CN and zh_TW next to
                    // the plain content.
                    String content = "{\"content\":{\"en_US\":\"Enter the release queue\",\"zh_CN\":\"进入发版队列\",\"zh_TW\":\"進入發版隊列\"}}";

                    DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                            .setApplication(application)
                            .setDeployNo(deployNo)
                            .setTime(new Date())
                            .setContent("进入发版队列")
                            .setLang(JSONObject.parseObject(content, new TypeReference<Map<String, MultiLanguageDTO>>() {
                            }))
                            .setResult("success");

                    // The detail is written before the push on the next line, so the waiting log
                    // and its first detail already exist when the entry lands in the queue;
                    // queryDeployDetail treats this first detail as the queue stage.
                    insertDeployDetail(deployDetailV2);
                    //放入队列
                    redisCache.rpush(DEPLOY_LIST_KEY, deployParam, 0L);
                }
            } finally {
                // Released in finally so a failure while queueing still frees the shared lock;
                // acquisition happens before this try, so a failed acquisition never reaches
                // unlock.
                rLock.unlock();
            }

            return deployNo;
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the interrupted sleep before the exception is
            // converted.
            Thread.currentThread().interrupt();
            throw new BusinessException("发版失败," + e.getMessage());
        } catch (Exception e) {
            // Empty errmsg marks an unexpected failure, which is logged with its stack and
            // wrapped; a set errmsg is a rejection message and is passed through unchanged.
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
        // Private-environment entry: fills each tenant's sid, takes envServiceId from the first
        // env record matching the env code, then queues through addDeployPlan; no matching env
        // record is an error.
        List<TenantUser> tenantUsers = deployParam.getTenantUsers();
        addTenantSid(tenantUsers, deployParam.getEnv());
        List<Env> envs = envService.queryByEnv(deployParam.getEnv());
        if (CollUtil.isEmpty(envs)) {
            throw new BusinessException("未找到env对应，请检查deployer数据库env表配置！");
        }
        deployParam.setEnvServiceId(envs.get(0).getServiceId());
        return addDeployPlan(deployParam);
    }
    /**
     * Looks up each tenant with allTenant and copies the sid of the entry whose id equals the
     * tenant ID; a non-200 code leaves the sid unset silently, and a missing sid is logged as a
     * warning and skipped, so later tenants are still processed.
     */
    private void addTenantSid(List<TenantUser> tenantUsers,String env){
        for (TenantUser tenantUser : tenantUsers) {
            String ti = tenantUser.getTenantId();
            JSONObject jsonObject = backendApiHelper.allTenant(AthenaUserLocal.getUser().getToken(),ti, env);
            if (jsonObject.getInteger("code") != null && 200 == jsonObject.getInteger("code").intValue()) {
                List<JSONObject> data = jsonObject.getJSONArray("data").toJavaList(JSONObject.class);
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

    /**
     * Rejects an empty selection and duplicate application codes, naming each duplicate once, e.g.
     * [A, B, A, A] reports "A"; for individual applications it then requires a deploy log in the
     * target env for each source application code. Hutool Assert throws IllegalArgumentException,
     * which addDeployPlan's generic catch wraps.
     */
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
            // For an individual application it is the source application code, not the individual
            // application itself, that must already have been published to the env.
            if (applicationInfoDto.isIndividual()) {
                individualApps.add(applicationInfoDto.getSourceApplicationCode());
            }
        }
        Assert.isTrue(repeatCode.isEmpty(), "发布应用重复:" + String.join(",", repeatCode));

        //验证个性化应用前期已发布过对应环境
        if (!individualApps.isEmpty()) {
            // Codes found in the logs are removed, so the message lists only missing sources, e.g.
            // sources {S1, S2} with logs only for S1 reports "S2 未发布对应环境".
            List<DeployLog> logs = deployLogDao.selectByApplicationsAndEnv(individualApps, deployParam.getEnv());
            Set<String> existAppCode = logs.stream().map(DeployLog::getApplication).collect(Collectors.toSet());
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
        // Fails when any selected application has a waiting or executing publish log, or a waiting
        // or executing switch log, in the env; a busy publish is reported before a busy switch is
        // checked.
        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        Assert.isTrue(!applicationDataList.isEmpty(),"没有选择应用");

        List<String> applicationList = applicationDataList.stream().map(ApplicationData::getApplication).collect(Collectors.toList());
        //判断是否有正在发版的应用，如果有则抛出异常
        List<String> existsApplication = getWaitingOrExecutingApplications(applicationList, deployParam.getEnv(), EnvOperateEnum.PUBLISH);
        Assert.isTrue(existsApplication.isEmpty(),"应用："+String.join(",",existsApplication)+"正在发版，请稍后再试");

        //判断是否有正在切板的应用，如果有则抛出异常
        existsApplication = getWaitingOrExecutingApplications(applicationList, deployParam.getEnv(), EnvOperateEnum.SWITCH);
        Assert.isTrue(existsApplication.isEmpty(),"应用："+String.join(",",existsApplication)+"正在切板，请稍后再试");
    }

    /**
     * Both "waiting" and "executing" count as busy; the DAO filters by application, status, env
     * and operation type.
     */
    private List<String> getWaitingOrExecutingApplications(Collection<String> applicationList, String env, EnvOperateEnum operateEnum) {
        List<String> checkStatus = Arrays.asList("executing", "waiting");
        List<String> existsApplication = deployLogDao.selectApplicationByApplicationAndStatusAndEnvAndType(applicationList, checkStatus, env, operateEnum);
        return existsApplication;
    }

    /**
     * True when a log with one of the statuses exists for the application, env and type with a
     * date in the last 60 minutes; older logs are ignored.
     */
    private Boolean judgeDeployLogAppStatus(String application, List<String> status,String env,String type ) {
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

    /**
     * Runs a multi-application publish in list order: DATASTANDARDS goes through
     * deployDataStandards and skips the security task, applications with publish entities go
     * through customDeploy, the rest through deployApplication, and each non-DATASTANDARDS
     * application then gets a security review task; an exception from any application stops the
     * ones after it.
     */
    @Override
    public void asyncDeploy(DeployParamV3 deployParam) {
        //1.准备参数
        //1.1 用户行dto转换成String list
        List<TenantUser> tenantUsers = deployParam.getTenantUsers();
        // Tenant IDs are taken from tenantUsers, so this method needs a non-null tenant list.
        List<String> tenantIdList = tenantUsers.stream().map(tenantUser -> tenantUser.getTenantId()).collect(Collectors.toList());
        // A separate JSON copy of the tenant IDs: executeDeployPreTask adds authorized tenants to
        // the list object it receives, while this copy keeps the selected first tenant for status
        // records.
        JSONArray tenantIdListCopy = JSON.parseArray(JSON.toJSONString(tenantIdList));

        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        String env = deployParam.getEnv();
        String id = deployParam.getId();
        //总的应用发布进度为实际发版的步骤数量 * 应用的数量
        BigDecimal deployStepNo = APPLICATION_DEPLOY_STEP_NUM.multiply(new BigDecimal(applicationDataList.size()));

        // Node-key JSON fetched once and shared by every application; progress below is divided by
        // 12 × application count, so with two applications a finished one reports 12/24 = 0.50.
        JSONObject neo4jNodeKeyJson = queryNeo4jNodeKeyJson();
        for (ApplicationData applicationData : applicationDataList) {
            List<PublishEntity> publishEntityList = applicationData.getPublishEntityList();
            String application = applicationData.getApplication();
            // DATASTANDARDS is recognised before publish entities are looked at, and continue
            // skips the security task for it.
            if ("DATASTANDARDS".equals(application)) {
                deployDataStandards(env, id, tenantIdListCopy, deployStepNo, applicationData);
                continue;
            }
            // Applications carrying publish entities take the partial path instead of the full
            // 12-step publish.
            if (CollUtil.isNotEmpty(publishEntityList)) {
                customDeploy(deployParam, id, applicationData);
            } else {
                deployApplication(deployParam, tenantUsers, tenantIdList, tenantIdListCopy, env, id, deployStepNo, neo4jNodeKeyJson, applicationData);
            }
            // Failures while adding the security task are only logged and never stop the loop.
            addSecurityTask(deployParam,applicationData);
        }
    }

    /**
     * Single-application variant matching the one-application entries addDeployPlan queues:
     * publish entities go to customDeploy, then DATASTANDARDS goes to deployDataStandards, appType
     * 7 to the asa path and everything else to deployApplication with a denominator of 12; a
     * security task follows except for DATASTANDARDS.
     */
    @Override
    public void asyncDeployV2(DeployParamV3 deployParam) {
        //1.准备参数
        //1.1 用户行dto转换成String list
        List<String> tenantIdList = new ArrayList<>();

        // Without tenants the caller's tenant from deployParam is used, so status records and
        // tenant binding still have one tenant.
        List<TenantUser> tenantUsers = deployParam.getTenantUsers();
        if (null != tenantUsers && !tenantUsers.isEmpty()) {
            tenantIdList = tenantUsers.stream().map(tenantUser -> tenantUser.getTenantId()).collect(Collectors.toList());
        } else {
            tenantIdList.add(deployParam.getCurrentUser().getTenantId());
        }

        JSONArray tenantIdListCopy = JSON.parseArray(JSON.toJSONString(tenantIdList));

        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        String env = deployParam.getEnv();
        String id = deployParam.getId();

        JSONObject neo4jNodeKeyJson = queryNeo4jNodeKeyJson();

        // Only the first application is handled; any further entries in the list are ignored.
        ApplicationData applicationData = applicationDataList.get(0);

        List<PublishEntity> publishEntityList = applicationData.getPublishEntityList();
        if (CollUtil.isNotEmpty(publishEntityList)) {
            customDeploy(deployParam, id, applicationData);
        } else {
            if ("DATASTANDARDS".equals(applicationData.getApplication())) {
                // For the usual single-entry list this is 12, the same denominator as the regular
                // path.
                BigDecimal deployStepNo = APPLICATION_DEPLOY_STEP_NUM.multiply(new BigDecimal(applicationDataList.size()));
                deployDataStandards(env, id, tenantIdListCopy, deployStepNo, applicationData);
                return;
            }

            // Both lookups use the token carried in deployParam, which addDeployPlan replaced with
            // the integration token, rather than the thread user's token.
            ApplicationPO applicationPO = designerApiHelper.getApplicationByCode(applicationData.getApplication()
                    ,deployParam.getCurrentUser().getToken());

            JSONObject compiledData = designerApiHelper.queryCompiledDataByCode(applicationData.getCompileDataCode()
                    ,deployParam.getCurrentUser().getToken());

            //appType=7 的应用走asa发布
            if (7 == applicationPO.getAppType()) {
                // modelInfo stays empty when the assistant project or its model is missing; the
                // asa publish still runs, and only an info log records the gap.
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
                // Single application, so the plain 12-step denominator applies.
                BigDecimal deployStepNo = APPLICATION_DEPLOY_STEP_NUM;
                deployApplication(deployParam, tenantUsers, tenantIdList, tenantIdListCopy, env, id, deployStepNo, neo4jNodeKeyJson, applicationData);
            }
        }
        // Reached after custom, asa and regular publishes; failures in adding the task are only
        // logged.
        addSecurityTask(deployParam,applicationData);
    }

    /**
     * Four-step publish for asa: marks the log executing, shares the compiled file through dmc
     * when one exists, records the compiled data as the latest "application" record, calls asa,
     * then updates the application status; progress goes to the deployLog process field as 0.25,
     * 0.50, 0.75 and 1.00 rather than to Redis.
     */
    private void deployApplication2Asa(String application, JSONObject compiledData,
                                       List<TenantUser> tenantUsers, JSONArray tenantIdList,
                                       String env, String id, String currentEnv,
                                       JSONObject modelInfo) {
        // compileDataCode comes from the compiled data's own "code" field and keys both the record
        // and the status update.
        String compileDataCode = compiledData.getString("code");
        //1.0 update log  将发布结果置为“executing”
        updateDeployLog(application, compiledData, id, "executing", null);
        try {
            //1.1 判断是否有文件,有文件就dmcShareFile
            dmcShareFile(compiledData);

            // dmcShareFile above has already added the share URL and key ID to compiledData in
            // place, so asa receives them with the rest of the compiled data.
            DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setApplication(application)
                    .setContent(DeployStepEnum.PUBLISH_APPLICATION.getStepName() + ":" + application).setResult("start");
            insertDeployDetail(deployDetailV2);
            //进度=当前步骤/4
            updateLogProcess(id, application, BigDecimal.ONE, new BigDecimal(4));
            //2.0 记录最新一次发布参数
            recordLatestDeployParam(application, env, compileDataCode, "application", Arrays.asList(compiledData));

            // The record written just before replaces the previous "application" record for app +
            // env; switch reads it to decide commonApp.
            updateLogProcess(id, application, new BigDecimal(2), new BigDecimal(4));
            //3.0 调用asa部署服务
            asaDeployerServiceApiHelper.deploy(application, compiledData, tenantUsers, tenantIdList, env, id, currentEnv,modelInfo);
            // asa receives currentEnv and the model info assembled by the caller along with the
            // tenants.
            updateLogProcess(id, application, new BigDecimal(3), new BigDecimal(4));

            //4 更新应用状态表
            updateApplicationStatus(env, tenantIdList.getString(0), compileDataCode, application);

            // The status update above stores the first tenant of the copy as latestTenant.
            updateLogProcess(id, application, new BigDecimal(4), new BigDecimal(4));

            DeployDetailV2 finish = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(id).setResult("finish").setApplication(application);
            insertDeployDetail(finish);
            log.info("应用:{}发布结束", application);
        } catch (Exception e) {
            // Any failure marks the log fail and rethrows; no "fail" detail entry is written on
            // this path.
            log.error("应用:{}发布到娜娜助理异常", application, e);
            updateDeployLog(application, compiledData, id, "fail", null);
            throw new BusinessException(e);
        }

    }


    /**
     * Floors deployStepNo / deployStepNum to two decimals and stores it in the deployLog entry of
     * this application and deploy id, e.g. 2/3 gives 0.66.
     */
    private void updateLogProcess(String id,String application, BigDecimal deployStepNo,BigDecimal deployStepNum){
        BigDecimal progress = deployStepNo.divide(deployStepNum, 2, RoundingMode.FLOOR);
        deployLogDao.updateProcessByApplicationAndId(application, id, progress);
    }

    /**
     * Acts only when the compiled data names a compiledDataFileId; the dmc response's "url" and
     * "id" are added to compiledData as compiledDataShareUrl and compiledDataShareKeyId.
     */
    private void dmcShareFile(JSONObject compiledData) {
        String compiledDataFileId = compiledData.getString("compiledDataFileId");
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
     * Registers a security review task carrying deploy id, env, publish time, application and the
     * compiled file ID and version; any failure, including a non-zero response code, is logged and
     * swallowed so the publish result is unaffected.
     */
    private void addSecurityTask(DeployParamV3 deployParam,ApplicationData  applicationData){
        try{
            // The compiled data is fetched again with the thread user's token to read
            // compiledDataFileId and version.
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
            // Hutool Assert throws for a non-zero code, which the catch below turns into an error
            // log line.
            Assert.isTrue(resultBean.getCode().equals(0),"addSecurityTask fail " +resultBean.getMsg());
        }catch (Exception  e){
            log.error("安全审查任务添加失败:"+e.getMessage(),e);
        }
    }

    /**
     * Partial publish through customPublishService: the log goes executing, one detail object is
     * inserted as start, success and finish (or fail), progress is written directly as 1 or -1,
     * and the stored compileData becomes an empty object.
     */
    private void customDeploy(DeployParamV3 deployParam, String id, ApplicationData applicationData){
        String application = applicationData.getApplication();
            DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                    .setDeployNo(id).setApplication(application).setTime(new Date())
                    .setContent(DeployStepEnum.PUBLISH_APPLICATION.getStepName() + ":" + application).setResult("start");


        try {
            // Passing an empty JSONObject overwrites the stored compileData with {} and sets
            // allowCustomPublish to null.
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
            // The thread user, not deployParam's current user, is sent as current user.
            customPublishService.publish(customPublishParam);

            deployDetailV2.setApplication(application).setResult("success");
            insertDeployDetail(deployDetailV2);

            deployDetailV2.setApplication(application).setResult("finish");
            insertDeployDetail(deployDetailV2);

            updateDeployLog(applicationData.getApplication(), new JSONObject(), id, "success", null);

            // Full progress is written as BigDecimal 1 instead of a setProcess string.
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, BigDecimal.ONE, 3600L);
        } catch (Exception e) {
            deployDetailV2.setApplication(application).setResult("fail");
            updateDeployLog(applicationData.getApplication(), new JSONObject(), id, "fail", null);
            insertDeployDetail(deployDetailV2);
            // -1 on the progress key marks the failure for readers of the key before the exception
            // propagates.
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        }
    }

    /**
     * Regular 12-step publish of one application: compile if needed, parse the compiled files, run
     * the pre-task, clean and rewrite runtime data, compile mechanisms and adjust differences,
     * record latest params, publish to other services, sync ESP enum keys, bind tenants, run the
     * post-task and clear caches, with setProcess after each stage; finally writes the result,
     * compiledData and chosen applicationConfig to the log.
     */
    public void deployApplication(DeployParamV3 deployParam, List<TenantUser> tenantUsers, List<String> tenantIdList, JSONArray tenantIdListCopy, String env, String id, BigDecimal deployStepNo, JSONObject neo4jNodeKeyJson,ApplicationData applicationData) {
        String application = applicationData.getApplication();
        JSONObject compiledData = new JSONObject();
        // Until parsing succeeds compiledData holds only the description, which is what the
        // executing log and a failure before parsing record.
        compiledData.put("description", applicationData.getDescription());
        JSONObject applicationConfig = null;
        updateDeployLog(applicationData.getApplication(), compiledData, id, "executing",applicationConfig);
        // Set to "success" at the end of the try or "fail" in the catch; the finally block writes
        // whichever was set.
        String result = null;
        try {
            DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                    .setDeployNo(id).setTime(new Date()).setApplication(application).setContent(DeployStepEnum.PUBLISH_APPLICATION.getStepName() + ":" + application).setResult("start");
            insertDeployDetail(deployDetailV2);

            String compileDataCode = applicationData.getCompileDataCode();
            // A blank code means no compile was chosen, so the branch is compiled now and the new
            // code is stored back into applicationData for the remaining steps.
            if(StrUtil.isBlank(compileDataCode)){
                //未指定编译数据编码时重新获取
                compileDataCode = getCompileDataCode(id, applicationData.getBranch(), applicationData.getDescription(), application);
                applicationData.setCompileDataCode(compileDataCode);
            }

            // Parsing deletes the downloaded files afterwards and, on error, marks progress -1
            // before the exception reaches the catch below.
            ParseCompileFileResult parseCompileFileResult = this.parseFileData(id, application, compileDataCode);

            compiledData = parseCompileFileResult.getCompileData();
            setProcess(id, application, BigDecimal.ONE, deployStepNo);
            JSONObject compileAppData = parseCompileFileResult.getApplication();
            Integer appType = compileAppData.getInteger("appType");
            // 取与应用appType一致的应用配置
            List<JSONObject> applicationConfigList = parseCompileFileResult.getApplicationConfigList();
            if(CollUtil.isNotEmpty(applicationConfigList)){
                // Picks the first applicationConfig whose appType equals the compiled
                // application's appType; no match leaves it null, and updateDeployLog then keeps
                // any earlier value.
                applicationConfig = applicationConfigList.stream().filter(ac ->ac.getInteger("appType").equals(appType)).findFirst().orElse(null);
            }

            // A missing commonApp flag counts as false and selects the non-common branches
            // throughout.
            Boolean commonApp = Optional.ofNullable(compileAppData.getBoolean("commonApp")).orElse(false);

            // Returns the tenant list used from here on; for non-common applications it includes
            // tenants authorized for the application.
            DeployPreTaskResult deployPreTaskResult = executeDeployPreTask(
                    deployParam.getTenantUsers(), id, application, env, tenantIdList, neo4jNodeKeyJson, commonApp
            );
            tenantIdList = deployPreTaskResult.getTenantIdList();

            setProcess(id, application, new BigDecimal(2), deployStepNo);

            List<String> cqlList = parseCompileFileResult.getCqlList();

            // Collections to clean are the union of the previously recorded publish collections
            // and this compile's, so collections dropped from the application are cleaned too.
            Map<String, Set<String>> collectionInfo = getNeedToDeleteMongocollectionInfo(application, env, parseCompileFileResult.getCollectionInfo());

            List<BsonInfo> bsonInfoList = parseCompileFileResult.getBsonInfoList();

            CleanMongoParam cleanMongoParam = new CleanMongoParam().setDeployVersion("1.0")
                    .setApplication(application).setCollectionInfo(collectionInfo);
            CleanNeo4jParam cleanNeo4jParam  = new CleanNeo4jParam().setDeployVersion("1.0")
                    .setApplication(application);
            // Cleaning runs before the new CQL and BSON are written so data from the previous
            // publish does not survive alongside the new data.
            cleanApplicationData(env, id,cleanMongoParam, cleanNeo4jParam);

            if(CollUtil.isNotEmpty(cqlList)){
                // CQL is sent in batches of 100 before any BSON; an empty list skips the step and
                // its detail entries.
                executeCql(application, env, id, cqlList);
            }

            if(CollUtil.isNotEmpty(bsonInfoList)){
                // Each BSON collection becomes its own step; the first failing collection aborts
                // the publish.
                executeBson(application, env, id, bsonInfoList);
            }

            // A failure here is only recorded as a warn detail and the publish continues.
            this.executeMechanismFirstCompile(env, bsonInfoList, application, id);

            // 调整差异数据
            modifyDifferenceData(env, id, application);

            // Progress 3/12 gives 0.25 once runtime data is in place.
            setProcess(id, application, new BigDecimal(3), deployStepNo);
            //查询设计器中的应用信息
            Bson bson = Filters.and(Filters.eq("code", application));
            FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("athenadesginer")
                    .getCollection("application").find(bson);
            Document first = documents.first();

            List<JSONObject> publishDbMongoData = getPublishDbMongoData(bsonInfoList);
            // For appType 4 the collections from the kitSwitch preset are merged into the recorded
            // publish collections by dbName, e.g. publish [{x:[a]}] and kit [{x:[b]}, {y:[c]}]
            // give [{x:[a, b]}, {y:[c]}]; nothing is merged unless both lists are non-empty.
            if(Objects.nonNull(first) && Objects.nonNull(first.getInteger("appType")) && first.getInteger("appType") == 4){
                List<JSONObject> kitDbMongoData = this.getKitPublishDbMongoData();
                if(!CollectionUtils.isEmpty(publishDbMongoData) && !CollectionUtils.isEmpty(kitDbMongoData)){
                    List<JSONObject> same = new ArrayList<>();
                    for (JSONObject dataMongo : publishDbMongoData) {
                        for (JSONObject kitMongo : kitDbMongoData) {
                            if(StringUtils.equals(dataMongo.getString("dbName"), kitMongo.getString("dbName"))){
                                JSONArray collectionNames = dataMongo.getJSONArray("collectionName");
                                JSONArray kitCollectionNames = kitMongo.getJSONArray("collectionName");
                                collectionNames.addAll(kitCollectionNames);
                                List<Object> collect = collectionNames.stream().distinct().collect(Collectors.toList());
                                dataMongo.put("collectionName", collect);
                                same.add(kitMongo);
                            }
                        }
                    }
                    // Kit entries already merged into a publish entry are removed, so only
                    // databases absent from the publish data are appended.
                    kitDbMongoData.removeAll(same);
                    publishDbMongoData.addAll(kitDbMongoData);
                }
            }
            //记录本次的部署如果成功则为最近的一次发布信息
            recordLatestDeployParam(application, env, compileDataCode, "application", Arrays.asList(compileAppData));
            // Both records replace the previous ones for app + env; switch reads them from the
            // publish env to decide commonApp and which collections to switch and copy.
            recordLatestDeployParam(application, env, compileDataCode, "publishDbMongoData", publishDbMongoData);

            // Covers steps 4 to 10 of the 12: tenant authorization, lcdp pages, asset registration
            // and policies, model-driven publish, kits, templates, statements and trigger
            // authorization; failures in its hard steps abort the publish.
            deployAppUseOtherService(deployParam, application, commonApp, parseCompileFileResult
                    , tenantUsers, env, id, deployStepNo, tenantIdList, compileDataCode);


            //同步ESP自定义动作枚举
            String[] bindAppList = bindApps.split(";");
            // Only applications listed in espaction.bindapp sync the compiled espActionEnumKey;
            // others skip progress step 9 here.
            if (Arrays.asList(bindAppList).contains(application)) {
                JSONObject espActionEnumKeyObj = parseCompileFileResult.getEspActionEnumKey();
                this.syncEspActionEnumKey(env, id, application, espActionEnumKeyObj);
                setProcess(id, application, new BigDecimal(9), deployStepNo);
            }

            // The tenant version map is read before tenants are bound so the post-task can merge
            // the existing relations into the new state.
            Object tenantVersionMap = backendApiHelper.queryCurTenantVersion(tenantIdList, env);
            /**
             * 调用租户应用关联接口
             */
            bindTenantAndApplication(tenantIdList, env, id, application, commonApp);
            // bindTenantAndApplication has bound the tenants to application version "1.0" through
            // switchVersion.
            setProcess(id, application, new BigDecimal(10), deployStepNo);

            // The post-task creates relations, merges tenant relations using the map read earlier,
            // updates the km component list, notifies monitoring and updates the application
            // status.
            executeDeployPostTask(deployParam.getTenantUsers(), env, tenantIdList, tenantIdListCopy
                    , id, neo4jNodeKeyJson, compileDataCode, application, deployPreTaskResult, tenantVersionMap, commonApp);
            setProcess(id, application, new BigDecimal(11), deployStepNo);
            // 清除缓存
            clearCache(env, id, application, AthenaUserLocal.getUser().getTenantId());

            // Cache clearing just before uses the thread user's tenant and only ever leaves a warn
            // entry on failure.
            setProcess(id, application, new BigDecimal(12), deployStepNo);

            deployDetailV2 = new DeployDetailV2()
                    .setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.PUBLISH_APPLICATION.getStepName() + ":" + application).setResult("success").setApplication(application);
            insertDeployDetail(deployDetailV2);
            // Set before the finish entry; work handed to other threads below cannot affect this
            // result.
            result = "success";
            DeployDetailV2 finish = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(id).setResult("finish").setApplication(application);
            insertDeployDetail(finish);
            log.info("应用:{}发布结束", application);
            /**
             * appType为6时，异步推送标准参数、同义词及模型数据
             */
            if(Objects.nonNull(first) && Objects.nonNull(first.getInteger("appType")) && first.getInteger("appType") == 6){
                List<Env> publish = envService.queryEnvsWithoutAuth("publish");
                // envCode maps the deploy env onto the code bmdApiHelper expects, using the env
                // list for "publish".
                String envCode = bmdEnvMapUtil.getBmdEnv(publish ,env);

                String token = AthenaUserLocal.getUser().getToken();
                String tenantId = AthenaUserLocal.getUser().getTenantId();

                //记录同义词与标准参数数据
                List<JSONObject> synonymList = parseCompileFileResult.getSynonymList();
                recordLatestDeployParam(application, env, compileDataCode, "publishSynonymData", synonymList);

                List<JSONObject> standardParamsList = parseCompileFileResult.getStandardParamsList();
                recordLatestDeployParam(application, env, compileDataCode, "publishStandardParamsData", standardParamsList);

                // The thread user is captured here; each background task sets it on its own thread
                // through AthenaUserLocal.setUser before calling out.
                AthenaUser user = AthenaUserLocal.getUser();
                //推送标准参数
                ThreadUtil.execute(() -> pushStandardParams(application, env, tenantUsers, tenantId, "1.0", standardParamsList, user));
                //推送同义词表
                ThreadUtil.execute(() -> pushSynonym(application, env, tenantUsers, tenantId, "1.0", synonymList, user));
                //推送同义词到AI
                ThreadUtil.execute(() -> pushSynonymToAI(application, env, tenantUsers, tenantId, "1.0", synonymList, user));

                // The designer document's source is handed to the model-central task together with
                // the mapped envCode.
                String source = first.getString("source");

                //同步模型中心
                ThreadUtil.execute(() -> syncModelCentral(application, envCode, tenantUsers, token, "1.0", user, source));

                // 同步推送数据
                ThreadUtil.execute(() -> syncPushData(application, env, tenantUsers, token, tenantId, "1.0", user));

            }
        } catch (Exception e) {
            // Any failure, including one already recorded by a step, marks the log fail and is
            // rethrown wrapped.
            result = "fail";
            throw new BusinessException(e);
        } finally {
            updateDeployLog(application, compiledData, id, result,applicationConfig);
        }
    }

    /**
     * 推送同义词表到AI
     */
    private void pushSynonymToAI(String application, String env, List<TenantUser> tenantUsers, String tenantId, String version, List<JSONObject> synonymList,AthenaUser user) {
        // No synonyms means nothing is sent; otherwise the captured user is installed on the
        // running thread before the call.
        if(CollectionUtils.isEmpty(synonymList)){
            log.info("应用没有同义词数据需要推送!");
            return;
        }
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

        // Sends the codes of the compiled knowledgegraphSystem.mechanism documents for
        // compilation, an empty list when that collection was not compiled; a failure is recorded
        // as a warn detail and swallowed, so the publish goes on.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                .setDeployNo(deployNo)
                .setTime(new Date())
                .setContent(DeployStepEnum.DATA_IN_KNOWLEDGE_GRAPH_MECHANISM_FIRST_COMPILE.getStepName())
                .setResult("start")
                .setApplication(application);
        insertDeployDetail(deployDetailV2);

        // Takes the first BSON entry for that database and collection and maps each document's
        // "code" to a string.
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
            // Returning inside the catch discards the exception; finally still records the
            // duration and the warn result.
            return;
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }

    }

    /**
     * 推送标准参数
     */
    private void pushStandardParams(String application, String env, List<TenantUser> tenantUsers, String tenantId, String version, List<JSONObject> standardParamsList,AthenaUser user) {
        // No standard params means nothing is sent; otherwise the captured user is installed on
        // the running thread first.
        if(CollectionUtils.isEmpty(standardParamsList)){
            log.info("应用没有标准参数数据需要推送");
            return;
        }
        AthenaUserLocal.setUser(user);
        backendApiHelper.pushStandardParams(application, env, tenantUsers, tenantId, version, standardParamsList);
    }

    private void pushSynonym(String application, String env, List<TenantUser> tenantUsers, String tenantId, String version, List<JSONObject> synonymList,AthenaUser user) {
        // Same guard as for standard params, so an application without synonyms sends nothing.
        if(CollectionUtils.isEmpty(synonymList)){
            log.info("应用没有同义词数据需要推送");
            return;
        }
        AthenaUserLocal.setUser(user);
        backendApiHelper.pushSynonym(application, env, tenantUsers, tenantId, version, synonymList);
    }

    private void syncPushData(String application, String env, List<TenantUser> tenantUsers, String token, String tenantId, String version, AthenaUser user) {
        // Called without any emptiness check; the token argument is not forwarded, only the user,
        // tenant and version.
        AthenaUserLocal.setUser(user);
        backendApiHelper.syncPushData(application,env,tenantUsers,tenantId,version);
    }

    private void syncModelCentral(String appId, String envCode, List<TenantUser> tenantUsers, String token, String version, AthenaUser user, String source) {
        AthenaUserLocal.setUser(user);
        // Releases the model with a fresh, empty SyncModelCentralParam.
        bmdApiHelper.modelRelease(appId, envCode, tenantUsers, token, version, new SyncModelCentralTask.SyncModelCentralParam());
    }

    /**
     * Reduced publish for DATASTANDARDS: compile if needed, parse, clean, write BSON, record
     * collections, update status and clear caches; it runs no CQL, pre- or post-task,
     * other-service step or tenant binding, and progress jumps from step 1 to step 12.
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

            // The status record uses the first tenant of the request copy.
            updateApplicationStatus(env, tenantIdListCopy.getString(0), compileDataCode, application);
            // Marked success before cache clearing, which cannot fail the run because it only
            // records warnings.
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

    /**
     * 通过其他服务部署应用
     * 授权和保存页面到lcdp-platform
     * 资产注册和授权到iam
     * 模型驱动代码保存到gmc
     *
     * @param commonApp     是否为通用应用, true:是, false:不是
     */
    private void deployAppUseOtherService(DeployParamV3 deployParam, String application, Boolean commonApp, ParseCompileFileResult parseCompileFileResult, List<TenantUser> tenantUsers,
                                          String env, String id, BigDecimal deployStepNo, List<String> tenantIdList, String compileDataCode) {
        // Tenant authorization runs first, and its failure aborts the publish before any page,
        // template or asset step.
        iamTenantAuthorize(application, deployParam);
        List<JSONObject> pageDesignList = parseCompileFileResult.getPageDesignList();
        List<JSONObject> dataEntryList = parseCompileFileResult.getDataEntryList();
        List<JSONObject> activityConfigList = parseCompileFileResult.getActivityConfigList();
        // The delete that follows clears nine need-authorize record types before the branches
        // below record them again, so a kind this compile no longer produces leaves no record for
        // switch's policyParam to read.
        List<JSONObject> mobilePageDesignList = parseCompileFileResult.getMobilePageDesignList();

        //先删除数据库中缓存的上一次部署所记录的自定义数据
        delRecordLatestDeployParam(application, env, Arrays.asList("needAuthorizeTbbStatements", "needAuthorizeAbiStatements", "needAuthorizeDataEntrys", "needAuthorizestartProjects", "needAuthorizeOtherStatements", "needAuthorizeMobilePageDesigns", "needAuthorizeTriggerData", "needAuthorizeSceneData", "needAuthorizeStandardParamsData"));

        //保存页面到lcdp-platform
        if (CollUtil.isNotEmpty(pageDesignList)) {
            // Pages go to lcdp only when there are any; a failure sets progress -1 and aborts.
            lcdpPublish(tenantUsers, env, id, application, pageDesignList);
        }
        //资产注册和授权到iam
        setProcess(id, application, new BigDecimal(4), deployStepNo);
        // Assignments are page designs with a non-empty authorityPrefix, reduced to their code and
        // zh_CN form name.
        List<JSONObject> assignments = getAssignments(pageDesignList);
        // Regular applications register assignments with IAM per tenant under moduleId
        // basicDataEntry; common applications first update the gmc module and then use the common
        // IAM call.
        if (!commonApp) {
            iamAssignmentAuthorize(tenantUsers, env, id, application, "basicDataEntry", assignments);
        } else {
            commonUpdateGmc(env, id, application, assignments, parseCompileFileResult.getApplication());
            commonIamAssignmentAuthorize(tenantUsers, env, id, application, assignments);
        }
        // Runs even for an empty page list, in which case only a success entry is written.
        tbbAuthorize(tenantUsers, env, id, application, pageDesignList);
        setProcess(id, application, new BigDecimal(5), deployStepNo);
        //模型驱动代码保存到gmc
        List<JSONObject> modelDrivenList = parseCompileFileResult.getModelDrivenList();
        if (CollUtil.isNotEmpty(modelDrivenList)) {
            // Models are published first, then stale API metadata, models and action metadata are
            // deleted, each as its own step.
            modelDrivenPublish(application, env, id, modelDrivenList, tenantUsers,parseCompileFileResult.getBranch());
            //删除api元数据
            deleteApiMetaData(application, env, id, modelDrivenList);
            //删除模型驱动元数据
            deleteModelDriven(application, env, id, modelDrivenList);
            //删除ad-platform元数据
            deleteActionMetaData(application, env, id, modelDrivenList);
        }
        setProcess(id, application, new BigDecimal(6), deployStepNo);

        //获取请求线程中部署动作的token
        AthenaUser user = AthenaUserLocal.getUser();
        // The thread user's token and tenant are passed on to kit, data view, process, event,
        // statement and policy calls below.
        String token = user.getToken();
        //获取请求线程中部署动作的tenantId
        String tenantId = user.getTenantId();

        List<JSONObject> kitAssignList = parseCompileFileResult.getKitAssignList();
        if (CollUtil.isNotEmpty(kitAssignList)) {
            log.info("kitAssign publish start");
            // Only kit entries whose publishKitAssignInfo holds a kitAssign are sent.
            kitAssignPublish(application, env, id, kitAssignList, tenantUsers, token, tenantId);
        }
        setProcess(id, application, new BigDecimal(7), deployStepNo);
        //设计器mongo实例
        Bson filter = Filters.and(Filters.eq("code", application));
        FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("athenadesginer").getCollection("application").find(filter);
        Document first = documents.first();
        // appType 5 publishes data views, processes and events in that order; progress stays at
        // 7/12 throughout.
        if (Objects.nonNull(first) && Objects.nonNull(first.getInteger("appType")) && first.getInteger("appType") == 5) {
            log.info("dataView publish start");
            dataViewPublish(application, env, id, tenantUsers, token, parseCompileFileResult.getCompileData(), parseCompileFileResult.getDataViewList(),parseCompileFileResult.getBranch());
            setProcess(id, application, new BigDecimal(7), deployStepNo);

            log.info("process publish start");
            processPublish(application, env, id, tenantUsers, token, tenantId, compileDataCode, parseCompileFileResult.getCompileData());
            setProcess(id, application, new BigDecimal(7), deployStepNo);

            log.info("event publish start");
            eventPublish(application, env, id, tenantUsers, token, tenantId, compileDataCode, parseCompileFileResult.getCompileData());
            setProcess(id, application, new BigDecimal(7), deployStepNo);
        }
        // 标准模板
        List<JSONObject> adTemplateList = parseCompileFileResult.getAdTemplateList();
        // 个案模板
        List<JSONObject> ucAdTemplateList = parseCompileFileResult.getUcAdTemplateList();
        // Both template lists are recorded, replacing earlier records, before publishing, so
        // switch republishes the same sets.
        if (CollUtil.isNotEmpty(adTemplateList) || CollUtil.isNotEmpty(ucAdTemplateList)) {
            recordLatestDeployParam(application, env, compileDataCode, "adTemplate", adTemplateList);
            recordLatestDeployParam(application, env, compileDataCode, "ucAdTemplate", ucAdTemplateList);
            //发布模板
            adTemplatePublish(application, tenantUsers, env, id, adTemplateList);
            adTemplatePublish(application, tenantUsers, env, id, ucAdTemplateList);
            // The tenant map written here lets switch disable older template versions for those
            // tenants.
            recordAdTemplateTenantDeployInfo(application, tenantUsers, env, adTemplateList, ucAdTemplateList);
        }
        setProcess(id, application, new BigDecimal(8), deployStepNo);
        //资产注册和授权到iam
        List<JSONObject> startProjectList = parseCompileFileResult.getStartProjectList();
        if (CollUtil.isNotEmpty(startProjectList)) {
            // Only start projects with an authorityPrefix are authorized; of these only system
            // ones, whose tenantId is missing or SYSTEM, are recorded for switch.
            List<JSONObject> needAuthorizeStartProjects = startProjectList.stream().filter(t -> StringUtils.isNotEmpty(t.getString("authorityPrefix"))).collect(Collectors.toList());
            if (CollUtil.isNotEmpty(needAuthorizeStartProjects)) {
                if (!commonApp) {
                    iamAssignmentAuthorize(tenantUsers, env, id, application, "startProject", needAuthorizeStartProjects);
                } else {
                    commonUpdateGmc(env, id, application, needAuthorizeStartProjects, parseCompileFileResult.getApplication());
                    commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeStartProjects);
                }
                //发布记录本次需要系统授权的startProject
                List<JSONObject> needAuthorizeSysStartProjects = needAuthorizeStartProjects.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
                // The deploy id is passed in the compileDataCode position here, so these records
                // carry the deploy number in that field.
                recordLatestDeployParam(application, env, id, "needAuthorizestartProjects", needAuthorizeSysStartProjects);
            }
        }
        //资产注册和授权到iam
        List<JSONObject> statementList = parseCompileFileResult.getStatementList();
        if (CollUtil.isNotEmpty(statementList)) {
            //处理tbb
            List<JSONObject> tbbStatementList = statementList.stream().filter(t -> isTbbStatement(t.getString("pattern"), t.getString("category")))
                    .collect(Collectors.toList());
            // The full TBB set, system and case, is recorded under "tbb" below, and
            // switchPublishTbb republishes exactly that set.
            if (CollUtil.isNotEmpty(tbbStatementList)) {
                recordLatestDeployParam(application, env, id, "tbb", tbbStatementList);
                // 标准tbb
                List<JSONObject> sysTbbStatementList = tbbStatementList.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
                // System statements are published in one call for all tenants; case statements
                // follow, one call per statement to the tenants named in its own tenantId.
                if (CollUtil.isNotEmpty(sysTbbStatementList)) {
                    tbbStatementPublish(deployParam, tenantIdList, env, application, sysTbbStatementList, token, false, "标准tbb", parseCompileFileResult.getBranch());
                }
                // 个案tbb
                List<JSONObject> ucTbbStatementList = tbbStatementList.stream().filter(this::isUcOrNot).collect(Collectors.toList());
                if (CollUtil.isNotEmpty(ucTbbStatementList)) {
                    tbbStatementPublish(deployParam, tenantIdList, env, application, ucTbbStatementList, token, true, "个案tbb", parseCompileFileResult.getBranch());
                }
                // A statement needs authorization when the activity config with the same code has
                // a non-blank authorityPrefix.
                List<JSONObject> needAuthorizeTbbStatements = filterNeedAuthStatements(activityConfigList, tbbStatementList);
                List<JSONObject> needAuthorizeSysTbbStatements = needAuthorizeTbbStatements.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
                List<JSONObject> needAuthorizeUcTbbStatements = needAuthorizeTbbStatements.stream().filter(this::isUcOrNot).collect(Collectors.toList());
                if (!commonApp) {
                    iamAssignmentAuthorize(tenantUsers, env, id, application, "report", needAuthorizeTbbStatements);
                    // Both sets are registered as assignments, but iamAddPolicy sends policies
                    // only for the system set.
                    iamAddPolicy(tenantUsers, env, id, application, "report", needAuthorizeSysTbbStatements,needAuthorizeUcTbbStatements, token);
                } else {
                    commonUpdateGmc(env, id, application, needAuthorizeTbbStatements, parseCompileFileResult.getApplication());
                    commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeTbbStatements);
                    commonIamAddPolicy(tenantUsers, env, id, application, needAuthorizeSysTbbStatements, token);
                }
                //发布记录本次需要系统授权的TbbStatement
                recordLatestDeployParam(application, env, id, "needAuthorizeTbbStatements", needAuthorizeSysTbbStatements);
            }

            //处理abi
            List<JSONObject> abiStatementList = statementList.stream().filter(t -> isAbiStatement(t.getString("pattern"), t.getString("category"))).collect(
                    Collectors.toList());
            // ABI reports are synced wherever this runs but released only where the deploy_service
            // env record marks currentArea true.
            if (CollUtil.isNotEmpty(abiStatementList)) {
                syncAbi(id, application, env, activityConfigList, abiStatementList, token, tenantId);
                //仅在当前区域时发布abi报表
                Env envObj = this.envService.queryByEnvAndModule(env, "deploy_service");
                Boolean currentArea = envObj.getCurrentArea();
                if (currentArea != null && currentArea) {
                    abiStatementPublish(env, application, id, activityConfigList, abiStatementList);
                }
                List<JSONObject> needAuthorizeAbiStatements = filterNeedAuthStatements(activityConfigList, abiStatementList);
                List<JSONObject> needAuthorizeSysAbiStatements = needAuthorizeAbiStatements.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
                List<JSONObject> needAuthorizeUcAbiStatements = needAuthorizeAbiStatements.stream().filter(this::isUcOrNot).collect(Collectors.toList());
                if (!commonApp) {
                    iamAssignmentAuthorize(tenantUsers, env, id, application, "report", needAuthorizeAbiStatements);
                    iamAddPolicy(tenantUsers, env, id, application, "report", needAuthorizeSysAbiStatements,needAuthorizeUcAbiStatements, token);
                } else {
                    commonUpdateGmc(env, id, application, needAuthorizeAbiStatements, parseCompileFileResult.getApplication());
                    commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeAbiStatements);
                    commonIamAddPolicy(tenantUsers, env, id, application, needAuthorizeSysAbiStatements, token);
                }
                //发布记录本次需要系统授权的sysAbiStatement
                recordLatestDeployParam(application, env, id, "needAuthorizeAbiStatements", needAuthorizeSysAbiStatements);
            }

            //处理其它报表
            List<JSONObject> otherStatementList = statementList.stream().filter(t -> !isAbiStatement(t.getString("pattern"), t.getString("category"))
                    && !isTbbStatement(t.getString("pattern"), t.getString("category"))).collect(
                    Collectors.toList());
            // Statements that are neither TBB nor ABI are authorized the same way but not
            // published anywhere.
            if (CollUtil.isNotEmpty(otherStatementList)) {
                List<JSONObject> needAuthorizeOtherStatements = filterNeedAuthStatements(activityConfigList, otherStatementList);
                // 标准其他报表
                List<JSONObject> needAuthorizeSysOtherStatements = needAuthorizeOtherStatements.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
                // 个案其他报表
                List<JSONObject> needAuthorizeUcOtherStatements = needAuthorizeOtherStatements.stream().filter(this::isUcOrNot).collect(Collectors.toList());
                if (!commonApp) {
                    iamAssignmentAuthorize(tenantUsers, env, id, application, "report", needAuthorizeOtherStatements);
                    iamAddPolicy(tenantUsers, env, id, application, "report", needAuthorizeSysOtherStatements,  needAuthorizeUcOtherStatements, token);
                } else {
                    commonUpdateGmc(env, id, application, needAuthorizeOtherStatements, parseCompileFileResult.getApplication());
                    commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeOtherStatements);
                    commonIamAddPolicy(tenantUsers, env, id, application, needAuthorizeSysOtherStatements, token);
                }
                //发布记录本次需要系统授权的sysOtherStatement
                recordLatestDeployParam(application, env, id, "needAuthorizeOtherStatements", needAuthorizeSysOtherStatements);
            }
        }
        //处理数据录入
        List<JSONObject> needAuthorizeDataEntrys = filterNeedAuthStatements(activityConfigList, dataEntryList);
        // Data entries are matched against the activity configs just like statements.
        if (CollUtil.isNotEmpty(needAuthorizeDataEntrys)) {
            // 标准数据录入
            List<JSONObject> needAuthorizeSysDataEntrys = needAuthorizeDataEntrys.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
            // 个案数据录入
            List<JSONObject> needAuthorizeUcDataEntrys = needAuthorizeDataEntrys.stream().filter(this::isUcOrNot).collect(Collectors.toList());
            if (!commonApp) {
                iamAssignmentAuthorize(tenantUsers, env, id, application, "basicDataEntry", needAuthorizeDataEntrys);
                iamAddPolicy(tenantUsers, env, id, application, "basicDataEntry", needAuthorizeSysDataEntrys, needAuthorizeUcDataEntrys, token);
            } else {
                commonUpdateGmc(env, id, application, needAuthorizeDataEntrys, parseCompileFileResult.getApplication());
                commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeDataEntrys);
                commonIamAddPolicy(tenantUsers, env, id, application, needAuthorizeSysDataEntrys, token);
            }
            /** 发布记录本次需要系统授权的DataEntry **/
            recordLatestDeployParam(application, env, id, "needAuthorizeDataEntrys", needAuthorizeSysDataEntrys);
        }
        setProcess(id, application, new BigDecimal(9), deployStepNo);
        //处理移动端页面设计的授权
        List<JSONObject> needAuthorizeMobilePageDesigns = filterNeedAuthStatements(mobilePageDesignList, mobilePageDesignList);
        // Mobile designs serve as their own activity configs: an entry qualifies when the first
        // entry with the same code has an authorityPrefix.
        if (CollUtil.isNotEmpty(needAuthorizeMobilePageDesigns)) {
            // 标准移动端页面设计
            List<JSONObject> needAuthorizeSysMobilePageDesigns = needAuthorizeMobilePageDesigns.stream().filter(data -> !isUcOrNot(data)).collect(Collectors.toList());
            // 个案移动端页面设计
            List<JSONObject> needAuthorizeUcMobilePageDesigns = needAuthorizeMobilePageDesigns.stream().filter(this::isUcOrNot).collect(Collectors.toList());
            if (!commonApp) {
                //授权移动端页面设计
                iamAssignmentAuthorize(tenantUsers, env, id, application, "mobilePageDesign", needAuthorizeMobilePageDesigns);
                iamAddPolicy(tenantUsers, env, id, application, "mobilePageDesign", needAuthorizeSysMobilePageDesigns, needAuthorizeUcMobilePageDesigns, token);
            } else {
                commonUpdateGmc(env, id, application, needAuthorizeMobilePageDesigns, parseCompileFileResult.getApplication());
                commonIamAssignmentAuthorize(tenantUsers, env, id, application, needAuthorizeMobilePageDesigns);
                commonIamAddPolicy(tenantUsers, env, id, application, needAuthorizeSysMobilePageDesigns, token);
            }
            //发布记录本次需要系统授权的sysMobilePageDesign
            recordLatestDeployParam(application, env, id, "needAuthorizeMobilePageDesigns", needAuthorizeSysMobilePageDesigns);
        }

        //处理数据开发的授权
        List<JSONObject> triggerList = parseCompileFileResult.getTriggerList();
        // productLines is filled only from triggers but used later for standard params; without
        // triggers it stays empty.
        Set<String> productLines = new HashSet<>();
        if (CollUtil.isNotEmpty(triggerList)) {
            // 收集产品线信息
            standardParamsUtil.collectProductLines(triggerList, productLines);
            // Triggers with an authorityPrefix are split by viewType screen, scene and metric into
            // modules bigScreen, scene and metric; each non-empty group gets assignments and
            // policies with an empty case list.
            List<JSONObject> screen = triggerList.stream().filter(trigger -> StringUtils.isNotEmpty(trigger.getString("authorityPrefix")) && StringUtils.equals("screen", trigger.getString("viewType")))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(screen)) {
                iamAssignmentAuthorize(tenantUsers, env, id, application, "bigScreen", screen);
                iamAddPolicy(tenantUsers, env, id, application, "bigScreen", screen, new ArrayList<>(), token);
            }
            List<JSONObject> scene = triggerList.stream().filter(trigger -> StringUtils.isNotEmpty(trigger.getString("authorityPrefix")) && StringUtils.equals("scene", trigger.getString("viewType")))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(scene)) {
                iamAssignmentAuthorize(tenantUsers, env, id, application, "scene", scene);
                iamAddPolicy(tenantUsers, env, id, application, "scene", scene, new ArrayList<>(), token);
            }
            List<JSONObject> metric = triggerList.stream().filter(trigger -> StringUtils.isNotEmpty(trigger.getString("authorityPrefix")) && StringUtils.equals("metric", trigger.getString("viewType")))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(metric)) {
                iamAssignmentAuthorize(tenantUsers, env, id, application, "metric", metric);
                iamAddPolicy(tenantUsers, env, id, application, "metric", metric, new ArrayList<>(), token);
            }
            //发布记录本次需要系统授权的TriggerData
            recordLatestDeployParam(application, env, compileDataCode, "needAuthorizeTriggerData", triggerList);
        }

        /**
         * 授权标准参数 数据开发-》场景-》应用数据分类
         */
        List<JSONObject> standardParamsList = parseCompileFileResult.getStandardParamsList();
        // Standard params are authorized as product-line entries built from productLines, not as
        // the parsed entries themselves, and those built entries are what gets recorded.
        if (!CollectionUtils.isEmpty(standardParamsList)) {
            List<JSONObject> standardParams = new ArrayList<>();
            standardParamsUtil.buildPrdLineStandardParams(standardParams, productLines, application);
            iamAssignmentAuthorize(tenantUsers, env, id, application, "appData", standardParams);
            iamAddPolicy(tenantUsers, env, id, application, "appData", standardParams, new ArrayList<>(), token);
            //发布记录本次需要系统授权的标准参数
            recordLatestDeployParam(application, env, compileDataCode, "needAuthorizeStandardParamsData", standardParams);
        }
        setProcess(id, application, new BigDecimal(10), deployStepNo);
    }

    /**
     * Publishes the compiled events with deploy version "1.0" and the compile version; a failure
     * sets progress -1 and aborts the publish.
     */
    private void eventPublish(String application, String env, String id, List<TenantUser> tenantUsers, String token, String tenantId, String compileDataCode, JSONObject compileData) {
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
            this.redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * Case-specific data has a tenantId other than SYSTEM, e.g. "t1;t2" is case data while
     * "SYSTEM" or a missing tenantId is system data.
     */
    private Boolean isUcOrNot(JSONObject data){
        return (null != data.getString("tenantId") && !"SYSTEM".equals(data.getString("tenantId")));
    }

    /**
     * Publishes data views and, when any were parsed, also syncs them to dap and tbb on the
     * compile branch; a failure sets progress -1 and aborts.
     */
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

    /**
     * Publishes the compiled processes with deploy version "1.0" and the compile version; a
     * failure sets progress -1 and aborts.
     */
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
     * Reads preset "kitSwitch" as an array of {dbName, collectionName} objects through a JSON
     * round trip.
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
     * Merges recorded and compiled collections per database, e.g. recorded {x:[a, b]} and compiled
     * {x:[b, c], y:[d]} give {x:[a, b, c], y:[d]}; with no record the compiled map itself is
     * returned.
     */
    private Map<String, Set<String>> getNeedToDeleteMongocollectionInfo(String application, String env, Map<String, Set<String>> compileCollectionInfo) {
        Map<String, Set<String>> mongoDbInfo = new HashMap<>();
        List<JSONObject> publishDbMongoData = this.queryDeployParamRecords(application, env, "publishDbMongoData", null);
        // 存在已记录的mongo信息时，与本次编译的集合信息按库名合并
        if (CollUtil.isNotEmpty(publishDbMongoData)) {
            Map<String, List<String>> mongoCollection = new HashMap<>();
            publishDbMongoData.forEach(pdd -> {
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

    /**
     * Sends the inner kitAssign of each entry's publishKitAssignInfo to km, then writes one
     * KIT_ASSIGN record per target tenant and kit code, e.g. two tenants and three kits give six
     * records; when no entry carries one, the final detail keeps result "start".
     */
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
                // The tenantId goes onto the outer entry, not onto the inner kitAssign that is
                // sent.
                kitAssign.put("tenantId", AthenaUserLocal.getUser().getTenantId());
                if (ObjectUtils.isNotEmpty(publishKitAssignInfo)) {
                    JSONObject kitAssign1 = publishKitAssignInfo.getJSONObject("kitAssign");
                    if (ObjectUtils.isNotEmpty(kitAssign1)) {
                        kitAssigns.add(kitAssign1);
                    }
                }
            }
            if (!CollectionUtils.isEmpty(kitAssigns)) {
                log.info("kitAssigns:" + JSONObject.toJSONString(kitAssigns));
                this.backendApiHelper.publishKitAssign(env, kitAssigns, token, tenantId);
                log.info("publish to km success");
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

    /**
     * Replace semantics: all records of app + env + type are removed, then one record per value is
     * inserted, so an empty list just clears the type; an empty key argument returns before
     * anything is removed.
     */
    private void recordLatestDeployParam(String appCode, String env, String compileDataCode, String type, List<JSONObject> values) {
        if (StringUtils.isEmpty(appCode) || StringUtils.isEmpty(env) || StringUtils.isEmpty(compileDataCode) || StringUtils.isEmpty(type)) {
            return;
        }

        Query query = new Query(Criteria.where("application").is(appCode).and("env").is(env).and("type").is(type));
        this.mongoTemplate.remove(query, "deployParamRecord");
        if (CollUtil.isEmpty(values)) {
            return;
        }
        for (JSONObject value : values) {
            DeployParamRecord record = (new DeployParamRecord()).setApplication(appCode).setEnv(env).setCompileDataCode(compileDataCode).setType(type).setValue(value);
            this.mongoTemplate.insert(record, "deployParamRecord");
        }
    }

    /**
     * Removes all records of the listed types for app + env in one query; empty arguments skip the
     * delete.
     */
    private void delRecordLatestDeployParam(String appCode, String env, List<String> typeList){
        if (StringUtils.isEmpty(appCode) || StringUtils.isEmpty(env) || CollUtil.isEmpty(typeList)) {
            return;
        }
        Query query = new Query(Criteria.where("application").is(appCode).and("env").is(env).and("type").in(typeList));
        this.mongoTemplate.remove(query, "deployParamRecord");
    }

    /**
     * Reads form.formName.zh_CN of each page design, so a qualifying page must have both objects.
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
        // Rounding mode 3 is BigDecimal.ROUND_FLOOR, so 7/12 = 0.5833… becomes 0.58; the value is
        // stored as a string with a 3600-second expiry.
        BigDecimal progress = deployStepNo.divide(deployStepNum, 2, 3);
        this.redisCache.set(DEPLOY_PROCESS_KEY + application + id, progress.toString(), 3600L);
    }

    /**
     * Same floor division as setProcess, but the result goes into the deployLog process field used
     * by switch readers.
     */
    private void setDeploySwitchProcess(String id, String application, BigDecimal curStepNum, BigDecimal totalStepNum) {
        BigDecimal progress = curStepNum.divide(totalStepNum, 2, 3);
        this.updateDeployLogAppProcess(application, id, progress);
    }

    /**
     * Pages deploy logs of one operation type, newest first; the count is taken before paging,
     * application and env names are filled in, and process is cleared from each returned log.
     */
    @Override
    public QueryDeployLogResult queryDeployLog(QueryDeployLogParam queryDeployLogParam) {
        Integer pageNum = queryDeployLogParam.getPageNum();
        Integer pageSize = queryDeployLogParam.getPageSize();
        Date startDate = queryDeployLogParam.getStartDate();
        Date endDate = queryDeployLogParam.getEndDate();
        String targetTenant = queryDeployLogParam.getTargetTenant();
        String operate = queryDeployLogParam.getOperate();
        Criteria criteria = new Criteria();
        if (StrUtil.isNotBlank(targetTenant)) {
            // Matches the nested tenantId inside deployParam.tenantUsers, so a log matches when
            // any of its target tenants equals the filter.
            criteria.and("deployParam.tenantUsers.tenantId").is(targetTenant);
        }
        if (StringUtils.isNotEmpty(queryDeployLogParam.getApplication())) {
            criteria.and("application").is(queryDeployLogParam.getApplication());
        } else {
            // Without an application filter, logs are limited to applications the designer lists
            // for the caller's tenant.
            List<JSONObject> applicationList = designerApiHelper.allAppInTenant();
            Set<String> appCodeList = applicationList.stream().map(item -> item.getString("code")).collect(Collectors.toSet());
            criteria.and("application").in(appCodeList);
        }

        if (StringUtils.isNotEmpty(queryDeployLogParam.getEnv())) {
            criteria.and("deployParam.env").is(queryDeployLogParam.getEnv());
        }
        // The date range applies only when both bounds are given.
        if (startDate != null && endDate != null) {
            criteria.and("date").gte(startDate).lte(endDate);
        }
        criteria.and("type").is(operate);

        // Individual requests see only individual logs; others see every log whose individual flag
        // is not true, including logs without the flag.
        if (CurThreadInfoUtils.getIndividualCase()) {
            criteria.and("individual").is(true);
        } else {
            criteria.and("individual").ne(true);
        }

        Query query = new Query(criteria);
        long count = this.deployerMongoTemplate.count(query, DeployLog.class, "deployLog");
        // pageNum is 1-based: page 3 of size 10 skips 20 logs and returns at most 10.
        query.with(Sort.by(Sort.Direction.DESC, new String[]{"date"})).skip(((pageNum.intValue() - 1) * pageSize.intValue())).limit(queryDeployLogParam.getPageSize());
        List<DeployLog> deployLogList = this.deployerMongoTemplate.find(query, DeployLog.class, "deployLog");

        List<String> appCodes = deployLogList.stream().map(item -> item.getApplication()).collect(Collectors.toList());
        List<JSONObject> applications = designerApiHelper.queryApplicationByCodes(appCodes);

        // A log whose application is missing from the designer result keeps no name.
        for (DeployLog deployLog : deployLogList) {
            for (JSONObject app : applications) {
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
            // Progress is left out of listings; getApplicationProcess reads it separately.
            deployLog.setProcess(null);
        });

        QueryDeployLogResult queryDeployLogResult = (new QueryDeployLogResult()).setDeployLogList(deployLogList).setCount(Long.valueOf(count));
        return queryDeployLogResult;
    }

    /**
     * Compiles the branch through the designer and returns the new compile code; a blank
     * description becomes the current time followed by "编译", and a failure sets progress -1 and
     * aborts.
     */
    private String getCompileDataCode(String id, String branch, String description, String application) {
        DeployDetailV2 deployDetailV2 = (new DeployDetailV2())
                .setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.COMPILE.getStepName() + application)
                .setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        String compileDataCode;
        try {
            CompileParam compileParam = (new CompileParam()).setApplication(application).setBranch(branch).setDescription(StrUtil.isBlank(description) ? DateUtil.now() + "编译" : description);
            compileDataCode = this.designerApiHelper.compile(compileParam, AthenaUserLocal.getUser().getToken());
            deployDetailV2.setResult("success");
        } catch (Exception e) {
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

    /**
     * Resets km caches for the given tenant and atmc caches for the env; a failure is only
     * recorded as warn.
     */
    private void clearCache(String env, String id, String application, String tenantId) {
        DeployDetailV2 deployDetailV2 = (new DeployDetailV2())
                .setApplication(application).setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.CLEAR_CACHE.getStepName()).setResult("start");
        this.insertDeployDetail(deployDetailV2);
        try {
            this.backendApiHelper.kmCacheReset(env,tenantId);
            this.backendApiHelper.atmcCacheReset(env);
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("warn").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }

    }

    /**
     * Common applications recreate the application-to-common relations read by the pre-task;
     * others create tenant-to-application relations at "1.0"; then relations are merged,
     * mismatches fixed, the km component list updated, monitoring told the publish ended and the
     * status updated; failures set progress -1 and abort.
     */
    private void executeDeployPostTask(List<TenantUser> tenantUsers, String env, List<String> tenantIdList, JSONArray tenantIdListCopy, String id, JSONObject neo4jNodeKeyJson, String compileDataCode, String application, DeployPreTaskResult deployPreTaskResult, Object tenantVersionMap, Boolean commonApp) {

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.EXECUTE_DEPLOY_POST_TASK.getStepName()).setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);

        try {
            // The two branches mirror executeDeployPreTask, which read the relations for common
            // applications and widened the tenants for others.
            if (commonApp) {
                // 创建应用成果与功能包关联关系，可能没有关联关系需要创建
                List<Relation> testApplication2testCommonRelations = deployPreTaskResult.getTestApplication2testCommonRelations();
                CreateApplicationRelationParam createApplicationRelationParam = new CreateApplicationRelationParam().setRelationList(testApplication2testCommonRelations).setApplicationVersion("1.0").setCommonVersion("1.0").setNeo4jNodeKeyJson(neo4jNodeKeyJson);
                backendApiHelper.createApplication2CommonRelation(createApplicationRelationParam, env);
            } else {
                // 创建应用成果与租户关联关系，可能没有关联关系需要创建
                Tenant2NodeRelationParam tenant2NodeRelationParam = new Tenant2NodeRelationParam().setTenantIds(tenantIdList).setApplication(application).setTenantVersion("1.0").setAppVersion("1.0");
                backendApiHelper.createTenantAndApplicationRelation(tenant2NodeRelationParam, env);
            }
            // 合并租户应用现有关联关系至最新关联关系
            backendApiHelper.mergeRelationBetweenTenantAndAppInVersionChange(tenantIdList, env, application, "1.0", tenantVersionMap);

            // 修改作业租户关联关系组件清单与 nexus版本数据不一致的问题
            backendApiHelper.modifyTenantRelaWithNotMatchAppDataInPublish(env, application, tenantIdList);

            // km组件清单更新
            backendApiHelper.kmUpdateAppComponentList(env, application, "1.0", AthenaUserLocal.getUser().getTenantId());
            // 监测平台业务变动发布消息通知
            backendApiHelper.monitorChange(tenantUsers, application, env, "publish", "end", "1.0");
            //更新当前应用状态
            this.updateApplicationStatus(env, tenantIdListCopy.getString(0), compileDataCode, application);

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }

    }

    /**
     * Promotes status 1 (or a missing status) to 2, then upserts latestEnv, latestTenant and
     * latestCompileDataCode on the document keyed by application and env, creating it when absent.
     */
    private void updateApplicationStatus(String env, String tenantId, String compileDataCode, String application) {
        JSONObject applicationObj = mongoTemplate.findOne(new Query(Criteria.where("application").is(application).and("latestEnv").is(env)), JSONObject.class, "application");
        Integer status = Optional.ofNullable(applicationObj).orElse(new JSONObject()).getInteger("status");
        status = Optional.ofNullable(status).orElse(1);
        if (status == 1) {
            Update update = new Update();
            update.set("status", 2);
            mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("latestEnv").is(env)), update, "application");
        }

        Update update = new Update();
        update.set("latestEnv", env);
        update.set("latestTenant", tenantId);
        update.set("latestCompileDataCode", compileDataCode);
        mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("latestEnv").is(env)), update, "application");

    }

    /**
     * Binds the tenants to application version "1.0" through switchVersion, passing commonApp; a
     * failure sets progress -1 and aborts.
     */
    private void bindTenantAndApplication(List<String> tenantIdList, String env, String id, String application, Boolean commonApp) {

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.BIND_TENANT_APPLICATION.getStepName()).setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);

        try {
            // 绑定租户应用成果关系
            Date sdate = new Date();
            backendApiHelper.switchVersion(tenantIdList, application, "1.0", env, commonApp);
            Date edate = new Date();
            // Duration goes to standard output, not to the logger.
            System.out.printf("绑定租户与应用成果关系：%d 毫秒.", edate.getTime() - sdate.getTime());

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * 过滤出需要申请授权的报表
     *
     * @param activityConfigList 活动配置信息清单
     * @param tbbStatementList   报表信息清单
     * @return 对应活动配置含有authorityPrefix的报表清单
     */
    private List<JSONObject> filterNeedAuthStatements(List<JSONObject> activityConfigList, List<JSONObject> tbbStatementList) {
        // Keeps entries whose first activity config with the same code has a non-blank
        // authorityPrefix, e.g. configs [{R1, prefix p}, {R2}] and statements R1, R2, R3 give
        // [R1].
        List<JSONObject> needAuthorizeTbbStatements = tbbStatementList.stream().filter(tbbStatement -> {
            JSONObject activityConfigObj = activityConfigList.stream().filter(activityConfig -> activityConfig.getString("code").equals(tbbStatement.getString("code"))).findFirst().orElse(new JSONObject());
            String authorityPrefix = activityConfigObj.getString("authorityPrefix");
            return StrUtil.isNotBlank(authorityPrefix);
        }).collect(Collectors.toList());
        return needAuthorizeTbbStatements;
    }

    /**
     * Tells monitoring the publish began; common applications then read relations to espCommon at
     * "1.0", others widen the tenants with those authorized for the application; a failure sets
     * progress -1 and aborts.
     */
    private DeployPreTaskResult executeDeployPreTask(List<TenantUser> tenantUsers, String deployNo, String
            application, String env, List<String> tenantIdList, JSONObject neo4jNodeKeyJson, Boolean commonApp) {


        DeployPreTaskResult deployPreTaskResult = new DeployPreTaskResult();
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployNo).setTime(new Date()).setContent(DeployStepEnum.EXECUTE_DEPLOY_PRE_TASK.getStepName()).setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);

        try {
            // 监测平台业务变动发布消息通知
            backendApiHelper.monitorChange(tenantUsers, application, env, "publish", "begin", "1.0");

            // 查询应用成果与功能包之间关联关系，后面部署完成成果需要重新关联功能包
            if (commonApp) {
                Application2CommonRelationParam findApplication2CommonParam = new Application2CommonRelationParam().setTenantIdList(tenantIdList)
                        .setApplicationList(ListUtil.toList(application, "espCommon")).setNeo4jNodeKeyJson(neo4jNodeKeyJson).setApplicationVersion("1.0").setCommonVersion("1.0");
                List<Relation> testApplication2testCommonRelations = backendApiHelper.findApp2OtherAppRelations(findApplication2CommonParam, env);

                deployPreTaskResult.setTenantIdList(tenantIdList).setTestApplication2testCommonRelations(testApplication2testCommonRelations);
            } else {
                // 应用商店共享的租户
                Tenant2NodeRelationParam tenant2NodeRelationParam = new Tenant2NodeRelationParam().setTenantIds(tenantIdList).setApplication(application).setTenantVersion("1.0");
                // The authorized tenants are added to the list object the caller passed in before
                // distinct produces the returned list.
                List<String> authAppTenantIdList = backendApiHelper.getAuthAppTenantIdList(tenant2NodeRelationParam, env);

                // 租户应该包含了应用商店共享应用的租户
                tenantIdList.addAll(authAppTenantIdList);
                tenantIdList = tenantIdList.stream().distinct().collect(Collectors.toList());

                deployPreTaskResult.setTenantIdList(tenantIdList);
            }

            deployDetailV2.setResult("success");

            return deployPreTaskResult;
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + deployNo, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * Releases each ABI report through every resid of its activity config; no start entry is
     * written, only the final one, and a failure is recorded as warn without stopping the publish.
     */
    private void abiStatementPublish(String env, String application, String deployId, List<JSONObject> activityConfigList, List<JSONObject> abiStatementList) {

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployId).setTime(new Date()).setContent(DeployStepEnum.UPDATE_STATEMENT.getStepName() + ":调用/abi/lcdp.rpt.release").setApplication(application);

        JSONObject executeContent = null;
        try {
            String isvCode = backendApiHelper.getIsvCode(AthenaUserLocal.getUser().getTenantId(), env);

            for (JSONObject abiStatement : abiStatementList) {
                executeContent = abiStatement;

                String code = abiStatement.getString("code");
                JSONObject activityConfig = activityConfigList.stream().filter(item -> item.getString("code").equals(code)).findFirst().orElse(null);
                if (activityConfig == null) {
                    continue;
                }
                // Up to four resids per config (default plus en_US, zh_CN, zh_TW) are released,
                // each with the isvCode, tenant, token, code and application.
                Map<String, String> residMap = this.getResidByAc(activityConfig);
                for (String key : residMap.keySet()) {
                    String resid = residMap.get(key);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("isvCode", isvCode);
                    jsonObject.put("resid", resid);
                    jsonObject.put("tenantId", AthenaUserLocal.getUser().getTenantId());
                    jsonObject.put("token", AthenaUserLocal.getUser().getToken());
                    jsonObject.put("code", code);
                    jsonObject.put("appCode", application);
                    backendApiHelper.abiStatementPublish(jsonObject, AthenaUserLocal.getUser().getToken(), env);
                }
            }

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            // 报表发布失败只记录warn，不抛出异常
            deployDetailV2.setResult("warn").setExecuteContent(executeContent).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * Publishes TBB reports on the compile branch: system statements in one call to all tenants,
     * case statements one per call to the tenants in their own tenantId; a failure is recorded as
     * warn and the publish continues.
     */
    private void tbbStatementPublish(DeployParamV3 deployParam, List<String> tenantIdList, String env, String application, List<JSONObject> tbbStatementList, String token, Boolean isUcTbb, String preContent, String branch) {

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployParam.getId()).setTime(new Date()).setContent(preContent + DeployStepEnum.UPDATE_STATEMENT.getStepName() + ":调用/tbb-system/platform_integration/publish_report").setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);

        JSONObject param = new JSONObject();
        List<String> resCodes = new ArrayList<>();
        try {
            param.put("token", token);
            param.put("appCode", application);
            param.put("env", env);
            param.put("operate", "publish");
            if (isUcTbb) {
                //uc租户报表每个租户都要修改
                for (int i = 0; i < tbbStatementList.size(); i++) {
                    JSONObject tbbStatement = tbbStatementList.get(i);
                    String resCode = tbbStatement.getString("resCode");
                    if (StringUtils.isEmpty(resCode)) {
                        resCode = tbbStatement.getString("code");
                    }
                    // resCode falls back to code; tenantId "t1;t2" publishes that one report for
                    // tenants t1 and t2.
                    param.put("reportList", Collections.singletonList(resCode));
                    param.put("tenantIds", tbbStatement.getString("tenantId").split(";"));
                    backendApiHelper.tbbStatementPublish(param, branch, token);
                }
            } else {
                for (int i = 0; i < tbbStatementList.size(); i++) {
                    JSONObject tbbStatement = tbbStatementList.get(i);
                    String resCode = tbbStatement.getString("resCode");
                    if (StringUtils.isEmpty(resCode)) {
                        resCode = tbbStatement.getString("code");
                    }
                    resCodes.add(resCode);
                }
                param.put("tenantIds", tenantIdList);
                param.put("reportList", resCodes);
                backendApiHelper.tbbStatementPublish(param, branch, token);
            }

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            // 报表发布失败只记录warn，不抛出异常
            deployDetailV2.setResult("warn").setApiParam(param).setExecuteContent(tbbStatementList).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * iam按租户授权
     *
     * @param application 应用名称
     * @param deployParam 部署参数
     */
    private void iamTenantAuthorize(String application, DeployParamV3 deployParam) {

        // Copies the parameters into a DeployParamV2 and removes every other application, so
        // authUser sees only the application being published; a failure sets progress -1 and
        // aborts.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployParam.getId()).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/athena-deployer-service/tenant/authTenantUser").setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);

        try {
            DeployParamV2 deployParamV2 = JSON.parseObject(JSON.toJSONString(deployParam), DeployParamV2.class);
            List<ApplicationData> applicationDataList = deployParamV2.getApplicationDataList();
            applicationDataList.removeIf(applicationData -> !application.equals(applicationData.getApplication()));

            backendApiHelper.authUser(deployParamV2, AthenaUserLocal.getUser().getToken(), deployParam.getEnv());

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setFailMessage("iam租户授权失败").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + deployParam.getId(), new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * Sends each page design to tbbAuthorize with the request's tenants; the first failure sets
     * progress -1 and aborts.
     */
    private void tbbAuthorize(List<TenantUser> tenantUsers, String env, String id, String application, List<JSONObject> pageDesignList) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/tbb-system/platform_integration/data_entry").setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);

        LcdpPublishParam lcdpPublishParam = new LcdpPublishParam();
        JSONObject executeContent = null;
        try {
            for (JSONObject pageDesign : pageDesignList) {
                executeContent = pageDesign;
                lcdpPublishParam.setEnv(env).setTenantUsers(tenantUsers).setCurrentUser(AthenaUserLocal.getUser()).setApplication(application).setPageDesign(pageDesign);
                backendApiHelper.tbbAuthorize(lcdpPublishParam);
            }

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setFailMessage("tbb授权失败").setApiParam(lcdpPublishParam).setExecuteContent(executeContent).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * @param sysAssignmentList      系统任务清单
     * @param ucAssignmentList       业务共享任务清单
     * @param token                  授权者的令牌
     * @param tenantUsers            用户信息
     * @param id                     部署id
     * @param application            应用名称
     * @param moduleId               模块id
     * @param env                    部署环境
     */
    private void iamAddPolicy(List<TenantUser> tenantUsers, String env, String id, String application, String moduleId, List<JSONObject> sysAssignmentList, List<JSONObject> ucAssignmentList, String token) {
        // No entry is written when both lists are empty; only the system list is sent, under the
        // given moduleId, and a failure sets progress -1 and aborts.
        if (CollectionUtils.isEmpty(sysAssignmentList) && CollectionUtils.isEmpty(ucAssignmentList)) {
            return;
        }

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/api/iam/v2/policy/batch/add").setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);

        JSONObject executeContent = null;

        IamAddPolicyParam iamAddPolicyParam = new IamAddPolicyParam();

        try {
            // 发起开启作业调用，iam新增策略，只处理系统任务清单
            if (CollUtil.isNotEmpty(sysAssignmentList)) {
                iamAddPolicyParam.setToken(token).setTenantUsers(tenantUsers).setAssignmentList(sysAssignmentList).setApplication(application).setModuleId(moduleId).setEnv(env);
                backendApiHelper.iamAddPolicy(iamAddPolicyParam);
            }

            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setApiParam(iamAddPolicyParam).setExecuteContent(executeContent).setFailMessage("开启作业租户授权失败").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = this.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

   /**
    * Common-application variant: sends system assignments without a moduleId; an empty list writes
    * nothing.
    */
   private void commonIamAddPolicy(List<TenantUser> tenantUsers,String env, String id,String application,List<JSONObject> sysAssignmentList,String token){
        if(CollectionUtils.isEmpty(sysAssignmentList)){
            return;
        }
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/api/iam/v2/policy/batch/add").setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        JSONObject executeContent = null;
        IamAddPolicyParam iamAddPolicyParam = new IamAddPolicyParam();
        try {
            if (CollUtil.isNotEmpty(sysAssignmentList)) {
                iamAddPolicyParam.setToken(token).setTenantUsers(tenantUsers).setAssignmentList(sysAssignmentList).setApplication(application).setEnv(env);
                backendApiHelper.commonIamAddPolicy(iamAddPolicyParam);
            }
            deployDetailV2.setResult("success");
        }catch (Exception e){
            deployDetailV2.setResult("fail").setApiParam(iamAddPolicyParam).setExecuteContent(executeContent)
                    .setFailMessage("开启作业租户授权失败")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            redisCache.set(DEPLOY_PROCESS_KEY + application + id,new BigDecimal(-1),3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }
    /**
     * Gathers the resids of every ABI statement that has an activity config and imports them in
     * one syncAbi call; a failure is recorded as warn and the publish continues.
     */
    private void syncAbi(String id,String application,String env,List<JSONObject> activityConfigList,List<JSONObject> abiStatementList,String token,String tenantId){
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.SYNC_ABI.getStepName() +":调用/abi/lcdp.rpt.imports").setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        IamAddPolicyParam iamAddPolicyParam = new IamAddPolicyParam();
        try {
            List<String> resIds = new ArrayList<>();
            for (JSONObject item : abiStatementList) {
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
            deployDetailV2.setResult("warn").setApiParam(iamAddPolicyParam)
                    .setFailMessage("同步Abi报表失败")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }
    /**
     * Registers each assignment with IAM separately: a failing assignment is collected as
     * "code:message" and the rest continue, so the step ends as warn and never aborts the publish.
     */
    private void iamAssignmentAuthorize(List<TenantUser> tenantUsers, String env, String id, String application,String moduleId, List<JSONObject> assignmentList){

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/api/iam/v2/app/action/update").setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);

        JSONObject executeContent = null;
        List<String> errorCodeList = new ArrayList<>();
        String token = AthenaUserLocal.getUser().getToken();
        IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam = new IamAssignmentAuthorizeParam();
        // The parameter object is reused; tenant users are reset to the request's list each time
        // before a case assignment replaces them with the tenants resolved from its tenantId.
        for(JSONObject assignment:assignmentList){
            executeContent = assignment;
            iamAssignmentAuthorizeParam.setEnv(env).setTenantUsers(tenantUsers).setCurrentUser(AthenaUserLocal.getUser()).setApplication(application).setAssignment(assignment)
                    .setModuleId(moduleId);
            try {
                if(isUcOrNot(assignment)) {
                    iamAssignmentAuthorizeParam.setTenantUsers(getTenantUsersByTenantId(application, assignment.getString("tenantId"), token, env));
                }
                backendApiHelper.iamAssignmentAuthorize(iamAssignmentAuthorizeParam);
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

    /**
     * Sends the assignments and application JSON to the common gmc update with version "1.0"; an
     * empty list writes nothing and a failure only leaves a warn entry.
     */
    private void commonUpdateGmc(String env, String id,String application, List<JSONObject> assignmentList, JSONObject appJson){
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
            // The filter excludes "token" so the logged JSON leaves the token out.
            tokenFilter.getExcludes().add("token");
            log.info("更新GMC商品:" + JSONObject.toJSONString(gmcUpdateParam, tokenFilter));
            backendApiHelper.updateCommonGmcMoudle(gmcUpdateParam);
            deployDetailV2.setResult("success");
        }catch (Exception e){
            deployDetailV2.setResult("warn").setExecuteContent(executeContent).setApiParam(executeContent).setFailMessage("iam作业授权失败")
                    .setCause(String.join("; ", errorCodeList)).setErrorMessage(String.join(";", errorCodeList));
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }
    /**
     * Common-application variant of per-assignment registration: failures are collected per code
     * and end the step as warn.
     */
    private void commonIamAssignmentAuthorize(List<TenantUser> tenantUsers, String env, String id, String application,List<JSONObject> assignmentList){

        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(DeployStepEnum.UPDATE_ASSIGNMENT_AUTH.getStepName() + ":调用/api/iam/v2/app/action/update").setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);

        JSONObject executeContent = null;
        List<String> errorCodeList = new ArrayList<>();
        IamAssignmentAuthorizeParam iamAssignmentAuthorizeParam = new IamAssignmentAuthorizeParam();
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

    /**
     * Publishes the model-driven tables of each entry: data-entry codes are only recorded; for the
     * rest, models that need no publish are collected with their bound APIs, action metadata is
     * published skipping those APIs, then each remaining model is synced to tbb, published,
     * flagged in the designer when not yet published and recorded; the first failure sets progress
     * -1 and aborts.
     */
    @Override
    public void modelDrivenPublish(String application, String env, String id, List<JSONObject> modelDrivenList, List<TenantUser> tenantUsers, String branch) {
        //接口的多语言
        String enModelDriven = "Publishing Model-Driven Tables";
        // The three strings fill the en_US, zh_CN and zh_TW texts of the step's lang map.
        String zhModelDriven = "发布模型驱动表";
        String twModelDriven = "發布模型驅動表";
        String contentLang = String.format("{\"content\":{\"en_US\":\"%s :esp/modeldriven.schema.update\",\"zh_CN\":\"%s :esp/modeldriven.schema.update\",\"zh_TW\":\"%s :esp/modeldriven.schema.update\"}}", enModelDriven, zhModelDriven, twModelDriven);

        Map<String, MultiLanguageDTO> lang = JSONObject.parseObject(contentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {
        });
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
            modelDriven.put("tenantId",AthenaUserLocal.getUser().getTenantId());
            if (ObjectUtils.isEmpty(publishModelDrivenInfo)) {
                log.info(application + "应用下没有需要发布的模型");
                continue;
            }

            String serviceCode = publishModelDrivenInfo.getString("serviceCode");
            String code = modelDriven.getString("code");
            // Codes starting with "DataEntry" are handled as independent data management: only a
            // DATA_ENTRY publish record is written, with no model publish.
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
            // checkIsNeedPublish decides per model from its schema and editDate; a model that
            // needs no publish has its bound API names collected so action-metadata publish skips
            // them, and it is skipped in the publish loop below.
            for (int i = 0; i < publishModels.size(); i++) {
                String modelCode = publishModels.getJSONObject(i).getString("code");
                Date editDate = publishModels.getJSONObject(i).getJSONObject("schema").getDate("editDate");
                JSONObject modelSchema = publishModels.getJSONObject(i).getJSONObject("schema");
                if (!backendApiHelper.checkIsNeedPublish(AthenaUserLocal.getUser().getTenantId(), serviceCode, application, modelCode, editDate, env, AthenaUserLocal.getUser().getToken(), "MODEL_DRIVEN",modelSchema)) {
                    log.info("The model " + modelCode + " does not need to publish");
                    getNoPublishApis(noPublishApis, modelSchema); //添加 不需要发布的actionmetadata和apiAction
                    log.info("The model " + modelCode + " does not need to publish" + noPublishApis);
                    noPublishModelCodes.add(modelCode);
                }
            }

            //发布apiactionmeta
            JSONArray apiBaseInfos = publishpublishActionMetaData(noPublishApis,modelDriven,deployDetailV2,application,env,executeContent,id);

            String modelCode = "";
            // apiBaseInfos, returned by the action-metadata publish above, is attached to every
            // model request in this loop.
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
                    modelDriven.put("publishModel", publishModel);
                    modelDriven.put("serviceCode", serviceCode);
                    modelDriven.put("apiBaseInfos", apiBaseInfos);
                    // The tbb table sync runs before the model publish on the same branch.
                    asyncService.syncTbb(application, "table", modelCode, serviceCode, AthenaUserLocal.getUser(),branch);
                    backendApiHelper.publishModel(env,modelDriven);
                    // 定义变量，指示数据库中的 isPublished 是否存在
                    Boolean isPublished = publishModels.getJSONObject(i).getJSONObject("schema").getBoolean("isPublished");
                    // 判断 isPublished 的状态
                    if (isPublished == null || !isPublished) {
                        // The designer's publish flag is updated only when the schema's
                        // isPublished is missing or false.
                        designerApiHelper.updatePageDesignModelPulishState(modelCode, serviceCode,AthenaUserLocal.getUser().getToken(),branch);
                    }
                    asyncService.moduleAssignPublishRecord(AthenaUserLocal.getUser().getTenantId(), serviceCode, env, application, modelCode, "MODEL_DRIVEN", AthenaUserLocal.getUser(),modelSchema);
                    // One detail object is reused across models: its content is rewritten to name
                    // the model and it is inserted once per model in finally.
                    deployDetailV1.setResult("success");
                    deployDetailV1.setContent(DeployStepEnum.PUBLISH_MODEL_DRIVEN_TABLE.getStepName() + ":调用esp/modeldriven.schema.update(code:" + modelCode + ")");
                } catch (Exception e) {
                    String content = deployDetailV1.getContent();
                    deployDetailV1.setContent(content + "(code:" + modelCode + ")");
                    deployDetailV1.setResult("fail").setExecuteContent(executeContent).setApiParam(JSON.toJSONString(modelDriven))
                            .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
                    redisCache.set(DEPLOY_PROCESS_KEY + application + id,new BigDecimal(-1),3600L);
                    throw new BusinessException(e);
                } finally {
                    long mills = calculateExecuteMills(deployDetailV1.getTime());
                    deployDetailV1.setTime(new Date()).setExecuteTimeMills(mills);
                    this.insertDeployDetail(deployDetailV1);
                }
            }
        }
    }


    /**
     * Publishes action metadata when the entry has publishActionMetaDataInfo, adding the
     * application, the API names to skip, the apimgmt domain and an IAM integration token; returns
     * the result, or null when there is nothing to publish, and a failure sets progress -1 and
     * aborts.
     */
    private JSONArray publishpublishActionMetaData(List<String> noPublishApis, JSONObject modelDriven, DeployDetailV2 deployDetailV2, String application, String env, JSONObject executeContent, String id) {
    	 JSONArray publishActionMetaDataInfo = modelDriven.getJSONArray("publishActionMetaDataInfo");
         JSONArray apiBaseInfos = null;
        	try {
                if (CollUtil.isNotEmpty(publishActionMetaDataInfo)) {
                    modelDriven.put("application", application);
                    modelDriven.put("noPublishApis", noPublishApis);
                    modelDriven.put("apimgmtUrl", moduleConfig.getApimgmt().getDomain());
                    modelDriven.put("apimgmtIntegrationToken", iamApiHelper.getIamIntegrationToken(AthenaUserLocal.getUser().getTenantId()));
                    apiBaseInfos = backendApiHelper.publishActionMetaData(env, modelDriven);
                    deployDetailV2.setResult("success");
                } else {
                    log.info(application + "应用下没有需要发布到api管理平台的元数据");
                }
        	} catch (Exception e) {
                String content = deployDetailV2.getContent();
                deployDetailV2.setContent(content + "(code:" + modelDriven.getString("code") + ")");
                deployDetailV2.setResult("fail")
                        .setExecuteContent(executeContent)
                        .setApiParam(JSON.toJSONString(modelDriven))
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
        
		return apiBaseInfos;
	}
	
	/**
	 * Walks the schema tree depth-first, e.g. a schema binding api a with a child binding b adds a
	 * then b.
	 */
	private void getNoPublishApis(List<String> noPublishModels, JSONObject modelSchema) {
		JSONArray bindApiListConfig = modelSchema.getJSONArray("bindApiListConfig");
		if (null != bindApiListConfig && bindApiListConfig.size() > 0) {
			for (Object apiConfig : bindApiListConfig) {
				noPublishModels.add(((JSONObject)apiConfig).getString("apiName"));
			}
		}
		
		JSONArray childrenList = modelSchema.getJSONArray("children");
		if (null != childrenList && childrenList.size() > 0) {
			for (Object children : childrenList) {
				getNoPublishApis(noPublishModels, (JSONObject)children);
			}
		}
	}


	/**
	 * Deletes obsolete model tables per entry that has deleteModelDrivenInfo, skipping empty codes
	 * and codes starting with "DataEntry_", then removes the listed models from the designer; the
	 * first failure sets progress -1 and aborts.
	 */
	@Override
    public void deleteModelDriven(String application, String env, String id, List<JSONObject> modelDrivenList) {
		String contentLang = String.format("{\"content\":{\"en_US\":\"%s :/restful/service/lcdp/modelDesign\",\"zh_CN\":\"%s :/restful/service/lcdp/modelDesign\",\"zh_TW\":\"%s :/restful/service/lcdp/modelDesign\"}}",
				"Deleting obsolete model-driven tables",
				"删除废弃模型驱动表",
				"刪除廢棄模型驅動表");
		Map<String, MultiLanguageDTO> lang = JSONObject.parseObject(contentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {});

		DeployDetailV2 deployDetailV2 = new DeployDetailV2()
				.setDeployNo(id)
				.setTime(new Date())
				.setContent(DeployStepEnum.DELETE_MODEL_DRIVEN_TABLE.getStepName() + ":/restful/service/lcdp/modelDesign")
				.setResult("start")
				.setLang(lang)
                .setApplication(application);

		insertDeployDetail(deployDetailV2);

		JSONObject executeContent = null;
		String code = "";
		try {
		    for (JSONObject modelDriven : modelDrivenList) {
		        modelDriven.put("tenantId", AthenaUserLocal.getUser().getTenantId());

		        JSONObject deleteModelDrivenInfo = modelDriven.getJSONObject("deleteModelDrivenInfo");
                if (ObjectUtils.isEmpty(deleteModelDrivenInfo)) {
                    log.info(application + "应用下没有需要删除的模型表");
                    continue;
                }
		        code = modelDriven.getString("code");
		        // The model delete runs before the publishModels check, so it is sent even when
		        // the entry lists no models to remove from the designer.
		        if (StringUtils.isEmpty(code) || code.startsWith("DataEntry_")) {
		            continue;
                }
		        backendApiHelper.deleteModel(env, modelDriven);

		        String serviceCode = deleteModelDrivenInfo.getString("serviceCode");

		        JSONArray publishModels = deleteModelDrivenInfo.getJSONArray("publishModels");
		        if (CollectionUtils.isEmpty(publishModels)) {
		            continue;
                }
		        List<String> modelCodes = new ArrayList<>();

		        for (int i = 0; i < publishModels.size(); i++) {
		            String modelCode = publishModels.getJSONObject(i).getString("code");
		            modelCodes.add(modelCode);
                }
                // The designer removal covers every model code listed under publishModels of this
                // entry.
                designerApiHelper.deleteAbandonModel(modelCodes, serviceCode, AthenaUserLocal.getUser().getToken());
                log.info("model deleted success:{}", modelCodes);
            }
            deployDetailV2.setResult("success");
		} catch (Exception e) {
            String content = deployDetailV2.getContent();
            deployDetailV2.setContent(content + "(code:" + code + ")");
            deployDetailV2.setResult("fail")
                    .setExecuteContent(executeContent)
                    .setApiParam("")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());

            redisCache.set(DeployServiceImplV3.DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());

            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }

    }


	/**
	 * Removes obsolete API management metadata per entry that has a non-empty apiList, then
	 * deletes the designer actionMetadata by service name and flags non-confirmed APIs as deleted;
	 * the first failure sets progress -1 and aborts.
	 */
	@Override
	public void deleteActionMetaData(String application, String env, String id, List<JSONObject> modelDrivenList) {
		String contentLang = String.format("{\"content\":{\"en_US\":\"%s :/restful/service/lcdp/modelDesign\",\"zh_CN\":\"%s :/restful/service/lcdp/modelDesign\",\"zh_TW\":\"%s :/restful/service/lcdp/modelDesign\"}}",
				"Delete the deprecated API management platform metadata",
				"删除已废弃的Api管理平台元数据",
				"刪除已廢棄的Api管理平台元數據");
		Map<String, MultiLanguageDTO> lang = JSONObject.parseObject(contentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {});

		DeployDetailV2 deployDetailV2 = new DeployDetailV2()
				.setDeployNo(id)
				.setTime(new Date())
				.setContent(DeployStepEnum.DELETE_ACTIONMETADATA.getStepName() + ":/restful/standard/apimgmt/ApiDelete/Delete")
				.setResult("start")
				.setLang(lang)
				.setApplication(application);
		insertDeployDetail(deployDetailV2);

		JSONObject executeContent = null;
		String code = "";
		try {
			for (JSONObject modelDriven : modelDrivenList) {
				modelDriven.put("tenantId", AthenaUserLocal.getUser().getTenantId());
				modelDriven.put("token", AthenaUserLocal.getUser().getToken());
				code = modelDriven.getString("code");
				if (StringUtils.isEmpty(code) || code.startsWith("DataEntry_")) {
					continue;
				}

				JSONObject deleteActionMetaDataInfo = modelDriven.getJSONObject("deleteActionMetaDataInfo");
				// Entries without deleteActionMetaDataInfo or with an empty apiList are skipped
				// before anything is sent.
				if (deleteActionMetaDataInfo == null || ObjectUtils.isEmpty(deleteActionMetaDataInfo.get("apiList"))) {
					log.info(application + "应用下没有需要从api管理平台删除的元数据");
					continue;
				}

				modelDriven.put("application", application);
				modelDriven.put("apimgmtUrl", moduleConfig.getApimgmt().getDomain());
				modelDriven.put("apimgmtIntegrationToken", iamApiHelper.getIamIntegrationToken(AthenaUserLocal.getUser().getTenantId()));
				backendApiHelper.deleteActionMetaData(env, modelDriven);

				JSONArray apiList = (JSONArray)deleteActionMetaDataInfo.get("apiList");
				List<String> serviceNames = new ArrayList<>();
				List<ApiMgmtBaseInfo> list = new ArrayList<>();

				for (int i = 0; i < apiList.size(); i++) {
                    String apiName = apiList.getJSONObject(i).getString("apiName");
                    serviceNames.add(apiName);

                    JSONObject queryApiObject = new JSONObject();
                    queryApiObject.put("apiName", apiName);
                    queryApiObject.put("tenantId", AthenaUserLocal.getUser().getTenantId());
                    queryApiObject.put("token",AthenaUserLocal.getUser().getToken());
                    queryApiObject.put("apimgmtUrl", moduleConfig.getApimgmt().getDomain());
                    queryApiObject.put("apimgmtIntegrationToken", iamApiHelper.getIamIntegrationToken(AthenaUserLocal.getUser().getTenantId()));

                    JSONObject jsonObject = backendApiHelper.queryApiVersionAndStatus(env, queryApiObject);
                    if (jsonObject == null) {
						log.info("can not get api info, apiName is = {}",apiName);
						continue;
					}

					ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();

                    // APIs whose approvedStatusCode equals API_STATUS_CONFIRMED keep their
                    // designer flag unchanged.
                    if (API_STATUS_CONFIRMED == jsonObject.getInteger("approvedStatusCode")) {
                        log.info("do not delete confirmed api , apiName is = {}",apiName);
                        continue;
                    }
					apiMgmtBaseInfo.setApiName(apiName);
					apiMgmtBaseInfo.setVersion(jsonObject.getString("version"));
                    list.add(apiMgmtBaseInfo);
				}
				// The designer actionMetadata deletion covers every listed API name, including
				// confirmed ones and those without version info.
				Bson bson = Filters.and(Filters.in("serviceName",serviceNames));
				mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("athenadesginer").getCollection("actionMetadata").deleteMany(bson);

				// Only APIs with version info that are not confirmed get the delete flag in the
				// designer.
				if (CollUtil.isNotEmpty(list)) {
                    log.info("service deleteApiMetaData success");
                    designerApiHelper.upsertDeleteApiFlag(list.stream().map(ApiMgmtBaseInfo::getApiName).collect(Collectors.toList()), AthenaUserLocal.getUser().getToken());
				}
			}
			deployDetailV2.setResult("success");
		} catch (Exception e) {
			String content = deployDetailV2.getContent();
			deployDetailV2.setContent(content + "(code:" + code + ")");
			deployDetailV2.setResult("fail")
					.setExecuteContent(executeContent)
					.setApiParam("")
					.setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
					.setCause(e.toString())
					.setErrorMessage(e.getMessage());
            redisCache.set(DeployServiceImplV3.DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
		} finally {
			long mills = calculateExecuteMills(deployDetailV2.getTime());

			deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
			insertDeployDetail(deployDetailV2);
		}
	}

	/**
	 * Sends each entry's deleteApiMetaDataInfos with tenant, integration token and apimgmt domain
	 * when non-empty; on failure progress goes to redisCache.putHash under DEPLOY_PROCESS_KEY +
	 * application with field id before rethrowing.
	 */
	@Override
	public void deleteApiMetaData(String application, String env, String id, List<JSONObject> modelDrivenList) {
		DeployDetailV2 deployDetailV2 = new DeployDetailV2()
				.setDeployNo(id)
				.setTime(new Date())
				.setContent(DeployStepEnum.DELETE_ACTIONMETADATA.getStepName() + ":调用/restful/standard/apimgmt/ApiDelete/Delete删除著模型除外的数据")
				.setResult("start")
				.setApplication(application);
		insertDeployDetail(deployDetailV2);

		JSONObject executeContent = null;
		String code = "";
		try {
            String tenantId = AthenaUserLocal.getUser().getTenantId();
            for (JSONObject modelDriven : modelDrivenList) {
                code = modelDriven.getString("code");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("tenantId", tenantId);
                jsonObject.put("apimgmtIntegrationToken", iamApiHelper.getIamIntegrationToken(tenantId));
				jsonObject.put("apimgmtUrl", moduleConfig.getApimgmt().getDomain());
                if (ObjectUtil.isNotEmpty(modelDriven.get("deleteApiMetaDataInfos")) && modelDriven.getJSONArray("deleteApiMetaDataInfos").size() > 0) {
                    jsonObject.put("deleteApiMetaDataInfos", modelDriven.getJSONArray("deleteApiMetaDataInfos"));
					backendApiHelper.deleteApiMetaData(env, jsonObject);
                }
            }
			deployDetailV2.setResult("success");
		} catch (Exception e) {
			String content = deployDetailV2.getContent();
			deployDetailV2.setContent(content + "(code:" + code + ")");
			deployDetailV2.setResult("fail")
					.setExecuteContent(executeContent)
					.setApiParam("")
					.setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
					.setCause(e.toString())
					.setErrorMessage(e.getMessage());
            redisCache.putHash(DEPLOY_PROCESS_KEY + application, id, new BigDecimal(-1));
            throw new BusinessException(e);
		} finally {
			long mills = calculateExecuteMills(deployDetailV2.getTime());

			deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
			insertDeployDetail(deployDetailV2);
		}
	}
	
	/**
	 * Publishes templates one by one; system templates go to the request's tenants and case
	 * templates to the tenants in their own tenantId; the first failure sets progress -1 and
	 * aborts.
	 */
	private void adTemplatePublish(String application, List<TenantUser> tenantUsers, String env, String id, List<JSONObject> adTemplateList) {
		DeployDetailV2 deployDetailV2 = new DeployDetailV2()
				.setDeployNo(id)
				.setTime(new Date())
				.setContent(DeployStepEnum.DEPLOY_AD_TEMPLATE.getStepName() + ":调用/restful/standard/scdispatcher/template/publish")
				.setResult("start")
                .setApplication(application);
		insertDeployDetail(deployDetailV2);

        JSONObject executeContent = null;
        AdTemplatePublishParam adTemplatePublishParam = new AdTemplatePublishParam();
		try {
			for (JSONObject adTemplate : adTemplateList) {
				executeContent = adTemplate;
				adTemplatePublishParam.setAdTemplate(adTemplate)
                    .setEnv(env)
                    .setCurrentUser(AthenaUserLocal.getUser())
                    .setTenantUsers(tenantUsers);

                String tenantId = adTemplate.getString("tenantId");
                // Case template tenantId "t1;t2" publishes to t1 and t2 only, without sids; the
                // shared parameter's tenants are reset at the top of the next iteration.
                if(tenantId != null && !tenantId.equals("SYSTEM")){
                    String[] ucTenantIdList = tenantId.split(";");
                    List<TenantUser> ucTenantUsers = new ArrayList<>();
                    for (String ti : ucTenantIdList) {
                        ucTenantUsers.add(new TenantUser().setTenantId(ti));
                    }
                    adTemplatePublishParam.setTenantUsers(ucTenantUsers);
                }
				backendApiHelper.adTemplatePublish(adTemplatePublishParam);
			}
			deployDetailV2.setResult("success");
		} catch (Exception e) {
			deployDetailV2.setResult("fail")
                    .setExecuteContent(executeContent)
                    .setApiParam(adTemplatePublishParam)
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());

            redisCache.set(DeployServiceImplV3.DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
		} finally {
			long mills = calculateExecuteMills(deployDetailV2.getTime());

			deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
			insertDeployDetail(deployDetailV2);
		}
	}
	
    /**
     * Resolves each ";"-separated tenant ID to a TenantUser with option 1 and its sid; tenants
     * with a non-200 lookup or no sid are left out, so the result can be empty.
     */
    private List<TenantUser> getTenantUsersByTenantId(String application, String tenantId, String token, String env) {
        String[] ucTenantIdList = tenantId.split(";");
        List<TenantUser> ucTenantUsers = new ArrayList<>();
        for (String ti : ucTenantIdList) {
        	JSONObject jsonObject = backendApiHelper.allTenant(token, ti, env);
        	if (null != jsonObject.getInteger("code") && 200 == jsonObject.getInteger("code")) {
				List<JSONObject> data = jsonObject.getJSONArray("data").toJavaList(JSONObject.class);
				Long sid = data.stream().filter(da -> ti.equals(da.getString("id"))).findFirst().orElse(new JSONObject()).getLong("sid");
				if (null == sid) {
					log.warn(application + "应用发布个案数据时租户：" + ti + "在当前发布环境未找到对应sid！");
				} else {
					ucTenantUsers.add(new TenantUser().setTenantId(ti).setOption(1).setTenantSid(sid));
				}
			}
        }
        
        return ucTenantUsers;
    }

    /**
     * Keeps one Active record per app + env mapping template id to the tenants it was published
     * to: an existing {T1:[a]} with request tenants [b] becomes {T1:[a, b]}, a new template T2
     * gets {T2:[b]}.
     */
    @Override
    public void recordAdTemplateTenantDeployInfo(String application, List<TenantUser> tenantUsers, String env, List<JSONObject> adTemplateList, List<JSONObject> ucAdTemplateList) {
        Map<String,String> ucAdTemplateIdAndTenantId = new HashMap<>();
        if(CollUtil.isNotEmpty(ucAdTemplateList)){
            ucAdTemplateList.forEach(ad -> {
                if(StringUtils.isNotEmpty(ad.getString("id")) && StringUtils.isNotEmpty(ad.getString("tenantId"))){
                    ucAdTemplateIdAndTenantId.put(ad.getString("id"),ad.getString("tenantId"));
                }
            });
        }
        List<String> tenantIds = tenantUsers.stream().map(t -> t.getTenantId()).collect(Collectors.toList());
        Query query = new Query(Criteria.where("application").is(application)
                .and("env").is(env)
                .and("type").is("deployAdTemplateTenantId")
                .and("status").is("Active"));
        DeployParamRecord deployParamRecord = mongoTemplate.findOne(query, DeployParamRecord.class);
        if (null != deployParamRecord) {
            JSONObject adTemplateTenantMap = deployParamRecord.getValue();

            adTemplateList.forEach(ad -> {
                String id = ad.getString("id");
                if (StringUtils.isNotEmpty(id)) {
                    if (ObjectUtils.isNotEmpty(adTemplateTenantMap.get(id))) {
                        List<String> tenantIdList = (List<String>) adTemplateTenantMap.get(id);
                        Set<String> tenantIdSet = new HashSet<>(tenantIdList);
                        // The creating tenant is removed only when a case template shares this
                        // template's id; otherwise Arrays.asList holds null and nothing is
                        // removed.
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
            // Saved back as the same Active record; publishAdTemplate marks it Delete after a
            // switch, so the next publish starts a new record.
            mongoTemplate.save(deployParamRecord);

        } else {
            // No Active record yet, so a new one is inserted with the template-to-tenants map.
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

    /**
     * Publishes each page design to lcdp with the designer's appToken; the first failure sets
     * progress -1 and aborts.
     */
    private void lcdpPublish(List<TenantUser> tenantUsers, String env, String id, String application, List<JSONObject> pageDesignList) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                .setTime(new Date())
                .setContent(DeployStepEnum.CREATE_DATA_ENTRY.getStepName()+":调用/restful/service/lcdp/FormDesign/PublishSchema")
                .setResult("start")
                .setApplication(application);
        insertDeployDetail(deployDetailV2);
        JSONObject executeContent = null;
        LcdpPublishParam lcdpPublishParam = new LcdpPublishParam();
        try {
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
            redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * Sends the compiled espActionEnumKey object; a failure sets progress -1 and aborts.
     */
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

    /**
     * Adjusts difference data at version "1.0"; no start entry or execute time is recorded, only
     * the final result, and a failure sets progress -1 and aborts.
     */
    private void modifyDifferenceData(String env, String id, String application) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                .setTime(new Date())
                .setContent(DeployStepEnum.DATA_IN_KNOWLEDGE_GRAPH.getStepName())
                .setApplication(application);
        try {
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

    /**
     * Writes one detail per BSON collection, stripping language fields before sending; the first
     * failure aborts with earlier collections already written.
     */
    private void executeBson(String application, String env, String id, List<BsonInfo> bsonInfoList) {
        for (BsonInfo bsonInfo : bsonInfoList) {
            List<Document> documentList = bsonInfo.getDocumentList();
            DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                    .setTime(new Date())
                    .setContent(DeployStepEnum.DATA_IN_KNOWLEDGE_GRAPH_EXECUTE_BSON.getStepName())
                    .setApplication(application);
            ExecuteBsonParam executeBsonParam = null;
            try {
                // Language keys are removed in place from the parsed documents.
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
     * Removes "language" keys recursively, e.g. {name:x, language:zh, meta:{language:en, v:1}}
     * becomes {name:x, meta:{v:1}}; documents inside lists are not visited.
     */
    public void removeLanguage(Document doc) {
        Iterator<Map.Entry<String, Object>> iterator = doc.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();

            if ("language".equals(key)) {
                // Removing through the iterator avoids ConcurrentModificationException while
                // walking the entries.
                iterator.remove();
            } else if (value instanceof Document) {
                removeLanguage((Document) value);
            }
        }
    }

    /**
     * Sends CQL in batches of 100, e.g. 250 statements go as 100, 100 and 50, each batch with its
     * own detail; a failing batch aborts with earlier batches already applied.
     */
    private void executeCql(String application, String env, String id, List<String> cqlList) {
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
     * Writes a start entry for the overall data step and another for the clean sub-step, then
     * cleans the listed collections and the versioned graph data of the application; a failure
     * sets progress -1 and aborts.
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
            // Collections to clean come from getNeedToDeleteMongocollectionInfo, the union of
            // recorded and compiled collections.
            backendApiHelper.cleanMongoData(cleanMongoParam, env);
            backendApiHelper.cleanNeo4jData(cleanNeo4jParam, env);
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setFailMessage("清除应用数据失败").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage()).setTime(new Date());
            redisCache.set(DEPLOY_PROCESS_KEY + cleanMongoParam.getApplication() + id, new BigDecimal(-1), 3600L);
            insertDeployDetail(deployDetailV2);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * Syncs ESP metadata at "1.0" when asked, with only one sync at a time across instances: a
     * sync already holding the lock makes this step record success without syncing.
     */
    private void syncEsp(Boolean syncEsp, String application, String env, String deployNo) {
        if (syncEsp != null && syncEsp) {
            DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployNo)
                    .setTime(new Date())
                    .setContent(DeployStepEnum.SYNC_ESP.getStepName())
                    .setResult("start")
                    .setApplication(application);
            insertDeployDetail(deployDetailV2);
            RLock lock = redissonClient.getLock(SYNC_ESP_EXECUTING_LOCK);
            // isLocked is checked first, so a concurrent sync is skipped rather than waited for.
            if (!lock.isLocked()) {
                try {
                    // The five-minute lease lets the lock expire even if unlock is never reached.
                    lock.lock(5, TimeUnit.MINUTES);
                    Object status = redisCache.get(SYNC_ESP_EXECUTING_KEY);
                    // The flag, when already true, skips the sync while still reaching the finally
                    // block that resets it.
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
                    throw new BusinessException(e);
                } finally {
                    long mills = calculateExecuteMills(deployDetailV2.getTime());
                    deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
                    insertDeployDetail(deployDetailV2);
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
     * Elapsed milliseconds since a step's start time; callers read it before overwriting the time
     * with the end time.
     */
    private static long calculateExecuteMills(Date time) {
        Date now = new Date();
        long mills = now.getTime() - time.getTime();
        return mills;
    }

    /**
     * Tags the entry with the type of the task running on this thread, which queryDeployDetail
     * groups new-mode entries by; without task info the type stays unset.
     */
    @Override
    public void insertDeployDetail(DeployDetailV2 deployDetailV2) {
        DeployTask deployTaskInfo = CurThreadInfoUtils.getDeployTaskInfo();
        if (deployTaskInfo != null) {
            deployDetailV2.setTaskType(deployTaskInfo.getType());
        }
        deployDetailV2Dao.insert(deployDetailV2);
    }

    /**
     * Builds the detail timeline of one application in a deploy: old mode gives a single task with
     * all entries; other modes prepend a pre task for the queue stage and attach the remaining
     * entries to the stored tasks by task type.
     */
    @Override
    public List<DeployTaskInfoResDto> queryDeployDetail(String deployNo, String application) {
        List<DeployDetailV2> deployDetailList = this.deployDetailV2Dao.selectByApplicationAndDeployNoOrderAscTime(deployNo, application);
        List<DeployTask> deployTaskList = this.deployTaskDao.selectByApplicationAndDeployNoAscOrder(deployNo, application);
        DeployLog deployLog = this.deployLogDao.selectByApplicationAndDeployNo(application, deployNo);
        List<DeployTaskInfoResDto> res = new ArrayList<>();
        // Old mode timing runs from the first entry to now while unfinished, or to the last entry
        // when success or fail, e.g. 10:00:00 to 10:02:30 gives 150000 ms.
        if ("old".equals(deployLog.getDeployParam().getPublishMode())) {
            DeployTaskInfoResDto deployTaskInfoResDto = new DeployTaskInfoResDto();
            deployTaskInfoResDto.setTaskName(application);
            deployTaskInfoResDto.setStatus(deployLog.getResult());
            deployTaskInfoResDto.setDetailList(deployDetailList);
            Long executeTime;
            if (!"success".equals(deployLog.getResult()) && !"fail".equals(deployLog.getResult())) {
                executeTime = (new Date()).getTime() - deployDetailList.get(0).getTime().getTime();
                deployTaskInfoResDto.setExecuteTimeMills(executeTime);
            } else {
                executeTime = deployDetailList.get(deployDetailList.size() - 1).getTime().getTime() - deployDetailList.get(0).getTime().getTime();
                deployTaskInfoResDto.setExecuteTimeMills(executeTime);
            }
            res.add(deployTaskInfoResDto);
        } else {
            // the first detail entry stands for a synthetic "pre" task placed before the stored tasks
            DeployTask deployTask = new DeployTask();
            // The pre task is marked success while the log is executing and executing otherwise;
            // its type and order depend on whether the log is a publish or a switch.
            deployTask.setDeployNo(deployNo);
            deployTask.setApplication(application);
            deployTask.setStatus("executing".equals(deployLog.getResult()) ? "success" : "executing");
            deployTask.setCreateDate(deployDetailList.get(0).getTime());
            deployTask.setType("publish".equals(deployLog.getType()) ? DeployTaskTypeEnum.DEPLOY_PRE.getType() : SwitchTaskTypeEnum.SWITCH_PRE.getType());
            deployTask.setOrder("publish".equals(deployLog.getType()) ? DeployTaskTypeEnum.DEPLOY_PRE.getOrder() : SwitchTaskTypeEnum.SWITCH_PRE.getOrder());
            deployTaskList.add(0, deployTask);
            // The first detail is the queue entry written when the plan was added, so it is
            // dropped before grouping.
            deployDetailList.remove(0);
            Map<String, List<DeployDetailV2>> typeMapDetails = deployDetailList.stream().collect(Collectors.groupingBy(DeployDetailV2::getTaskType));
            for (DeployTask task: deployTaskList) {
                DeployTaskInfoResDto deployTaskInfoResDto = new DeployTaskInfoResDto();
                deployTaskInfoResDto.setStatus(task.getStatus());
                if ("publish".equals(deployLog.getType())) {
                    deployTaskInfoResDto.setTaskName(DeployTaskTypeEnum.getEnum(task.getType()).getContent());
                } else {
                    deployTaskInfoResDto.setTaskName(SwitchTaskTypeEnum.getEnum(task.getType()).getContent());
                }

                List<DeployDetailV2> details = typeMapDetails.get(task.getType());
                deployTaskInfoResDto.setDetailList(details);
                // Executing tasks measure from their first entry to now, waiting tasks report 0,
                // and others from first to last entry; a task without entries gets no time.
                if ("executing".equals(task.getStatus())) {
                    if (details != null && !details.isEmpty()) {
                        deployTaskInfoResDto.setExecuteTimeMills((new Date()).getTime() - details.get(0).getTime().getTime());
                    }
                } else if ("waiting".equals(task.getStatus())) {
                    deployTaskInfoResDto.setExecuteTimeMills(0L);
                } else if (details != null && !details.isEmpty()) {
                    deployTaskInfoResDto.setExecuteTimeMills(details.get(details.size() - 1).getTime().getTime() - details.get(0).getTime().getTime());
                }

                res.add(deployTaskInfoResDto);
            }
        }

        return res;
    }

    /**
     * success maps to 1 and fail to -1 whatever process holds; other results return the stored
     * process, and no log returns null.
     */
    @Override
    public BigDecimal getApplicationProcess4Agile(String application, String deployNo) {
        Query query = new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo));
        DeployLog deployLog = this.mongoTemplate.findOne(query, DeployLog.class);
        if (null != deployLog) {
            String result = deployLog.getResult();
            BigDecimal process = deployLog.getProcess();
            if ("success".equals(result)) {
                return BigDecimal.valueOf(1L);
            } else if ("fail".equals(result)) {
                return BigDecimal.valueOf(-1L);
            } else {
                return process;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads the downloaded compile output into a ParseCompileFileResult: cypher lines become CQL,
     * designer databases are sorted into typed lists, and every other database's collections
     * become BSON plus cleanup info; the files are deleted afterwards in every case and a failure
     * sets progress -1 and aborts.
     */
    private ParseCompileFileResult parseFileData(String deployNo, String application, String compileDataCode) {
        DeployDetailV2 deployDetailV2 = (new DeployDetailV2()).setDeployNo(deployNo).setTime(new Date()).setContent(DeployStepEnum.PARSE_COMPILE_FILE.getStepName()).setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        String compileVersion = null;

        try {
            JSONObject compiledData = this.designerApiHelper.queryCompiledDataByCode(compileDataCode, AthenaUserLocal.getUser().getToken());
            compileVersion = compiledData.getString("version");
            File[] compiledDataFiles = this.deployerService.getCompiledDataFiles(application, compiledData);
            ParseCompileFileResult parseCompileFileResult = (new ParseCompileFileResult()).setCompileData(compiledData);
            List<String> cqlList = new ArrayList<>();
            List<BsonInfo> bsonInfoList = new ArrayList<>();
            List<JSONObject> pageDesignList = new ArrayList<>();
            List<JSONObject> modelDrivenList = new ArrayList<>();
            List<JSONObject> sysAdTemplateList = new ArrayList<>();
            List<JSONObject> ucAdTemplateList = new ArrayList<>();
            List<JSONObject> activityConfigList = new ArrayList<>();
            List<JSONObject> statementList = new ArrayList<>();
            List<JSONObject> dataEntryList = new ArrayList<>();
            List<JSONObject> mobilePageDesignList = new ArrayList<>();
            List<JSONObject> kitAssignList = new ArrayList<>();
            List<JSONObject> startProjectList = new ArrayList<>();
            List<JSONObject> synonymList = new ArrayList<>();
            List<JSONObject> standardParamsList = new ArrayList<>();
            List<JSONObject> triggerList = new ArrayList<>();
            List<JSONObject> dataViewList = new ArrayList<>();
            new ArrayList<>();
            List<JSONObject> processList = new ArrayList<>();
            List<JSONObject> applicationConfigList = new ArrayList<>();
            List<JSONObject> assetConfigList = new ArrayList<>();
            List<JSONObject> assetConfigCollectList = new ArrayList<>();
            List<JSONObject> aimEventList = new ArrayList<>();
            List<JSONObject> aimSceneList = new ArrayList<>();
            JSONObject espActionEnumKeyList = new JSONObject();
            JSONObject appJson = new JSONObject();
            Map<String, Set<String>> collectionInfo = new HashMap<>();

            // Top-level directories are database names; plain files at this level are ignored.
            for (File compileDataFile : compiledDataFiles) {
                if (compileDataFile.isDirectory()) {
                    String dbName = compileDataFile.getName();
                    Set<String> collectionNameList = new HashSet<>();
                    File[] files;
                    // Every line of every file in cypher, except .DS_Store, becomes one CQL
                    // statement.
                    if ("cypher".equals(dbName)) {
                        files = compileDataFile.listFiles();

                        for (File file : files) {
                            if (!".DS_Store".equals(file.getName())) {
                                List<String> data = FileUtil.readLines(file, Charset.forName("utf-8"));

                                for (String line : data) {
                                    // replaceAll takes a regex, and the escaped brace matches the
                                    // literal placeholder, e.g. "MATCH (n {v:'{athena_version}'})"
                                    // becomes "MATCH (n {v:'1.0'})".
                                    line = line.replaceAll("\\{athena_version}", "1.0");
                                    line = line.replaceAll("\\{common_version}", "1.0");
                                    cqlList.add(line);
                                }
                            }
                        }
                    } else {
                        files = compileDataFile.listFiles();

                        for (File file : files) {
                            if (file.isDirectory()) {
                                String collectionName = file.getName();
                                File[] dataFile = file.listFiles();
                                // Lines of the athenadesigner and designer databases are sorted
                                // into typed lists by collection and never become BSON or cleanup
                                // collections.
                                if ("athenadesigner".equals(dbName) || "designer".equals(dbName)) {
                                    for (File f : dataFile) {
                                        if (!".DS_Store".equals(f.getName())) {
                                            List<String> data = FileUtil.readLines(f, Charset.forName("utf-8"));

                                            for (String line : data) {
                                                JSONObject jsonObject = JSON.parseObject(line);
                                                if ("pageDesign".equals(collectionName)) {
                                                    pageDesignList.add(jsonObject);
                                                } else {
                                                    if ("adTemplate".equals(collectionName)) {
                                                        String tenantId = jsonObject.getString("tenantId");
                                                        // adTemplate lines with a non-SYSTEM tenantId go to
                                                        // the case list; continue skips the remaining checks
                                                        // for that line.
                                                        if (tenantId != null && !tenantId.equals("SYSTEM")) {
                                                            ucAdTemplateList.add(jsonObject);
                                                            continue;
                                                        }

                                                        sysAdTemplateList.add(jsonObject);
                                                        continue;
                                                    }

                                                    // neo4jActivity lines with pattern STATEMENT or
                                                    // MOBI-STATEMENT become statements and DATA_ENTRY
                                                    // lines data entries; other patterns are dropped.
                                                    if ("neo4jActivity".equals(collectionName) && ("STATEMENT".equals(jsonObject.getString("pattern")) || "MOBI-STATEMENT".equals(jsonObject.getString("pattern")))) {
                                                        statementList.add(jsonObject);
                                                    } else if ("neo4jActivity".equals(collectionName) && "DATA_ENTRY".equals(jsonObject.getString("pattern"))) {
                                                        dataEntryList.add(jsonObject);
                                                    } else if ("modelDriven".equals(collectionName)) {
                                                        modelDrivenList.add(jsonObject);
                                                    } else if ("espActionEnumKey".equals(collectionName)) {
                                                        // A later espActionEnumKey line replaces an earlier
                                                        // one, so the last line read wins.
                                                        espActionEnumKeyList = jsonObject;
                                                    } else if ("kitAssign".equals(collectionName)) {
                                                        kitAssignList.add(jsonObject);
                                                    } else if ("agiledata_synonym".equals(collectionName)) {
                                                        synonymList.add(jsonObject);
                                                    } else if ("agiledata_scene_trigger".equals(collectionName)) {
                                                        triggerList.add(jsonObject);
                                                    } else if ("applicationConfig".equals(collectionName)) {
                                                        applicationConfigList.add(jsonObject);
                                                    } else if ("assetConfig".equals(collectionName)) {
                                                        assetConfigList.add(jsonObject);
                                                    } else if ("assetConfigCollect".equals(collectionName)) {
                                                        assetConfigCollectList.add(jsonObject);
                                                    } else if ("aim_event".equals(collectionName)) {
                                                        aimEventList.add(jsonObject);
                                                    } else if ("aim_scene".equals(collectionName)) {
                                                        aimSceneList.add(jsonObject);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Every collection of the other databases is listed for
                                    // cleanup and turned into BSON.
                                    collectionNameList.add(collectionName);
                                    List<Document> documentList = new ArrayList<>();

                                    for (File f : dataFile) {
                                        if (!".DS_Store".equals(f.getName())) {
                                            List<String> data = FileUtil.readLines(f, Charset.forName("utf-8"));
                                            // activityConfigs is checked apart from the chain
                                            // below, so its lines are kept both as activity
                                            // configs and as BSON.
                                            if ("activityConfigs".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    activityConfigList.add(jsonObject);
                                                }
                                            }

                                            if ("mobilePageDesign".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    mobilePageDesignList.add(jsonObject);
                                                }
                                            } else if ("project".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    Boolean manualAble = jsonObject.getBoolean("manualAble");
                                                    // Only projects with manualAble true become start
                                                    // projects, though every project line still becomes
                                                    // BSON.
                                                    if (manualAble != null && manualAble) {
                                                        startProjectList.add(jsonObject);
                                                    }
                                                }
                                            } else if ("dataView".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    dataViewList.add(jsonObject);
                                                }
                                            } else if ("process".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    processList.add(jsonObject);
                                                }
                                            } else if ("application".equals(collectionName)) {
                                                // Only the first line of each application file is
                                                // read; with several files the last one read wins.
                                                appJson = JSON.parseObject(data.get(0));
                                            } else if ("agiledata_standard_params".equals(collectionName)) {
                                                for (String line : data) {
                                                    JSONObject jsonObject = JSON.parseObject(line);
                                                    standardParamsList.add(jsonObject);
                                                }
                                            }

                                            for (String line : data) {
                                                // Each line becomes a document without _id and
                                                // isMigrate, stamped with athena_namespace,
                                                // application, compileVersion and version "1.0".
                                                Document document = Document.parse(line);
                                                document.remove("_id");
                                                document.remove("isMigrate");
                                                document.put("athena_namespace", application);
                                                document.put("compileVersion", compileVersion);
                                                document.put("application", application);
                                                document.put("version", "1.0");
                                                documentList.add(document);
                                            }
                                        }
                                    }

                                    // One BsonInfo per collection directory, even when its
                                    // documents list is empty.
                                    BsonInfo bsonInfo = (new BsonInfo()).setDbName(dbName).setCollectionName(collectionName).setDocumentList(documentList);
                                    bsonInfoList.add(bsonInfo);
                                }
                            }
                        }
                    }

                    // collectionInfo covers only databases other than the designer ones and
                    // cypher, matching what the clean step may clean.
                    if (!"athenadesigner".equals(dbName) && !"designer".equals(dbName) && !"cypher".equals(dbName)) {
                        collectionInfo.put(dbName, collectionNameList);
                    }
                }
            }

            parseCompileFileResult.setCqlList(cqlList).setBsonInfoList(bsonInfoList).setStatementList(statementList).setDataEntryList(dataEntryList).setActivityConfigList(activityConfigList).setAdTemplateList(sysAdTemplateList).setPageDesignList(pageDesignList).setCollectionInfo(collectionInfo).setModelDrivenList(modelDrivenList).setKitAssignList(kitAssignList).setStartProjectList(startProjectList).setEspActionEnumKey(espActionEnumKeyList).setUcAdTemplateList(ucAdTemplateList).setApplication(appJson).setMobilePageDesignList(mobilePageDesignList).setSynonymList(synonymList).setStandardParamsList(standardParamsList).setTriggerList(triggerList).setBranch(compiledData.getString("branch")).setDataViewList(dataViewList).setProcessList(processList).setApplicationConfigList(applicationConfigList).setAssetConfigList(assetConfigList).setAssetConfigCollectList(assetConfigCollectList).setAimEventList(aimEventList).setAimSceneList(aimSceneList);
            deployDetailV2.setResult("success");
            return parseCompileFileResult;
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
            this.redisCache.set(DEPLOY_PROCESS_KEY + application + deployNo, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            // Runs even when parsing fails, e.g. application A with compile version 7 deletes
            // <compileZipPath>/A/A_7.zip and the folder <compileDataPath>/A/.
            FileUtil.del(this.compileDataPath + File.separator + application + File.separator);
            FileUtil.del(StrUtil.format(this.compileZipPath + File.separator + application + File.separator + application + "_{}.zip", new Object[]{compileVersion}));
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }

    /**
     * Switches each listed application from the published "1.0" data to "2.0": pre-task, version 2
     * update, version 1 restore, post tasks, other services, optional ESP action update and cache
     * clearing, with switch progress 1 to 10 in the deployLog; any failure marks the log fail,
     * records the error and stops the remaining applications.
     */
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
            // deployDbMapEnv is the publish env of the pipeline node matching envServiceId;
            // publish records are read from it while switch calls target env.
            String deployDbMapEnv = envData.getEnv();

            try {
                // DATASTANDARDS only updates to version 2, restores version 1 and clears caches,
                // with progress 2, 3, 9 and 10.
                if ("DATASTANDARDS".equals(application)) {
                    DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id)
                            .setTime(new Date()).setApplication(application)
                            .setContent(application + SwitchStepEnum.SWITCH_APPLICATION.getStepName())
                            .setResult("start");
                    this.insertDeployDetail(deployDetailV2);
                    // Collections recorded at publish time decide which data is switched and
                    // copied back.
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
                // The log moves to executing only after the start entry is written.
                this.updateDeployLogResult(application, id, "executing");
                List<JSONObject> recordApplications = this.queryDeployParamRecords(application, deployDbMapEnv, "application", null);
                // commonApp comes from the recorded "application" param; an application never
                // published to the publish env has no record and fails here.
                Boolean commonApp = Optional.ofNullable(recordApplications.get(0).getBoolean("commonApp")).orElse(false);
                Application2CommonRelationParam findApplication2CommonParam = new Application2CommonRelationParam()
                        .setTenantIdList(tenantIdList)
                        .setNeo4jNodeKeyJson(neo4jNodeKeyJson);
                // Returns the relations to recreate at "2.0" by updateVersion2Data.
                List<Relation> prodApplication2ProdCommonRelations = this.switchPreTask(application, id, findApplication2CommonParam, env, commonApp);

                this.setDeploySwitchProcess(id, application, BigDecimal.ONE, APPLICATION_SWITCH_STEP_NUM);

                // 步骤1：执行application数据更新流程
                List<JSONObject> publishDbMongoData = this.queryDeployParamRecords(application, deployDbMapEnv, "publishDbMongoData", null);
                // Tenant versions are read before the switch so the post tasks can merge relations
                // from the prior state.
                Object tenantVersionMap = backendApiHelper.queryCurTenantVersion(tenantIdList, env);
                CreateApplicationRelationParam createApplicationRelationParam = new CreateApplicationRelationParam()
                        .setRelationList(prodApplication2ProdCommonRelations)
                        .setApplicationVersion("2.0")
                        .setCommonVersion("2.0")
                        .setNeo4jNodeKeyJson(neo4jNodeKeyJson);
                // Progress 2/10 gives 0.20 after this step.
                this.updateVersion2Data(application, id, createApplicationRelationParam, env, tenantIdList, publishDbMongoData);
                this.setDeploySwitchProcess(id, application, new BigDecimal(2), APPLICATION_SWITCH_STEP_NUM);

                // 恢复1.0数据 cql语句 把1.0数据的版本链接恢复
                this.restoreVersion1Data(application, id, findApplication2CommonParam, createApplicationRelationParam, env, publishDbMongoData, commonApp);
                // restoreVersion1Data has just copied the 2.0 data back to 1.0 and recreated the
                // 1.0 relations.
                this.setDeploySwitchProcess(id, application, new BigDecimal(3), APPLICATION_SWITCH_STEP_NUM);

                // Post tasks rewrite virtual-tenant relations for common applications and merge
                // tenant relations at "2.0".
                this.excutePostprocessTasks(application, id, env, tenantIdList, tenantVersionMap, commonApp);
                this.setDeploySwitchProcess(id, application, new BigDecimal(4), APPLICATION_SWITCH_STEP_NUM);
                // 步骤7-12 其他微服务发布
                this.switchAppUseOtherService(application, id,  env, deployDbMapEnv,
                                 tenantUsers, tenantIdList, deployParam);
                // 更新用户继承的esp的行为记录
                if (switchEspAction) {
                    // switchEspAction must be non-null; true adds the incremental ESP action
                    // update.
                    this.incrementalUpdateEspAction(application, id, env);
                }
                // 步骤13：删除缓存
                this.setDeploySwitchProcess(id, application, new BigDecimal(8), APPLICATION_SWITCH_STEP_NUM);
                // Cache clearing only records warnings on failure, so it never stops the switch.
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
                Bson bson = Filters.and(Filters.eq("code", application));
                FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("athenadesginer").getCollection("application").find(bson);
                Document first = documents.first();
                // For appType 6 the recorded synonyms and standard params are pushed again in the
                // background with version "2.0".
                if(Objects.nonNull(first) && Objects.nonNull(first.getInteger("appType"))) {
                    Integer type = first.getInteger("appType");
                    if( type == 6){
                        String token = AthenaUserLocal.getUser().getToken();
                        String tenantId = AthenaUserLocal.getUser().getTenantId();
                        List<Env> publish = envService.queryEnvsWithoutAuth("switch");
                        String envCode = bmdEnvMapUtil.getBmdEnv(publish,env);
                        List<JSONObject> synonymList = this.queryDeployParamRecords(application, deployDbMapEnv, "publishSynonymData", null);
                        List<JSONObject> standardParamsList = this.queryDeployParamRecords(application, deployDbMapEnv, "publishStandardParamsData", null);
                        AthenaUser user = AthenaUserLocal.getUser();
                        ThreadUtil.execute(() ->pushStandardParams( application,  env,  tenantUsers,  tenantId,  "2.0", standardParamsList,user));
                        ThreadUtil.execute(() ->pushSynonym( application,  env,  tenantUsers,  tenantId,  "2.0",synonymList,user));
                        ThreadUtil.execute(() ->pushSynonymToAI( application,  env,  tenantUsers,  tenantId,  "2.0",synonymList,user));
                        String source = first.getString("source");
                        ThreadUtil.execute(() ->syncModelCentral( application, envCode,  tenantUsers,  token, "2.0",user,source));
                        ThreadUtil.execute(() ->syncPushData( application,  env,  tenantUsers,  token,  tenantId, "2.0",user));
                    }
                }
            } catch (Exception e) {
                // The log is marked fail, an error detail sets progress -1, and the exception is
                // rethrown naming the application, so later applications are not switched.
                this.updateDeployLogResult(application, id, "fail");
                this.insertErrorMsgInDeployDetail(application, id, env, "切版报错", e);
                throw new BusinessException("Switch app:" + application + " failed : " + e.getMessage(), e);
            }
        }
    }

    /**
     * Finds the pipeline node whose service id equals envServiceId and returns its publish env.
     */
    public com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env getPublishEnv(String application, String envServiceId) {
        TenantPipeLine tenantPipeLine = releasePipeLineService.queryTenantPipelineByApplication(application);
        Node node = TenantPipelineHelper.findNodeByServiceId(tenantPipeLine, envServiceId);
        com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env env = node.getEnvByOperate(EnvOperateEnum.PUBLISH.getOperate());
        return env;
    }

    /**
     * Runs template, TBB, IAM and gmc steps in that order, with progress 4.5, 5, 6 and 7 of 10;
     * only the TBB step tolerates failure.
     */
    private void switchAppUseOtherService(String application, String id,
                                String env, String deployDbMapEnv, List<TenantUser> tenantUsers, List<String> tenantIdList, DeployParamV3 deployParam) {
        // 步骤7：ad模版切版
        this.publishAdTemplate(application, id, env, tenantUsers, deployDbMapEnv);
        // 4.5/10 gives 0.45.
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
        // Reads the relations to carry over and links tenants to the switched version; a failure
        // sets switch progress -1 and aborts.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.EXECUTE_SWITCH_PRE_TASK.getStepName())
                .setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        try {
            // 中间步骤计时，查找优化点
            long stime = System.currentTimeMillis();
            // 1.1获取当前关系
            List<Relation> prodApplication2ProdCommonRelations;
            // Common applications read relations of the application plus espCommon at "2.0";
            // others read relations of the application alone at "1.0".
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
                // Non-common applications link every authorized tenant at tenant version "2.0" to
                // application version "1.0".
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
            // Switch steps mark failure in the deployLog process field, not in the Redis key used
            // by publish.
            this.updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = DeployServiceImplV3.calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            this.insertDeployDetail(deployDetailV2);
        }
    }


    private void updateVersion2Data(String application, String id,
                                    CreateApplicationRelationParam createApplicationRelationParam, String env,
                                    List<String> tenantIdList, List<JSONObject> publishDbMongoData) {
        // Gathers the version-update CQL from "1.0" to "2.0" for the recorded collections and the
        // relation CQL, executes both lists in one call, then moves the tenants' config to "2.0".
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.UPDATE_VERSION2_DATA.getStepName())
                .setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        try {
            // 中间步骤计时，查找优化点
            long stime = System.currentTimeMillis();
            // 1.2获取最新的cql语句
            List<Cql> executeCqlList = new ArrayList<>();
            // The collections recorded at publish time bound the version update.
            List<Cql> updateAppDataVersionCqlList = backendApiHelper.getUpdateAppDataVersionCqlList(application, "1.0", "2.0"
                    , tenantIdList, env, publishDbMongoData);
            executeCqlList.addAll(updateAppDataVersionCqlList);
            // 3.1获取关联关系更新的cql语句
            List<Cql> relationCqlList = backendApiHelper.getCqlByRelation(createApplicationRelationParam, env);
            executeCqlList.addAll(relationCqlList);
            // Timing marks feed log lines only; both lists run together in the transExecute call
            // that follows.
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
    private void updateVersion2DataStandards(String application, String id,
                                    String env,
                                    List<String> tenantIdList, List<JSONObject> publishDbMongoData) {
        // DATASTANDARDS counterpart of the version-2 update: it calls
        // getUpdateAppDataVersionCqlList from "1.0" to "2.0" with the recorded collections; a
        // failure sets switch progress -1 and aborts.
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

    //恢复1.0版本数据
    private void restoreVersion1Data(String application, String id, Application2CommonRelationParam findApplication2CommonParam,
                                     CreateApplicationRelationParam createApplicationRelationParam, String env,
                                     List<JSONObject> publishDbMongoData, Boolean commonApp) {
        // Restores "1.0": reads and deletes the cross-version relations, copies the "2.0" data
        // back to "1.0" for the recorded collections and recreates the relations at "1.0"; a
        // failure sets switch progress -1 and aborts.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(SwitchStepEnum.RESTORE_VERSION1_DATA.getStepName()).setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        try {
            long t5 = System.currentTimeMillis();
            List<Relation> testApplication2ProdCommonRelations;
            // Common applications look at application "1.0" to common "2.0"; others at application
            // "2.0" to common "1.0".
            if (commonApp) {
                findApplication2CommonParam.setApplicationList(ListUtil.toList(application, "espCommon")).setApplicationVersion("1.0").setCommonVersion("2.0");
                testApplication2ProdCommonRelations = backendApiHelper.findApp2OtherAppRelations(findApplication2CommonParam, env);
                backendApiHelper.deleteCommonApp2OtherAppRelations(findApplication2CommonParam, env);
            } else {
                findApplication2CommonParam.setApplicationList(ListUtil.toList(application)).setApplicationVersion("2.0").setCommonVersion("1.0");
                testApplication2ProdCommonRelations = backendApiHelper.findSpecialApp2OtherCommonAppRelations(findApplication2CommonParam, env);
                backendApiHelper.deleteSpecialApp2CommonAppRelations(findApplication2CommonParam, env);
            }
            long t6 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤5到步骤6的耗时：" + (t6 - t5));
            ApplicationCopyParam applicationCopyParam = new ApplicationCopyParam().setApplication(application).setOldVersion("2.0").setNewVersion("1.0")
                    .setPublishDbMongoData(publishDbMongoData);
            // Copy from oldVersion "2.0" to newVersion "1.0" limited to the recorded collections.
            backendApiHelper.copyApplication(applicationCopyParam, env);
            long t7 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤6到步骤7的耗时：" + (t7 - t6));
            // The shared relation parameter is switched to "1.0" before the relations read above
            // are recreated.
            createApplicationRelationParam.setCommonVersion("1.0").setApplicationVersion("1.0").setRelationList(testApplication2ProdCommonRelations);
            backendApiHelper.createApplication2CommonRelation(createApplicationRelationParam, env);
            long t8 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤7到步骤8的耗时：" + (t8 - t7));
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }

    }

    //恢复1.0版本数据标准应用
    private void restoreVersion1DataStandards(String application, String id, String env,
                                              List<JSONObject> publishDbMongoData) {
        // DATASTANDARDS restore: only copies "2.0" data back to "1.0" for the recorded
        // collections.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(SwitchStepEnum.RESTORE_VERSION1_DATA.getStepName()).setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        try {
            long t6 = System.currentTimeMillis();
            ApplicationCopyParam applicationCopyParam = new ApplicationCopyParam().setApplication(application).setOldVersion("2.0").setNewVersion("1.0")
                    .setPublishDbMongoData(publishDbMongoData);
            backendApiHelper.copyApplication(applicationCopyParam, env);
            long t7 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤6到步骤7的耗时：" + (t7 - t6));
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }

    }

    //执行后续的任务
    private void excutePostprocessTasks(String application, String id, String env, List<String> tenantIdList,
                                        Object tenantVersionMap, Boolean commonApp) {
        // Common applications move virtual-tenant relations from "2.0" back to "1.0"; then tenant
        // relations are merged at "2.0", mismatches fixed and the km component list updated; a
        // failure sets switch progress -1 and aborts.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(SwitchStepEnum.EXECUTE_POST_PROCESSING_TASKS.getStepName()).setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        JSONObject executeContent = null;
        try {
            long t8 = System.currentTimeMillis();
            if (commonApp) {
                backendApiHelper.deleteCommonAppRelaWithVirtualTenant(application, "2.0", "1.0", env);
                backendApiHelper.mergeCommonAppRelaWithVirtualTenant(application, "1.0", "1.0", env);
            }
            backendApiHelper.mergeRelationBetweenTenantAndAppInVersionChange(tenantIdList, env, application, "2.0", tenantVersionMap);
            backendApiHelper.modifyTenantRelaWithNotMatchAppDataInSwitch(env, application, tenantIdList, commonApp);
            backendApiHelper.kmUpdateAppComponentList(env, application, "2.0", AthenaUserLocal.getUser().getTenantId());
            long t9 = System.currentTimeMillis();
            log.info(application + "应用切版-步骤8到步骤9的耗时：" + (t9 - t8));
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setExecuteContent(executeContent).setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    //发布总线模板
    private void publishAdTemplate(String application, String id, String env, List<TenantUser> tenantUsers, String deployDbMapEnv) {
        // Republishes the recorded templates for the switch env and disables older versions for
        // tenants recorded at publish time; no recorded templates means success without calls.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date()).setContent(SwitchStepEnum.PUBLISH_ADTEMPLATE.getStepName()).setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        Object executeContent = null;
        try {
            List<JSONObject> adTemplateList = queryDeployParamRecords(application, deployDbMapEnv, "adTemplate", null);
            executeContent = adTemplateList;
            // The early return still passes through finally, which writes the success entry.
            if (CollectionUtils.isEmpty(adTemplateList)) {
                deployDetailV2.setResult("success");
                return;
            }
            List<JSONObject> adTemplateTenantIdMap = queryDeployParamRecords(application, deployDbMapEnv, "deployAdTemplateTenantId", "Active");
            for (JSONObject adTemplate : adTemplateList) {
                AdTemplatePublishParam adTemplatePublishParam = new AdTemplatePublishParam();
                adTemplatePublishParam.setAdTemplate(adTemplate).setEnv(env).setCurrentUser(AthenaUserLocal.getUser()).setTenantUsers(tenantUsers)
                        .setNeedRouterKey(true);
                // Each template is published twice, with needRouterKey true and then false.
                backendApiHelper.publishScDispatcherTemplate(adTemplatePublishParam);
                //同时传needRouterKey为true和false的总线
                adTemplatePublishParam.setNeedRouterKey(false);
                backendApiHelper.publishScDispatcherTemplate(adTemplatePublishParam);
                if (CollUtil.isNotEmpty(adTemplateTenantIdMap)) {
                    // Template versions are disabled for the tenants recorded under this
                    // template's id in the Active tenant record.
                    JSONArray tenantIds = adTemplateTenantIdMap.get(0).getJSONArray(String.valueOf(adTemplate.get("id")));
                    if (CollUtil.isNotEmpty(tenantIds)) {
                        adTemplatePublishParam.setTenantIds(tenantIds.toJavaList(String.class));
                        backendApiHelper.disableTemplateAllVersion(adTemplatePublishParam);
                    }
                }

            }
            // The record is marked Delete so the next publish starts a fresh Active record.
            updateDeployParamRecordsStatus(application, deployDbMapEnv, "deployAdTemplateTenantId", "Delete");
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setExecuteContent(executeContent)
                    .setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    //发布tbb报表
    private void switchPublishTbb(String application, String id, String env, List<String> tenantIdList, String deployDbMapEnv) {
        // Republishes the recorded TBB reports with operate "switch"; no record means success
        // without a call, and a failure is only a warning.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.PUBLISH_TBB.getStepName() + "调用接口：/athena-deployer-service/deploy/tbbStatementPublish")
                .setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        Object executeContent = null;
        try {
            List<JSONObject> tbbStatementList = queryDeployParamRecords(application, deployDbMapEnv, "tbb", null);
            if (CollectionUtil.isEmpty(tbbStatementList)) {
                deployDetailV2.setResult("success");
                return;
            }
            Sort sort = Sort.by(Sort.Direction.DESC, "date");
            Query query = new Query(Criteria.where("type").is("publish")
                    .and("deployParam.env").is(env)).with(sort);
            // The branch comes from the newest publish log in the switch env, for any application;
            // without one it defaults to develop.
            DeployLog deployLog = mongoTemplate.findOne(query, DeployLog.class, "deployLog");
            String branch = "develop";
            if (deployLog != null) {
                branch = deployLog.getCompileData().getString("branch");
            }
            executeContent = tbbStatementList;
            // resCode is used when present and non-blank, otherwise code.
            List<String> tbbCodes = tbbStatementList.stream().map(r -> {
                if (r.containsKey("resCode") && StringUtils.isNotBlank(r.getString("resCode"))) {
                    return r.getString("resCode");
                } else {
                    return r.getString("code");

                }
            }).collect(Collectors.toList());
            JSONObject param = new JSONObject();
            param.put("token", AthenaUserLocal.getUser().getToken());
            param.put("tenantIdList", tenantIdList);
            param.put("appCode", application);
            param.put("env", env);
            param.put("reportList", tbbCodes);
            param.put("operate", "switch");
            backendApiHelper.tbbStatementPublish(param, branch, AthenaUserLocal.getUser().getToken());
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            //warn 不再抛出异常
            deployDetailV2.setResult("warn").setExecuteContent(executeContent)
                    .setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    //切版-授权步骤
    private void iamAuthorizationInSwitch(String application, String id, DeployParamV3 deployParam) {
        // The full parameters, with every listed application, go to authUser; a failure sets
        // switch progress -1 and aborts.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.IAM_AUTHORIZATION.getStepName() + "调用接口：/athena-deployer-service/tenant/authTenantUser")
                .setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        try {
            DeployParamV2 deployParamV2;
            deployParamV2 = JSON.parseObject(JSON.toJSONString(deployParam), DeployParamV2.class);
            backendApiHelper.authUser(deployParamV2, AthenaUserLocal.getUser().getToken(), deployParam.getEnv());
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setFailMessage("iam授权失败").setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

    //切版-gmc商品模块更新步骤
    private void gmcProductmoduleUpdate(String application, String id, String env, String deployDbMapEnv) {
        // Builds the gmc item list from the recorded need-authorize records and updates the gmc
        // module; common applications use the common call with version "2.0"; a failure sets
        // switch progress -1 and aborts.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.GMC_PRODUCT_MODULE_UPDATE.getStepName() + "调用接口：/athena-deployer-service/tenant/updateGmcMoudle")
                .setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        Object executeContent = null;
        try {
            List<JSONObject> list = policyParam(application, deployDbMapEnv);
            List<JSONObject> applications = queryDeployParamRecords(application, deployDbMapEnv, "application", null);
            JSONObject appJson = applications.get(0);
            Boolean commonApp = appJson.getBoolean("commonApp");
            commonApp = commonApp == null ? false : commonApp;
            GmcUpdateParam gmcUpdateParam = new GmcUpdateParam().setTenantId(AthenaUserLocal.getUser().getTenantId())
                    .setAssignmentList(list).setToken(AthenaUserLocal.getUser().getToken()).setApplication(application).setEnv(env).setAppJson(appJson);
            executeContent = gmcUpdateParam;
            // 日志中不输出token
            SimplePropertyPreFilter tokenFilter = new SimplePropertyPreFilter();
            tokenFilter.getExcludes().add("token");
            log.info("更新GMC商品:" + JSONObject.toJSONString(gmcUpdateParam, tokenFilter));
            // commonApp from the recorded application JSON, missing counting as false.
            if (commonApp) {
                //通用应用传入版本参数
                gmcUpdateParam.setVersion("2.0");
                backendApiHelper.updateCommonGmcMoudle(gmcUpdateParam);
            } else {
                backendApiHelper.updateGmcMoudle(gmcUpdateParam);
            }
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setFailMessage("gmc商品模块更新失败").setExecuteContent(executeContent)
                    .setApiParam(null).setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
            updateDeployLogAppProcess(application, id, new BigDecimal(-1));
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }


    //增量更新espAction
    private void incrementalUpdateEspAction(String application, String id, String env) {
        // A non-zero response code only yields a warn entry; an exception sets switch progress -1
        // and aborts.
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(id).setTime(new Date())
                .setContent(SwitchStepEnum.INCREMENTAL_UPDATE_ESPACTION.getStepName() + "调用接口：/athena-deployer-service/action/incrementSwitchEspAction")
                .setResult("start").setApplication(application);
        insertDeployDetail(deployDetailV2);
        try {
            ResultBean<String> resultBean = backendApiHelper.incrementSwitchEspAction(env, id);
            if (resultBean.getCode().equals(0)) {
                deployDetailV2.setResult("success");
            } else {
                deployDetailV2.setResult("warn").setCause(resultBean.getMsg());
            }
        } catch (Exception e) {
            deployDetailV2.setResult("fail").setFailMessage("增量更新espAction失败").setApiParam(null)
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
     * Resets km caches for the thread user's tenant and atmc caches; failures are only warnings.
     */
    private void clearCacheInSwitch(String env, String id, String application) {
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setApplication(application)
                .setDeployNo(id).setTime(new Date()).setContent(SwitchStepEnum.CLEAR_CACHE.getStepName()).setResult("start");
        insertDeployDetail(deployDetailV2);
        try {
            backendApiHelper.kmCacheReset(env, AthenaUserLocal.getUser().getTenantId());
            //清空atmc的redis缓存
            backendApiHelper.atmcCacheReset(env);
            deployDetailV2.setResult("success");
        } catch (Exception e) {
            deployDetailV2.setResult("warn").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());
            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }
    }

	/**
	 * Writes a fail entry for the given message and sets switch progress -1.
	 */
	@Override
	public void insertErrorMsgInDeployDetail(String application, String id, String env, String errorMsg, Exception e) {
		DeployDetailV2 deployDetailV2=new DeployDetailV2().setApplication(application).setDeployNo(id).setTime(new Date())
				.setContent(errorMsg).setResult("fail")
				.setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace()))).setCause(e.toString()).setErrorMessage(e.getMessage());
		updateDeployLogAppProcess(application, id, new BigDecimal(-1));
		// 保存日志到部署详情
		insertDeployDetail(deployDetailV2);
	}

	/**
	 * Writes a warn entry without touching progress.
	 */
	@Override
	public void insertWarnMsgInDeployDetail(String application, String id, String env, String errorMsg, Exception e) {
		DeployDetailV2 deployDetailV2=new DeployDetailV2().setApplication(application).setDeployNo(id)
				.setTime(new Date()).setContent(errorMsg).setResult("warn")
				.setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
				.setCause(e.toString()).setErrorMessage(e.getMessage());
		insertDeployDetail(deployDetailV2);
	}

	/**
	 *
	 *@Description 获取应用部署过程
	 * @param application the application
	 * @param id the id
	 *@return java.math.BigDecimal
	 **/
	@Override
	public BigDecimal getApplicationProcess(String application, String id) {
		// Returns the stored process of the log, or null when no log exists.
		Query query = new Query(Criteria.where("application").is(application).and("deployNo").is(id));
		DeployLog deployLog = mongoTemplate.findOne(query, DeployLog.class);
		if (null != deployLog) {
			return deployLog.getProcess();
		}
		return null;
	}

	/**
	 * updateFirst without upsert: nothing is written when no log matches application and deployNo.
	 */
	private void updateDeployLogAppProcess(String application, String id, BigDecimal process) {
		Query query=new Query(Criteria.where("application").is(application).and("deployNo").is(id));
		Update update=new Update();
		update.set("process", process);
		mongoTemplate.updateFirst(query, update, DeployLog.class);
	}


	/**
	 * Returns the value of every record for app + env + type (and status when given); empty
	 * arguments or no records give an immutable empty list.
	 */
	private List<JSONObject> queryDeployParamRecords(String application,String env,String type,String status){
		if(StringUtils.isEmpty(application)||StringUtils.isEmpty(env)||StringUtils.isEmpty(type)) {
			return Collections.EMPTY_LIST;
		}
		Criteria criteria =Criteria.where("application").is(application).and("env").is(env).and("type").is(type);
		if(null != status) {
			criteria.and("status").is(status);
		}
		Query query=new Query(criteria);
		List<JSONObject> values=mongoTemplate.find(query, JSONObject.class, "deployParamRecord");
		if(CollectionUtils.isEmpty(values)) {
			return Collections.EMPTY_LIST;
		}
		List<JSONObject> result=new ArrayList<>();
		for(JSONObject value:values) {
			DeployParamRecord record=JSON.parseObject(JSON.toJSONString(value), DeployParamRecord.class);
			result.add(record.getValue());
		}
		return result;
	}

	/**
	 * Changes only the first Active record found to the new status.
	 */
	private void updateDeployParamRecordsStatus(String application,String env,String type,String status){
		Query query=new Query(Criteria.where("application").is(application).and("env").is(env).and("type").is(type).and("status").is("Active"));
		DeployParamRecord deployParamRecord = mongoTemplate.findOne(query, DeployParamRecord.class);
		if(null!= deployParamRecord){
			deployParamRecord.setStatus(status);
			mongoTemplate.save(deployParamRecord);
		}
	}

	/**
	 * Splits the comma list and returns the first matching document with latestCompileDataCode
	 * replaced by a map, e.g. "a,b" gives {a: codeA, b: codeB}; no match returns an empty object.
	 */
	@Override
	public JSONObject queryLatestApplicationInfo(String application) {
		List<JSONObject> applications=mongoTemplate.find(new Query(Criteria.where("application").in(ListUtil.toList(application.split(",")))),
				JSONObject.class,"application");
		if(CollUtil.isNotEmpty(applications)){
			JSONObject jsonObject=applications.get(0);
			Map<String,String> map=new HashMap<>();
			for(JSONObject app:applications){
				map.put(app.getString("application"),app.getString("latestCompileDataCode"));
			}
			jsonObject.put("latestCompileDataCode",map);
			return jsonObject;
		}
		return new JSONObject();
	}

	/**
	 * Inserts a new log every call; compiledData must be non-null because allowCustomPublish is
	 * read from it.
	 */
	@Override
	public void saveDeployLog(String application, String version, String type, JSONObject compiledData, String deployNo, String result,
							  String env, DeployParamV3 deployerParam) {
		DeployLog deployLog=new DeployLog();
		deployLog.setApplication(application).setVersion(version).setUser(AthenaUserLocal.getUser()).setType(type).setCompileData(compiledData)
				.setDeployNo(deployNo).setResult(result).setAllowCustomPublish(compiledData.getBoolean("allowCustomPublish"))
				.setDeployTenant(AthenaUserLocal.getUser().getTenantId()).setDate(new Date())
				.setDeployParam(deployerParam);
		mongoTemplate.insert(deployLog,"deployLog");
	}


    /**
     * Validates and queues a switch: blacklisted tenants and duplicates are rejected, applications
     * whose last publish was not in new mode are skipped and reported as a warning, and each
     * switchable application gets a waiting log, a queue entry and a push to SWITCH_LIST_KEY; the
     * response lists the queued applications.
     */
    @Override
    public AddPlanResp addSwitchPlan(DeployParamV3 deployParam) {

        String id = IdUtil.fastSimpleUUID();
        deployParam.setId(id);
        String errmsg = "";
        try {
            // Only the first application's info decides whether the caller's tenant is used as
            // fallback.
            boolean individual = deployParam.getApplicationDataList().get(0).getApplicationInfoDto().isIndividual();
			List<String> tenantIdList = new ArrayList<>();
			List<TenantUser> tenantUsers = deployParam.getTenantUsers();
			if(null != tenantUsers && !tenantUsers.isEmpty()){
				tenantIdList = deployParam.getTenantUsers().stream().map(tenantUser -> tenantUser.getTenantId()).collect(Collectors.toList());
			}else {
				if(!individual){
					String tenantId = deployParam.getCurrentUser().getTenantId();
					tenantIdList.add(tenantId);
					TenantUser tenantUser=new TenantUser();
					tenantUser.setTenantId(tenantId);
					deployParam.setTenantUsers(Stream.of(tenantUser).collect(Collectors.toList()));
				}
			}
			
			// Same blacklist rule as publish, read from switchBlackList.
			JSONObject switchBlackList = presetDataService.getJSONObjByKey("switchBlackList");
			String blackList = switchBlackList.getString(deployParam.getEnv());
			if(null != blackList){
				String[] blackTenantIdList = blackList.split(",");
				tenantIdList.retainAll(Arrays.asList(blackTenantIdList));
				if(CollUtil.isNotEmpty(tenantIdList)){
					errmsg = "切版失败：所选租户"+tenantIdList+"禁止进行切版操作";
					throw new BusinessException(errmsg);
				}
			}

            // Collects switchable applications and the ones left out, with their latest publish
            // logs.
            UnableSwitchAppDTO unableSwitchAppDTO = new UnableSwitchAppDTO();
			Map<String, Set<String>> compatibleParam = presetDataService.getValueByKey("deploy_switch_compatible_param", new TypeReference<Map <String,Set<String>>>(){});
			if (compatibleParam == null){
				compatibleParam = new HashMap<>();
			}
			// Unlike addDeployPlan, no busy-log check runs here.
			checkDeployInfo(deployParam);
			RLock rLock = redissonClient.getLock(APP_DEPLOY_OR_SWITCH_LOCK);
            Boolean isLock = rLock.tryLock();
            // Same 21 attempts over about 10 seconds as addDeployPlan.
            for (Integer tryTimes = 1; !isLock && tryTimes <= 20; tryTimes++, isLock = rLock.tryLock()) {
                Thread.sleep(500);
            }

			if(!isLock){
				throw new BusinessException("服务器繁忙，请稍后再试！");
			}
            try {
				// Runs under the lock so the switchable set and the inserted logs come from one
				// view of the data.
				collectUnablePublishApp(deployParam, unableSwitchAppDTO, compatibleParam);

                for (ApplicationData applicationData : deployParam.getApplicationDataList()) {
                    String application = applicationData.getApplication();
                    ApplicationInfoDto applicationInfoDto = applicationData.getApplicationInfoDto();
					// Applications not judged switchable are skipped silently here and reported in
					// the warning.
					if(!unableSwitchAppDTO.getSwitchApp().contains(application)){
						continue;
					}
					deployParam.setPublishMode("old");
					// Same mode rules as publish: non-empty globalSwitch lists exceptions,
					// otherwise the env's set opts applications into "new".
					if (!CollectionUtils.isEmpty(compatibleParam.get("globalSwitch"))){
						Set<String> globalSwitch = compatibleParam.get("globalSwitch");
						if (!globalSwitch.contains(application)){
							deployParam.setPublishMode("new");
						}
					}else {
						if (compatibleParam.containsKey(deployParam.getEnv()) && compatibleParam.get(deployParam.getEnv()).contains(application)){
							deployParam.setPublishMode("new");
						}
					}
                    HashMap<String, DeployLog> applicationMapDeployLog = unableSwitchAppDTO.getApplicationMapDeployLog();
                    // The switch log inherits compileData and applicationConfig from the most
                    // recent publish log in the publish env.
                    DeployLog deployLog = applicationMapDeployLog.get(application);
                    //覆盖stack请求token
                    deployParam.setApplicationDataList(ListUtil.toList(applicationData));
                    // The queued parameters carry an integration token in place of the caller's
                    // token.
                    String integrationToken = deployServiceApiHelper.getIntegrationToken(currentEnv+"-TEST", AthenaUserLocal.getUser().getTenantId());
                    deployParam.getCurrentUser().setToken(integrationToken);
                    DeployLog swtichDeployLog = DeployLog.create(application, deployLog.getCompileData(), id, "waiting", deployParam, EnvOperateEnum.SWITCH,deployLog.getApplicationConfig());
					if (applicationInfoDto != null) {
						swtichDeployLog.setIndividual(applicationInfoDto.getIndividual());
					}
                    deployLogDao.insert(swtichDeployLog);
					String content = "{\"content\":{\"en_US\":\"Enter the cutting queue\",\"zh_CN\":\"进入切版队列\",\"zh_TW\":\"進入切版隊列\"}}";
                    DeployDetailV2 deployDetailV2 = new DeployDetailV2().setApplication(application).setDeployNo(id)
                            .setTime(new Date())
                            .setContent("进入切版队列").setLang(JSONObject.parseObject(content,
	                            new TypeReference<Map<String, MultiLanguageDTO>>() {
                                },new Feature[0]))
                            .setResult("success");
                    insertDeployDetail(deployDetailV2);
                    // One single-application entry per switchable application, all sharing id.
                    redisCache.rpush(SWITCH_LIST_KEY,deployParam,0L);
					}
            } finally {
                rLock.unlock();
            }
            String warnMsg = "";
            // Each non-empty category adds a line ending in a newline.
            if(CollUtil.isNotEmpty(unableSwitchAppDTO.getSwitchingApp())){
                warnMsg = warnMsg + unableSwitchAppDTO.getSwitchingApp() + "应用正在切版中，请稍后再试！\n";
            }
            if(CollUtil.isNotEmpty(unableSwitchAppDTO.getPublishingApp())){
                warnMsg = warnMsg + unableSwitchAppDTO.getPublishingApp() + "应用正在发版中，请稍后再试！\n";
            }
			if(CollUtil.isNotEmpty(unableSwitchAppDTO.getNotNewPublishApp())){
				warnMsg = warnMsg + unableSwitchAppDTO.getNotNewPublishApp() + "应用上次发版没有走新流程发布，请重新编译发布\n";
			}
            AddPlanResp addPlanResp = new AddPlanResp();
            if(StringUtils.isNotEmpty(warnMsg)){
                // Drops the trailing newline.
                String msg = warnMsg.substring(0,warnMsg.length()-1);
                addPlanResp.setWarnMsg(msg);
            }
            addPlanResp.setId(id);
            addPlanResp.setExecuteApp(unableSwitchAppDTO.getSwitchApp());
            return addPlanResp;
        }catch (InterruptedException e){
			// Restores the interrupt flag before converting the exception.
			Thread.currentThread().interrupt();
			log.error("切版失败,报错信息：",e);
			throw new BusinessException("切版失败，请联系相关人员！");
		}catch (Exception e) {
			// Set errmsg means a rejection passed through; otherwise the failure is logged and a
			// generic message returned.
			if(StrUtil.isEmpty(errmsg)){
				log.error("切版失败,报错信息：",e);
				throw new BusinessException("切版失败，请联系相关人员！");
			}else{
				throw new BusinessException(errmsg);
			}
        }
    }

	/**
	 * Private-env switch entry: fills tenant sids and envServiceId like addPrivateDeployApp, then
	 * delegates to addSwitchPlan.
	 */
	@Override
	public AddPlanResp addPrivateSwitchPlan(DeployParamV3 deployParam) {
		List<TenantUser> tenantUsers = deployParam.getTenantUsers();
		addTenantSid(tenantUsers, deployParam.getEnv());

		List<Env> envs = envService.queryByEnv(deployParam.getEnv());
		if (CollUtil.isEmpty(envs)) {
			throw new BusinessException("未找到env对应，请检查deployer数据库env表配置！");
		}
		deployParam.setEnvServiceId(envs.get(0).getServiceId());

		return addSwitchPlan(deployParam);
	}


    /**
    *
    *@Description 收集部署应用
    * @param deployParam
    * @param unableSwitchAppDTO
     * @param compatibleParam
     */
    private void collectUnablePublishApp(DeployParamV3 deployParam, UnableSwitchAppDTO unableSwitchAppDTO, Map<String, Set<String>> compatibleParam) {
        // For each application finds its latest publish log in the pipeline's publish env;
        // applications listed for the env whose last publish was not in "new" mode become
        // notNewPublishApp, and every other application is switchable.
        List<ApplicationData> applicationDataList = deployParam.getApplicationDataList();
        Set<String> applicationList = applicationDataList.stream().map(ApplicationData::getApplication).collect(Collectors.toSet());
        String env = deployParam.getEnv();
        String envServiceId = deployParam.getEnvServiceId();
        HashMap<String, DeployLog> applicationMapDeployLog = new HashMap<>();
        for (String app : applicationList) {
            TenantPipeLine tenantPipeLine = releasePipeLineService.queryTenantPipelineByApplication(app);
            Node node = TenantPipelineHelper.findNodeByServiceId(tenantPipeLine, envServiceId);
            // The publish env of the node selected by envServiceId.
            com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env publishEnv = node.getEnvByOperate("publish");
			DeployLog deployLog = deployLogDao.selectRecentOneByDeployParamEnvAndTypeAndApplicationAndResult(app, publishEnv.getEnv());
            applicationMapDeployLog.put(app, deployLog);
        }
        unableSwitchAppDTO.setApplicationMapDeployLog(applicationMapDeployLog);
        // E.g. env prod → {A}: A whose last publish mode was "old" is rejected, while B, not
        // listed, is switchable.
        List<String> notNewPublishApp = applicationList.stream().filter(a -> {
            if (applicationMapDeployLog.containsKey(a)) {
                DeployLog deployLog = applicationMapDeployLog.get(a);
                if (compatibleParam.containsKey(env) && compatibleParam.get(env).contains(a)) {
                    DeployParamV3 oldDeployParam = deployLog.getDeployParam();
                    return !"new".equals(oldDeployParam.getPublishMode());
                }
            }
            return false;
        }).collect(Collectors.toList());
        unableSwitchAppDTO.setNotNewPublishApp(notNewPublishApp);
        unableSwitchAppDTO.getUnablePublishApp().addAll(notNewPublishApp);
        // Switchable is every application not in the rejected set.
        for (String a : applicationList) {
            if (!unableSwitchAppDTO.getUnablePublishApp().contains(a)) {
                unableSwitchAppDTO.getSwitchApp().add(a);
            }
        }
    }

	/**
	 * Returns the latest publish log of each application in the env, skipping applications without
	 * one.
	 */
	private List<DeployLog> getRecentOnePublishDeployLog(Collection<String> applicationList, String deployDbMapEnv) {
		List<DeployLog> res= new ArrayList<>();
		if(CollectionUtils.isEmpty(applicationList)){
			return res;
		}
		for (String  application : applicationList) {
			DeployLog deployLog = deployLogDao.selectRecentOneByDeployParamEnvAndTypeAndApplicationAndResult(application, deployDbMapEnv);
			if(deployLog!=null){
				res.add(deployLog);
			}
		}
		return res;
	}

	/**
	 *  获取上一次该环境的发布信息
	 * @param applicationList
	 * @param env
	 * @return
	 */
	private List<Application> getLastEnvPublishInfo(Collection<String> applicationList, String env){
		// Empty input gives null rather than an empty list.
		if(CollectionUtils.isEmpty(applicationList)){
			return null;
		}
		return applicationDao.selectByApplicationListAndLatestEnv(applicationList,env);
	}

	/**
	 * Upserts result, compileData and allowCustomPublish on the log keyed by application and
	 * deployNo; applicationConfig is written only when non-null, so an earlier value survives.
	 */
	private void updateDeployLog( String application, JSONObject compiledData, String deployNo, String result, JSONObject applicationConfig) {
		Update update = new Update();
		update.set("result", result);
		update.set("compileData", compiledData);
		if(applicationConfig != null){
			update.set("applicationConfig", applicationConfig);
		}
		update.set("allowCustomPublish", compiledData.getBoolean("allowCustomPublish"));
		mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo)),
				update, "deployLog");
	}

	/**
	 * Upserts only the result on the log keyed by application and deployNo.
	 */
	@Override
	public void updateDeployLogResult(String application, String deployNo, String result) {
		Update update = new Update();
		update.set("result", result);
		mongoTemplate.upsert(new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo)),
				update, "deployLog");
	}

    /**
     * 发版保存发版记录
     */
    @Override
    public void saveDeployLog(List<String> tenantIdList, String application, Boolean allowCustomPublish) {
        // Inserts a new publish log at version "1.0" with the tenant IDs and the thread user.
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
        // Returns every detail of the deploy in storage order.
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
        // Details of one application in time order, without apiParam, executeContent and
        // errorMessage to keep responses small.
        Query query = new Query(Criteria.where("deployNo").is(deployNo).and("application").is(application));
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
        // Uses the thread user's token.
        return designerApiHelper.queryNeo4jNodeKeyJson(AthenaUserLocal.getUser().getToken());
    }

    private boolean isTbbStatement(String pattern, String category) {
        // E.g. pattern MOBI-STATEMENT with category STATEMENT is TBB; with category ABI-STATEMENT
        // it is not.
        return CATEGORY_TBB.contains(category) && PATTERN_TBB.contains(pattern);
    }

    private boolean isAbiStatement(String pattern, String category) {
        // E.g. pattern STATEMENT with category ABI-STATEMENT is ABI.
        return CATEGORY_ABI.contains(category) && PATTERN_ABI.contains(pattern);
    }

    /**
     * Returns the report resids from pages.condition-detail.extendedFields, filling missing locale
     * keys from the default, e.g. {resid: r1, zh_TW: r2} gives resid r1, en_US r1, zh_CN r1, zh_TW
     * r2; missing pages or fields give an empty map.
     */
    private Map<String, String> getResidByAc(JSONObject activityConfig) {
        JSONObject pages = activityConfig.getJSONObject("pages");
        Map<String, String> extendedFields = new HashMap<>();
        if (ObjectUtils.isEmpty(pages) || ObjectUtils.isEmpty(pages.get("condition-detail"))) {
            return extendedFields;
        }
        Map<String, Object> condition_detail = (Map<String, Object>) pages.get("condition-detail");
        if (ObjectUtils.isEmpty(condition_detail)) {
            return extendedFields;
        }
        if (!condition_detail.containsKey("extendedFields")) {
            return new HashMap<>();
        }
        extendedFields = (Map<String, String>) condition_detail.get("extendedFields");
        // Defaults are written into the map read from the activity config.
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

        // Only the four resid keys are returned, whatever else extendedFields holds.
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
        // Groups collections by database, e.g. BSON for x.a, x.b and y.c gives [{dbName:x,
        // collectionName:[a, b]}, {dbName:y, collectionName:[c]}].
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
        // The JSON round trip turns the sets into arrays, the shape the records and kit merge
        // expect.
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
        // Rebuilds the gmc item list from records of the publish env: each item has id, name,
        // moduleId and lang, with report for TBB, ABI and other statements, basicDataEntry,
        // mobilePageDesign, startProject, bigScreen, scene, metric and appData.
        List<JSONObject> abiList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeAbiStatements", null);
        // 获取基础数据录入
        List<JSONObject> dataRntryList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeDataEntrys", null);
        // 启动Code
        List<JSONObject> startProjectList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizestartProjects", null);

        List<JSONObject> otherReportList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeOtherStatements", null);

        List<JSONObject> mobilePageDesignList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeMobilePageDesigns", null);

        List<JSONObject> triggerList = queryDeployParamRecords(application, deployDbMapEnv, "needAuthorizeTriggerData", null);

        // Triggers are split again by viewType, keeping only those with an authorityPrefix.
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
        // Starts a km publish, then polls its progress until done; any failure sets progress -1
        // and aborts.
        String content = "km数据发版";
        DeployDetailV2 deployDetailV2 = new DeployDetailV2().setDeployNo(deployNo)
                .setTime(new Date()).setContent(content).setResult("start").setApplication(application);
        this.insertDeployDetail(deployDetailV2);
        try {
            String eventId = backendApiHelper.deployAppDataByKm(env, kmDeploySwitchParam);
            KmDeploySwitchParam kdsp = new KmDeploySwitchParam()
                    .setEventId(eventId)
                    .setCurTenantId(AthenaUserLocal.getUser().getTenantId());
            getProcessInKmTask(application, deployNo, content, env, kdsp);
            deployDetailV2.setResult("success");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            deployDetailV2.setResult("fail").setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString()).setErrorMessage(e.getMessage());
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
        // Starts a km switch, then polls its progress; a failure sets switch progress -1 and
        // aborts.
        String content = "km数据切版";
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
        // Polls every second until the last progress log reports 100; there is no time limit, and
        // empty responses just repeat the poll.
        while (executing) {
            // 等待1秒在去请求
            Thread.sleep(1000);
            Object data = backendApiHelper.processLogsByKm(env, kmDeploySwitchParam);
            if (ObjectUtils.isNotEmpty(data)) {
                List<KmProcessLog> kmProcessLogs = JSONArray.parseArray(JSON.toJSONString(data),
                        KmProcessLog.class);
                List<String> contentDetail = kmProcessLogs.stream().map(KmProcessLog::getMsg).collect(Collectors.toList());
                // 更新日志
                Query query = new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo)
                        .and("content").is(content).and("result").is("start"));
                Update update = new Update();
                update.set("contentDetail", contentDetail);
                // Updates contentDetail on the first start entry of this step, identified by
                // application, deployNo and content.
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
        // Fails logs still waiting between 65 and 5 minutes after creation, in non-new mode,
        // adding a fail detail explaining that the queue had no data for them.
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

            Query query2 = new Query(Criteria.where("application").is(application).and("deployNo").is(deployNo));
            Update update = new Update().set("result","fail");
            // Only the first log per application and deployNo is set to fail.
            mongoTemplate.updateFirst(query2, update, DeployLog.class);
        });
    }

    @Override
    public List<DeployLog> getAllDeployExecutingRecord() {
        // Executing publish logs in old mode, per the DAO method name.
        return deployLogDao.selectByTypeAndResultAndOldPublishMode("publish", "executing");
    }

    @Override
    public List<DeployLog> getDeployExecutingResultByIds(List<String> ids) {
        // Empty input returns an empty list without querying.
        if(CollectionUtils.isEmpty(ids)){
            return new ArrayList<>();
        }
        return deployLogDao.selectByIdsAndResult(ids, "executing");
    }

    @Override
    public void updateFailResultByIds(List<String> ids) {
        // Sets result fail on the logs with the given IDs.
        deployLogDao.updateResultByIds(ids, "fail");
    }

    @Override
    public void batchInsert(List<DeployDetailV2> detailList) {
        // Empty input writes nothing.
        if(CollectionUtils.isEmpty(detailList)){
            return;
        }
        deployDetailV2Dao.insertAll(detailList);

    }

    @Override
    public List<DeployLog> getAllSwitchExecutingRecord() {
        // Executing switch logs in old mode.
        return deployLogDao.selectByTypeAndResultAndOldPublishMode("switch", "executing");
    }

    /**
     * 删除应用运行态数据
     * @param appCode
     * @param env
     * @param version
     */
    @Override
    public void deleteRuntimeAppData(String appCode,String env,String version) {
        //清除neo4j数据
        CleanNeo4jParam cleanNeo4jParam = new CleanNeo4jParam().setDeployVersion(version).setApplication(appCode);
        // Graph data of the version is always cleaned; Mongo collections only when a publish
        // record exists.
        backendApiHelper.cleanNeo4jData(cleanNeo4jParam, env);
        //清除mongo数据
        List<JSONObject> publishDbMongoData = this.queryDeployParamRecords(appCode, env,"publishDbMongoData",null);
        // Recorded collections per database become the clean set.
        if (CollUtil.isNotEmpty(publishDbMongoData)){
            Map<String, Set<String>> mongoCollection = new HashMap<>();
            publishDbMongoData.forEach(pdd -> {
                if (StringUtils.isNotEmpty(pdd.getString("dbName")) && CollUtil.isNotEmpty(pdd.getJSONArray("collectionName"))) {
                    List<String> collectionName = JSONArray.parseArray(JSON.toJSONString(pdd.get("collectionName")), String.class);
                    mongoCollection.put(pdd.getString("dbName"), new HashSet<>(collectionName));
                }
            });
            CleanMongoParam cleanMongoParam = new CleanMongoParam().setDeployVersion(version).setApplication(appCode).setCollectionInfo(mongoCollection);
            backendApiHelper.cleanMongoData(cleanMongoParam, env);
            log.info(appCode + "应用删除运行态" + version + "数据结束");
        }
    }

    /**
     * 查询应用的编译数据
     * @param application
     * @param token
     * @return
     */
    @Override
    public List<JSONObject> queryDeployData(String application,String token) {
        // Returns the designer's compiled data list for the application.
        return designerApiHelper.queryCompiledDataList(application,token);
    }

    /**
     * 切换应用在asa的版本
     * @param appSwitchParam
     */
    @Override
    public void switchAsaApplicationVersion(DeployParamV3 appSwitchParam) {
        // Switches the version in asa: log executing, start entry, switch call, finish entry and
        // progress 1/1 = 1.00; a failure marks the log fail and rethrows.
        String application = appSwitchParam.getApplicationDataList().get(0).getApplication();;
        String deployNo = appSwitchParam.getId();
        //0.更新log状态为运行中
        updateDeployLogResult(application, deployNo, "executing");
        try{
            //1.插入部署日志
            DeployDetailV2 deployDetailV2 = new DeployDetailV2()
                    .setDeployNo(deployNo)
                    .setTime(new Date())
                    .setApplication(application)
                    .setContent(DeployStepEnum.PUBLISH_APPLICATION.getStepName()+":"+application)
                    .setResult("start");
            insertDeployDetail(deployDetailV2);
            JSONObject neo4jNodeKeyJson = this.queryNeo4jNodeKeyJson();
            List<TenantUser> tenantUsers = appSwitchParam.getTenantUsers();
            // 未指定租户时使用当前用户的租户
            List<String> tenantIdList = new ArrayList<>();
            // Without tenants the current user's tenant is used.
            if(null==tenantUsers || tenantUsers.isEmpty()){
                tenantIdList.add(appSwitchParam.getCurrentUser().getTenantId());
            }else{
                tenantIdList = tenantUsers.stream().map(tenantUser->{
                    return tenantUser.getTenantId();
                }).collect(Collectors.toList());
            }
            // JSON copy of the tenant IDs passed to asa.
            JSONArray tenantIdListCopy = JSON.parseArray(JSON.toJSONString(tenantIdList));
            //2.调用asa切换版本
            asaDeployerServiceApiHelper.switchVersion(application,tenantUsers,tenantIdListCopy,appSwitchParam.getEnv(),deployNo,neo4jNodeKeyJson);
            //3.成功invoke结束插入部署日志
            DeployDetailV2 finish = new DeployDetailV2().setDeployNo(deployNo).setTime(new Date()).setContent(deployNo).setResult("finish").setApplication(application);
            // Only a finish entry is written; there is no success entry on this path.
            insertDeployDetail(finish);
            //更新部署进度
            this.setDeploySwitchProcess(deployNo,application,BigDecimal.ONE, BigDecimal.ONE);
            log.info("应用:{}切版结束",application);
        }catch (Exception e){
            log.error("应用：{}在娜娜助理切版异常",application,e);
            updateDeployLogResult(application, deployNo, "fail");
            throw new BusinessException(e);
        }
    }

    @Override
    public String privateUploadCompiledData(MultipartFile file, String appCode, String verison){
        // Accepts only zip content types, uploads the file to dmc with a one-day expiry and
        // returns the file ID.
        try{
            // 限制上传的文件类型
            if(!file.getContentType().equals("application/zip") && !file.getContentType().equals("application/x-zip-compressed")){
                throw new BusinessException("只允许上传zip文件");
            }
            // Temp file in the default temp directory.
            File tempFile = File.createTempFile("prefix-", "-suffix");
            try{
                file.transferTo(tempFile);
                // Uploaded files expire one day after now.
                Date expireDate = DateUtil.offsetDay(new Date(), 1);
                String fileId = dmcService.uploadFile2Dmc(tempFile,expireDate);
                return fileId;
            }catch (Exception e){
                tempFile.delete();
                throw new BusinessException("上传文件到dmc失败",e);
            }finally {
                // deleteOnExit also covers the success path.
                tempFile.deleteOnExit();
            }
        }catch (Exception e){
            throw new BusinessException("上传编译文件失败："+e.getMessage(),e);
        }
    }

    @Override
    public List<DeployLog> privateQueryDeployLog(String type){
        // Most recent logs of the type, with a limit of 20.
        List<DeployLog> res = deployLogDao.selectRecentByType(type,20);
        return res;
    }
}
