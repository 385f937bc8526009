/*
 * Manages tenants of the knowledge graph across their app licences. It initializes a tenant for an
 * application, and it starts, pauses, restores and purges the tenant's monitor-rule configurations
 * as licences start, expire, renew or lapse for good. It also runs user integrity checks and
 * answers tenant- and user-scoped queries about apps, big screens, scenes and product lines.
 * Initialization runs under a per-tenant Redis lock and steps through a fixed sequence, folding
 * each step's outcome into a short flag that also decides which steps run on a later call. Shared
 * definitions come from the system Mongo template, per-tenant configurations from the tenant
 * template, and several reads go to a remote metadata service. The scheduled expiry, clean and
 * integrity jobs each take their own Redis lock, publish JSON events on the appExpireChange
 * exchange and then edit the stored monitor-rule configurations.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.domain.component.bo.ComponentBO;
import com.drarenor.athena.domain.component.bo.ComponentStructuredListType;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.domain.log.OperationRecord;
import com.drarenor.athena.domain.log.OperationRecordType;
import com.drarenor.athena.kg.activity.Activity;
import com.drarenor.athena.kg.authority.AppAuthorizationsResponse;
import com.drarenor.athena.kg.authority.AppPurchaseInfo;
import com.drarenor.athena.domain.monitorRule.EocMapDTO;
import com.drarenor.athena.domain.monitorRule.MonitorRuleProductConfig;
import com.drarenor.athena.domain.monitorRule.MonitorRuleTenantConfig;
import com.drarenor.athena.kg.monitorRule.TriggerDTO;
import com.drarenor.athena.kg.report.hz.model.sence.BigScreenViewDTO;
import com.drarenor.athena.kg.report.hz.model.sence.PermissionSceneDTO;
import com.drarenor.athena.kg.report.hz.model.sence.ReportSceneDTO;
import com.drarenor.athena.kg.report.hz.model.userScreen.UserScreenConfig;
import com.drarenor.athena.kmservice.action.execution.ProductNameResolver;
import com.drarenor.athena.kmservice.cache.old.Cache;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.utils.IAMUtils;
import com.drarenor.athena.knowledgegraph.action.dao.TenantServiceConfigDAO;
import com.drarenor.athena.knowledgegraph.app.LicenseKeyManager;
import com.drarenor.athena.knowledgegraph.cache.CacheService;
import com.drarenor.athena.knowledgegraph.clients.CACUtils;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.knowledgegraph.clients.EocService;
import com.drarenor.athena.knowledgegraph.component.ComponentInitManager;
import com.drarenor.athena.knowledgegraph.component.ComponentManager;
import com.drarenor.athena.knowledgegraph.domain.ComponentStructuredList;
import com.drarenor.athena.knowledgegraph.domain.MonitorRule;
import com.drarenor.athena.knowledgegraph.domain.TenantAppRelation;
import com.drarenor.athena.knowledgegraph.domain.TenantEntity;
import com.drarenor.athena.knowledgegraph.domain.config.ProductTemplateTenant;
import com.drarenor.athena.knowledgegraph.domain.mechanism.ParadigmInitConfig;
import com.drarenor.athena.knowledgegraph.domain.rule.TenantServiceConfig;
import com.drarenor.athena.knowledgegraph.domain.valueobject.VirtualTenantParams;
import com.drarenor.athena.knowledgegraph.dto.TenantAppNoticeDTO;
import com.drarenor.athena.knowledgegraph.dto.report.ReportSceneDTOs;
import com.drarenor.athena.knowledgegraph.dto.report.dataSubscription.DataSubscriptionRule;
import com.drarenor.athena.knowledgegraph.po.InitMonitorRuleParam;
import com.drarenor.athena.knowledgegraph.po.TenantInitParam;
import com.drarenor.athena.knowledgegraph.po.TenantInitResp;
import com.drarenor.athena.knowledgegraph.po.dap.RespObject;
import com.drarenor.athena.knowledgegraph.po.dap.RespStringList;
import com.drarenor.athena.knowledgegraph.po.dap.RespTenantEntity;
import com.drarenor.athena.knowledgegraph.po.dap.RespTenantEntityList;
import com.drarenor.athena.knowledgegraph.rule.MonitorRuleConfigService;
import com.drarenor.athena.knowledgegraph.rule.MonitorRuleManager;
import com.drarenor.athena.knowledgegraph.service.ATMCService;
import com.drarenor.athena.knowledgegraph.service.AppMetaCaller;
import com.drarenor.athena.knowledgegraph.service.DataMapService;
import com.drarenor.athena.knowledgegraph.service.IIMService;
import com.drarenor.athena.knowledgegraph.service.ILevelService;
import com.drarenor.athena.knowledgegraph.service.IScreenService;
import com.drarenor.athena.knowledgegraph.service.ITenantService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.OperationUnitService;
import com.drarenor.athena.knowledgegraph.service.RedisLock;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.synonym.domain.BigScreenViewConfig;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;
import com.drarenor.athena.knowledgegraph.utils.OperationRecordUtil;
import com.drarenor.athena.knowledgegraph.utils.TenantInitResultUtil;
import com.drarenor.athena.repository.neo4j.MonitorRuleRepository;
import com.drarenor.athena.repository.neo4j.TaskRepository;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.neo4j.ogm.transaction.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * 租户服务
 * @desc 对租户的一些操作相关
 **/
@Lang
@Service
public class TenantService implements ITenantService {
    private static final Logger log = LoggerFactory.getLogger(TenantService.class);
    /**
     * Mongo template for shared definitions: tenant entities, tenant–app relations, applications,
     * product template tenants, paradigm init configs and application relations are all read from
     * or written to it.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;
    /**
     * Mongo template for per-tenant data: the monitorRuleTenantConfig, paradigmCondition and
     * mechanism collections, user screen configs and big-screen view configs are all read from or
     * written here.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;
    @Autowired
    SessionFactory sessionFactory;
    /**
     * Optional Neo4j session factories for two further graph domains. They stay null when no such
     * bean exists, and every graph helper in this class returns early on a null factory, so the
     * service still works without them.
     */
    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain1")
    SessionFactory sessionFactoryDomain1;
    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain2")
    SessionFactory sessionFactoryDomain2;
    @Autowired
    private AppService applicationService;
    @Autowired
    DutyService dutyService;
    @Autowired
    MechanismService mechanismService;
    @Autowired
    CacService cacService;
    @Autowired
    TaskService taskService;
    @Autowired
    TaskRepository taskRepository;
    @Autowired
    AppService appService;
    @Autowired
    LicenseKeyManager licenseKeyManager;
    @Autowired
    ProductNameResolver productNameResolver;
    @Autowired
    IamService iamService;
    @Autowired
    DataMapService dataMapService;
    @Autowired
    KgInnerService kgInnerService;
    @Autowired
    MonitorRuleRepository monitorRuleRepository;
    @Autowired
    MonitorRuleConfigService monitorRuleConfigService;
    @Autowired
    OperationUnitService operationUnitService;
    /**
     * Distributed lock: tryLock returns a token string and callers treat null as not acquired.
     * unlock is given that same token, so each caller keeps it and releases only when it holds
     * one.
     */
    @Autowired
    RedisLock redisLock;
    @Autowired
    CacheService cacheService;
    @Lazy
    @Autowired
    ILevelService levelService;
    @Autowired
    ComponentInitManager componentInitManager;
    @Autowired
    IAMUtils iamUtils;
    /**
     * RabbitMQ template used to publish the expire, renew and clean events on the appExpireChange
     * exchange.
     */
    @Autowired
    @Qualifier("kgrabbitTemplate")
    RabbitTemplate rabbitTemplate;
    @Autowired
    ComponentManager componentManager;
    @Autowired
    EocService eocService;
    @Autowired
    ATMCService atmcService;
    @Lazy
    @Autowired
    IIMService imService;
    @Autowired
    KgProductService productService;
    @Autowired
    OperationRecordUtil recordUtil;
    @Autowired
    DataSubscriptionService dataSubscriptionService;
    @Autowired
    CACUtils cacUtils;
    @Autowired
    private TenantServiceConfigDAO tenantServiceConfigDAO;
    @Autowired
    SceneService sceneService;
    @Lazy
    @Autowired
    IScreenService iScreenService;
    @Autowired
    MonitorRuleManager monitorRuleManager;
    @Autowired
    private DataPickService dataPickService;
    /**
     * Client for the remote metadata service. Each call names a path and an HTTP method and maps
     * the reply into a response wrapper, and getResponse yields the payload.
     */
    @Autowired
    AppMetaCaller appMetaCaller;
    @Autowired
    private ScreenService screenService;
    /**
     * Fetches every tenant through the metadata service's /tenant/allTenant path. The scheduled
     * user integrity check takes its tenant list from here.
     */
    @Override
    public List<TenantEntity> getAllTenant() {
        RespTenantEntityList respTenantEntity = appMetaCaller.call("/tenant/allTenant", "get", null, RespTenantEntityList.class);
        return respTenantEntity.getResponse();
    }

    /**
     * Finds the tenants related to one app code and loads their TenantEntity documents from the
     * system store. Tenant ids are deduplicated first, so a tenant related twice is matched once,
     * and an app with no relations gives an empty id list and thus an empty result.
     */
    @Override
    public List<TenantEntity> queryTenantByAppCode(String appCode) {
        List<String> tenantIds = dataPickService.getTenantAppRelationByAppCode(Collections.singletonList(appCode)).stream()
                .map(TenantAppRelation::getTenantId).distinct().collect(Collectors.toList());
        return mongoTemplate.find(Query.query(Criteria.where("tenantId").in(tenantIds)), TenantEntity.class);
    }

    /**
     * Reads one tenant through the metadata service. Initialization treats a null result as a
     * tenant not yet known there and falls back to version 2.0.
     */
    @Override
    public TenantEntity getTenant(String tenantId) {
        RespTenantEntity respTenantEntity = appMetaCaller.call("/tenant/tenant", "get", AppMetaCaller.of("tenantId", tenantId), RespTenantEntity.class);
        return respTenantEntity.getResponse();
    }

    /**
     * Delegates to the inner service. Init, the rule start-up for existing tenants and the
     * product-line query all take the tenant's graph version from this source.
     */
    @Override
    public String getTenantVersion(String tenantId) {
        return kgInnerService.getTenantVersion(tenantId);
    }

    @Override
    public Object postConnectVirtualTenantToNodes(VirtualTenantParams virtualTenantParams)
            throws DWArgumentException {
        return null;
    }

    /**
     * 获取公共应用，非公共应用或不存在时抛出异常
     */
    private Application getApplication(String appCode) throws DWBusinessException {
        // espCommon has no stored application record, so it is built in memory as a common app.
        // Every other code is looked up, and anything missing or not flagged common is rejected
        // below.
        Application appEntity;

        if ("espCommon".equals(appCode)) {
            appEntity = new Application();
            appEntity.setCode("espCommon");
            appEntity.setCommonApp(true);
        } else {
            appEntity = appService.getApplicationByCode(appCode);
        }

        // A null commonApp flag counts as not common, so only an explicit true passes; all three
        // failures raise the same argument exception.
        if (appEntity == null || null == appEntity.getCommonApp() || !appEntity.getCommonApp()) {
            log.error("appEntity节点不存在或者appEntity节点中nameSpace为空，或非公共应用，请先创建后再初始化!");
            throw new DWArgumentException("appEntity", I18nUtils.getValue("knowledgegraph.appEntity.notExist"));
        }

        return appEntity;
    }

    /**
     * Links the tenants of one tenant version to one app version's monitor rules, activities and
     * actions in the given graph domain, all in one transaction. A node belongs to the app when
     * its nameSpace or relation_namespace equals appNameSpace, or its athena_namespace equals the
     * app code. A null factory makes it return at once.
     */
    private void createVirtualRelation(SessionFactory sessionFactory, String appNameSpace, String application,
                                       String appVersion, String tenantVersion) throws DWArgumentException {

        if (sessionFactory == null) {
            return;
        }

        // Only non-common tenants of this version are loaded, since the common tenant node is
        // matched by ifCommon:true in the Cypher below. The in(null, false) condition also picks
        // up documents with no ifCommon field, as Mongo's $in with null matches missing fields.
        List<TenantEntity> tenantEntities = mongoTemplate.find(new Query(Criteria.where("version").is(tenantVersion).and("ifCommon").in(null, false)), TenantEntity.class);

        Session session = sessionFactory.openSession();
        Transaction transaction = session.beginTransaction();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("tenantVersion", tenantVersion);
            params.put("appVersion", appVersion);
            params.put("appNameSpace", appNameSpace);
            params.put("application", application);
            // First pass: nodes with neither inclusionTenant nor notInclusionTenant are open to
            // everyone and are attached to the common tenant node of the version. MERGE keeps a
            // repeated run from creating duplicate relationships.
            session.query("match (te:TenantEntity{ifCommon:true,version:$tenantVersion}) match (monitorRule:MonitorRule) where monitorRule.version=$appVersion and (monitorRule.nameSpace=$appNameSpace or monitorRule.athena_namespace = $application or monitorRule.relation_namespace = $appNameSpace) and (monitorRule.inclusionTenant is null and monitorRule.notInclusionTenant is null) merge (te)-[:USE]->(monitorRule)", params);
            session.query("match (te:TenantEntity{ifCommon:true,version:$tenantVersion}) match (activity:Activity) where activity.version=$appVersion and (activity.nameSpace=$appNameSpace or activity.athena_namespace = $application or activity.relation_namespace = $appNameSpace) and (activity.inclusionTenant is null and activity.notInclusionTenant is null) merge (te)-[:ACTIVITY]->(activity)", params);
            session.query("match (te:TenantEntity{ifCommon:true,version:$tenantVersion}) match (action:Action) where action.version=$appVersion and (action.nameSpace=$appNameSpace or action.athena_namespace = $application or action.relation_namespace = $appNameSpace) and (action.inclusionTenant is null and action.notInclusionTenant is null) merge (te)-[:ACTION]->(action)", params);
            // Tenant ids come from Mongo rather than the graph. Empty ids are dropped and
            // duplicates removed, and the list is passed as one Cypher parameter.
            List<String> tenantIdList = tenantEntities.stream().filter(e -> StringUtils.isNotEmpty(e.getTenantId())).map(TenantEntity::getTenantId).distinct().collect(Collectors.toList());

            params.put("tenantIdList", tenantIdList);
            // Second pass, per tenant: a tenant gets its own edge when it is listed in the node's
            // inclusionTenant, or when the node has a notInclusionTenant list that does not
            // contain it. For example, a rule with notInclusionTenant [t2] gets edges from t1 and
            // t3 but not from t2.
            session.query("match (te:TenantEntity{version:$tenantVersion}) where te.tenantId in $tenantIdList  match (monitorRule:MonitorRule) where monitorRule.version=$appVersion and (monitorRule.nameSpace=$appNameSpace or monitorRule.athena_namespace = $application or monitorRule.relation_namespace = $appNameSpace) and ((monitorRule.inclusionTenant is not null and te.tenantId in monitorRule.inclusionTenant) or (monitorRule.notInclusionTenant is not null and not te.tenantId in monitorRule.notInclusionTenant)) merge (te)-[:USE]->(monitorRule)", params);
            session.query("match (te:TenantEntity{version:$tenantVersion}) where te.tenantId in $tenantIdList match (activity:Activity) where activity.version=$appVersion and (activity.nameSpace=$appNameSpace or activity.athena_namespace = $application or activity.relation_namespace = $appNameSpace) and ((activity.inclusionTenant is not null and te.tenantId in activity.inclusionTenant) or (activity.notInclusionTenant is not null and not te.tenantId in activity.notInclusionTenant)) merge (te)-[:ACTIVITY]->(activity)", params);
            session.query("match (te:TenantEntity{version:$tenantVersion}) where te.tenantId in $tenantIdList match (action:Action) where action.version=$appVersion and (action.nameSpace=$appNameSpace or action.athena_namespace = $application or action.relation_namespace = $appNameSpace) and ((action.inclusionTenant is not null and te.tenantId in action.inclusionTenant) or (action.notInclusionTenant is not null and not te.tenantId in action.notInclusionTenant)) merge (te)-[:ACTION]->(action)", params);
            // One commit covers all six statements, so a failure in any of them rolls back the
            // whole set of links instead of leaving half of them.
            transaction.commit();
        } catch (Exception e) {
            if (transaction != null) {
                transaction.rollback();
            }
            throw e;
        } finally {
            // Runs after the commit or the rollback has been made; clear empties the session's
            // mapping context.
            session.clear();
        }
    }

    /**
     * Removes the USE, ACTIVITY and ACTION edges between tenants of the given tenant version and
     * one common app's version, in both optional graph domains. getApplication rejects apps that
     * are not common before any delete runs.
     */
    @Override
    public Object postDeleteVirtualTenantToNodes(VirtualTenantParams virtualTenantParams)
            throws DWBusinessException {
        String appCode = virtualTenantParams.getApplication();
        String appVersion = virtualTenantParams.getAppVersion();
        String tenantVersion = virtualTenantParams.getTenantVersion();
        Application appEntity = getApplication(appCode);

        // The app code doubles as the namespace matched in the graph queries.
        String appNameSpace = appEntity.getCode();
        deleteVirtualRelation(sessionFactoryDomain1, appNameSpace, appCode, appVersion, tenantVersion);
        deleteVirtualRelation(sessionFactoryDomain2, appNameSpace, appCode, appVersion, tenantVersion);
        return null;
    }

    /**
     * Unlike the linking step, deletion ignores inclusion lists and the ifCommon flag: every
     * tenant node of the version loses its edges to the app's nodes of that app version. The three
     * deletes share one transaction, which is rolled back and the exception rethrown on failure.
     */
    private void deleteVirtualRelation(SessionFactory sessionFactory, String appNameSpace, String application, String appVersion, String tenantVersion){
        if (sessionFactory == null) {
            return;
        }
        Session session = sessionFactory.openSession();
        Transaction transaction = session.beginTransaction();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("tenantVersion", tenantVersion);
            params.put("appVersion", appVersion);
            params.put("appNameSpace", appNameSpace);
            params.put("application", application);
            session.query("match (te:TenantEntity{version:$tenantVersion})-[r:USE]->(monitorRule:MonitorRule) where monitorRule.version=$appVersion and (monitorRule.nameSpace=$appNameSpace or monitorRule.athena_namespace = $application or monitorRule.relation_namespace = $appNameSpace) DELETE r", params);
            session.query("match (te:TenantEntity{version:$tenantVersion})-[r:ACTIVITY]->(activity:Activity) where activity.version=$appVersion and (activity.nameSpace=$appNameSpace or activity.athena_namespace = $application or activity.relation_namespace = $appNameSpace) DELETE r", params);
            session.query("match (te:TenantEntity{version:$tenantVersion})-[r:ACTION]->(action:Action) where action.version=$appVersion and (action.nameSpace=$appNameSpace or action.athena_namespace = $application or action.relation_namespace = $appNameSpace) DELETE r", params);
            transaction.commit();
        } catch (Exception e) {
            if (transaction != null) {
                transaction.rollback();
            }
            throw e;
        } finally {
            session.clear();
        }
    }


    /**
     * Maps the tenant's products to the template tenants configured for the app, keeping product
     * order and dropping repeats. It returns null, not an empty list, when no products are given
     * or the app has no template entries, and the caller handles both like an empty list. For
     * products [A, B, C] with A->t1, B->t2 and C->t1 the result is [t1, t2].
     */
    private List<String> findTemplateTenant(List<String> products, String appCode){
        log.info("findTemplateTenant appCode:{}, products:{}", appCode, products);
        if(CollectionUtils.isEmpty(products)){
            return null;
        }

        List<String> resultList = new ArrayList<>();
        Set<String> existTenant = new HashSet<>();
        Query query = new Query();
        query.addCriteria(Criteria.where("app").is(appCode));
        List<ProductTemplateTenant> templateTenants = mongoTemplate.find(query, ProductTemplateTenant.class);
        if(CollectionUtils.isEmpty(templateTenants)){
            return null;
        }

        // Requires at most one template entry per product for the app: Collectors.toMap throws
        // IllegalStateException on a duplicate product, and a null tenantId value makes it throw
        // NullPointerException.
        Map<String, String> collect = templateTenants.stream().collect(Collectors.toMap(ProductTemplateTenant::getProduct, ProductTemplateTenant::getTenantId));
        for(String str: products){
            String s = collect.get(str);
            // Products with no template, and templates already added for an earlier product, are
            // skipped, so the list holds distinct tenant ids.
            if(StringUtils.isNotEmpty(s) && !existTenant.contains(s)){
                resultList.add(s);
                existTenant.add(s);
            }
        }

        return resultList;
    }

    /**
     * Looks up the template for one explicit product. Only the first matching document is used, so
     * the list holds at most one id and the "more than one template" case in init cannot arise on
     * this path. It returns null when the product is empty or nothing matches.
     */
    private List<String> findTemplateTenant(String product, String appCode) {
        log.info("findTemplateTenant appCode:{}, product:{}", appCode, product);
        if (StringUtils.isEmpty(product)) {
            return null;
        }

        List<String> resultList = new ArrayList<>();
        Query query = new Query();
        query.addCriteria(Criteria.where("app").is(appCode).and("product").is(product));
        List<ProductTemplateTenant> templateTenants = mongoTemplate.find(query, ProductTemplateTenant.class);
        if (CollectionUtils.isEmpty(templateTenants)) {
            return null;
        }
        resultList.add(templateTenants.get(0).getTenantId());
        return resultList;
    }

    /**
     * Initializes one tenant for one application and reports failed steps through the returned
     * flag. Order: take the per-tenant lock, check the app, resolve version and token, resolve
     * template tenants, and store the tenant–app relation. On RENEW it also clears the cache and
     * handles the licence and paradigm components. Then come monitor rules, duties, default
     * levels, DataMap and enterprise operation. Each of those later steps runs only when
     * needExecute allows it for the init type and current flag, and a failure there is logged and
     * flagged instead of stopping the rest.
     */
    @Override
    public Object postInitTenantInfoV2(TenantInitParam param) throws DWBusinessException {
        TenantInitResp resp = new TenantInitResp();
        // Both ids are checked before the lock is taken, so bad input never waits on or holds the
        // lock. The flag starts as the caller's value, or 1 when none is given.
        if (StringUtils.isEmpty(param.getTenantId()) || StringUtils.isEmpty(param.getAppCode())) {
            throw new DWBusinessException("param", I18nUtils.getValue("knowledgegraph.tenantOrAppCodeEmpty"));
        }
        //初始化类型
        String initType = param.getInitType();
        //初始化结果标志位
        Short initPartFlag = param.getInitPartFlag() == null ? (short) 1 : param.getInitPartFlag().shortValue();
        //每个租户初始化之前申请全局锁，防止租户不存在创建重复数据
        //当前租户id
        String tenantId = param.getTenantId();
        // One lock key per tenant: initializations of the same tenant for different apps run one
        // after another, while different tenants proceed in parallel.
        String tenantInitLockKey = "knowledgegraph:tenantInitLock:" + tenantId;
        String tenantInitLock = null;
        try {
            // Polls every five seconds with no upper bound until tryLock hands back a token; the
            // value 120000 is passed to tryLock with each attempt.
            while ((tenantInitLock = redisLock.tryLock(tenantInitLockKey, 120000L)) == null) {
                log.info("当前租户:{}正在初始化其他应用的数据，等待...", tenantId);
                try {
                    TimeUnit.SECONDS.sleep(5);
                } catch (InterruptedException e) {
                    log.error("租户初始化等待异常：{}", e.getMessage());
                    // The interrupt status is restored and polling continues.
                    Thread.currentThread().interrupt();
                }
            }
            //首次创建租户
            List<String> initializedApps = dataPickService.tenantInitializedAppCodes(tenantId);
            // Read before this run stores its own relation, so isFirstInit is true only when the
            // tenant had no initialized app at all; only the default-level step uses it.
            boolean isFirstInit = CollectionUtils.isEmpty(initializedApps);

            log.info("开始进行初始化租户:" + tenantId);

            String appCode = param.getAppCode();

            //检验app是否存在
            Application appEntity = appService.getApplicationByCode(appCode, tenantId);
            // This tenant-aware lookup does not require a common app, unlike getApplication used
            // by the graph helpers.
            if (appEntity == null) {
                log.error("appEntity节点不存在或者appEntity节点中nameSpace为空，请先创建后再初始化!");
                throw new DWArgumentException("appEntity", I18nUtils.getValue("knowledgegraph.appEntity.notExist"));
            }
            String appNameSpace = appEntity.getCode();

            // A tenant unknown to the metadata service is initialized with version 2.0, and that
            // value is also stored on a newly created tenant entity.
            String version = null;
            TenantEntity tenant = getTenant(tenantId);

            if (tenant == null) {
                version = "2.0";
            } else {
                version = tenant.getVersion();
            }
            //获取tenantToken
            Object loginResponse = null;
            // Login and token failures are only logged. tenantToken then stays null, and the steps
            // that use it fail or get flagged on their own later.
            String tenantToken = null;
            try{
                loginResponse = iamService.login(tenantId);
                tenantToken = iamService.getTenantToken(tenantId, loginResponse);
            }catch (Exception e){
                log.error("初始化租户:{}获取token出错，出错原因：{}",tenantId,e.toString());
            }

            // 1、通过应用地端产品查找模板租户信息: 初始化流程模版
            List<String> cloudProductNamesWithRetry = null;
            // Without an explicit product, the tenant's cloud product names are resolved by
            // passing 3 to getCloudProductNamesWithRetry, after the token has been put into the
            // current request's header map. A failure there aborts the whole init with a business
            // exception, although the lock is still released. With an explicit product, that one
            // product is both the template key and the product list used later for monitor rules.
            List<String> templateTenant = null;
            log.info("通过应用地端产品查找模板租户信息");
            if (StringUtils.isEmpty(param.getProduct())) {
                try {
                    DWServiceContext.getContext().getRequestHeader().put("token", tenantToken);
                    cloudProductNamesWithRetry = productNameResolver.getCloudProductNamesWithRetry(tenantId, 3);
                } catch (Exception e) {
                    log.error(e.toString());
                    throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.searchProductFail"));
                }
                templateTenant = findTemplateTenant(cloudProductNamesWithRetry, param.getAppCode());

            } else {
                templateTenant = findTemplateTenant(param.getProduct(), param.getAppCode());

                cloudProductNamesWithRetry = Arrays.asList(param.getProduct());

            }
            log.info("通过应用地端产品查找模板租户信息:{}", templateTenant);
            // The template ids are returned to the caller whether or not the flow-template check
            // below passes.
            resp.setTemplateTenantIds(templateTenant);
            // Exactly one template tenant clears the no-flow-template error. None, or products
            // that point to different templates, set it. For example, products A and B mapped to
            // t1 and t2 give two ids and set the error. This check never stops the run.
            if (CollectionUtils.isEmpty(templateTenant) || templateTenant.size() > 1) {
                initPartFlag = TenantInitResultUtil.addErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_NO_FLOW_TEMPLATE);
            } else {
                initPartFlag = TenantInitResultUtil.deductErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_NO_FLOW_TEMPLATE);
            }

            // 2、存入租户和应用的关系
            createTenantAppRelation(tenantId, param.getTenantName(), version, appCode, param.getCustomerServiceCode());

            //3、RENEW类型时清除缓存、处理许可信息并初始化范式组件
            if (StringUtils.equals(param.getInitType(), "RENEW")) {
                //清除tenantAppCode的缓存
                deleteTenantAppCodeCache(tenantId);
                // The RENEW-only block also binds the app's default paradigm components for the
                // tenant through initTenantParadigm.
                log.info("==========create neo4j entity==========");
                //处理许可信息
                String directLicenseKey = licenseKeyManager.getDirectLicenseKeyCanNull(tenantId);
                // A licence key is set only when the tenant has none yet, so repeated RENEW runs
                // do not replace it; errors while setting it are logged and ignored.
                if(StringUtils.isEmpty(directLicenseKey)){
                    log.info("初始化租户:{}的licenseKey信息", tenantId);
                    try {
                        appService.postSetLicenseKey(tenantId);
                    } catch (Exception e) {
                        log.error("set LicenseKey error:{}", e);
                    }
                }

                //初始化增加创建租户实体默认绑定组件数据
                initTenantParadigm(appCode, tenantId);
            }

            // 步骤：初始化侦测规则
            if (TenantInitResultUtil.needExecute(initType, initPartFlag, TenantInitResultUtil.ERROR_INIT_MONITORRULE)) {
                // A negative result means some auto-run rules were not counted as started, or a
                // product mismatch left nothing to save; 0 clears the error. An exception also
                // sets it. For example, five auto-run rules with three counted give -2 and the
                // error is set.
                try {
                    int initMonitorRuleResult = initMonitorRule(cloudProductNamesWithRetry, param.getAppCode(), param.getTenantId(), version);
                    if (initMonitorRuleResult < 0) {
                        initPartFlag = TenantInitResultUtil.addErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_INIT_MONITORRULE);
                    } else {
                        initPartFlag = TenantInitResultUtil.deductErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_INIT_MONITORRULE);
                    }
                } catch (Exception e) {
                    initPartFlag = TenantInitResultUtil.addErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_INIT_MONITORRULE);
                    log.error("初始化租户:{}侦测出错，出错原因:{}", tenantId, e.toString());
                }
            }
            //4、这边调用同步租户共通职能接口
            if (TenantInitResultUtil.needExecute(initType, initPartFlag, TenantInitResultUtil.ERROR_SYNC_DUTY)) {
                // Duties are synced on every run this step is allowed, not only the first, and the
                // possibly null token is passed through.
                try {
                    log.info("初始化租户:{}的共通职能信息", tenantId);
                    dutyService.syncAllDuty(tenantToken, appCode, tenantId);
                    initPartFlag = TenantInitResultUtil.deductErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_SYNC_DUTY);
                } catch (Exception e) {
                    log.error("初始化租户:{}的共通职能信息出错，出错原因：{}", tenantId, e.toString());
                    initPartFlag = TenantInitResultUtil.addErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_SYNC_DUTY);
                }
            }
            //5、添加初始默认的层级信息，仅在租户首次初始化时触发
            if (TenantInitResultUtil.needExecute(initType, initPartFlag, TenantInitResultUtil.ERROR_SYNC_LEVEL) && isFirstInit) {
                // Default levels are seeded only on the tenant's first initialization. On later
                // runs the step is skipped and its error bit is left as it was.
                try {
                    levelService.syncDefaultLevel(tenantToken);
                    initPartFlag = TenantInitResultUtil.deductErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_SYNC_LEVEL);
                } catch (Exception e) {
                    log.error("初始化租户:{}的核决层级信息出错，出错原因：{}", tenantId, e.toString());
                    initPartFlag = TenantInitResultUtil.addErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_SYNC_LEVEL);
                }
            }
            //6、初始化任务引擎DataMap
            if (TenantInitResultUtil.needExecute(initType, initPartFlag, TenantInitResultUtil.ERROR_INIT_DATAMAP)) {
                // The router key is passed only when it is non-empty, otherwise null.
                try {
                    log.info("初始化租户:{}任务引擎信息app:{}", tenantId, appNameSpace);
                    Object dataMapResponse;
                    if (StringUtils.isEmpty(param.getRouterKey())) {
                        dataMapResponse = dataMapService.initTenantInfo(tenantId, appNameSpace, null, appCode);
                    } else {
                        dataMapResponse = dataMapService.initTenantInfo(tenantId, appNameSpace, param.getRouterKey(), appCode);
                    }
                    log.info("初始化租户:{}任务引擎信息app:{},result:{}", tenantId, appNameSpace, dataMapResponse);
                    // A null response counts as a failure even though no exception was thrown.
                    if (dataMapResponse == null) {
                        initPartFlag = TenantInitResultUtil.addErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_INIT_DATAMAP);
                    } else {
                        initPartFlag = TenantInitResultUtil.deductErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_INIT_DATAMAP);
                    }
                } catch (Exception e) {
                    initPartFlag = TenantInitResultUtil.addErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_INIT_DATAMAP);
                    log.error(e.getMessage(), e);
                }
            }
            //7、开启企业运营
            if (TenantInitResultUtil.needExecute(initType, initPartFlag, TenantInitResultUtil.ERROR_START_ENTERPRISE_OPERATION)) {
                // Enterprise operation starts only for a non-empty tenant type other than "0". For
                // type "0" or an empty type nothing is called and the flag is left as it was.
                try {
                    String tenantType = iamService.getTenantType(tenantId, loginResponse);
                    if (StringUtils.isNotEmpty(tenantType) && !StringUtils.equals(tenantType, "0")) {
                        log.info("初始化租户:{}开启企业运营", tenantId);
                        iamService.startEnterpriseOperation(tenantToken);
                        initPartFlag = TenantInitResultUtil.deductErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_START_ENTERPRISE_OPERATION);
                    }
                } catch (Exception e) {
                    log.error("初始化租户:{}开启企业运营出错，出错原因：{}", tenantId, e.toString());
                    initPartFlag = TenantInitResultUtil.addErrorFlag(initPartFlag, TenantInitResultUtil.ERROR_START_ENTERPRISE_OPERATION);
                }
            }
        } finally {
            // Released only when acquired, and with the same token, so an exception during the
            // wait never releases a lock that another run holds.
            if (tenantInitLock != null) {
                log.info("释放锁kgTenantInitLock：{}", tenantInitLock);
                redisLock.unlock(tenantInitLockKey, tenantInitLock);
            }
        }
        // The flag reflects every step evaluated in this run on top of the starting value, and is
        // returned inside the response with the template ids.
        resp.setFlag(initPartFlag);
        return resp;

    }

    /**
     * Treats tenant type 0 as personal and any other type as not. When the type lookup throws an
     * IOException the tenant is taken as personal.
     */
    private boolean judgeIfPersonalTenant(String token) {
        try {
            Integer type = iamUtils.getTenantType(token);
            if (0 != type) {
                return false;
            }
        } catch (IOException e) {
            //报错时默认视为个人租户
            return true;
        }
        return true;
    }

    /**
     * Ensures a tenant entity and a tenant–app relation exist in the system store. A new entity
     * takes the given name, version and customer code. An existing one only has its customer code
     * replaced, and only when a non-null code is given, so a repeat init never changes the stored
     * name or version. The find-then-save pairs rely on the caller's per-tenant lock to avoid
     * duplicate documents.
     */
    private void createTenantAppRelation(String tenantId, String tenantName, String version, String appCode, String customerServiceCode) {
        // The fully qualified name is needed because the imported TenantEntity is a different
        // class.
        com.drarenor.athena.domain.core.tenant.TenantEntity entity = mongoTemplate.findOne(new Query(Criteria.where("tenantId").is(tenantId)), com.drarenor.athena.domain.core.tenant.TenantEntity.class);
        TenantAppRelation tenantAppRelation = mongoTemplate.findOne(new Query(Criteria.where("tenantId").is(tenantId).and("appCode").is(appCode)), TenantAppRelation.class);
        if (null == entity) {
            entity = new com.drarenor.athena.domain.core.tenant.TenantEntity();
            entity.setTenantId(tenantId);
            entity.setTenantName(tenantName);
            entity.setVersion(version);
            entity.setCustomerServiceCode(customerServiceCode);
            mongoTemplate.save(entity);
        } else if (null != customerServiceCode) {
            entity.setCustomerServiceCode(customerServiceCode);
            mongoTemplate.save(entity);
        }
        if (null == tenantAppRelation) {
            TenantAppRelation relation = new TenantAppRelation();
            relation.setTenantId(tenantId);
            relation.setAppCode(appCode);
            mongoTemplate.save(relation);
        }
    }

    /**
     * Removes every relation document for the tenant and app, including any duplicates.
     */
    private void removeTenantAppRelation(String tenantId, String appCode) {
        mongoTemplate.remove(new Query(Criteria.where("tenantId").is(tenantId).and("appCode").is(appCode)), TenantAppRelation.class);
    }

    /**
     * Upserts the tenant node by tenantId and sets name and version. customerServiceCode is set
     * only when one is given, so an empty value does not overwrite a stored code. A USE edge to
     * the AppEntity with the app code is then merged; if that app node is missing, the second
     * MATCH finds nothing and no edge is made. A null factory makes it return at once.
     */
    private void createNeo4jEntity(SessionFactory sessionFactory, String tenantId, String version, String appNameSpace, String appCode, String tenantName, String customerServiceCode) {

        if (sessionFactory == null) {
            return;
        }
        log.info("=========createNeo4jEntity=========");
        Session session = sessionFactory.openSession();
        Transaction transaction = session.beginTransaction();
        Map<String, Object> params = new HashMap<>();
        params.put("tenantId", tenantId);
        params.put("tenantName", tenantName);
        params.put("version", version);
        params.put("appCode", appCode);
        if (StringUtils.isEmpty(customerServiceCode)) {
            session.query("merge (te:TenantEntity{tenantId:$tenantId}) set te.tenantName = $tenantName, te.version=$version", params);
        } else {
            params.put("customerServiceCode", customerServiceCode);
            session.query("merge (te:TenantEntity{tenantId:$tenantId}) set te.tenantName = $tenantName, te.version=$version, te.customerServiceCode=$customerServiceCode", params);
        }
        session.query("match (te:TenantEntity{tenantId:$tenantId}) match (app:AppEntity{code:$appCode}) merge (te)-[:USE]->(app)", params);
        transaction.commit();
        session.clear();
    }

    /**
     * Counts the tenant's ACTIVITY, TASK, USE and ACTION targets that belong to the app and writes
     * them to one info log line. It changes nothing in the graph.
     */
    private void statAfterCreateNeo4jEntity(Session session, String tenantId, String version, String appNameSpace, String appCode) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("tenantId", tenantId);
            params.put("appNameSpace", appNameSpace);
            params.put("appCode", appCode);
            params.put("version", version);
            Integer cntActivity = session.queryForObject(Integer.class, "match (t:TenantEntity{tenantId:$tenantId})-[:ACTIVITY]->(activity:Activity) where activity.nameSpace = $appNameSpace or activity.athena_namespace = $appCode or activity.relation_namespace = $appNameSpace and activity.version=$version return count(activity)", params);
            Integer cntTask = session.queryForObject(Integer.class, "match (t:TenantEntity{tenantId:$tenantId})-[:TASK]->(task:Task) where task.nameSpace = $appNameSpace or task.athena_namespace = $appCode or task.relation_namespace = $appNameSpace and task.version=$version return count(task)", params);
            Integer cntMR = session.queryForObject(Integer.class, "match (t:TenantEntity{tenantId:$tenantId})-[:USE]->(mr:MonitorRule) where mr.nameSpace = $appNameSpace or mr.athena_namespace = $appCode or mr.relation_namespace = $appNameSpace and mr.version=$version return count(mr)", params);
            Integer cntAction = session.queryForObject(Integer.class, "match (t:TenantEntity{tenantId:$tenantId})-[:ACTION]->(action:Action) where action.nameSpace = $appNameSpace or action.athena_namespace = $appCode or action.relation_namespace = $appNameSpace and action.version=$version return count(action)", params);
            log.info("statAfterCreateNeo4jEntity:{} , activityCnt:{}, TaskCnt:{}, MonitorRuleCnt:{}, ActionCnt:{}", tenantId, cntActivity, cntTask, cntMR, cntAction);
        } catch (Exception e) {
            // 仅用于统计日志，忽略异常
        }
    }

    /**
     * Binds the tenant's application components for every paradigm configured for the app. Configs
     * without a paradigm code are skipped. When onlyInitAppComponent is true the mechanism list is
     * empty. Otherwise it holds the mechanism codes of the tenant's Mechanism-type structured-list
     * entries for that app and paradigm, or stays empty when none exist. A failure for one
     * paradigm is logged and the next one still runs.
     */
    private void initTenantParadigm(String appCode, String tenantId) throws DWBusinessException {
        log.info("initTenantParadigm appCode:{},tenantId:{}", appCode, tenantId);
        Query query = new Query();
        query.addCriteria(Criteria.where("appCode").is(appCode));
        List<ParadigmInitConfig> paradigmInitConfigList = mongoTemplate.find(query, ParadigmInitConfig.class, "paradigmInitConfig");
        if (CollectionUtils.isNotEmpty(paradigmInitConfigList)) {
            for (ParadigmInitConfig paradigmInitConfig : paradigmInitConfigList) {
                if (StringUtils.isEmpty(paradigmInitConfig.getParadigmCode())) {
                    continue;
                }
                Boolean onlyInitAppComponent = paradigmInitConfig.getOnlyInitAppComponent();
                if (BooleanUtils.isTrue(onlyInitAppComponent)) {
                    try {
                        componentManager.InitializeTenantApplicationComponentList(appCode, tenantId, paradigmInitConfig.getParadigmCode(), new ArrayList<>());
                    } catch (DWBusinessException e) {
                        log.error("postInitializeTenantApplicationComponentList error:{}", e.getMessage());
                    }
                } else {

                    Query query2 = new Query();
                    Criteria criteria = Criteria.where("appCode").is(appCode).and("paradigm").is(paradigmInitConfig.getParadigmCode()).and("type").is(ComponentStructuredListType.Mechanism);
                    query2.addCriteria(criteria);
                    List<ComponentStructuredList> componentStructuredList = dataPickService.find(criteria, tenantId, ComponentStructuredList.class, "componentStructuredList");
                    if (CollectionUtils.isNotEmpty(componentStructuredList)) {
                        // Entries with an empty mechanism code are dropped; repeated codes are
                        // kept.
                        List<String> mechanismList = componentStructuredList.stream().filter(e -> !StringUtils.isEmpty(e.getMechanismCode())).map(ComponentStructuredList::getMechanismCode).collect(Collectors.toList());
                        try {
                            componentManager.InitializeTenantApplicationComponentList(appCode, tenantId, paradigmInitConfig.getParadigmCode(), mechanismList);
                        } catch (DWBusinessException e) {
                            log.error("postInitializeTenantApplicationComponentList error:{}", e.getMessage());
                        }
                    } else {
                        try {
                            componentManager.InitializeTenantApplicationComponentList(appCode, tenantId, paradigmInitConfig.getParadigmCode(), new ArrayList<>());
                        } catch (DWBusinessException e) {
                            log.error("postInitializeTenantApplicationComponentList error:{}", e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates the whole clean-up to the metadata service, passing the entire param as one named
     * argument.
     */
    @Override
    public Object postCleanTenantInfo(TenantInitParam param) throws DWBusinessException {
        RespObject respTenantEntity = appMetaCaller.call("/tenant/cleanTenantInfo", "post", AppMetaCaller.of("param", param), RespObject.class);
        return respTenantEntity.getResponse();
    }

    /**
     * 返回当前系统所有的应用code
     */
    @Override
    public List<String> getAppCodes() throws DWBusinessException {
        RespStringList respTenantEntity = appMetaCaller.call("/tenant/appCodes", "get", null, RespStringList.class);
        return respTenantEntity.getResponse();
    }

    /**
     * Cached per tenant for 24 hours under the knowledgegraph namespace; deleteTenantAppCodeCache
     * evicts this entry when a tenant's licences change.
     */
    @Cache(namespace = "knowledgegraph", key = "getAppCodes$0", ttlSecs = 24 * 60 * 60)
    public List<String> getAppCodes(String tenantId) throws DWBusinessException {
        return cacService.getAuthorizationsApplication(tenantId);
    }

    private void deleteTenantAppCodeCache(String tenantId) {
        log.info("deleteTenantAppCodeCache tenantId:{}", tenantId);
        String key = "knowledgegraph:SYSTEM:SYSTEM:zh_CN:getAppCodes$" + tenantId;
        try {
            Object o = cacheService.deleteKeys(Collections.singletonList(key));
            log.info("deleteTenantAppCodeCache tenantId:{}, result:{}", tenantId, o);
        } catch (Exception e) {
            log.error(e.toString());
        }
    }


    @Override
    public Object getApps() throws DWBusinessException {
        RespObject respTenantEntity = appMetaCaller.call("/tenant/apps", "get", null, RespObject.class);
        return respTenantEntity.getResponse();
    }

    /**
     * Gathers, for the current tenant, the task definitions related to its authorized apps and the
     * manual activities of those tasks at the tenant's version. Each activity is merged through
     * AthenaUtils.mergeObject with the activity the task service picks for this tenant, code and
     * version. Tasks and activities are returned under the keys tasks and activities.
     */
    @Override
    public Map<String, Object> getAllTaskAndActivity() throws Exception {
        Map<String, Object> resp = new HashMap<>();
        String tenantId = AthenaUtils.getTenantId();
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);
        List<String> appCodes;
        appCodes = cacService.getAuthorizationsApplication(tenantId);
        List<ApplicationRelation> relations = applicationService.postApplicationRelation(appCodes);
        List<String> codes = new ArrayList<>();
        for (ApplicationRelation r : relations) {
            // Only relations of type task feed the task codes; the other relation types are
            // ignored.
            if ("task".equals(r.getType())) {
                codes.add(r.getCode());
            }
        }
        List<Object> tasks = new ArrayList<>();
        for (String code : codes) {
            Object t = taskService.getDefinitionWithMultiLanguage(code);
            tasks.add(t);
        }
        resp.put("tasks", tasks);

        List<Activity> activities1 = taskRepository.findManualActivities(codes, tenantVersion);
        for (Activity a : activities1) {
            Activity ba = taskService.findBetterActivity(tenantId, a.getCode(), a.getVersion());
            AthenaUtils.mergeObject(ba, a);
        }

        resp.put("activities", activities1);
        return resp;
    }


    /**
     * Collects the candidate rule codes for one app and tenant and passes the auto-run ones to
     * initMonitorRuleProcess. App rules are AppService's codes plus the app's MonitorRule
     * components. Common rules are the version's codes plus the common components, and only those
     * are marked common for product matching. It returns 0 when both sets are empty, otherwise the
     * result of the process step.
     */
    public int initMonitorRule(List<String> products, String appCode, String tenantId, String version) throws Exception {
        log.info("initMonitorRule appCode:{}, products:{}, tenantId:{}", appCode, products, tenantId);
        List<String> allMonitorRuleList = new ArrayList<>();
        Set<String> commonAotoRunMonitorRules = new HashSet<>();
        List<String> monitorRuleCode = appService.getMonitorRuleCode(appCode, tenantId);
        List<ComponentBO> appComponent = componentInitManager.getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.MonitorRule);
        List<String> appCollect = appComponent.stream().map(ComponentBO::getCode).collect(Collectors.toList());
        // mergeAndDistinctLists needs non-null lists, because building a HashSet from null throws
        // NullPointerException.
        monitorRuleCode = mergeAndDistinctLists(monitorRuleCode, appCollect);
        List<String> common = appService.getMonitorRuleCodeByAppAndVersion(version);
        List<ComponentBO> commonComponent = componentInitManager.getCommonComponentList(version, tenantId, ComponentTypeEnum.MonitorRule);
        List<String> collect = commonComponent.stream().map(ComponentBO::getCode).collect(Collectors.toList());
        common = mergeAndDistinctLists(common, collect);
        if (CollectionUtils.isEmpty(monitorRuleCode) && CollectionUtils.isEmpty(common)) {
            return 0;
        }
        if (!CollectionUtils.isEmpty(monitorRuleCode)) {
            allMonitorRuleList.addAll(monitorRuleCode);
        }
        if (!CollectionUtils.isEmpty(common)) {
            // allMonitorRuleList is a plain concatenation, so a code present in both sets appears
            // twice in the repository query.
            allMonitorRuleList.addAll(common);
            commonAotoRunMonitorRules.addAll(common);
        }
        List<MonitorRule> monitorRules = dataPickService.excludeWithSameCode(monitorRuleRepository.queryAutoRunMonitorRuleList(allMonitorRuleList, version, tenantId));
        int i = initMonitorRuleProcess(products, monitorRules, tenantId, version, commonAotoRunMonitorRules);

        return i;
    }

    /**
     * Returns the union of two lists without duplicates. Order is not kept because a HashSet is
     * used: [b, a] and [a, c] may come back as [a, b, c] or in any other order.
     */
    public List<String> mergeAndDistinctLists(List<String> aList, List<String> bList) {
        Set<String> mergedSet = new HashSet<>(aList);
        mergedSet.addAll(bList);
        return new ArrayList<>(mergedSet);
    }

    /**
     * 侦测初始化的具体执行逻辑
     *
     * @param products            该租户开通的是哪些地端产品
     * @param monitorRules        当前应用有哪些自动启动的侦测事件
     * @param commonMonitorRules  公共应用的侦测规则code
     * @return 成功启动的侦测数与自动侦测总数之差；没有新配置且存在产品匹配错误时返回-1
     */
    private int initMonitorRuleProcess(List<String> products, List<MonitorRule> monitorRules, String tenantId, String version, Set<String> commonMonitorRules) throws Exception {
        // No auto-run rules means nothing to start, which is reported as 0, the success value.
        if (CollectionUtils.isEmpty(monitorRules)) {
            return 0;
        }
        List<String> autoRunMonitorRuleCodes = monitorRules.stream().map(MonitorRule::getCode).collect(Collectors.toList());
        int hasSuccessInitAutoRunMonitorRuleCnt = 0;
        List<MonitorRuleProductConfig> monitorRuleProductConfigs = monitorRuleManager.getMonitorRuleProductConfigsById(autoRunMonitorRuleCodes, tenantId, version);
        // Groups the product configs by rule id. The merge function appends, so a rule with three
        // product configs maps to a three-element list in the order they were returned.
        Map<String, List<MonitorRuleProductConfig>> monitorProductMap = monitorRuleProductConfigs.stream().collect(Collectors.toMap(MonitorRuleProductConfig::getMonitorRuleId, p -> {List<MonitorRuleProductConfig> productConfigList = new ArrayList<>(); productConfigList.add(p); return productConfigList;}, (v1, v2) -> {v1.addAll(v2);return v1;}));
        Object loginResponse = null;
        String tenantToken = null;
        // Token failures are only logged; the IAM and EOC calls below then receive a null token.
        try{
            loginResponse = iamService.login(tenantId);
            tenantToken = iamService.getTenantToken(tenantId, loginResponse);
        }catch (Exception e){
            log.error("初始化租户:{}获取token出错，出错原因：{}",tenantId,e.toString());
        }

        List<MonitorRuleTenantConfig> monitorRuleTenantConfigList = new ArrayList<>();
        boolean hasProductError = false;
        for (MonitorRule monitorRule : monitorRules) {
            MonitorRuleProductConfig productConfig = null;
            try {
                // A rule with no usable product config sets hasProductError and is skipped without
                // being counted, which lowers the final difference.
                productConfig = getProductConfig(monitorRule.getCode(), monitorProductMap, tenantId, products, commonMonitorRules);
            } catch (Exception e) {
                hasProductError = true;
                log.error(e.getMessage());
                continue;
            }

            //mongodb 用户配置库 查找是否已启动
            Query query1 = new Query();
            query1.addCriteria(Criteria.where("monitorRuleId").is(monitorRule.getCode()).and("tenantId").is(tenantId));

            // Existing configs for this rule and tenant mean the rule was started before. It still
            // counts toward the success total, but no new config is built, so repeated runs do not
            // insert duplicates.
            List<MonitorRuleTenantConfig> tenantConfigList = mongoTemplateUser.find(query1, MonitorRuleTenantConfig.class);
            //给当前租户启动当前自动侦测
            String tenantOperationUnitVersion = iamUtils.getTenantOperationUnitVersion(tenantToken);
            // The operation-unit version is fetched again for every rule. v2 tenants differ in
            // both branches: level-scoped rules are skipped outright, and company-wide rules get
            // the root EOC map.
            boolean tenantOperationUnitV2 = "v2".equals(tenantOperationUnitVersion);
            // With an EOC level, one config is built per EOC map entry at that level. For example,
            // three entries give three configs for the rule, each with its own transaction id, but
            // the rule counts only once.
            if (StringUtils.isNotEmpty(productConfig.getEocLevel())) {
                if (tenantOperationUnitV2) {
                    //v2版本侦测规则仅支持全公司
                    continue;
                }
                // No EOC entries at that level: the rule is skipped and is not counted.
                List<EocMapDTO> eocMap = monitorRuleConfigService.getEocMapWithOutProduct(productConfig.getEocLevel(), tenantId, tenantToken);
                if (CollectionUtils.isEmpty(eocMap)) {
                    continue;
                }
                // Counted before the existing-config check, so a rule already configured for the
                // tenant still counts as started.
                hasSuccessInitAutoRunMonitorRuleCnt++;
                if (CollectionUtils.isNotEmpty(tenantConfigList)) {
                    continue;
                }
                for (EocMapDTO eocMapDTO : eocMap) {
                    MonitorRuleTenantConfig monitorRuleTenantConfig = new MonitorRuleTenantConfig();
                    monitorRuleTenantConfig.setTenantId(tenantId);
                    monitorRuleTenantConfig.setMonitorRuleId(monitorRule.getCode());
                    monitorRuleTenantConfig.setProductName(productConfig.getProductName());
                    TriggerDTO triggerDTO = null;
                    // Without a stored polling rule, a default trigger with frequency 1 and
                    // repeat_type 3 is used. Otherwise the rule's JSON is parsed into a
                    // TriggerDTO.
                    if (monitorRule.getStandardPollingRule() == null) {
                        triggerDTO = new TriggerDTO();
                        triggerDTO.setFrequency(1);
                        triggerDTO.setRepeat_type(3);
                    } else {
                        triggerDTO = JSON.parseObject(monitorRule.getStandardPollingRule(), TriggerDTO.class);
                    }
                    // A missing start time becomes two minutes from now, formatted as yyyy-MM-dd
                    // HH:mm:ss. A run at 10:15:00 gives 10:17:00 on the same day.
                    if (StringUtils.isEmpty(triggerDTO.getStart_time())) {
                        String format = LocalDateTime.now().plusMinutes(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                        triggerDTO.setStart_time(format);
                    }
                    monitorRuleTenantConfig.setStandardPollingRule(triggerDTO);
                    // New configs are stored with status 1 and, when the rule has one, its
                    // backtrack date.
                    monitorRuleTenantConfig.setStatus(1);
                    if (StringUtils.isNotEmpty(monitorRule.getBacktrackDate())) {
                        monitorRuleTenantConfig.setBacktrackDate(monitorRule.getBacktrackDate());
                    }
                    monitorRuleTenantConfig.setTransactionId(UUID.randomUUID().toString());
                    monitorRuleTenantConfig.setEocMap(eocMapDTO);
                    monitorRuleTenantConfigList.add(monitorRuleTenantConfig);
                }
            } else {
                // In the company-wide branch the rule is counted before the v2 root-map lookup, so
                // a v2 tenant whose root map is null still counts the rule although no config is
                // saved.
                hasSuccessInitAutoRunMonitorRuleCnt++;
                if (CollectionUtils.isNotEmpty(tenantConfigList)) {
                    continue;
                }

                MonitorRuleTenantConfig monitorRuleTenantConfig = new MonitorRuleTenantConfig();
                monitorRuleTenantConfig.setTenantId(tenantId);
                monitorRuleTenantConfig.setMonitorRuleId(monitorRule.getCode());
                monitorRuleTenantConfig.setProductName(productConfig.getProductName());
                // Only v2 tenants get an EOC map in this branch; for other tenants the config is
                // saved without one.
                if (tenantOperationUnitV2) {
                    EocMapDTO eocMap = monitorRuleConfigService.getRootEocMapWithOutProductV2(tenantToken);
                    if (eocMap == null) {
                        continue;
                    }
                    monitorRuleTenantConfig.setEocMap(eocMap);
                }
                TriggerDTO triggerDTO = null;
                if (monitorRule.getStandardPollingRule() == null) {
                    triggerDTO = new TriggerDTO();
                    triggerDTO.setFrequency(1);
                    triggerDTO.setRepeat_type(3);
                } else {
                    triggerDTO = JSON.parseObject(monitorRule.getStandardPollingRule(), TriggerDTO.class);
                }
                if (StringUtils.isEmpty(triggerDTO.getStart_time())) {
                    String format = LocalDateTime.now().plusMinutes(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    triggerDTO.setStart_time(format);
                }
                monitorRuleTenantConfig.setStandardPollingRule(triggerDTO);
                monitorRuleTenantConfig.setStatus(1);
                if (StringUtils.isNotEmpty(monitorRule.getBacktrackDate())) {
                    monitorRuleTenantConfig.setBacktrackDate(monitorRule.getBacktrackDate());
                }
                monitorRuleTenantConfig.setTransactionId(UUID.randomUUID().toString());
                monitorRuleTenantConfigList.add(monitorRuleTenantConfig);
            }
        }
        //mongodb 用户配置库 存储用户数据
        if (CollectionUtils.isEmpty(monitorRuleTenantConfigList)) {
            // When nothing new was built, a product error gives -1, and otherwise the difference,
            // which is 0 when every rule counted. For example, four rules that were all configured
            // before insert nothing and return 4 - 4 = 0.
            return (hasProductError ? -1 : (hasSuccessInitAutoRunMonitorRuleCnt - autoRunMonitorRuleCodes.size()));
        }
        // All new configs go into monitorRuleTenantConfig in one batch insert.
        mongoTemplateUser.insert(monitorRuleTenantConfigList, "monitorRuleTenantConfig");
        // The one-second pause sits between the insert and the MQ messages that announce the new
        // configs.
        TimeUnit.SECONDS.sleep(1);
        //rabbitMQ 给触发粒度发送eoc信息
        for (MonitorRuleTenantConfig monitorRuleTenantConfig : monitorRuleTenantConfigList) {
            // Sends one CREATED message per config with its tenant, rule, EOC map, backtrack date
            // and transaction id. The returned message text is then recorded under that same
            // transaction id.
            String msg = monitorRuleConfigService.sendMessage(monitorRuleTenantConfig.getTenantId(), monitorRuleTenantConfig.getMonitorRuleId(), monitorRuleTenantConfig.getEocMap(), ConfigChangeTypeEnum.CREATED, null, monitorRuleTenantConfig.getBacktrackDate(), null, monitorRuleTenantConfig.getTransactionId());
            //记录RabbitMQ发送的消息
            monitorRuleConfigService.recordPreMonitorRuleTenantConfig(monitorRuleTenantConfig.getTransactionId(), "MQ", msg, false, null, monitorRuleTenantConfig.getMonitorRuleId());
        }

        // Returned even when a product error occurred, since the skipped rule already lowers the
        // count. For example, 5 rules with 1 product error and 4 counted give -1.
        return (hasSuccessInitAutoRunMonitorRuleCnt - autoRunMonitorRuleCodes.size());
    }

    /**
     * Picks the product config under which a rule is started for this tenant. No configs for the
     * rule throws. A non-common rule with a single config whose product is not a steady product is
     * returned as is, without checking the tenant's products. Otherwise the first config, in
     * config order, whose product name equals one of the tenant's cloud products wins, and no
     * match throws. For example, configs [P1, P2] with cloud products [P2, P1] return P1.
     */
    private MonitorRuleProductConfig getProductConfig(String ruleId, Map<String, List<MonitorRuleProductConfig>> monitorProductMap, String tenantId, List<String> cloudProductNames, Set<String> commonMonitorRules) throws Exception {
        // A null product list is treated as empty, so only the single-config shortcut can succeed.
        if (cloudProductNames == null) {
            cloudProductNames = new ArrayList<>();
        }
        List<MonitorRuleProductConfig> productConfigList = monitorProductMap.get(ruleId);
        if (CollectionUtils.isEmpty(productConfigList)) {
            throw new Exception(I18nUtils.getValue("knowledgegraph.ruleNotFoundInMonitorRuleProductConfigs", ruleId));
        }
        List<String> products = productService.getAllSteadyProduct();
        if (!commonMonitorRules.contains(ruleId) && productConfigList.size() == 1 && !products.contains(productConfigList.get(0).getProductName())) {
            return productConfigList.get(0);
        }
        for (MonitorRuleProductConfig ruleProduct : productConfigList) {
            for (String cloudProduct : cloudProductNames) {
                if (StringUtils.equals(ruleProduct.getProductName(), cloudProduct)) {
                    return ruleProduct;
                }
            }
        }
        throw new Exception(I18nUtils.getValue("knowledgegraph.tenantNotMatchRule", tenantId, ruleId));
    }

    /**
     * Starts the given auto-run rules for tenants that still hold a valid licence for the app,
     * optionally narrowed to param.tenantIds. Each tenant is processed at most once and failures
     * are logged per tenant. It always returns null, so outcomes appear only in the logs.
     */
    @Override
    public Object postInitMonitorRuleForExistsTenant(InitMonitorRuleParam param) throws Exception {
        log.info("startInitMonitorRuleForExistsTenant:{}", JSON.toJSONString(param));
        if (StringUtils.isEmpty(param.getAppCode())) {
            throw new Exception(I18nUtils.getValue("knowledgegraph.appCodeEmpty"));
        }
        if (CollectionUtils.isEmpty(param.getRuleIdList())) {
            throw new Exception(I18nUtils.getValue("knowledgegraph.ruleIdListEmpty"));
        }
        Set<String> commonAotoRunMonitorRules = new HashSet<>();
        List<AppPurchaseInfo> allAppPurchaseInfoList = new ArrayList<>();
        //common需要特殊处理：汇总所有非公共应用的有效租户
        if (StringUtils.equalsIgnoreCase(param.getAppCode(), "common")) {
            // For the common app, tenants come from the effective purchases of every non-common
            // app; codes equal to common, ignoring case, are skipped.
            List<String> allAppCode = appService.getNotCommonAppCode();
            if (CollectionUtils.isNotEmpty(allAppCode)) {
                for (String appCode : allAppCode) {
                    if (StringUtils.equalsIgnoreCase("common", appCode)) {
                        continue;
                    }
                    AppAuthorizationsResponse allEffectiveTenantAndAppInfo = cacService.getAllEffectiveTenantAndAppInfo(appCode);
                    log.info("通过cac查询还没失效的应用：{} 租户信息共：{} 条", appCode, allEffectiveTenantAndAppInfo.getTotal());
                    if (CollectionUtils.isNotEmpty(allEffectiveTenantAndAppInfo.getList())) {
                        allAppPurchaseInfoList.addAll(allEffectiveTenantAndAppInfo.getList());
                    }
                }
            }
            // All requested rule ids are treated as common rules here, so getProductConfig never
            // takes its single-config shortcut for them and always matches against the tenant's
            // products.
            commonAotoRunMonitorRules.addAll(param.getRuleIdList());
        } else {
            AppAuthorizationsResponse allEffectiveTenantAndAppInfo = cacService.getAllEffectiveTenantAndAppInfo(param.getAppCode());
            log.info("通过cac查询还没失效的应用：{} 租户信息共：{} 条", param.getAppCode(), allEffectiveTenantAndAppInfo.getTotal());
            if (CollectionUtils.isNotEmpty(allEffectiveTenantAndAppInfo.getList())) {
                allAppPurchaseInfoList.addAll(allEffectiveTenantAndAppInfo.getList());
            }
        }

        Set<String> tenantHasInitSet = new HashSet<>();
        Map<String, List<MonitorRule>> versionMonitorRuleMap = new HashMap<>();
        for (AppPurchaseInfo appPurchaseInfo : allAppPurchaseInfoList) {
            String tenantId = appPurchaseInfo.getTenantId();
            // A tenant can appear for several apps in the common case, and this set keeps it from
            // being processed twice. A tenant that finds no rules hits continue before being
            // added, so it is checked again if it appears again.
            if (tenantHasInitSet.contains(tenantId)) {
                continue;
            }
            // An empty tenantIds filter means every effective tenant.
            if (CollectionUtils.isEmpty(param.getTenantIds()) || param.getTenantIds().contains(tenantId)) {
                try {
                    String tenantVersion = kgInnerService.getTenantVersion(tenantId);
                    // Rules are cached by tenant version: the list first queried for a version,
                    // using that tenant's id, is reused for later tenants of the same version. An
                    // empty result is not cached, so the query runs again for the next tenant.
                    List<MonitorRule> monitorRules = versionMonitorRuleMap.get(tenantVersion);
                    if (CollectionUtils.isEmpty(monitorRules)) {
                        monitorRules = dataPickService.excludeWithSameCode(monitorRuleRepository.queryAutoRunMonitorRuleList(param.getRuleIdList(), tenantVersion, tenantId));
                    }
                    if (CollectionUtils.isEmpty(monitorRules)) {
                        continue;
                    }
                    versionMonitorRuleMap.put(tenantVersion, monitorRules);
                    List<String> cloudProductNamesWithRetry = new ArrayList<>();
                    try {
                        // A failed product lookup leaves an empty list, so only the single-config
                        // shortcut in getProductConfig can still match.
                        cloudProductNamesWithRetry = productNameResolver.getCloudProductNamesWithRetry(tenantId, 3);
                    } catch (Exception e) {
                        log.error("查询租户:{}的地端产品信息失败,失败原因：{}", tenantId, e.getMessage());
                    }
                    int i = initMonitorRuleProcess(cloudProductNamesWithRetry, monitorRules, tenantId, tenantVersion, commonAotoRunMonitorRules);
                    // 0 is logged as success; any other value, including -1, is logged as failure.
                    log.info("租户：{}初始化侦测结果：{}", tenantId, (i == 0 ? "SUCCESS" : "FAILURE"));
                } catch (Exception e) {
                    log.error("租户：{}初始化侦测失败，原因：{}", tenantId, e.getMessage());
                }
                tenantHasInitSet.add(tenantId);
            }
        }
        log.info("finishInitMonitorRuleForExistsTenant:{}", JSON.toJSONString(param));
        return null;
    }

    /**
     * Closes the open monitor-rule configs of one app for each given tenant. When tenantId is set,
     * it is appended to tenantIdList, which is created on the param if missing, so the param
     * itself is changed. Closing sets status 0, closed true and a new transactionId, and saves the
     * prior status in beforeClosedStatus for renew to restore. With neither tenantId nor a tenant
     * list, it logs and returns null.
     */
    @Override
    public Object postHandleTenantAppExpire(TenantInitParam param) throws DWBusinessException {
        if (StringUtils.isEmpty(param.getTenantId()) && CollectionUtils.isEmpty(param.getTenantIdList())) {
            log.error("postHandleTenantAppExpire没有租户信息");
            return null;
        }
        if (StringUtils.isNotEmpty(param.getTenantId())) {
            List<String> tenantIdList = param.getTenantIdList();
            if (CollectionUtils.isEmpty(tenantIdList)) {
                tenantIdList = new ArrayList<>();
                param.setTenantIdList(tenantIdList);
            }
            tenantIdList.add(param.getTenantId());
        }

        for (String tenantId : param.getTenantIdList()) {
            log.info("=========startHandleTenantAppExpire tenantId:{}, appCode:{}", tenantId, param.getAppCode());
            //取消相关的侦测规则
            String appCode = param.getAppCode();

            // Stays empty when the component query fails with a business exception, and that
            // tenant is then skipped.
            List<String> monitorCodes = new ArrayList<>();
            Map<String, Object> queryComponent = null;
            try {
                // The component query with event expire returns the MonitorRule codes to close,
                // keyed by the MonitorRule type name.
                queryComponent = componentInitManager.queryComponent(tenantId, appCode, "expire", Arrays.asList(ComponentTypeEnum.MonitorRule.toString()));
                Object monitorRuleObj = queryComponent.get(ComponentTypeEnum.MonitorRule.toString());
                if (!ObjectUtils.isEmpty(monitorRuleObj)) {
                    monitorCodes = (List<String>) monitorRuleObj;
                }
            } catch (DWBusinessException e) {
                log.error(e.getMessage(), e);
            }
            if (CollectionUtils.isEmpty(monitorCodes)) {
                log.info("=========startHandleTenantAppExpire appCode:{} tenantId:{}没有侦测", appCode, tenantId);
                continue;
            }
            //从mongodb中找到当前租户和当前应用下的所有侦测
            Query query = new Query();
            // closed != true also matches configs without the field, so configs that were never
            // closed are included. Configs already closed are left alone and keep the
            // beforeClosedStatus they stored.
            Criteria criteria = Criteria.where("tenantId").is(tenantId).and("monitorRuleId").in(monitorCodes).and("closed").ne(true);
            query.addCriteria(criteria);
            List<MonitorRuleTenantConfig> monitorRuleTenantConfigList = mongoTemplateUser.find(query, MonitorRuleTenantConfig.class);
            if (CollectionUtils.isEmpty(monitorRuleTenantConfigList)) {
                continue;
            }
            for (MonitorRuleTenantConfig monitorRuleTenantConfig : monitorRuleTenantConfigList) {
                try {
                    String uuid = UUID.randomUUID().toString();
                    log.info("HandleTenantAppExpire tenantId:{}, monitorRuleId:{}, eocMap:{}", monitorRuleTenantConfig.getTenantId(), monitorRuleTenantConfig.getMonitorRuleId(), JSON.toJSONString(monitorRuleTenantConfig.getEocMap()));
                    Query query2 = new Query();
                    Criteria criteria2 = Criteria.where("tenantId").is(tenantId).and("monitorRuleId").is(monitorRuleTenantConfig.getMonitorRuleId());
                    // The update is narrowed to this config's EOC map through
                    // operationUnitService, so a rule with several EOC maps is closed map by map.
                    // updateMulti covers every document with the same tenant, rule and map.
                    criteria2 = operationUnitService.addEocMapToCriteria(operationUnitService.transToOperationUnit(monitorRuleTenantConfig.getEocMap()), criteria2);
                    query2.addCriteria(criteria2);
                    Update update = new Update();
                    // The status is read before the update, so beforeClosedStatus keeps the value
                    // the config had while open.
                    update.set("status", 0).set("transactionId", uuid).set("closed", true).set("beforeClosedStatus", monitorRuleTenantConfig.getStatus());
                    mongoTemplateUser.updateMulti(query2, update,"monitorRuleTenantConfig");
                } catch (Exception e) {
                    log.error("HandleTenantAppExpireError tenantId:{}, monitorRuleId:{}, eocMap:{}, error:{}", monitorRuleTenantConfig.getTenantId(), monitorRuleTenantConfig.getMonitorRuleId(), JSON.toJSONString(monitorRuleTenantConfig.getEocMap()), e.getMessage());
                }
            }
            log.info("=========finishHandleTenantAppExpire tenantId:{}, appCode:{}", tenantId, param.getAppCode());
        }
        return null;
    }

    /**
     * Scheduled sweep for recently expired licences, run only by the instance that gets the lock;
     * the others log and return. For each non-common app it asks CAC for expired purchases. For
     * each such tenant it publishes an expire event, records it, sends a web notice, evicts the
     * app-code cache and pauses data subscriptions. It then closes that app's monitor configs for
     * all those tenants in one call.
     */
    @Override
    public void postHandleTenantAppExpire() {
        String handleTenantAppExpireLock = null;
        int dayBeforeNow = 2;
        String kgHandleTenantAppExpireLock = "knowledgegraph:handleTenantAppExpireLock";
        try {
            handleTenantAppExpireLock = redisLock.tryLock(kgHandleTenantAppExpireLock, 300000L);
            if (handleTenantAppExpireLock != null) {
                log.info("=======拿到处理租户应用过期的锁{}:{}=======", kgHandleTenantAppExpireLock, handleTenantAppExpireLock);
                log.info("===========开始HandleTenantAppExpire过程==========");
                List<String> allAppCodes = applicationService.getAllAppCode();
                for (String appCode : allAppCodes) {
                    if (StringUtils.equalsIgnoreCase("common", appCode)) {
                        //common 特殊处理
                        continue;
                    }
                    try {
                        //通过CAC系统接口，查询已过期租户和应用
                        AppAuthorizationsResponse allExpiredTenantAndAppInfo = cacService.getAllExpiredTenantAndAppInfo(appCode, 1, 1);
                        log.info("通过cac查询{}天内失效的应用：{} 租户信息共：{} 条", dayBeforeNow, appCode, allExpiredTenantAndAppInfo.getTotal());
                        if (CollectionUtils.isNotEmpty(allExpiredTenantAndAppInfo.getList())) {
                            List<String> collectTenantIds = allExpiredTenantAndAppInfo.getList().stream().map(AppPurchaseInfo::getTenantId).collect(Collectors.toList());
                            for (String tenantId : collectTenantIds) {
                                //发送eventType为expire的消息。其中expire代表将应用的侦测规则置为暂停
                                String appExpireChangeMessage = getAppExpireChangeMessage(appCode, tenantId, "expire");
                                log.info("appExpireChangeMessage:{}", appExpireChangeMessage);
                                // Published to the appExpireChange exchange with a null routing
                                // key. The payload is the JSON from getAppExpireChangeMessage,
                                // with keys tenantId, appCode and eventType.
                                rabbitTemplate.convertAndSend("appExpireChange", null, appExpireChangeMessage);
                                //记录MQ消息处理流程
                                recordUtil.recordInfo(OperationRecord.builder().type(OperationRecordType.MQ + "-" + "expire").tenantId(tenantId).application(appCode).path(this.getClass().getName()).supplementaryContent(ImmutableMap.of("message", appExpireChangeMessage, "exchange", "appExpireChange")).build());
                                // 发送web推送
                                try {
                                    // A failed notice must not stop the expiry handling, so it is
                                    // caught and only logged.
                                    imService.noticeAppExpired(tenantId, appCode);
                                }catch (Exception e){
                                    log.error("send im message failed for tenant-[{}] appCode-[{}]", tenantId, appCode);
                                }

                                //清除相关缓存
                                deleteTenantAppCodeCache(tenantId);
                                //暂停数据订阅
                                List<DataSubscriptionRule> dataSubscriptionRules = dataSubscriptionService.postQueryExpireDataSubscriptionConfig(tenantId, "", "", appCode);
                                // Expired subscriptions are removed in mode update here, while the
                                // clean flow uses delete on the same query.
                                if (CollectionUtils.isNotEmpty(dataSubscriptionRules)) {
                                    dataSubscriptionService.postRemoveDataSubscription(dataSubscriptionRules, "update");
                                }
                            }
                            //数据整理完毕，开始的执行修改租户侦测规则
                            TenantInitParam param = new TenantInitParam();
                            param.setAppCode(appCode);
                            param.setTenantIdList(collectTenantIds);
                            // Runs after the per-tenant loop. An exception in this app's handling
                            // skips its remaining tenants and its monitor closing, and the sweep
                            // goes on with the next app.
                            postHandleTenantAppExpire(param);
                        }
                    } catch (Exception e) {
                        log.error(e.toString());
                    }
                }
                log.info("===========结束HandleTenantAppExpire过程==========");
            } else {
                log.info("=======没有拿到处理租户应用过期的锁{}，应用的其他实例正在处理=======", kgHandleTenantAppExpireLock);
            }
        } catch (Exception e) {
            log.error(e.toString());
        } finally {
            if (handleTenantAppExpireLock != null) {
                log.info("释放锁{}：{}", kgHandleTenantAppExpireLock, handleTenantAppExpireLock);
                // Released with the token from tryLock, and only when one was obtained.
                redisLock.unlock(kgHandleTenantAppExpireLock, handleTenantAppExpireLock);
            }
        }
    }

    /**
     * Handles a licence renewal for one tenant and app. It evicts the app-code cache, publishes a
     * renew event, restores paused data subscriptions, then reopens closed monitor configs with
     * their status from before closing. When effectiveTime is given, each reopened trigger keeps
     * its time of day but moves to that date. It returns 1 both when no rules apply and after
     * processing.
     */
    @Override
    public Object postAppRenewNotice(TenantInitParam param) throws DWBusinessException {
        log.info("postAppRenewNotice：{}", param);
        if (StringUtils.isEmpty(param.getAppCode()) || StringUtils.isEmpty(param.getTenantId())) {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.appCodeOrTenantEmpty"));
        }
        //把当前租户和应用的缓存清除
        deleteTenantAppCodeCache(param.getTenantId());
        // The renew event is published before any data is restored, so it goes out even if the
        // later steps fail.
        String appExpireChangeMessage = getAppExpireChangeMessage(param.getAppCode(), param.getTenantId(), "renew");
        log.info("appExpireChangeMessage:{}", appExpireChangeMessage);
        rabbitTemplate.convertAndSend("appExpireChange", null, appExpireChangeMessage);
        recordUtil.recordInfo(OperationRecord.builder().type(OperationRecordType.MQ + "-"+"renew").tenantId(param.getTenantId()).application(param.getAppCode()).supplementaryContent(ImmutableMap.of("message", appExpireChangeMessage, "exchange", "appExpireChange")).build());
        String startTime = param.getEffectiveTime();
        //还原数据订阅暂停项
        List<DataSubscriptionRule> dataSubscriptionRules = dataSubscriptionService.postQueryExpireDataSubscriptionConfig(param.getTenantId(), "", "", param.getAppCode());
        if (CollectionUtils.isNotEmpty(dataSubscriptionRules)) {
            dataSubscriptionService.postAppRenewDataSubscription(dataSubscriptionRules);
        }
        //还原侦测数据
        List<String> monitorCodes = new ArrayList<>();
        Map<String, Object> queryComponent = null;
        try {
            queryComponent = componentInitManager.queryComponent(param.getTenantId(), param.getAppCode(), "renew", Arrays.asList(ComponentTypeEnum.MonitorRule.toString()));
        } catch (DWBusinessException e) {
            log.error(e.getMessage(), e);
        }
        // A failed component query leaves queryComponent null, which is handled here the same way
        // as an empty result.
        Object monitorRuleObj = queryComponent == null ? null : queryComponent.get(ComponentTypeEnum.MonitorRule.toString());
        if (!ObjectUtils.isEmpty(monitorRuleObj)) {
            monitorCodes = (List<String>) monitorRuleObj;
        }
        if (CollectionUtils.isEmpty(monitorCodes)) {
            log.info("postAppRenewNotice not find monitor rule in app:{}", param.getAppCode());
            return 1;
        }
        //从mongodb中找到当前租户和当前应用下的所有侦测
        Query query = new Query();
        // Only configs that the expiry handling marked as closed are reopened.
        Criteria in = Criteria.where("tenantId").is(param.getTenantId()).and("closed").is(true).and("monitorRuleId").in(monitorCodes);
        query.addCriteria(in);
        List<MonitorRuleTenantConfig> monitorRuleTenantConfigList = mongoTemplateUser.find(query, MonitorRuleTenantConfig.class);
        Set<String> hasDeal = new HashSet<>();
        for (MonitorRuleTenantConfig monitorRuleTenantConfig : monitorRuleTenantConfigList) {
            try {
                //低代码侦测规则可能出现一个侦测规则有多个侦测粒度
                if (hasDeal.contains(getTenantMonitorRuleKey(monitorRuleTenantConfig.getMonitorRuleId(), monitorRuleTenantConfig.getEocMap()))) {
                    // The key is the rule id plus the EOC map's string form. Once a rule and map
                    // have been reopened, updateMulti has already covered every document with that
                    // key, so no second update or message is sent.
                    continue;
                }
                String uuid = UUID.randomUUID().toString();
                Query query2 = new Query();
                Criteria criteria2 = Criteria.where("tenantId").is(param.getTenantId()).and("monitorRuleId").is(monitorRuleTenantConfig.getMonitorRuleId());
                criteria2 = operationUnitService.addEocMapToCriteria(operationUnitService.transToOperationUnit(monitorRuleTenantConfig.getEocMap()), criteria2);
                query2.addCriteria(criteria2);
                Integer beforeClosedStatus = monitorRuleTenantConfig.getBeforeClosedStatus();
                // A config closed without a saved status is reopened as enabled (1).
                if (beforeClosedStatus == null) {
                    beforeClosedStatus = 1;
                }
                Update update = new Update();
                // beforeClosedStatus is cleared so a later expiry records a fresh value.
                update.set("status", beforeClosedStatus).set("transactionId", uuid).set("closed", false).set("beforeClosedStatus", null);
                Object tenantConfigStandardPollingRule = monitorRuleTenantConfig.getStandardPollingRule();

                // The single standardPollingRule and the standardPollingRules list are each
                // rewritten when present, through a JSON round trip into TriggerDTO.
                if (StringUtils.isNotEmpty(startTime) && !ObjectUtils.isEmpty(tenantConfigStandardPollingRule)) {
                    TriggerDTO triggerDTO = JSON.parseObject(JSON.toJSONString(tenantConfigStandardPollingRule), TriggerDTO.class);
                    triggerDTO.setStart_time(getNewStartTime(startTime, triggerDTO.getStart_time()));
                    update.set("standardPollingRule", triggerDTO);
                }
                Object standardPollingRules = monitorRuleTenantConfig.getStandardPollingRules();
                if (StringUtils.isNotEmpty(startTime) && !ObjectUtils.isEmpty(standardPollingRules)) {
                    List<TriggerDTO> triggerDTOS = JSON.parseArray(JSON.toJSONString(standardPollingRules), TriggerDTO.class);
                    for (TriggerDTO triggerDTO : triggerDTOS) {
                        triggerDTO.setStart_time(getNewStartTime(startTime, triggerDTO.getStart_time()));
                    }
                    update.set("standardPollingRules", triggerDTOS);
                }
                //关闭前的状态为1表示启用
                boolean enableStatus = beforeClosedStatus == 1;
                UpdateResult updateResult = mongoTemplateUser.updateMulti(query2, update, "monitorRuleTenantConfig");
                log.info("postAppRenewNotice monitorRuleId:{} , updateResult:{}", monitorRuleTenantConfig.getMonitorRuleId(), updateResult.getModifiedCount());
                // Unlike start-up, the renew message carries the enable flag, the new start time
                // and the MQ marker, under the same uuid that was written into the configs.
                String msg = monitorRuleConfigService.sendMessage(
                        monitorRuleTenantConfig.getTenantId(),
                        monitorRuleTenantConfig.getMonitorRuleId(),
                        monitorRuleTenantConfig.getEocMap(),
                        ConfigChangeTypeEnum.CREATED,
                        enableStatus,
                        startTime,
                        "MQ",
                        uuid
                );
                //记录RabbitMQ发送的消息
                monitorRuleConfigService.recordPreMonitorRuleTenantConfig(uuid, "MQ", msg, false, monitorRuleTenantConfig, monitorRuleTenantConfig.getMonitorRuleId());
                // Marked only after the update and the send have succeeded; after a failure the
                // key stays open, so a later document with the same rule and map is tried again.
                hasDeal.add(getTenantMonitorRuleKey(monitorRuleTenantConfig.getMonitorRuleId(), monitorRuleTenantConfig.getEocMap()));
            } catch (Exception e) {
                log.error("postAppRenewNoticeError tenantId:{}, monitorRuleId:{}, eocMap:{}, error:{}", monitorRuleTenantConfig.getTenantId(), monitorRuleTenantConfig.getMonitorRuleId(), JSON.toJSONString(monitorRuleTenantConfig.getEocMap()), e.getMessage());
            }
        }

        return 1;
    }

    /**
     * Returns 0 when the renew web notice is sent and 500 when it throws; the error is logged, not
     * rethrown.
     */
    @Override
    public Object postAppAddPurchaseNotice(String tenantId, String appCode) {
        log.info("postAppAddPurchaseNotice tenantId:{},appCode:{}", tenantId, appCode);
        // 发送web推送
        try {
            imService.noticeAppRenew(tenantId, appCode);
        }catch (Exception e){
            log.error("send im message failed for tenant-[{}] appCode-[{}] error:{}", tenantId, appCode, e.getMessage());
            return 500;
        }
        return 0;
    }

    /**
     * A tenant-expired notice is sent as the restricted-app web notice.
     */
    @Override
    public Object postTenantExpiredNotice(TenantAppNoticeDTO param) throws Exception {
        imService.noticeAppRestricted(param.getTenantId(), param.getAppCode());
        return null;
    }

    /**
     * A material-remain notice reuses the app-expired web notice.
     */
    @Override
    public Object postTenantAppMaterialRemainNotice(TenantAppNoticeDTO param) throws Exception {
        imService.noticeAppExpired(param.getTenantId(), param.getAppCode());
        return null;
    }

    @Override
    public Object postTenantAppRenewNotice(TenantAppNoticeDTO param) throws Exception {
        imService.noticeAppRenew(param.getTenantId(), param.getAppCode());
        return null;
    }


    /**
     * Deduplication key for renew: the rule id alone when there is no EOC map, otherwise the rule
     * id followed by the map's toString, so different maps of one rule give different keys.
     */
    private String getTenantMonitorRuleKey(String monitorRuleId, EocMapDTO eocMap) {
        if (eocMap == null) {
            return monitorRuleId;
        }
        return monitorRuleId + eocMap.toString();
    }

    /**
     * Moves a trigger to a new start date while keeping its old time of day. The checks run in
     * order: an empty old value gives startTime; an old value that does not split into exactly
     * date and time on one space gives startTime; an empty startTime gives the old value;
     * otherwise the date part of startTime joins the time part of the old value. For example,
     * startTime 'D2 00:00:00' and old 'D1 09:30:00' give 'D2 09:30:00'.
     */
    private String getNewStartTime(String startTime, String oldStartTime) {
        if (StringUtils.isEmpty(oldStartTime)) {
            return startTime;
        }
        String[] s = oldStartTime.split(" ");
        if (s.length != 2) {
            return startTime;
        }
        if (StringUtils.isEmpty(startTime)) {
            return oldStartTime;
        }
        // Only the part before the first space is used, so a startTime holding just a date works
        // too.
        String startDate = startTime.split(" ")[0];
        return startDate + " " + s[1];
    }

    /**
     * Scheduled purge of licences that expired long enough ago, under its own lock so only one
     * instance runs it. For every such tenant of each non-common app it publishes a clean event,
     * records it and runs doClean. A failure for one tenant is logged and the next one continues.
     */
    @Override
    public void postHandleTenantAppExpireRetainDaysAfter() {
        String handleTenantAppExpireRetainDaysAfterLock = null;
        String kgHandleTenantAppExpireRetainDaysAfterLock = "knowledgegraph:handleTenantAppExpireRetainDaysAfterLock";
        try {
            handleTenantAppExpireRetainDaysAfterLock = redisLock.tryLock(kgHandleTenantAppExpireRetainDaysAfterLock, 300000L);
            if (handleTenantAppExpireRetainDaysAfterLock != null) {
                log.info("=======拿到处理租户应用过期的锁{}:{}=======", kgHandleTenantAppExpireRetainDaysAfterLock, handleTenantAppExpireRetainDaysAfterLock);
                log.info("===========开始HandleTenantAppExpire过程==========");
                List<String> allAppCodes = applicationService.getAllAppCode();
                for (String appCode : allAppCodes) {
                    if (StringUtils.equalsIgnoreCase("common", appCode)) {
                        //common 特殊处理
                        continue;
                    }
                    try {
                        //通过CAC查询已失效的租户和应用
                        AppAuthorizationsResponse allExpiredTenantAndAppInfo = cacService.getAllExpiredTenantAndAppInfo(appCode, 91, 91);
                        log.info("通过cac查询已失效：{}天的应用：{} 租户信息共：{} 条", 90, appCode, allExpiredTenantAndAppInfo.getTotal());
                        if (CollectionUtils.isNotEmpty(allExpiredTenantAndAppInfo.getList())) {
                            for(AppPurchaseInfo appPurchaseInfo: allExpiredTenantAndAppInfo.getList()){
                                try {
                                    String appExpireChangeMessage = getAppExpireChangeMessage(appCode, appPurchaseInfo.getTenantId(), "clean");
                                    log.info("appExpireChangeMessage:{}", appExpireChangeMessage);
                                    rabbitTemplate.convertAndSend("appExpireChange", null, appExpireChangeMessage);
                                    //记录MQ消息处理流程
                                    recordUtil.recordInfo(OperationRecord.builder().type(OperationRecordType.MQ + "-" + "clean").tenantId(appPurchaseInfo.getTenantId()).application(appCode).supplementaryContent(ImmutableMap.of("message", appExpireChangeMessage, "exchange", "appExpireChange")).build());
                                    // The clean event is published before the local data is
                                    // deleted, and a failure inside doClean does not undo the
                                    // send.
                                    doClean(appPurchaseInfo.getTenantId(), appCode);
                                }catch (Exception e){
                                    log.error("postHandleTenantAppExpireRetainDaysAfter error:{}", e.getMessage());
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error("postHandleTenantAppExpireRetainDaysAfter error:{}", e.getMessage());
                    }
                }
                log.info("===========结束HandleTenantAppExpire过程==========");
            } else {
                log.info("=======没有拿到处理租户应用过期的锁{}，应用的其他实例正在处理=======", kgHandleTenantAppExpireRetainDaysAfterLock);
            }
        } catch (Exception e) {
            log.error("postHandleTenantAppExpireRetainDaysAfter error:{}", e.getMessage());
        } finally {
            if (handleTenantAppExpireRetainDaysAfterLock != null) {
                log.info("释放锁{}：{}", kgHandleTenantAppExpireRetainDaysAfterLock, handleTenantAppExpireRetainDaysAfterLock);
                redisLock.unlock(kgHandleTenantAppExpireRetainDaysAfterLock, handleTenantAppExpireRetainDaysAfterLock);
            }
        }
    }

    /**
     * Deletes what a tenant kept for a lapsed app, in this order: cached app codes, closed monitor
     * configs of the clean-scoped rule codes, the tenant–app relation, paradigmCondition records
     * for the app's paradigms, the tenant's mechanism records for the app's mechanisms, and its
     * data subscriptions. A later part still runs when an earlier lookup found nothing.
     */
    private void doClean(String tenantId, String appCode){
        log.info("doClean...tenantId:{}, appCode:{}", tenantId, appCode);
        deleteTenantAppCodeCache(tenantId);
        Map<String, Object> queryComponent = null;
        try {
            queryComponent = componentInitManager.queryComponent(tenantId, appCode, "clean", Arrays.asList(ComponentTypeEnum.MonitorRule.toString()));
        } catch (DWBusinessException e) {
            log.error(e.getMessage(), e);
        }
        if(queryComponent != null){
            Object monitorRuleObj = queryComponent.get(ComponentTypeEnum.MonitorRule.toString());
            if (!ObjectUtils.isEmpty(monitorRuleObj)) {
                log.info("delete monitorRule:{}, tenantId:{}", monitorRuleObj, tenantId);
                List<String> monitorRuleCodeList = (List<String>) monitorRuleObj;
                Query query = new Query();
                // Only closed configs are deleted, so a config reopened by a renewal in the
                // meantime survives.
                query.addCriteria(Criteria.where("tenantId").is(tenantId).and("monitorRuleId").in(monitorRuleCodeList).and("closed").is(true));
                DeleteResult monitorRuleTenantConfig = mongoTemplateUser.remove(query, "monitorRuleTenantConfig");
                log.info("delete monitorRule:{}, tenantId:{}, count:{}", monitorRuleCodeList, tenantId, monitorRuleTenantConfig.getDeletedCount());
            }
        }
        //删除租户与应用的关系及相关数据
        try {
            // A failed relation delete is only logged, so the data deletes below still run.
            removeTenantAppRelation(tenantId, appCode);
        }catch (Exception e){
            log.error("delete tenantEntityAndAppRelation error:{}", e.getMessage());
        }
        List<ApplicationRelation> paradigmList = getApplicationRelation("paradigm", appCode);
        if (CollectionUtils.isNotEmpty(paradigmList)) {
            List<String> collect = paradigmList.stream().map(ApplicationRelation::getCode).collect(Collectors.toList());
            Query query  = new Query();
            Criteria criteria = Criteria.where("paradigmCode").in(collect).and("tenantId").is(tenantId);
            query.addCriteria(criteria);
            DeleteResult paradigmCondition = mongoTemplateUser.remove(query, "paradigmCondition");
            log.info("delete paradigmCondition:{}, tenantId:{}, count:{}", collect, tenantId, paradigmCondition.getDeletedCount());
        }
        List<ApplicationRelation> mechanismList = getApplicationRelation("mechanism", appCode);
        if (CollectionUtils.isNotEmpty(mechanismList)) {
            List<String> collect = mechanismList.stream().map(ApplicationRelation::getCode).collect(Collectors.toList());
            Query query  = new Query();
            Criteria criteria = Criteria.where("code").in(collect).and("tenantId").is(tenantId);
            query.addCriteria(criteria);
            DeleteResult mechanism = mongoTemplateUser.remove(query, "mechanism");
            log.info("delete mechanismList:{},  tenantId:{},count:{}", collect, tenantId, mechanism.getDeletedCount());
        }
        //删除付费应用的数据订阅
        List<DataSubscriptionRule> dataSubscriptionRules = dataSubscriptionService.postQueryExpireDataSubscriptionConfig(tenantId, "", "", appCode);
        if (CollectionUtils.isNotEmpty(dataSubscriptionRules)) {
            // Subscriptions are removed in mode delete here, while the expiry sweep uses update.
            dataSubscriptionService.postRemoveDataSubscription(dataSubscriptionRules, "delete");
        }
    }

    /**
     * Reads the app's relation documents of one type, such as paradigm or mechanism, from the
     * system store.
     */
    private List<ApplicationRelation> getApplicationRelation(String type, String appCode){
        Query query = new Query();
        Criteria criteria = Criteria.where("type").is(type).and("appCode").is(appCode);
        query.addCriteria(criteria);
        List<ApplicationRelation> applicationRelationList = mongoTemplate.find(query, ApplicationRelation.class);
        return applicationRelationList;
    }

    /**
     * Decides whether a tenant has no other paid app still in use. For renew it returns true when
     * the tenant has no initialized app or only this one, and false as soon as another initialized
     * app is still authorized. For other events it returns false when any non-common app is
     * authorized. For clean it also returns false when any of the tenant's non-common apps expired
     * less than 91 days ago. Any exception gives false.
     */
    public boolean checkAllAppExpired(String tenantId, String appCode, String eventType) {
        try {
            List<String> aithorizationsApplication = cacService.getAuthorizationsApplication(tenantId);
            if ("renew".equalsIgnoreCase(eventType)) {
                // The initialized apps are read for the tenant of the request context, not the
                // tenantId argument.
                List<String> appCodes = dataPickService.tenantInitializedAppCodes(AthenaUtils.getTenantId());
                //只有一个付费应用
                if (CollectionUtils.isEmpty(appCodes) || (appCodes.size() == 1 && appCodes.get(0).equalsIgnoreCase(appCode))) {
                    // Only this app initialized, ignoring case, or nothing initialized, means no
                    // other paid app is in use.
                    return true;
                }
                //有其他付费应用正在使用
                for (String tenantAppCode : appCodes) {
                    if (StringUtils.equalsIgnoreCase(appCode, tenantAppCode)) {
                        continue;
                    }
                    if (aithorizationsApplication.contains(tenantAppCode)) {
                        return false;
                    }
                }
                return true;
            }
            List<String> allAppCode = appService.getNotCommonAppCode();
            List<String> intersection = (List<String>) CollectionUtils.intersection(allAppCode, aithorizationsApplication);
            if (!ObjectUtils.isEmpty(intersection)) {
                return false;
            }
            //clean事件还需检查应用过期是否已满91天
            if ("clean".equalsIgnoreCase(eventType)) {
                // For clean, the tenant's application list from IAM supplies each app's
                // expiredTime.
                String tenantToken = iamService.getTenantToken(tenantId);
                Object o = iamService.listAllTenantApplications(tenantToken);
                JSONArray jsonArray = JSONArray.parseArray(JSON.toJSONString(o));
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    if (allAppCode.contains(id)) {
                        String expiredTime = jsonObject.getString("expiredTime");
                        // Only the first ten characters, the yyyy-MM-dd part, are parsed. An
                        // expiry 90 days ago gives 90, which is below 91, so the result is false;
                        // 91 days passes.
                        LocalDate expireTimeLocalDate = LocalDate.parse(expiredTime.substring(0, 10), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                        long cha = LocalDate.now().toEpochDay() - expireTimeLocalDate.toEpochDay();
                        if(cha < 91){
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            log.error("checkAllAppExpired error:{}", e.getMessage());
            return false;
        }
    }

    /**
     * Runs each statement with no parameters in one transaction on the given factory. Nothing
     * happens for an empty list or a null factory.
     */
    private void executeCypher(List<String> cypherList, SessionFactory sessionFactory) {
        if (CollectionUtils.isEmpty(cypherList)) {
            return;
        }
        if (sessionFactory == null) {
            return;
        }
        Session session1 = sessionFactory.openSession();
        Transaction transaction1 = session1.beginTransaction();
        cypherList.forEach(cypher -> {
            session1.query(cypher, new HashMap<>());

        });
        transaction1.commit();
        session1.clear();
    }


    /**
     * Builds the appExpireChange payload: a JSON object with keys tenantId, appCode and eventType,
     * where eventType is expire, renew or clean.
     */
    public String getAppExpireChangeMessage(String appCode, String tenantId, String eventType) {
        Map<String, String> result = new HashMap<>();
        result.put("tenantId", tenantId);
        result.put("appCode", appCode);
        result.put("eventType", eventType);
        return JSON.toJSONString(result);
    }


    /**
     * Checks whether the current user is complete for the apps that need a user check. The check
     * is bypassed, giving role common and integrity true, when userIntegrityCheck is set to false
     * (any case) or no app needs it. Otherwise EOC is called with an empty duty list and the
     * request's token.
     */
    @Override
    public Object getUserIntegrityCheck() throws DWBusinessException{
        String userIntegrityCheck = DWApplicationConfigUtils.getProperty("userIntegrityCheck");
        log.info("userIntegrityCheck:{}", userIntegrityCheck);
        if (StringUtils.equalsIgnoreCase(userIntegrityCheck, "false")) {
            Map<String, Object> result = new HashMap<>();
            result.put("userRole", "common");
            result.put("userIntegrity", true);
            return result;
        }
        List<String> dutyList = new ArrayList<>();
        // The tenant and user both come from the request context.
        List<String> needUserCheckApp = applicationService.getNeedUserCheckApp(AthenaUtils.getTenantId());
        if (CollectionUtils.isEmpty(needUserCheckApp)) {
            log.info("userIntegrityCheck needUserCheckApp is empty:{}", AthenaUtils.getTenantId());
            Map<String, Object> result = new HashMap<>();
            result.put("userRole", "common");
            result.put("userIntegrity", true);
            return result;
        }
        log.info("call checkByUser tenantId:{}, userId:{}, duty:{}, appIds:{}", AthenaUtils.getTenantId(), AthenaUtils.getUserId(), dutyList, needUserCheckApp);
        Object response = eocService.checkByUser(AthenaUtils.getHeaderToken(), dutyList, needUserCheckApp);
        JSONObject checkByUserResp = JSON.parseObject(JSON.toJSONString(response));
        JSONObject data = checkByUserResp.getJSONObject("data");
        Map<String, Object> result = new HashMap<>();
        // 角色共两类："super", "common"
        result.put("userRole", data != null && data.getBooleanValue("superadmin") ? "super" : "common");
        // Integrity holds only when the reply code is the string 200. The role is super only when
        // data.superadmin is true; a missing data object gives common.
        result.put("userIntegrity", StringUtils.equals(checkByUserResp.getString("code"), "200"));
        return result;
    }

    /**
     * Scheduled, lock-guarded user check for every tenant, skipped when userIntegrityCheck is
     * false. For each tenant with apps needing the check, one request map is built with its duty
     * codes, its app ids and version v2. The maps go to EOC in batches of ten, and each data entry
     * of a non-200 reply is forwarded to ATMC as a super-admin notice.
     */
    @Override
    public void getTenantUsersIntegrityCheck() {
        String userIntegrityCheck = DWApplicationConfigUtils.getProperty("userIntegrityCheck");
        log.info("scheduleUserIntegrityCheck:{}", userIntegrityCheck);
        if (StringUtils.equalsIgnoreCase(userIntegrityCheck, "false")) {
            return;
        }
        String kgTenantUsersIntegrityCheckLock = "knowledgegraph:tenantUsersIntegrityCheckLock";
        String tenantUsersIntegrityCheckLock = null;
        try {
            tenantUsersIntegrityCheckLock = redisLock.tryLock(kgTenantUsersIntegrityCheckLock, 300000L);
            if (tenantUsersIntegrityCheckLock != null) {
                log.info("=======拿到检查用户完整性的锁{}:{}=======", kgTenantUsersIntegrityCheckLock, tenantUsersIntegrityCheckLock);
                log.info("===========开始TenantUsersIntegrityCheck过程==========");
                List<TenantEntity> tenantEntities = getAllTenant();
                // Tenants with an empty id are dropped and repeated ids removed before any lookup.
                List<String> tenantIdList = tenantEntities.stream().filter(e -> StringUtils.isNotEmpty(e.getTenantId())).map(TenantEntity::getTenantId).distinct().collect(Collectors.toList());
                log.info("===========tenantIdList count:{}", tenantIdList.size());
                List<Map> requestParamList = new ArrayList<>();

                for (String tenantId : tenantIdList) {
                    try {
                        // A tenant whose app lookup throws a business exception is logged and left
                        // out of the batches.
                        List<String> appCodes = appService.getNeedUserCheckApp(tenantId);
                        if (CollectionUtils.isEmpty(appCodes)) {
                            log.info("tenantHasNoEffectiveApp:{}", tenantId);
                            continue;
                        }
                        Query query = new Query();
                        // Duty codes are the codes of duty-type application relations of the
                        // tenant's checked apps, deduplicated.
                        Criteria criteria = Criteria.where("type").is("duty").and("appCode").in(appCodes);
                        query.addCriteria(criteria);
                        List<ApplicationRelation> applicationRelationList = mongoTemplate.find(query, ApplicationRelation.class);
                        List<String> dutyList = applicationRelationList.stream().map(ApplicationRelation::getCode).distinct().collect(Collectors.toList());

                        Map<String, Object> map = new HashMap<>();
                        map.put("tenantId", tenantId);
                        map.put("dutyIds", dutyList);
                        map.put("appIds", appCodes);
                        map.put("version", "v2");
                        requestParamList.add(map);
                    } catch (DWBusinessException e) {
                        log.error("generate userCheckParam error:{}", e.getMessage());
                    }
                }
                // Lists.partition returns consecutive sublists of ten; for example, 23 tenants
                // give batches of 10, 10 and 3.
                List<List<Map>> partitions = Lists.partition(requestParamList, 10);
                for (List<Map> partition : partitions) {
                    try {
                        String tenantToken = null;
                        // Up to three token attempts, stopping at the first non-null token. The
                        // token belongs to the batch's first tenant, and a batch without one is
                        // logged and skipped.
                        for(int tryTimes = 0; tenantToken == null && tryTimes < 3; tryTimes++){
                            tenantToken = iamService.getTenantToken(String.valueOf(partition.get(0).get("tenantId")));
                        }
                        if(StringUtils.isEmpty(tenantToken)) {
                            log.error("tenantTokenIsEmpty:{}, params:{}", partition.get(0).get("tenantId"), partition);
                            continue;
                        }
                        Object o = eocService.checkByUsers(tenantToken, partition);
                        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(o));
                        // Only a non-200 reply is examined, and only the entries of its data array
                        // are forwarded.
                        if (!StringUtils.equals(jsonObject.getString("code"), "200")) {
                            JSONArray data = jsonObject.getJSONArray("data");
                            if (data != null) {
                                for (int i = 0; i < data.size(); i++) {
                                    JSONObject jsonObject1 = data.getJSONObject(i);
                                    atmcService.noticeSuperAdminUserIntegrityCheckResult(jsonObject1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error("call checkByUsers error:{}", e.getMessage());
                    }
                }
                log.info("===========结束TenantUsersIntegrityCheck过程==========");
            } else {
                log.info("=======没有拿到检查用户完整性的锁{}，应用的其他实例正在处理=======", kgTenantUsersIntegrityCheckLock);
            }
        } catch (Exception e) {
            log.error("tenantUsersIntegrityCheck error:{}", e.getMessage());
        } finally {
            if (tenantUsersIntegrityCheckLock != null) {
                log.info("释放锁{}：{}", kgTenantUsersIntegrityCheckLock, tenantUsersIntegrityCheckLock);
                redisLock.unlock(kgTenantUsersIntegrityCheckLock, tenantUsersIntegrityCheckLock);
            }
        }
    }

    @Override
    public void postMockNoticeSuperAdminUserIntegrityCheckResult(JSONObject param) throws DWBusinessException {
        atmcService.noticeSuperAdminUserIntegrityCheckResult(param);
    }

    @Override
    public Object getAppsInfo() throws DWBusinessException {
        RespObject respTenantEntity = appMetaCaller.call("/tenant/appsInfo", "get", null, RespObject.class);
        return respTenantEntity.getResponse();
    }

    /*
     * 查询用户应用授权，并补充应用信息
     * */
    @Override
    public Object getUserAppAuth() throws DWBusinessException {
        // When the metadata reply is a JSONObject, the application documents whose code is in its
        // appCodes are added under applications. Any other reply, including null, is returned
        // unchanged.
        RespObject respTenantEntity = appMetaCaller.call("/tenant/userAppAuth", "get", null, RespObject.class);
        Object res = respTenantEntity.getResponse();

        if (Objects.nonNull(res) && res instanceof JSONObject) {
            JSONObject resObj = (JSONObject) res;
            JSONArray appCodes = resObj.getJSONArray("appCodes");
            if (CollectionUtils.isNotEmpty(appCodes)) {
                List<Map> applications = mongoTemplate.find(Query.query(Criteria.where("code").in(appCodes)), Map.class, "application");
                resObj.put("applications", applications);
            }
            return resObj;
        } else {
            return res;
        }

    }

    /*
     * 查询用户应用授权并加上租户的元数据版本
     * */
    @Override
    public Object getUserAppAuth(String userId) throws DWBusinessException {
        // Falls back to the current user when no id is given.
        if (StringUtils.isEmpty(userId)) {
            userId = AthenaUtils.getUserId();
        }

        Map<String, Object> tenantAppInfos = new HashMap<>();
        List<String> appCodes = cacUtils.getAppAuth(userId);
        tenantAppInfos.put("appCodes", cacUtils.getAppAuth(userId));
        // The tenant version and id come from the request context, not from userId.
        tenantAppInfos.put("tenantVersion", kgInnerService.currentTenantVersion());
        tenantAppInfos.put("tenantId", AthenaUtils.getTenantId());
        tenantAppInfos.put("userId", userId);

        // applications is added only when the user has at least one authorized app.
        if (CollectionUtils.isNotEmpty(appCodes)) {
            List<Map> applications = mongoTemplate.find(Query.query(Criteria.where("code").in(appCodes)), Map.class, "application");
            tenantAppInfos.put("applications", applications);
        }

        return tenantAppInfos;
    }

    @Override
    public List<Application> getUserMetricApplication() throws DWBusinessException {

        // Defaults to type "1", the appType-filtered variant.
        return getUserMetricApplication("1");
    }

    /*
     * type:1=符合指标的应用，其他=所有
     */
    @Override
    public List<Application> getUserMetricApplication(String type) throws DWBusinessException {
        String userId = AthenaUtils.getUserId();

        return this.getUserMetricApplication(type, userId);
    }

    /**
     * Type "1" keeps only the user's authorized apps at the tenant version whose appType is 6 or
     * 12. Any other type returns all authorized apps at that version. An empty userId falls back
     * to the current user.
     */
    @Override
    public List<Application> getUserMetricApplication(String type, String userId) throws DWBusinessException {
        if (StringUtils.isEmpty(userId)) {
            userId = AthenaUtils.getUserId();
        }
        String tenantVersion = kgInnerService.currentTenantVersion();
        List<String> appCodes = cacUtils.getAppAuth(userId);
        if (StringUtils.equals(type, "1")) {
            return mongoTemplate.find(Query.query(Criteria.where("version").is(tenantVersion).and("code").in(appCodes).and("appType").in(6, 12)), Application.class);
        } else {
            return mongoTemplate.find(Query.query(Criteria.where("version").is(tenantVersion).and("code").in(appCodes)), Application.class);
        }
    }

    /**
     * Applies the same appType filter as type "1", but to the apps authorized for the tenant
     * rather than one user.
     */
    @Override
    public List<Application> getTenantMetricApplication() throws DWBusinessException {
        String tenantId = AthenaUtils.getTenantId();
        String tenantVersion = kgInnerService.currentTenantVersion();
        List<String> appCodes = cacService.getAuthorizationsApplication(tenantId);

        return mongoTemplate.find(Query.query(Criteria.where("version").is(tenantVersion).and("code").in(appCodes).and("appType").in(6, 12)), Application.class);
    }

    /*
     * 查询大屏
     * */
    @Override
    public List<BigScreenViewDTO> getQuerySceneByTenant() throws Exception {
        // Lists the big screens the current user may open: user-made screens first, newest
        // createDate first, then permitted system screens in the scene service's order. Each
        // starts with flash frequency 5 and page turning 30. A tenant view config for the same
        // code then overrides the title when it is non-empty and each frequency when it is
        // non-null. Without any permitted system screen it returns an empty list at once, before
        // user screens are read.
        List<BigScreenViewDTO> reportScenes = new ArrayList<>();
        String tenantId = AthenaUtils.getTenantId();
        String tenantVersion = kgInnerService.currentTenantVersion();

        List<String> bigScreenCodes = iScreenService.getUserPermissionScreen(Collections.singletonList("bigScreen"));
        if (CollectionUtils.isEmpty(bigScreenCodes)) {
            return reportScenes;
        }

        List<ReportSceneDTO> sceneResults = sceneService.querySceneByCodeAndTag(bigScreenCodes, tenantVersion);
        reportScenes = sceneResults.stream()
                .map(scene -> BigScreenViewDTO.builder()
                        .screenCode(scene.getCode())
                        .screenName(scene.getSceneTitle())
                        .flashFrequency(5)
                        .pageTurningFrequency(30)
                        .type("system")
                        .build())
                .collect(Collectors.toList());

        //添加用户的屏
        Query query = Query.query(Criteria.where("userId").is(AthenaUtils.getUserId()));
        // Newest first, so the latest user screen heads the result.
        query.with(Sort.by(Sort.Direction.DESC, "createDate"));
        List<UserScreenConfig> userScreenList = mongoTemplateUser.find(query, UserScreenConfig.class);

        // addAll at index 0 places all user screens ahead of the system screens.
        reportScenes.addAll(0, userScreenList.stream().map(scene -> BigScreenViewDTO.builder()
                .screenCode(scene.getCode())
                .screenName(scene.getName())
                .flashFrequency(5)
                .pageTurningFrequency(30)
                .type("user")
                .build()).collect(Collectors.toList()));

        //查询用户配置，赋予用户配置的信息
        List<BigScreenViewConfig> appBigScreenViewConfigs = mongoTemplateUser.find(Query.query(Criteria.where("bigScreenCode").in(bigScreenCodes).and("tenantId").is(tenantId)), BigScreenViewConfig.class);
        // Configs are read only for the permitted system codes, so a user screen gets overrides
        // only if its code is one of them. Two configs with the same code make toMap throw
        // IllegalStateException.
        Map<String, BigScreenViewConfig> configMap = appBigScreenViewConfigs.stream()
                .filter(config -> Objects.nonNull(config) && StringUtils.isNotEmpty(config.getBigScreenCode()))
                .collect(Collectors.toMap(BigScreenViewConfig::getBigScreenCode, Function.identity()));

        for (BigScreenViewDTO bigScreenView : reportScenes) {
            BigScreenViewConfig appConfig = configMap.get(bigScreenView.getScreenCode());
            if (appConfig != null) {
                // 更新字段
                bigScreenView.setScreenName(StringUtils.isNotEmpty(appConfig.getBigScreenTitle()) ? appConfig.getBigScreenTitle() : bigScreenView.getScreenName());
                bigScreenView.setFlashFrequency(Optional.ofNullable(appConfig.getFlashFrequency()).orElse(5));
                bigScreenView.setPageTurningFrequency(Optional.ofNullable(appConfig.getPageTurningFrequency()).orElse(30));

            }
        }

        return reportScenes;
    }

    /**
     * 返回租户的服务配置及系统默认的产品优先级列表
     */
    @Override
    public Object getSystemTenantServiceConfig(String tenantId, String serviceName) throws DWBusinessException {
        // An empty tenant id or service name returns an empty map without any lookup.
        if (StringUtils.isEmpty(tenantId) || StringUtils.isEmpty(serviceName)) {
            return Collections.emptyMap();
        }
        //获取当前租户的服务配置
        TenantServiceConfig tenantServiceConfig = tenantServiceConfigDAO.findTenantServiceConfig(tenantId, serviceName);

        // 获取系统服务配置
        String[] systemServiceConfig = productNameResolver.getPrioritizedProductList(serviceName);

        // 构建结果
        Map<String, Object> resultMap = new HashMap<>();
        // A missing tenant config is kept as a null value under tenantServiceConfig.
        resultMap.put("tenantServiceConfig", tenantServiceConfig);
        resultMap.put("systemServiceConfig", systemServiceConfig);

        return resultMap;
    }

    /*
     * 传入数据集或场景code，返回带权限标识的meta信息：code+name+isAuthorized
     * */
    @Override
    public Object postQueryPermissionSceneByCode(List<String> codes) throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
        // Marks each requested code as authorized or not for the current user. Data sets of the
        // tenant version are checked first, and scenes are queried only when no data set matches,
        // so a request mixing both kinds answers only for the data sets. Permission codes are
        // fetched once for the distinct app codes involved, and the result goes through the scene
        // service's translation.
        String tenantVersion = kgInnerService.currentTenantVersion();
        String userId = AthenaUtils.getUserId();
        // 查询数据集
        List<ReportSceneDTOs> dataSets = mongoTemplate.find(Query.query(Criteria.where("version").is(tenantVersion)
                .and("code").in(codes)), ReportSceneDTOs.class, "agiledatainquiry_data_set");

        List<PermissionSceneDTO> reportScenes = new ArrayList<>();
        // 如果查询到数据集，检查权限并返回
        if (CollectionUtils.isNotEmpty(dataSets)) {
            // 获取所有应用代码
            List<String> applicationCodes = dataSets.stream()
                    .map(ReportSceneDTOs::getAppCode)
                    .distinct()
                    .collect(Collectors.toList());

            // 获取用户权限码
            List<String> permissionCodes = screenService.getUserPermissionScreen(userId, new ArrayList<>(), applicationCodes);
            // A data set's title comes from its name; further down, a scene's title comes from
            // sceneTitle.
            reportScenes = dataSets.stream()
                    .map(scene -> {
                        boolean isAuthorized = permissionCodes.contains(scene.getCode());
                        PermissionSceneDTO dto = new PermissionSceneDTO();
                        dto.setCode(scene.getCode());
                        dto.setSceneTitle(scene.getName());
                        dto.setIsAuthorized(isAuthorized);
                        return dto;
                    })
                    .collect(Collectors.toList());
            return sceneService.getTranslateContent(reportScenes);
        }
        // 如果未查询到数据集，查询场景并检查权限
        List<ReportSceneDTO> scenes = sceneService.querySceneMapsData(codes, tenantVersion);
        // No data set and no scene still goes through translation, with an empty list.
        if (CollectionUtils.isEmpty(scenes)) {
            return sceneService.getTranslateContent(reportScenes);
        }

        // 获取所有应用代码
        List<String> applicationCodes = scenes.stream()
                .map(ReportSceneDTO::getAppCode)
                .distinct()
                .collect(Collectors.toList());

        // 获取用户权限码
        List<String> permissionCodes = screenService.getUserPermissionScreen(userId, new ArrayList<>(), applicationCodes);

        List<PermissionSceneDTO> reportSceneLists = scenes.stream()
                .map(scene -> {
                    boolean isAuthorized = permissionCodes.contains(scene.getCode());
                    PermissionSceneDTO dto = new PermissionSceneDTO();
                    dto.setCode(scene.getCode());
                    dto.setSceneTitle(scene.getSceneTitle());
                    dto.setIsAuthorized(isAuthorized);
                    return dto;
                })
                .collect(Collectors.toList());
        return sceneService.getTranslateContent(reportSceneLists);
    }

    /**
     * Same lookup as the overload above, but for an explicit user instead of the one in the
     * request context.
     */
    @Override
    public Object postQueryPermissionSceneByCode(List<String> codes, String userId) throws DWBusinessException, NoSuchFieldException, IllegalAccessException {
        String tenantVersion = kgInnerService.currentTenantVersion();
        List<ReportSceneDTOs> dataSets = mongoTemplate.find(Query.query(Criteria.where("version").is(tenantVersion)
                .and("code").in(codes)), ReportSceneDTOs.class, "agiledatainquiry_data_set");

        List<PermissionSceneDTO> reportScenes = new ArrayList<>();
        // 如果查询到数据集，检查权限并返回
        if (CollectionUtils.isNotEmpty(dataSets)) {
            // 获取所有应用代码
            List<String> applicationCodes = dataSets.stream()
                    .map(ReportSceneDTOs::getAppCode)
                    .distinct()
                    .collect(Collectors.toList());

            // 获取用户权限码
            List<String> permissionCodes = screenService.getUserPermissionScreen(userId, new ArrayList<>(), applicationCodes);
            reportScenes = dataSets.stream()
                    .map(scene -> {
                        boolean isAuthorized = permissionCodes.contains(scene.getCode());
                        PermissionSceneDTO dto = new PermissionSceneDTO();
                        dto.setCode(scene.getCode());
                        dto.setSceneTitle(scene.getName());
                        dto.setIsAuthorized(isAuthorized);
                        return dto;
                    })
                    .collect(Collectors.toList());
            return sceneService.getTranslateContent(reportScenes);
        }
        // 如果未查询到数据集，查询场景并检查权限
        List<ReportSceneDTO> scenes = sceneService.querySceneMapsData(codes, tenantVersion);
        if (CollectionUtils.isEmpty(scenes)) {
            return sceneService.getTranslateContent(reportScenes);
        }

        // 获取所有应用代码
        List<String> applicationCodes = scenes.stream()
                .map(ReportSceneDTO::getAppCode)
                .distinct()
                .collect(Collectors.toList());

        // 获取用户权限码
        List<String> permissionCodes = screenService.getUserPermissionScreen(userId, new ArrayList<>(), applicationCodes);

        List<PermissionSceneDTO> reportSceneLists = scenes.stream()
                .map(scene -> {
                    boolean isAuthorized = permissionCodes.contains(scene.getCode());
                    PermissionSceneDTO dto = new PermissionSceneDTO();
                    dto.setCode(scene.getCode());
                    dto.setSceneTitle(scene.getSceneTitle());
                    dto.setIsAuthorized(isAuthorized);
                    return dto;
                })
                .collect(Collectors.toList());
        return sceneService.getTranslateContent(reportSceneLists);
    }

    /**
     *
     * @param appCodes 应用code集合
     * @param codes 权限码集合
     * @return 返回有权限的code集合，没权限直接返回空列表
     */
    @Override
    public Object postQueryPermissionSceneByCode(String userId, List<String> appCodes, List<String> codes) throws DWBusinessException {
        // An empty app list or code list returns an empty list before any permission lookup.
        if (CollectionUtils.isEmpty(appCodes) || CollectionUtils.isEmpty(codes)) {
            return Collections.emptyList();  // 如果appCodes或codes为空，直接返回空列表
        }
        // 获取用户权限的代码集合（包括场景和指标）
        List<String> permissionCodes  = iScreenService.getUserPermissionScreen(userId, Arrays.asList("scene", "metric"), appCodes);

        // Permissions cover the scene and metric types for the given apps; none at all gives an
        // empty list.
        if (CollectionUtils.isEmpty(permissionCodes)) {
            return Collections.emptyList();  // 如果权限码为空，返回空列表
        }

        // Keeps the caller's order and any repeated codes; only codes found among the permissions
        // remain.
        return codes.stream()
                .filter(permissionCodes::contains)  // 只保留出现在permissionCodes中的code
                .collect(Collectors.toList());  // 返回过滤后的结果
    }

    /**
     * Maps each requested app code to the product lines of its application at the tenant version,
     * or to an empty list when no application matches. A code repeated in the input keeps its
     * first entry through the merge function instead of making toMap throw.
     */
    @Override
    public Object postQueryProductLineByApp(List<String> appCodes) throws DWBusinessException {
        if (CollectionUtils.isEmpty(appCodes)) {
            return Collections.emptyMap();
        }

        String tenantId = AthenaUtils.getTenantId();
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);

        // One query loads all requested applications; matching per code then happens in memory,
        // taking the first application with that code.
        Query query = Query.query(Criteria.where("code").in(appCodes).and("version").is(tenantVersion));
        List<Application> applications = mongoTemplate.find(query, Application.class);

        return appCodes.stream()
                .collect(Collectors.toMap(
                        appCode -> appCode,
                        appCode -> applications.stream()
                                .filter(application -> application.getCode().equals(appCode))
                                .findFirst()
                                .map(Application::getProductLines)
                                .orElse(Collections.emptyList()),
                        (existing, replacement) -> existing // 保留第一个遇到的元素
                ));
    }

}
