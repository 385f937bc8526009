/*
 * Implements tenant-level operations. It reads tenant records and application documents from two
 * MongoDB templates, caches each tenant's version across three layers (request header, Redis and
 * MongoDB), and checks a user's access to apps, scenes and job functions by combining results from
 * the CAC, IAM and screen services with stored documents. Many methods only wrap their argument in
 * a request map and pass it to kgService.doForwardToKg, usually under the key "param". Methods
 * that depend on the tenant version first get it from kgInnerService, then filter MongoDB queries
 * by both "version" and "code".
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.agiledataquery.clients.ATMCService;
import com.drarenor.athena.agiledataquery.clients.CACUtils;
import com.drarenor.athena.agiledataquery.clients.CacService;
import com.drarenor.athena.agiledataquery.clients.IamService;
import com.drarenor.athena.agiledataquery.clients.KgService;
import com.drarenor.athena.agiledataquery.constant.Constants;
import com.drarenor.athena.agiledataquery.context.DWServiceContext;
import com.drarenor.athena.agiledataquery.domain.TenantEntity;
import com.drarenor.athena.agiledataquery.domain.app.Application;
import com.drarenor.athena.agiledataquery.domain.app.TenantAppRelation;
import com.drarenor.athena.agiledataquery.domain.valueobject.VirtualTenantParams;
import com.drarenor.athena.agiledataquery.dto.AppAddPurchaseNoticeDTO;
import com.drarenor.athena.agiledataquery.dto.ApplicationFunctionPermissionResultDTO;
import com.drarenor.athena.agiledataquery.dto.IamUserJobFunctionPermissionResultDTO;
import com.drarenor.athena.agiledataquery.dto.InitMonitorRuleParam;
import com.drarenor.athena.agiledataquery.dto.ReportSceneDTOs;
import com.drarenor.athena.agiledataquery.dto.TenantAppNoticeDTO;
import com.drarenor.athena.agiledataquery.dto.TenantInitParam;
import com.drarenor.athena.agiledataquery.model.sence.PermissionSceneDTO;
import com.drarenor.athena.agiledataquery.service.ISceneService;
import com.drarenor.athena.agiledataquery.service.IScreenService;
import com.drarenor.athena.agiledataquery.service.ITenantService;
import com.drarenor.athena.agiledataquery.service.inner.DataPickService;
import com.drarenor.athena.agiledataquery.service.inner.KgInnerService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;
import com.drarenor.athena.agiledataquery.utils.I18nUtils;
import com.drarenor.athena.agiledataquery.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import static org.springframework.data.mongodb.core.query.Criteria.where;

/**
 * 租户相关服务实现
 *
 */
@Service
public class TenantServiceImpl implements ITenantService {

    private static final Logger log = LoggerFactory.getLogger(TenantServiceImpl.class);

    /**
     * Tenant-side MongoDB connection; of the shown methods, only the single-argument
     * postQueryPermissionSceneByCode reads from it.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    MongoTemplate mongoTemplateTenant;

    /**
     * Holds the cached tenant version for two hours per tenant; see getTenantVersion.
     */
    @Autowired
    StringRedisTemplate stringRedisTemplate;

    /**
     * System-side MongoDB connection, used for tenant records, applications and the user-scoped
     * data set lookup.
     */
    @Autowired
    @Qualifier("mongoTemplate")
    private MongoTemplate mongoTemplateSystem;

    @Autowired
    private KgService kgService;

    @Autowired
    private CacService cacService;

    @Autowired
    private ATMCService atmcService;

    @Autowired
    private KgInnerService kgInnerService;

    @Autowired
    private DataPickService dataPickService;

    @Autowired
    private CACUtils cacUtils;

    /**
     * iScreenService and screenService are the same interface injected twice; the three-argument
     * permission check uses iScreenService and the other two overloads use screenService.
     */
    @Autowired
    private IScreenService iScreenService;
    @Autowired
    private IScreenService screenService;
    @Autowired
    private ISceneService sceneService;
    @Autowired
    private IamService iamService;

    /**
     * 查询所有非基础平台的租户
     *
     * @return
     */
    @Override
    public List<TenantEntity> getAllTenant() {
        // `in(null, false)` matches documents whose ifCommon is false, null or absent, so only
        // tenants flagged ifCommon true are excluded.
        return mongoTemplateSystem.find(Query.query(where("ifCommon").in(null, false)), TenantEntity.class);
    }

    /**
     * 查询租户信息
     *
     * @return
     */
    @Override
    public TenantEntity getTenant(String tenantId) {
        // findOne returns null when no document has this tenantId.
        return mongoTemplateSystem.findOne(new Query(where("tenantId").is(tenantId)), TenantEntity.class);
    }

    /**
     * 获取租户版本
     *
     * @param tenantId
     * @return
     */
    @Override
    public String getTenantVersion(String tenantId) {
        // Set when reading the request context throws; from then on the header cache is neither
        // read nor written, and only Redis and MongoDB are used.
        boolean timedTask = false;
        String version = null;
        try {
            // The header key is the tenant id with "tenantVersion" appended, so tenant "t1" uses
            // "t1tenantVersion"; one request can therefore cache versions for several tenants.
            version = (String) DWServiceContext.getContext().getRequestHeader().get(tenantId + "tenantVersion");
        } catch (Exception e) {
            timedTask = true;
            log.info("getTenantVersion warn");
        }
        if (null != version) {
            return version;
        }
        // For tenant "t1" the Redis key is "knowledgegraph:SYSTEM:t1:tenantversion".
        String cacheKey = "knowledgegraph:SYSTEM:" + tenantId + ":tenantversion";
        version = stringRedisTemplate.opsForValue().get(cacheKey);
        if (null != version) {
            // A Redis hit is copied into the request header, so later calls in the same request
            // skip Redis.
            if (!timedTask)
                DWServiceContext.getContext().getRequestHeader().put(tenantId + "tenantVersion", version);
            return version;
        }
        TenantEntity tenantEntity = mongoTemplateSystem.findOne(new Query(where("tenantId").is(tenantId)), TenantEntity.class);
        if (null != tenantEntity && null != tenantEntity.getVersion()) {
            version = tenantEntity.getVersion();
        } else {
            // Used when the tenant record is missing or has no version. This fallback is also
            // written to Redis below, so the tenant reads "2.0" until the two-hour entry expires.
            version = "2.0";
            log.warn("P.KG.500.0006，message：{}", I18nUtils.getValue("knowledgegraph.tenantEmpty", tenantId));
        }
        // 2 * 60 * 60 = 7200 seconds, so the Redis entry lives for two hours.
        stringRedisTemplate.opsForValue().set(cacheKey, version, 2 * 60 * 60, TimeUnit.SECONDS);
        if (!timedTask)
            DWServiceContext.getContext().getRequestHeader().put(tenantId + "tenantVersion", version);
        return version;
    }

    /**
     * 删除虚拟租户，将数据同步至节点
     * @param virtualTenantParams
     */
    @Override
    public void postDeleteVirtualTenantToNodes(VirtualTenantParams virtualTenantParams) {
        // Serialising to JSON and parsing back turns the DTO's properties into map entries at the
        // top level, not nested under "param" as in most forwards here.
        Map<String,Object> requestBody = JSON.parseObject(JSON.toJSONString(virtualTenantParams), Map.class);
        kgService.doForwardToKg(requestBody);
    }

    /**
     * 初始化租户元数据
     *
     * @param param
     * @return
     */
    @Override
    public Object postInitTenantInfoV2(TenantInitParam param) {
        // The whole parameter object is sent as the single entry "param".
        Map<String, Object> req = new HashMap<>();
        req.put("param", param);
        return kgService.doForwardToKg(req);
    }


    /**
     * 清除租户元数据
     *
     * @param param
     * @return
     */
    @Override
    public Object postCleanTenantInfo(TenantInitParam param) {
        Map<String, Object> req = new HashMap<>();
        req.put("param", param);
        return kgService.doForwardToKg(req);
    }

    /**
     * 获取当前租户购买的app清单
     *
     * @return
     */
    @Override
    public List<String> getAppCodes() {
        // Takes the tenant from the current request context; the overload below takes an explicit
        // tenant id instead.
        String tenantId = AthenaUtils.getTenantId();
        return cacService.getAuthorizationsApplication(tenantId);
    }

    @Override
    public List<String> getAppCodes(String tenantId) throws DWBusinessException {
        return cacService.getAuthorizationsApplication(tenantId);
    }


    /**
     * 从业务模型获取所有可用app清单
     *
     * @return
     */
    @Override
    public Object getApps() {
        // Sends an empty body, so the forwarded call gets no parameters from this service.
        return kgService.doForwardToKg(new HashMap<String, Object>());
    }

    /**
     * 从业务模型获取所有待办和活动清单
     *
     * @return
     */
    @Override
    public Object getAllTaskAndActivity() {
        return kgService.doForwardToKg(new HashMap<String, Object>());
    }

    /**
     * 初始化租户默认规则
     *
     * @param param
     * @return
     */
    @Override
    public Object postInitMonitorRuleForExistsTenant(InitMonitorRuleParam param) {
        Map<String, Object> req = new HashMap<>();
        req.put("param", param);
        return kgService.doForwardToKg(req);
    }

    /**
     * 处理过期的app授权
     *
     * @param param
     * @return
     */
    @Override
    public Object postHandleTenantAppExpire(InitMonitorRuleParam param) {
        Map<String, Object> req = new HashMap<>();
        req.put("param", param);
        return kgService.doForwardToKg(req);
    }

    /*
     * 处理续约提醒
     * @param param
     * @return
     */
    @Override
    public Object postAppRenewNotice(InitMonitorRuleParam param) {
        Map<String, Object> req = new HashMap<>();
        req.put("param", param);
        return kgService.doForwardToKg(req);
    }




    /**
     * 处理新增采购信息告警规则配置
     *
     * @param appAddPurchaseNoticeDTO 参数
     */
    @Override
    public Object postAppAddPurchaseNotice(AppAddPurchaseNoticeDTO appAddPurchaseNoticeDTO) {
        // Like postDeleteVirtualTenantToNodes, this flattens the DTO's fields into the top level
        // of the request map.
        Map<String, Object> req = JSON.parseObject(JSON.toJSONString(appAddPurchaseNoticeDTO), Map.class);
        return kgService.doForwardToKg(req);
    }

    /**
     * 处理租户过期提醒逻辑
     *
     * @param param
     * @return
     */
    @Override
    public Object postTenantExpiredNotice(TenantAppNoticeDTO param) {
        Map<String, Object> req = new HashMap<>();
        req.put("param", param);
        return kgService.doForwardToKg(req);
    }

    /**
     * 处理租户材料包余量提醒逻辑
     *
     * @param param
     * @return
     */
    @Override
    public Object postTenantAppMaterialRemainNotice(TenantAppNoticeDTO param) {
        Map<String, Object> req = new HashMap<>();
        req.put("param", param);
        return kgService.doForwardToKg(req);
    }

    /**
     * 处理租户增购续约提醒逻辑
     *
     * @param param
     * @return
     */
    @Override
    public Object postTenantAppRenewNotice(TenantAppNoticeDTO param) {
        Map<String, Object> req = new HashMap<>();
        req.put("param", param);
        return kgService.doForwardToKg(req);
    }

    /**
     * 定时检查 用户完整性
     */
    @Override
    public Object getUserIntegrityCheck() {
        return kgService.doForwardToKg(new HashMap<>());
    }


    /**
     * 模拟通知超级管理员用户完整性检查结果
     * @param param
     */
    @Override
    public void postMockNoticeSuperAdminUserIntegrityCheckResult(JSONObject param) {
        // Calls the ATMC client directly instead of forwarding to the knowledge graph service.
        atmcService.noticeSuperAdminUserIntegrityCheckResult(param);
    }

    @Override
    public Object getAppsInfo() {
        // Combines the tenant's initialized app relations with the current tenant version into one
        // map with the keys "tenantAppInfos" and "tenantVersion".
        Map<String, Object> appInfo = new HashMap<>();
        List<TenantAppRelation> tenantAppRelations = dataPickService.tenantInitializedApps(AthenaUtils.getTenantId());
        appInfo.put("tenantAppInfos",tenantAppRelations);
        appInfo.put("tenantVersion",kgInnerService.currentTenantVersion());
        return appInfo;
    }

    @Override
    public Object getUserAppAuth() {
        String userId = AthenaUtils.getUserId();
        // Unlike the one-argument overload, this throws when the context has no user id instead of
        // falling back.
        if(StringUtils.isEmpty(userId)){
            throw new DWBusinessException("userId is empty");
        }
        return getUserAppAuth(userId);
    }

    @Override
    public Object getUserAppAuth(String userId) {
        // A null or empty argument falls back to the context user, so callers may pass "" to mean
        // the current user.
        if(StringUtils.isEmpty(userId)){
            userId = AthenaUtils.getUserId();
        }

        Map<String, Object> tenantAppInfos = new HashMap<>();
        List<String> appCodes = cacUtils.getAppAuth(userId);

        tenantAppInfos.put("appCodes",cacUtils.getAppAuth(userId));
        tenantAppInfos.put("tenantVersion",kgInnerService.currentTenantVersion());
        tenantAppInfos.put("tenantId", AthenaUtils.getTenantId());
        tenantAppInfos.put("userId",userId);
        // The "applications" key is present only when the user has at least one authorised app;
        // its entries are raw documents from the "application" collection, not filtered by tenant
        // version.
        if(CollectionUtils.isNotEmpty(appCodes)){
            List<Map> applications = mongoTemplateSystem.find(Query.query(where("code").in(appCodes)), Map.class, "application");
            tenantAppInfos.put("applications",applications);
        }

        return tenantAppInfos;
    }

    @Override
    public List<Application> getUserMetricApplication() {
        // Defaults to type "1", which restricts results to the metric-style app types below.
        return getUserMetricApplication("1");
    }

    @Override
    public List<Application> getUserMetricApplication(String type) throws DWBusinessException {
        String userId = AthenaUtils.getUserId();
        return getUserMetricApplication(type,userId);
    }

    @Override
    public List<Application> getUserMetricApplication(String type,String userId) throws DWBusinessException {
        if(StringUtils.isEmpty(userId)){
            userId = AthenaUtils.getUserId();
        }
        String tenantVersion = kgInnerService.currentTenantVersion();

        List<String> appCodes = cacUtils.getAppAuth(userId);
        // Only type "1" filters by appType Constants.six or Constants.twelve; any other value,
        // including null, returns every authorised app of the tenant version.
        if(StringUtils.equals(type,"1")){
            return mongoTemplateSystem.find(Query.query(where("version").is(tenantVersion).and("code").in(appCodes)
                            .and("appType").in(Constants.six, Constants.twelve)), Application.class);
        }else{
            return mongoTemplateSystem.find(Query.query(where("version").is(tenantVersion).and("code").in(appCodes)),Application.class);
        }
    }


    /**
     * 获取租户下所有指数,先查租户appCodes，
     * 再查对应的应用中包含的指数
     * @return
     */
    @Override
    public List<Application> getTenantMetricApplication(){
        String tenantId = AthenaUtils.getTenantId();
        String tenantVersion = kgInnerService.currentTenantVersion();
        // Uses the tenant's purchased apps rather than one user's authorisations, so the result
        // can include apps the current user cannot open.
        List<String> appCodes = cacService.getAuthorizationsApplication(tenantId);
        return mongoTemplateSystem.find(Query.query(where("version").is(tenantVersion).and("code").in(appCodes)
                        .and("appType").in(Constants.six, Constants.twelve)), Application.class);
    }


    @Override
    public Object getQuerySceneByTenant() {
        return kgService.doForwardToKg(new HashMap<>());
    }

    @Override
    public Object getSystemTenantServiceConfig(String tenantId,String serviceName){
        // Both values are forwarded as they are; null values are put into the map unchanged.
        Map<String, Object> req = new HashMap<>();
        req.put("tenantId",tenantId);
        req.put("serviceName",serviceName);
        return kgService.doForwardToKg(req);
    }

    @Override
    public Object postQueryPermissionSceneByCode(List<String> codes) throws NoSuchFieldException, IllegalAccessException {
        String tenantVersion = kgInnerService.currentTenantVersion();
        String userId = AthenaUtils.getUserId();
        // Data sets come from the tenant database, filtered by the current tenant version and the
        // requested codes.
        List<ReportSceneDTOs> dataSets = mongoTemplateTenant.find(Query.query(where("version").is(tenantVersion).and("code").in(codes))
                , ReportSceneDTOs.class, "agiledatainquiry_data_set");
        List<PermissionSceneDTO> reportScenes = new ArrayList<>();
        // When at least one data set matches, the answer is built locally, and requested codes
        // with no data set are simply left out; only when none match is the request forwarded.
        if(CollectionUtils.isNotEmpty(dataSets)){
            List<String> applicationCodes = dataSets.stream().map(d -> d.getAppCode()).distinct().collect(Collectors.toList());
            // Permissions are fetched once for all distinct app codes of the matched data sets,
            // with an empty type list.
            List<String> permissionCodes = screenService.getUserPermissionScreen(userId, new ArrayList<>(), applicationCodes);
            reportScenes = dataSets.stream().map(scene -> {
                // Example: codes [A, B] both found and the permission list [A] gives A authorised
                // true and B authorised false.
                boolean isAuthorized = permissionCodes.contains(scene.getCode());
                PermissionSceneDTO dto = new PermissionSceneDTO();
                dto.setCode(scene.getCode());
                dto.setSceneTitle(scene.getName());
                dto.setIsAuthorized(isAuthorized);
                return dto;
            }).collect(Collectors.toList());
            return sceneService.getTranslateContent(reportScenes);
        }
        Map<String, Object> req = new HashMap<>();
        req.put("codes",codes);
        return kgService.doForwardToKg(req);
    }


    @Override
    public Object postQueryPermissionSceneByCode(String userId, List<String> appCodes, List<String> codes) throws DWBusinessException {
        // An empty app list or code list short-circuits to an empty list without calling the
        // screen service.
        if (CollectionUtils.isEmpty(appCodes) || CollectionUtils.isEmpty(codes)) {
            return Collections.emptyList();
        }

        // Only permissions of type "scene" and "metric" are considered.
        List<String> permissionCodes = iScreenService.getUserPermissionScreen(userId, Arrays.asList("scene", "metric"), appCodes);
        if (CollectionUtils.isEmpty(permissionCodes)) {
            return Collections.emptyList();
        }
        // Returns the requested codes the user may see, in request order; codes [s1, s2, s3] with
        // permissions [s2, m1] give [s2], and duplicate requested codes stay duplicated.
        return codes.stream().filter(permissionCodes::contains).collect(Collectors.toList());
    }

    @Override
    public Object postQueryPermissionSceneByCode(List<String> codes,String userId) throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
        String tenantVersion = kgInnerService.currentTenantVersion();
        // Same flow as the single-argument overload, but it reads the system database and checks
        // the given user instead of the context user.
        List<ReportSceneDTOs> dataSets = mongoTemplateSystem.find(Query.query(where("version").is(tenantVersion).and("code").in(codes))
                , ReportSceneDTOs.class, "agiledatainquiry_data_set");
        List<PermissionSceneDTO> reportScenes = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(dataSets)){
            List<String> applicationCodes = dataSets.stream().map(ReportSceneDTOs::getAppCode).distinct().collect(Collectors.toList());
            List<String> permissionCodes = screenService.getUserPermissionScreen(userId, new ArrayList<>(), applicationCodes);
            reportScenes = dataSets.stream().map(scene -> {
                boolean isAuthorized = permissionCodes.contains(scene.getCode());
                PermissionSceneDTO dto = new PermissionSceneDTO();
                dto.setCode(scene.getCode());
                dto.setSceneTitle(scene.getName());
                dto.setIsAuthorized(isAuthorized);
                return dto;
            }).collect(Collectors.toList());
            return sceneService.getTranslateContent(reportScenes);
        }
        Map<String, Object> req = new HashMap<>();
        req.put("codes",codes);
        // The fallback forward also carries the user id, unlike the single-argument overload.
        req.put("userId",userId);
        return kgService.doForwardToKg(req);
    }

    @Override
    public Object postQueryProductLineByApp(List<String> appCodes) {
        // An empty or null list gives an empty map, with no tenant lookup.
        if (CollectionUtils.isEmpty(appCodes)) {
            return Collections.emptyMap();
        }
        String tenantId = AthenaUtils.getTenantId();
        // Resolves the version through getTenantVersion with the context tenant id rather than
        // currentTenantVersion.
        final String tenantVersion = kgInnerService.getTenantVersion(tenantId);
        Query query = Query.query(where("code").in(appCodes).and("version").is(tenantVersion));
        final List<Application> applications = mongoTemplateSystem.find(query, Application.class);
        // Maps each requested code to its application's product lines; appCodes [a, b, a] with
        // only "a" stored as [p1] give {a: [p1], b: []}. The merge function keeps the first entry
        // for a repeated code, and a null product line list also becomes an empty list because
        // Optional.map turns null into empty.
        return appCodes.stream()
                .collect(Collectors.toMap(
                        appCode -> appCode,
                        appCode -> (List) applications.stream()
                                .filter(application -> application.getCode().equals(appCode))
                                .findFirst()
                                .map(Application::getProductLines)
                                .orElse(Collections.emptyList()),
                        (existing, replacement) -> existing  // 处理重复的key
                ));
    }

    /**
     * 删除过期的TenantAppRelation表中过期超过XX天的数据
     */
    @Override
    public void postHandleTenantAppExpireRetainDaysAfter(){
        // Sends an empty body; the retention period is not set by this service.
        kgService.doForwardToKg(new HashMap<>());
    }
    @Override
    public void getTenantUsersIntegrityCheck(){
        // Sends an empty body, like getUserIntegrityCheck.
        kgService.doForwardToKg(new HashMap<>());
    }

    @Override
    public ApplicationFunctionPermissionResultDTO queryApplicationFunctionPermission(String appCode) {
        log.info("queryApplicationFunctionPermission appCode:{}",appCode);
        String tenantVersion = kgInnerService.currentTenantVersion();
        Criteria criteria = new Criteria();
        criteria.and("code").is(appCode)
                .and("version").is(tenantVersion);
        List<Application> applications = mongoTemplateSystem.find(new Query(criteria), Application.class);
        // Returns null, not an empty result, when no application has this code in the current
        // tenant version.
        if(CollectionUtils.isEmpty(applications)){
            return null;
        }
        // The user's authorised app codes decide below whether the "intelligent-analyst" module is
        // hidden.
        List<String> appCodes = cacUtils.getAppAuth(AthenaUtils.getUserId());
        log.info("queryApplicationFunctionPermission applications:\n {}",JSON.toJSONString(applications));
        ApplicationFunctionPermissionResultDTO result = new ApplicationFunctionPermissionResultDTO();
        applications.forEach(app -> {
            // `&&` binds tighter than `||`, so this means (type six with system "dataset") or type
            // twelve; any other combination leaves method unchanged, and a later application
            // overwrites an earlier one.
            if(Constants.six.equals(app.getAppType()) && "dataset".equals(app.getAppSystem())
                || Constants.twelve.equals(app.getAppType())){
                result.setMethod("dataset");
            }
            if(Constants.six.equals(app.getAppType()) && "metric".equals(app.getAppSystem())){
                result.setMethod("metric");
            }
            // Function modules and module info come from the last application in the list.
            result.setFunctionModules(app.getFunctionModules());
            result.setModuleInfo(app.getModuleInfo());
            // Only when the user has some authorised apps and "1216700ALL000003" is not one of
            // them is "intelligent-analyst" removed; with no authorised apps nothing is removed.
            // The removal acts on the collections returned by the application's getters.
            if(CollectionUtils.isNotEmpty(appCodes) && !appCodes.contains("1216700ALL000003")){
                if(ObjectUtils.isNotEmpty(result.getFunctionModules())){
                    result.getFunctionModules().remove("intelligent-analyst");
                }
                if(ObjectUtils.isNotEmpty(result.getModuleInfo())){
                    result.getModuleInfo().remove("intelligent-analyst");
                }
            }
        });
        return result;
    }

    @Override
    public JSONObject queryUserJobFunctionPermissions(String appCode) {
        log.info("queryUserJobFunctionPermissions appCode:{}",appCode);
        String userId = AthenaUtils.getUserId();
        String token = AthenaUtils.getHeaderToken();
        JSONObject jsonObject = new JSONObject();
        try {
            // The permission lookup runs before the super-admin check, so it is made even for
            // super admins.
            Object userPermission = iamService.getUserPermission(appCode, userId, token);
            // 判断用户是否为超级管理员
            boolean superAdmin = iamService.isSuperAdmin(userId, token);
            // A super admin gets only {"superAdmin": true}, with no per-function keys.
            if (BooleanUtils.isTrue(superAdmin)) {
                jsonObject.put("superAdmin", true);
                return jsonObject;
            }
            log.info("queryUserJobFunctionPermissions iam result:\n{}",JsonUtil.toJsonString(userPermission));
            JSONObject res = JsonUtil.toObject(JsonUtil.toJsonString(userPermission), JSONObject.class);
            // A non-200 code gives an empty object. A missing code makes the Integer unboxing
            // throw, which the catch below turns into the same empty result.
            if (res == null || res.getObject("code",Integer.class) != HttpStatus.OK.value()) {
                return jsonObject;
            }
            List<IamUserJobFunctionPermissionResultDTO> list = JsonUtil.toObject(res.getString("data"), new TypeReference<List<IamUserJobFunctionPermissionResultDTO>>() {
            });
            if (!CollectionUtils.isEmpty(list)) {
                // Keeps only permissions whose target contains "ask-mode" and whose effect is
                // "allow".
                list.stream().filter(permission -> permission.getTarget() != null && permission.getTarget().contains("ask-mode")).filter(permission -> "allow".equals(permission.getEffect())).forEach(permission -> {
                    // 获取权限id，便于拼接
                    String id = permission.getId() + "_";
                    Map<String, Object> conditions = permission.getConditions();

                    // Conditions are looked up by the full target string; a permission with no
                    // entry for it is skipped by the return below, which only ends this lambda
                    // call.
                    Object o1 = conditions.get(permission.getTarget());
                    if(null == o1){ return; }
                    JSONObject object = JsonUtil.toObject(o1.toString(), JSONObject.class);
                    if (object != null) {
                        object.forEach((key, value) -> {
                            // Any value other than the string "allow" becomes false.
                            jsonObject.put(id + key, "allow".equals(value));
                        });
                    }
                });
            }
        } catch (Exception e) {
            // Any failure is logged, and the entries added so far are still returned.
            log.error("queryUserJobFunctionPermissions error:\n{}",e.getMessage(),e);
        }
        return jsonObject;
    }

    /**
     * 查询关联应用的租户及其版本
     */
    @Override
    public Object queryTenantByAppCode(String appCode) {
        Map<String, Object> req = new HashMap<>();
        // Only the app code is forwarded; tenant and version come from the knowledge graph side.
        req.put("appCode", appCode);
        return kgService.doForwardToKg(req);
    }
}
