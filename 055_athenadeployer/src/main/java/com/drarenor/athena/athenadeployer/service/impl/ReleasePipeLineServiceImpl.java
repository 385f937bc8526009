/*
 * Serves a tenant's release pipeline and checks and reports on the deploy logs kept in MongoDB.
 * The pipeline is a list of groups, each with a tree of service nodes that hold environments.
 * Every pipeline read goes through getTenantPipeLine, which tries the current tenant's record,
 * then a SYSTEM record, and finally builds one from same-area service info and saves it. The
 * result is then enriched by filterAuth, which copies service details onto each node and applies
 * permissions from the visible environments. The verify methods pair a pipeline with deployLog
 * queries to reject a publish or switch, and the query methods aggregate deployLog to report the
 * latest result, version or compile code per environment or per tenant.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployLogDao;
import com.drarenor.athena.athenadeployer.dao.mongo.DeployServiceInfoDao;
import com.drarenor.athena.athenadeployer.dao.mongo.TenantPipeLineDao;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.Env;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployServiceInfo;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.AppCompileDataResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.AppTenantResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.DeployExecutingInfo;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.DeployLogParam;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.DeployLogResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.EnvApp;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Group;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Node;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.TenantPipeLine;
import com.drarenor.athena.athenadeployer.enums.EnvOperateEnum;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.EnvService;
import com.drarenor.athena.athenadeployer.service.ReleasePipeLineService;
import com.drarenor.athena.athenadeployer.utils.TenantPipelineHelper;
import com.drarenor.athena.auth.annotation.DataAuth;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.aggregation.AggregationOperation;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.aggregation.GroupOperation;
import org.springframework.data.mongodb.core.aggregation.MatchOperation;
import org.springframework.data.mongodb.core.aggregation.SortOperation;
import org.springframework.data.mongodb.core.aggregation.UnwindOperation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class ReleasePipeLineServiceImpl implements ReleasePipeLineService {

    /**
     * Bound by bean name, not by type, so the env, tenantPipeline and deployLog collections used
     * below are all read from the database behind the deployerMongoTemplate bean.
     */
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate mongoTemplate;

    @Autowired
    private DeployLogDao deployLogDao;
    @Autowired
    private DesignerApiHelper designerApiHelper;
    @Autowired
    private EnvService envService;
    @Autowired
    private TenantPipeLineDao tenantPipeLineDao;
    @Autowired
    private DeployServiceInfoDao deployServiceInfoDao;
    @Lazy
    @Autowired
    private ReleasePipeLineService self;

    /**
     * 获取当前租户在对应应用中挂载的环境
     *
     * @param application
     * @return
     */
    @Override
    @DataAuth(resourceType = "env", resourceId = "Var:0||$tenantId")
    public List<Env> queryEnvsByApplication(String application) {
        // The query has no criteria, so every document in the env collection is read; the
        // application argument appears only in the DataAuth resourceId expression, not in this
        // body.
        List<Env> envs = mongoTemplate.find(
                new Query()
                , Env.class, "env");
        return envs;
    }

    /**
     * 获取租户应用全局流水线
     *
     * @param application
     * @return
     */
    @Override
    public TenantPipeLine queryTenantPipelineByApplication(String application) {
        //1. 读取全局流水线(tenant或system)
        TenantPipeLine tenantPipeLine = getTenantPipeLine();

        //2. 剪枝
        //2.1 获取可见环境
        List<Env> envsWithAuth = self.queryEnvsByApplication(application);

        //2.2 流水线剪枝
        List<Group> groupList = tenantPipeLine.getGroups();
        // Loaded once and shared by the whole recursive walk, so each node's lookup is an
        // in-memory scan, not a database call.
        List<DeployServiceInfo> deployServiceInfos = deployServiceInfoDao.queryBriefDeployServiceInfo();
        // Enrichment and pruning work in place on the pipeline object that is then returned;
        // filterAuth recurses into each group's node children.
        for (Group group : groupList) {
            filterAuth(group.getNode(), envsWithAuth, deployServiceInfos);
        }
        return tenantPipeLine;
    }

    /**
     * 首页专用，日常发布的时候调用
     *
     * @return
     */
    @Override
    public TenantPipeLine queryTenantPipeline4IndexPage() {
        //1. 读取全局流水线(tenant或system)
        TenantPipeLine tenantPipeLine = getTenantPipeLine();

        //2. 剪枝
        //2.1 流水线剪枝
        List<Group> groupList = tenantPipeLine.getGroups();
        // Unlike the other pipeline queries, no environment permissions are applied here; only
        // service details are copied, and only onto each group's top-level node, not its children.
        List<DeployServiceInfo> deployServiceInfos = deployServiceInfoDao.queryBriefDeployServiceInfo();
        for (Group group : groupList) {
            Node node = group.getNode();
            String serviceId = group.getNode().getServiceId();
            if (CollUtil.isNotEmpty(deployServiceInfos)) {
                // A node with no matching service info gets a blank DeployServiceInfo, so its
                // name, lang and links are set to whatever a new instance holds, overwriting any
                // values stored in the pipeline.
                DeployServiceInfo deployServiceInfo = deployServiceInfos.stream().filter(
                        dsi -> dsi.getServiceId().equals(serviceId)).findFirst().orElse(new DeployServiceInfo());
                node.setServiceName(deployServiceInfo.getServiceName());
                node.setLang(deployServiceInfo.getLang());
                node.setFriendlyLinkList(deployServiceInfo.getFriendlyLinkList());
            }
        }
        return tenantPipeLine;
    }

    /**
     * 获取当前租户全局流水线，并进行剪枝，返回有操作所需的环境
     *
     * @param operate
     * @return
     */
    @Override
    public TenantPipeLine queryTenantPipelineByOperate(String operate) {
        //1. 读取全局流水线(tenant或system)
        TenantPipeLine tenantPipeLine = getTenantPipeLine();

        //2. 剪枝
        //2.1 获取可见环境
        List<Env> envsWithAuth = envService.queryWithAuth(operate);

        //2.2 流水线剪枝
        List<Group> groupList = tenantPipeLine.getGroups();

        // Same enrichment path as queryTenantPipelineByApplication, except the visible
        // environments come from envService for the given operate rather than from the
        // DataAuth-guarded query.
        List<DeployServiceInfo> deployServiceInfos = deployServiceInfoDao.queryBriefDeployServiceInfo();

        for (Group group : groupList) {
            filterAuth(group.getNode(), envsWithAuth,deployServiceInfos);
        }
        return tenantPipeLine;
    }

    /**
     * Needs a current user in AthenaUserLocal, because the first lookup keys on that user's
     * tenantId.
     */
    private TenantPipeLine getTenantPipeLine() {
        TenantPipeLine tenantPipeLine = mongoTemplate.findOne(new Query(Criteria.where("tenantId").is(
                        AthenaUserLocal.getUser().getTenantId())), TenantPipeLine.class
                , "tenantPipeline");
        // No tenant-specific pipeline exists, so the shared record stored under tenantId SYSTEM is
        // tried next.
        if(tenantPipeLine == null){
            tenantPipeLine = mongoTemplate.findOne(new Query(Criteria.where("tenantId").is("SYSTEM")),TenantPipeLine.class,"tenantPipeline");
            if(tenantPipeLine == null){
                // Reached only when neither record exists; the generated pipeline is saved when
                // same-area info exists, so later calls find it at the SYSTEM step.
                tenantPipeLine = generateSystemPipeLine();
            }
        }
        return tenantPipeLine;
    }

    /**
     * 根据修改的指定应用列表，判断其中任一应用在流水线的上级测试环境中, 是否存在未发布过的应用, 有则中断整个发布流程,
     *
     * @param deployParamV3
     */
    @Override
    public void verifyCompileData(DeployParamV3 deployParamV3) {
        //当前环境serviceId
        String publishEnvServiceId = deployParamV3.getEnvServiceId();
        //当前发布的编译代码包列表
        List<ApplicationData> applicationDataList = deployParamV3.getApplicationDataList();
        //所有的appCode
        Set<String> appCodeList = applicationDataList.stream().map(item -> item.getApplication()).collect(Collectors.toSet());

        //查询当前环境的所有父环境
        TenantPipeLine tenantPipeLine = queryTenantPipelineByOperate("publish");
        // Only when the target service has parents is the test-environment check needed. With no
        // parents, the only remaining check is the switch check below.
        List<String> parentEnvServiceIdList = TenantPipelineHelper.findAllParentServiceIds(tenantPipeLine, publishEnvServiceId);

        // The last entry of the parent list names the node whose publish environment counts as the
        // test environment. That node must have an environment with operate publish, or a
        // BusinessException is thrown.
        if (CollUtil.isNotEmpty(parentEnvServiceIdList)) {
            //获取上级服务的节点
            Node node = TenantPipelineHelper.findNodeByServiceId(tenantPipeLine, parentEnvServiceIdList.get(parentEnvServiceIdList.size() - 1));
            //测试环境, 上级服务里面的发版环境, 也就是待查询环境
            com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env testPublishEnv = node.getEnvs().stream().
                    filter(item -> "publish".equals(item.getOperate())).findAny()
                    .orElseThrow(() -> new BusinessException("找不到对应的发版环境!"));

            //查询testPublishEnv内, 已经成功发版过的应用列表
            List<DeployLog> deployLogs = mongoTemplate.find(
                    new Query(Criteria.where("application").in(appCodeList).and("deployParam.env").is(testPublishEnv.getEnv()).and("result").is("success"))
                    , DeployLog.class
                    , "deployLog");

            //测试环境已经发布过的appCodeList
            Set<String> publishedApplicationList = deployLogs.stream().map(item -> item.getApplication()).collect(Collectors.toSet());
            //差集:包含所有在appCodeList中但不在publishedApplicationList中的元素。包含所有在publishedApplicationList中但不在appCodeList中的元素
            Collection<String> unpublishedAppCodes = CollUtil.disjunction(appCodeList, publishedApplicationList);
            // disjunction is the symmetric difference, but the query limits published apps to
            // appCodeList, so only unpublished requested apps remain: requested {a,b,c} with
            // successes for {a,c} gives {b}, and the publish is refused.
            if (CollUtil.isNotEmpty(unpublishedAppCodes)) {
                throw new BusinessException("以下应用未发布过测试环境,不允许发版到正式环境:" + String.join(",", unpublishedAppCodes));
            }
        }

        //检查是否正在切版
        tenantPipeLine = queryTenantPipelineByOperate("switch");
        // The pipeline is fetched again with operate switch, so the node's environments carry the
        // permissions for switching before its switch environment is looked up.
        Node node = TenantPipelineHelper.findNodeByServiceId(tenantPipeLine, publishEnvServiceId);
        com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env switchEnv = node.getEnvByOperate("switch");
        // A node with no switch environment skips the check; otherwise any requested app with a
        // switch log in executing or waiting state blocks the publish.
        if (switchEnv != null) {
            List<String> checkStatus = Arrays.asList("executing", "waiting");
            List<String> switchingApps = deployLogDao.selectApplicationByApplicationAndStatusAndEnvAndType(appCodeList, checkStatus, switchEnv.getEnv(), EnvOperateEnum.SWITCH);
            if (CollUtil.isNotEmpty(switchingApps)) {
                throw new BusinessException("以下应用正在切版，不允许发版:" + String.join(",", switchingApps));
            }
        }
    }


    /**
     * Guards a switch: the apps must not be mid-publish in this node's publish environment, must
     * not already be mid-switch in the target env, and must each have at least one successful
     * publish there.
     */
    @Override
    public void verifyPublishLog(DeployParamV3 deployParamV3) {
        //匹配正在发版的服务
        String envServiceId = deployParamV3.getEnvServiceId();
        TenantPipeLine tenantPipeLine = queryTenantPipelineByOperate("publish");
        // The node and its publish environment are assumed to exist; node or publishEnv being null
        // would fail on the next dereference.
        Node node = TenantPipelineHelper.findNodeByServiceId(tenantPipeLine, envServiceId);
        com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env publishEnv = node.getEnvByOperate("publish");
        //当前发布的编译代码包列表
        List<ApplicationData> applicationDataList = deployParamV3.getApplicationDataList();
        //所有的appCode
        Set<String> appCodeList = applicationDataList.stream().map(item -> item.getApplication()).collect(Collectors.toSet());

        //只获取在当前环境中, 正在发版或切版的应用列表
        List<String> checkStatus = Arrays.asList("executing", "waiting");
        // Publish logs in executing or waiting state in the publish environment block the switch,
        // so a half-finished publish is never switched to.
        List<String> existsApplication = deployLogDao.selectApplicationByApplicationAndStatusAndEnvAndType(appCodeList, checkStatus, publishEnv.getEnv(), EnvOperateEnum.PUBLISH);
        if (CollUtil.isNotEmpty(existsApplication)) {
            throw new BusinessException("以下应用正在发版，请勿切版:" + String.join(",", existsApplication));
        }

        // The second check uses the env from the request itself, not one taken from the pipeline,
        // and looks for switch logs already in progress there.
        existsApplication = deployLogDao.selectApplicationByApplicationAndStatusAndEnvAndType(appCodeList, checkStatus, deployParamV3.getEnv(), EnvOperateEnum.SWITCH);
        if (CollUtil.isNotEmpty(existsApplication)) {
            throw new BusinessException("以下应用正在切版，请勿重复切版:" + String.join(",", existsApplication));
        }

        //只获取在发版环境中, 发版日志中成功发版的应用列表
        List<DeployLog> deployLogs = mongoTemplate.find(
                new Query(Criteria.where("application").in(appCodeList).and("deployParam.env").is(publishEnv.getEnv()).and("result").is("success"))
                , DeployLog.class
                , "deployLog");
        //发版日志中成功发版过的appCodeList
        Set<String> publishedApplicationList = deployLogs.stream().map(item -> item.getApplication()).collect(Collectors.toSet());
        //差集:包含所有在appCodeList中但不在publishedApplicationList中的元素。包含所有在publishedApplicationList中但不在appCodeList中的元素
        Collection<String> unpublishedAppCodes = CollUtil.disjunction(appCodeList, publishedApplicationList);
        // As in verifyCompileData, the query only returns apps from appCodeList, so this is the
        // set of requested apps with no successful publish in the publish environment.
        if (CollUtil.isNotEmpty(unpublishedAppCodes)) {
            throw new BusinessException("以下应用未发布过沙箱环境,不允许切版:" + String.join(",", unpublishedAppCodes));
        }

    }

    /**
     * 根据环境获取发版日志结果集
     *
     * @param deployLogParam
     * @return
     */
    @Override
    public List<DeployLogResult> queryDeployLogByEnv(DeployLogParam deployLogParam) {
        // Goes through the proxy so the DataAuth check applies; the list is used only to fill in
        // each row's operate.
        List<Env> envList = self.queryEnvsByApplication(deployLogParam.getApplication());

        List<DeployLogParam.Env> envs = deployLogParam.getEnvs();
        // First pass: newest log per env and service pair among the requested result values, which
        // gives each row its latest status and deploy number, whatever the outcome.
        List<Document> mappedResults = getLatestDeployLog(deployLogParam, envs, deployLogParam.getResult());
        List<DeployLogResult> result = mappedResults.stream().map(mappedResult -> {
            // MappedResult 转 DeployLog
            Document latestDocument = mappedResult.get("latestDocument", Document.class);
            // Round-tripping through a fastjson string turns the BSON Document into a DeployLog
            // without a Spring converter.
            DeployLog item = JSON.parseObject(JSON.toJSONString(latestDocument), DeployLog.class);
            DeployParamV3 deployParam = item.getDeployParam();

            // Operate is taken from the visible environment that matches both env and serviceId;
            // with no such match the row keeps a null operate.
            Env env = envList.stream().filter(e ->
                    e.getEnv().equals(deployParam.getEnv()) && e.getServiceId().equals(deployParam.getEnvServiceId())
            ).findAny().orElse(null);
            DeployLogResult deployLogResult = new DeployLogResult();
            deployLogResult.setServiceId(deployParam.getEnvServiceId())
                    .setDeployNo(item.getDeployNo())
                    .setOperate(env == null ? null : env.getOperate())
                    .setResult(item.getResult())
                    .setEnv(deployParam.getEnv());
            return deployLogResult;
        }).collect(Collectors.toList());

        //获取执行成功的日志, 用于获取published code
        mappedResults = getLatestDeployLog(deployLogParam, envs, ListUtil.toList("success"));
        // Second pass: the newest successful log per pair gives version, date and code. If the
        // newest log for test/S failed, the row shows failed but carries the code of its last
        // success; with no success these fields stay unset.
        for (DeployLogResult deployLogResult : result) {
            for (Document mappedResult : mappedResults) {
                Document latestDocument = mappedResult.get("latestDocument", Document.class);
                DeployLog item = JSON.parseObject(JSON.toJSONString(latestDocument), DeployLog.class);
                JSONObject compileData = item.getCompileData();
                DeployParamV3 deployParam = item.getDeployParam();

                // A pair matches when both env and envServiceId are equal, the same key
                // getLatestDeployLog groups on, so at most one document can match and the loop
                // stops there.
                if (deployParam.getEnv().equals(deployLogResult.getEnv()) && deployParam.getEnvServiceId().equals(deployLogResult.getServiceId())) {
                    deployLogResult.setCompileVersion(compileData.getString("version")).setDate(item.getDate()).setCompileCode(compileData.getString("code"));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns one document per (deployParam.env, deployParam.envServiceId) pair, each holding the
     * newest matching log under latestDocument.
     */
    private List<Document> getLatestDeployLog(DeployLogParam deployLogParam, List<DeployLogParam.Env> envs, List<String> result) {
        // Each requested environment becomes an env-and-service clause; the clauses are joined by
        // OR so a log in any one of them matches.
        List<Criteria> criteriaList = envs.stream().map(item -> {
            String env = item.getEnv();
            String serviceId = item.getServiceId();
            return Criteria.where("deployParam.env").is(env).and("deployParam.envServiceId").is(serviceId);
        }).collect(Collectors.toList());
        Criteria criteria = new Criteria();
        criteria.orOperator(ArrayUtil.toArray(criteriaList, Criteria.class));

        // The application filter and the OR block are joined by AND; the result filter is added
        // only when values are given, so a null or empty list matches logs of any result.
        Criteria condition = new Criteria();
        List<Criteria> criteriList = ListUtil.toList(
                Criteria.where("application").is(deployLogParam.getApplication()),
                criteria
        );
        if (CollUtil.isNotEmpty(result)) {
            criteriList.add(Criteria.where("result").in(result));
        }
        // Sorting by date descending before the group is what makes first pick the newest log:
        // logs dated 10:00 and 12:00 for the same pair yield the 12:00 one.
        condition.andOperator(ArrayUtil.toArray(criteriList, Criteria.class));

        // 构建聚合查询
        MatchOperation matchOperation = Aggregation.match(condition);
        // 按时间字段降序排序
        SortOperation sortOperation = Aggregation.sort(Sort.by(Sort.Order.desc("date")));
        // 分组并获取每个组中的第一个文档
        GroupOperation groupOperation = Aggregation.group("deployParam.env", "deployParam.envServiceId")
                .first("$$ROOT").as("latestDocument");

        // 构建查询
        Aggregation aggregation = Aggregation.newAggregation(
                matchOperation,
                sortOperation,
                groupOperation
        );
        // 执行查询
        AggregationResults<Document> results = mongoTemplate.aggregate(aggregation, "deployLog", Document.class);
        // The grouped documents carry the pair in _id and the full log in latestDocument; callers
        // read only latestDocument.
        List<Document> mappedResults = results.getMappedResults();
        return mappedResults;
    }

    /**
     * 查询最新的发版日志
     *
     * @param application
     * @param envServiceId
     * @param result
     * @return
     */
    @Override
    public DeployExecutingInfo queryDeployLog(String application, String envServiceId, String result, String type) {
        // Sorted by date descending so findOne returns the newest log of this type for the
        // application and service, whatever its result.
        Query query = new Query(Criteria.where("application").is(application).and("type").is(type).and("deployParam.envServiceId").is(envServiceId))
                .with(Sort.by(Sort.Direction.DESC, "date"));
        DeployLog deployLog = mongoTemplate.findOne(query, DeployLog.class, "deployLog");
        // No log at all yields null, not an empty info object.
        if (deployLog == null) {
            return null;
        }
        DeployExecutingInfo deployExecutingInfo = new DeployExecutingInfo();
        deployExecutingInfo.setDeployTime(deployLog.getDate())
                .setDeployExecutor(deployLog.getUser())
                .setDeployNo(deployLog.getDeployNo())
                .setTargetTenantList(deployLog.getDeployParam().getTenantUsers())
                .setVersion(deployLog.getCompileData().getString("version"))
                .setDescription(deployLog.getCompileData().getString("description"));
        return deployExecutingInfo;
    }

    /**
     * 查询环境分版信息
     *
     * @param application
     * @param envServiceId
     * @param operate
     * @return
     */
    @Override
    public List<AppTenantResult> queryAppTenantResult(String application, String envServiceId, String operate) {
        // Reports, per tenant, the latest successful deploy of the application through the given
        // operate in the environment picked from the node.
        List<AppTenantResult> result = new ArrayList<>();
        TenantPipeLine tenantPipeLine = queryTenantPipelineByApplication(application);
        Node node = TenantPipelineHelper.findNodeByServiceId(tenantPipeLine, envServiceId);
        // The node is searched in the pipeline after enrichment, so an unknown envServiceId is
        // reported by name instead of failing later.
        if (node == null) {
            throw new BusinessException("找不到环境:" + envServiceId);
        }
        List<com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env> envs = node.getEnvs();

        // When the node has no environment for this operate, a blank Env is used and env is
        // whatever it holds, so the match below filters on that value.
        String env = envs.stream().filter(item -> operate.equals(item.getOperate())).findAny()
                .orElse(new com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env()).getEnv();

        MatchOperation match = Aggregation.match(Criteria.where("type").is(operate).and("application").is(application).and("deployParam.env").is(env).and("result").is("success"));

        // Unwinding turns a log sent to three tenants into three documents, one per tenant, so the
        // group can key on each tenant's id.
        UnwindOperation unwind = Aggregation.unwind("deployParam.tenantUsers");

        // Sorting after the unwind and before the group makes each tenant's first values come from
        // its newest successful deploy.
        SortOperation sort = Aggregation.sort(Sort.by(Sort.Direction.DESC, "date"));

        // 创建GroupOperation对象
        GroupOperation groupOperation = Aggregation.group("deployParam.tenantUsers.tenantId")
                .first("compileData.version")
                .as("latestVersion")
                .first("compileData.description")
                .as("description")
                .first("user").as("user")
                .first("date").as("date");


        // 创建AggregationPipeline对象
        Aggregation aggregation = Aggregation.newAggregation(match, unwind, sort, groupOperation);

        // 执行聚合操作
        AggregationResults<JSONObject> deployLogs = mongoTemplate.aggregate(aggregation, "deployLog", JSONObject.class);

        List<JSONObject> mappedResults = deployLogs.getMappedResults();

        // _id holds the grouped tenantId, and user is read as a nested object and converted to
        // AthenaUser.
        for (JSONObject mappedResult : mappedResults) {
            AppTenantResult appTenantResult = new AppTenantResult()
                    .setTenantId(mappedResult.getString("_id"))
                    .setDescription(mappedResult.getString("description"))
                    .setVersion(mappedResult.getString("latestVersion"))
                    .setDeployExecutor(mappedResult.getJSONObject("user").toJavaObject(AthenaUser.class))
                    .setDeployTime(mappedResult.getDate("date"));
            result.add(appTenantResult);
        }
        return result;
    }

    /**
     * For each application, lists the compile codes published successfully on the services above
     * envServiceId, with the latest production code first.
     */
    @Override
    public List<AppCompileDataResult> queryTestEnvCompileCodeList(List<String> applicationList, String envServiceId) {
        List<AppCompileDataResult> result = new ArrayList<>();
        // The pipeline is re-read for every application, because the DataAuth-guarded environment
        // query is keyed on the application.
        for (String application : applicationList) {
            //1. 获取当前环境的所有父级环境
            TenantPipeLine tenantPipeLine = queryTenantPipelineByApplication(application);
            List<String> parentEnvServiceIdList = TenantPipelineHelper.findAllParentServiceIds(tenantPipeLine, envServiceId);

            if (CollUtil.isNotEmpty(parentEnvServiceIdList)) {
                // Resolved before the code list is built, because it decides which entry is moved
                // to the front.
                String prodEnvLatestCompileCode = getProdEnvLatestCompileCode(application, tenantPipeLine, parentEnvServiceIdList);

                //2. 根据ServiceIdList查询所有环境的编译码
                List<DeployLog> deployLogs = mongoTemplate.find(
                        new Query(Criteria.where("deployParam.envServiceId").in(parentEnvServiceIdList)
                                .and("type").is("publish").and("application").is(application)
                                .and("result").is("success")
                        ), DeployLog.class, "deployLog");
                //3. 返回code码列表
                List<String> compileCodeList = deployLogs.stream()
                        .filter(item -> item.getCompileData() != null && StrUtil.isNotBlank(item.getCompileData().getString("code")))
                        .map(item -> item.getCompileData().getString("code")).collect(Collectors.toList());
                //4.将正式环境最新的编译码置于首位
                moveProdEnvLatestCompileCodeToFirst(prodEnvLatestCompileCode, compileCodeList);
                // The list can hold the same code more than once, since every successful log in
                // every parent service adds its code.
                AppCompileDataResult appCompileDataResult = new AppCompileDataResult().setApplication(application).setCompileCodeList(compileCodeList);
                result.add(appCompileDataResult);
            } else {
                // A service with no parents gets the single entry all in place of a code list, the
                // marker callers receive for no upstream restriction.
                AppCompileDataResult appCompileDataResult = new AppCompileDataResult().setApplication(application).setCompileCodeList(ListUtil.toList("all"));
                result.add(appCompileDataResult);
            }
        }

        return result;
    }

    /**
     * Moves the first occurrence of the code to index 0 and keeps the others in order: [x, y, z]
     * with code z becomes [z, x, y]. A blank code, or one not in the list, leaves the list
     * unchanged.
     */
    private void moveProdEnvLatestCompileCodeToFirst(String prodEnvLatestCompileCode, List<String> compileCodeList) {
        if(StrUtil.isNotBlank(prodEnvLatestCompileCode)){
            //找到元素prodEnvLatestCompileCode在列表中的索引
            int index = -1;
            for (int i = 0; i < compileCodeList.size(); i++) {
                if (compileCodeList.get(i).equals(prodEnvLatestCompileCode)) {
                    index = i;
                    break;
                }
            }
            //如果元素prodEnvLatestCompileCode在列表中找到了
            if (index > -1) {
                // 从列表中移除元素
                compileCodeList.remove(index);
                // 将元素插入到列表的开头
                compileCodeList.add(0, prodEnvLatestCompileCode);
            }
        }
    }

    /**
     * 获取正式环境最新的编译码
     *
     * @param application
     * @param tenantPipeLine
     * @param parentEnvServiceIdList
     * @return
     */
    private String getProdEnvLatestCompileCode(String application, TenantPipeLine tenantPipeLine, List<String> parentEnvServiceIdList) {
        //1. 查询发版环境正式环境最新的编译码
        Node node = TenantPipelineHelper.findNodeByServiceId(tenantPipeLine, parentEnvServiceIdList.get(parentEnvServiceIdList.size() - 1));
        // The switch environment of the last parent node is preferred as the production source;
        // publish is used only when the node has no switch environment.
        com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env envByOperate = node.getEnvByOperate("switch");
        if (envByOperate == null) {
            envByOperate = node.getEnvByOperate("publish");
        }

        // A one-environment request with result success makes queryDeployLogByEnv return at most
        // one row, for that env and service.
        DeployLogParam deployLogParam = new DeployLogParam();
        DeployLogParam.Env env = new DeployLogParam.Env();
        env.setEnv(envByOperate.getEnv());
        env.setServiceId(parentEnvServiceIdList.get(parentEnvServiceIdList.size() - 1));
        env.setOperate(envByOperate.getOperate());
        deployLogParam.setApplication(application)
                .setEnvs(ListUtil.toList(env))
                .setResult(ListUtil.toList("success"));

        //2. 查询日志列表
        List<DeployLogResult> deployLogResults = queryDeployLogByEnv(deployLogParam);
        // The filter on env picks that row; its compile code comes from the newest successful log.
        DeployLogResult deployLogResult = deployLogResults.stream()
                .filter(item -> item.getEnv().equals(env.getEnv()))
                .findAny().orElse(null);

        // A null here means no successful log in the chosen environment, so the publish
        // environment is tried next.
        if (deployLogResult != null) {
            String compileCode = deployLogResult.getCompileCode();
            return compileCode;
        }

        // 如果日志查询不到, 就使用发版环境的最新的编译code
        envByOperate = node.getEnvByOperate("publish");
        // The env object captured by the filter lambdas is reused and mutated, so the second
        // search and its filter both use the publish env.
        env.setEnv(envByOperate.getEnv());
        env.setOperate(envByOperate.getOperate());
        deployLogParam.setEnvs(ListUtil.toList(env));

        //2. 查询日志列表
        deployLogResults = queryDeployLogByEnv(deployLogParam);
        deployLogResult = deployLogResults.stream()
                .filter(item -> item.getEnv().equals(env.getEnv()))
                .findAny().orElse(null);

        // When the node had no switch environment this repeats the same publish query, and null is
        // returned if it again finds nothing.
        if (deployLogResult != null) {
            String compileCode = deployLogResult.getCompileCode();
            return compileCode;
        }
        return null;
    }

    @Override
    public List<EnvApp> queryAppListByEnvServiceId(String envServiceId, String operate) {
        // For publish, the candidate apps are all publish logs on the parent services; for any
        // other operate, the publish logs of this node's own publish environment.
        if ("publish".equals(operate)) {
            // 发版时, 拿到所有上级环境里面的发版日志
            TenantPipeLine tenantPipeLine = queryTenantPipelineByOperate(operate);

            List<String> parentServiceIds = TenantPipelineHelper.findAllParentServiceIds(tenantPipeLine, envServiceId);

            // No parents means no upstream limit, signalled by a single EnvApp named all.
            if (CollUtil.isEmpty(parentServiceIds)) {
                return ListUtil.toList(new EnvApp().setApplication("all"));
            }

            // Every publish log counts here regardless of result, and one EnvApp is produced per
            // log, so an application can appear more than once.
            List<DeployLog> deployLogs = mongoTemplate.find(
                    new Query(Criteria.where("deployParam.envServiceId").in(parentServiceIds).and("type").is("publish"))
                    , DeployLog.class
                    , "deployLog");
            return collectionAppCodeList(deployLogs);
        } else {
            // The pipeline is read with operate publish even in this branch, because the node's
            // publish environment is what holds the deployable versions.
            TenantPipeLine tenantPipeLine = queryTenantPipelineByOperate("publish");
            Node node = TenantPipelineHelper.findNodeByServiceId(tenantPipeLine, envServiceId);
            List<com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env> envs = node.getEnvs();
            com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env env = envs.stream().filter(item -> "publish".equals(item.getOperate())).findAny().orElse(null);
            // A node without a publish environment has nothing to list, so an empty list is
            // returned.
            if (env == null) {
                return new ArrayList<>();
            }
            // Sorting newest first makes each application's latest version appear before its older
            // ones in the returned list.
            Query query = new Query(Criteria.where("deployParam.env").in(env.getEnv()).and("type").is("publish"));
            query.with(Sort.by(Sort.Direction.DESC, "date"));
            List<DeployLog> deployLogs = mongoTemplate.find(query, DeployLog.class, "deployLog");
            return collectionAppCodeList(deployLogs);
        }
    }

    /**
     * 根据 operate 获取最新的环境信息
     *
     * @param operate
     * @return
     */
    @Override
    public List<Env> queryEnvsByOperate(String operate) {
        // Collects the env names from the pipeline enriched for this operate, then loads the full
        // Env documents that match those names.
        TenantPipeLine tenantPipeLine = queryTenantPipelineByOperate(operate);
        List<String> allEnvs = TenantPipelineHelper.getAllEnvs(tenantPipeLine);
        return mongoTemplate.find(new Query(Criteria.where("env").in(allEnvs)), Env.class, "env");
    }

    @Override
    public List<Node> queryAllNode() {
        // The node list is taken from the pipeline enriched for operate publish.
        TenantPipeLine tenantPipeLine = queryTenantPipelineByOperate("publish");
        return TenantPipelineHelper.getAllNode(tenantPipeLine);
    }

    /**
     * Expects compileData on each log; version and description are copied as-is, with no
     * de-duplication.
     */
    private List<EnvApp> collectionAppCodeList(List<DeployLog> deployLogs) {
        List<EnvApp> result = new ArrayList<>();
        for (DeployLog deployLog : deployLogs) {
            EnvApp envApp = new EnvApp();
            envApp.setApplication(deployLog.getApplication());
            envApp.setVersion(deployLog.getCompileData().getString("version"));
            envApp.setDescription(deployLog.getCompileData().getString("description"));
            result.add(envApp);
        }
        return result;
    }

    /**
     * 将env列表过滤后得出的结果集envsWithAuth，赋值给node
     *
     * @param node
     * @param envsWithAuth
     */
    public void filterAuth(Node node, List<Env> envsWithAuth, List<DeployServiceInfo> deployServiceInfos) {

        // Service details are copied exactly as in filterServiceInfo; a node without matching info
        // gets the blank fields of a new DeployServiceInfo.
        String serviceId = node.getServiceId();
        if (CollUtil.isNotEmpty(deployServiceInfos)) {
            DeployServiceInfo deployServiceInfo = deployServiceInfos.stream().filter(
                            dsi -> dsi.getServiceId().equals(serviceId))
                    .findFirst().orElse(new DeployServiceInfo());
            node.setServiceName(deployServiceInfo.getServiceName());
            node.setLang(deployServiceInfo.getLang());
            node.setFriendlyLinkList(deployServiceInfo.getFriendlyLinkList());
        }
        List<com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env> envs = node.getEnvs();
        // An explicit iterator is used so entries can be removed from the node's list while
        // walking it without a ConcurrentModificationException.
        for (Iterator<com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env> iterator = envs.iterator(); iterator.hasNext(); ) {
            com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env env = iterator.next();
            //设置不可见的是流水线配置
            if (!env.getVisible()) {
                // Environments that the pipeline configuration marks invisible are dropped from
                // the returned tree.
                iterator.remove();
            }
            // An env is enabled only when its env name and this node's serviceId both match a
            // visible Env. The operate and URL come from that Env, which overrides the pipeline's
            // own values.
            Env inAuth = inAuth(envsWithAuth, serviceId, env.getEnv());
            if (inAuth != null) {
                //设置可用以及可用按钮是环境管理权限决定的
                env.setOperate(inAuth.getOperate());
                env.setDisable(false);
                env.setUrl(inAuth.getUri());
            }
        }
        // Recursion applies the same copying and permission rules to every node below, using the
        // same env and service-info lists.
        List<Node> children = node.getChildren();
        if (CollUtil.isNotEmpty(children)) {
            for (Node child : children) {
                filterAuth(child, envsWithAuth, deployServiceInfos);
            }
        }
    }

    /**
     * 判断对应的env和service是否可见
     *
     * @param envs
     * @param serviceId
     * @param env
     * @return
     */
    private Env inAuth(List<Env> envs, String serviceId, String env) {
        // Linear scan; both env and serviceId must match, since the same env name can exist under
        // different services.
        for (Env item : envs) {
            if (item.getEnv().equals(env) && item.getServiceId().equals(serviceId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 根据同区域服务信息生成一份system的pipLine，保存至数据库后返回
     *
     * @return
     */
    private TenantPipeLine generateSystemPipeLine() {
        // Without same-area info an empty pipeline is returned and nothing is saved, so the next
        // call searches again.
        DeployServiceInfo sameAreaInfo = deployServiceInfoDao.getSameAreaInfo();
        if (sameAreaInfo == null) {
            return new TenantPipeLine().setGroups(new ArrayList<>());
        }
        // Each environment of the same-area service becomes one pipeline env with the same env
        // name, operate and URL.
        List<Env> envs = envService.queryEnvsByServiceId(sameAreaInfo.getServiceId());
        Node node = new Node().setServiceId(sameAreaInfo.getServiceId()).setServiceName(sameAreaInfo.getServiceName())
                .setLang(sameAreaInfo.getLang()).setFriendlyLinkList(sameAreaInfo.getFriendlyLinkList());
        List<com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env> piplineEnvList = new ArrayList<>();
        envs.forEach(env -> {
            com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env piplineEnv = new com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env().setEnv(env.getEnv()).setOperate(env.getOperate())
                    .setUrl(env.getUri());
            piplineEnvList.add(piplineEnv);
        });
        node.setEnvs(piplineEnvList);
        Group group = new Group().setGroupName(sameAreaInfo.getServiceName()).setNode(node);
        // The pipeline is built as a single group named after the service, holding one node with
        // no children, under tenantId SYSTEM.
        TenantPipeLine tenantPipeLineSys = new TenantPipeLine().setTenantId("SYSTEM").setGroups(Arrays.asList(group));
        // Returns whatever the DAO's insert returns, so the caller gets the saved record.
        return tenantPipeLineDao.insert(tenantPipeLineSys);
    }

    @Override
    public TenantPipeLine getTenantPipeLineByTenantId(String tenantId) {
        TenantPipeLine tenantPipeLine = tenantPipeLineDao.getTenantPipeLineByTenantId(tenantId);
        // No fallback to SYSTEM here, unlike getTenantPipeLine: a missing tenant record gives
        // null.
        if (tenantPipeLine == null) {
            return null;
        }
        // Only service details are refreshed; environments and visibility are returned as stored,
        // with no permission filtering.
        List<DeployServiceInfo> deployServiceInfos = deployServiceInfoDao.queryBriefDeployServiceInfo();
        for (Group group : tenantPipeLine.getGroups()) {
            filterServiceInfo(group.getNode(),deployServiceInfos);
        }
        return tenantPipeLine;
    }

    /**
     * 更新环境名
     * @param node 环境对象
     * @param deployServiceInfos 基本信息
     */
    private void filterServiceInfo(Node node, List<DeployServiceInfo> deployServiceInfos) {
        // Same lookup rule as filterAuth, including blank details when no service info matches,
        // but the node's environments are left untouched.
        String serviceId = node.getServiceId();
        if (CollUtil.isNotEmpty(deployServiceInfos)) {
            DeployServiceInfo deployServiceInfo = deployServiceInfos.stream().filter(
                            dsi -> dsi.getServiceId().equals(serviceId))
                    .findFirst().orElse(new DeployServiceInfo());
            node.setServiceName(deployServiceInfo.getServiceName());
            node.setLang(deployServiceInfo.getLang());
            node.setFriendlyLinkList(deployServiceInfo.getFriendlyLinkList());
        }
        List<Node> children = node.getChildren();
        if (CollUtil.isNotEmpty(children)) {
            for (Node child : children) {
                filterServiceInfo(child, deployServiceInfos);
            }
        }
    }

    /**
     * 插入租户级别环境
     * @param tenantPipeLine
     * @return
     */
    @Override
    public TenantPipeLine insert(TenantPipeLine tenantPipeLine) {
        // Only one pipeline per tenantId is allowed; a second insert for the same tenant throws.
        TenantPipeLine tpl = tenantPipeLineDao.getTenantPipeLineByTenantId(tenantPipeLine.getTenantId());
        if (tpl != null) {
            throw new BusinessException("租户级数据已存在，保存失败！");
        }
        return tenantPipeLineDao.insert(tenantPipeLine);
    }

    @Override
    public TenantPipeLine update(TenantPipeLine tenantPipeLine) {
        // Updating a tenant with no stored pipeline throws instead of creating one.
        TenantPipeLine tpl = tenantPipeLineDao.getTenantPipeLineByTenantId(tenantPipeLine.getTenantId());
        if (tpl == null) {
            throw new BusinessException("租户级数据不存在，更新失败！");
        }
        // The stored objectId is copied onto the incoming object so the DAO can update the
        // existing record instead of adding a new one.
        tenantPipeLine.setObjectId(tpl.getObjectId());
        return tenantPipeLineDao.update(tenantPipeLine);
    }

    @Override
    public void delete(String tenantId) {
        // Removes the tenant's own record; later reads for that tenant then fall back to the
        // SYSTEM pipeline.
        tenantPipeLineDao.delete(tenantId);
    }
}
