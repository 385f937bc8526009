/*
 * Spring service that keeps tenant data in a Neo4j graph and in MongoDB, and answers tenant and
 * user app queries. postInitTenantInfo merges a TenantEntity graph node whose version comes from
 * the tenant's Mongo TenantEntity document. It then links that node to the MonitorRule, Activity
 * and Action nodes visible to the tenant under one app namespace. postCleanTenantInfo
 * detach-deletes that node and removes the tenant's TenantEntity and TenantAppRelation documents.
 * The query methods take tenant and user ids from ServiceUtils or AthenaUtils, get app codes and
 * the tenant version from KmService, and filter or enrich them against Application documents.
 */
package com.drarenor.athena.datamap.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWArgumentException;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.kg.DataMapLicenseKeyManager;
import com.drarenor.athena.datamap.povo.ViewRequest;
import com.drarenor.athena.datamap.service.ITenantService;
import com.drarenor.athena.datamap.service.inner.DatamapRedisLock;
import com.drarenor.athena.datamap.service.inner.KmService;
import com.drarenor.athena.datamap.spi.DataMapIamService;
import com.drarenor.athena.datamap.utils.AthenaUtils;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.TenantAppRelation;
import com.drarenor.athena.domain.core.tenant.TenantEntity;
import com.drarenor.athena.kg.domain.ProductTemplateTenant;
import com.drarenor.athena.kg.dto.TenantInitParam;
import com.drarenor.athena.kg.dto.TenantInitResp;
import com.drarenor.athena.kmservice.action.execution.ProductNameResolver;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.service.DataPickService;
import com.drarenor.athena.kmservice.service.KmGeneralService;
import com.drarenor.athena.kmservice.utils.I18nUtils;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@MyExceptionHandler
@Service
public class DataMapTenantService implements ITenantService {

    private static final Logger log = LoggerFactory.getLogger(DataMapTenantService.class);

    /**
     * The "kgSystem" template; every Mongo read and remove in this class goes through it.
     */
    @Autowired
    @Qualifier("kgSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    @Qualifier("kgTenant")
    MongoTemplate mongoTemplateUser;

    @Autowired
    SessionFactory sessionFactory;

    /**
     * Declared with required=false, so this field stays null when no bean with this qualifier is
     * defined; the same holds for sessionFactoryDomain2.
     */
    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain1")
    SessionFactory sessionFactoryDomain1;

    @Autowired(required = false)
    @Qualifier("sessionFactoryForDomain2")
    SessionFactory sessionFactoryDomain2;

    @Resource(name = "kgDataPickService")
    DataPickService dataPickService;

    @Autowired
    KmService kmService;


    /**
     * Injected lazily, so the real DatamapAppService bean is resolved on the first call made
     * through this field.
     */
    @Autowired
    @Lazy
    DatamapAppService datamapAppService;

    @Autowired
    DatamapRedisLock datamapRedisLock;

    @Autowired
    DataMapIamService dataMapIamService;

    @Autowired
    ProductNameResolver productNameResolver;

    @Autowired
    DataMapLicenseKeyManager dataMapLicenseKeyManager;

    @Autowired
    DataMapDutyService dataMapDutyService;

    @Autowired
    DataMapLevelService dataMapLevelService;

    @Autowired
    KmGeneralService kmGeneralService;

    /**
     * 初始化租户的任务引擎资料：租户节点(TenantEntity，版本同租户)，及其与应用(appCode)下对该租户可见的侦测规则、活动、action 的关系；
     * postCleanTenantInfo 时一并删除
     */
    @Override
    public Object postInitTenantInfo(ViewRequest request) throws DWException {
        // One parameter map serves all four Cypher statements. The version is read from Mongo, so
        // a tenant with no TenantEntity document gets "2.0".
        Map<String, Object> params = new HashMap<>();
        params.put("tenantId", request.getTenantId());
        params.put("version", getTenantVersion(request.getTenantId()));
        params.put("appNameSpace", request.getAppCode());
        Session session = sessionFactory.openSession();
        // The merge is keyed on tenantId alone, so running init again reuses the node and only
        // overwrites its version.
        session.query("merge (te:TenantEntity{tenantId:$tenantId}) set te.version=$version", params);
        // A node is visible when it has the tenant's version and belongs to the app through any of
        // three namespace properties. The tenant must also be listed in inclusionTenant when that
        // list exists, and must be absent from notInclusionTenant. Example: with inclusionTenant
        // null and notInclusionTenant ["t1"], tenant t2 is linked and t1 is not.
        String visible = " where n.version=$version and (n.nameSpace=$appNameSpace or n.athena_namespace=$appNameSpace or n.relation_namespace=$appNameSpace)"
                + " and (n.inclusionTenant is null or $tenantId in n.inclusionTenant) and (n.notInclusionTenant is null or not $tenantId in n.notInclusionTenant)";
        // Each pair gives a node label and a relationship type, which are concatenated into the
        // Cypher. For example {"Activity","ACTIVITY"} becomes match (n:Activity) ... merge
        // (te)-[:ACTIVITY]->(n). Because the edges are merged, a rerun adds no duplicate edges.
        for (String[] relation : new String[][]{{"MonitorRule", "USE"}, {"Activity", "ACTIVITY"}, {"Action", "ACTION"}}) {
            session.query("match (te:TenantEntity{tenantId:$tenantId}) match (n:" + relation[0] + ")" + visible + " merge (te)-[:" + relation[1] + "]->(n)", params);
        }
        // Clears the entities this session has mapped once the writes are issued.
        session.clear();
        return new TenantInitResp();
    }

    @Override
    public Object postInitAllTenantInfo() throws DWException {
        return  null;
    }

    @Override
    public List<TenantEntity> getAllTenant() {
        // in(null,false) matches documents whose ifCommon is false, null or missing, so only
        // tenants flagged ifCommon=true are left out.
        return mongoTemplate.find(Query.query(Criteria.where("ifCommon").in(null,false)), TenantEntity.class);
    }


    @Override
    public TenantEntity getTenant(String tenantId) {
        // findOne yields null when no document has this tenantId; getTenantVersion relies on that
        // to pick its default.
        return mongoTemplate.findOne(new Query(Criteria.where("tenantId").is(tenantId)), TenantEntity.class);
    }

    @Override
    public String getTenantVersion(String tenantId){
        // "2.0" applies only when no document exists; a document whose version is null makes this
        // method return null.
        String version = "2.0";
        TenantEntity entity = getTenant(tenantId);
        if(null != entity){
            version = entity.getVersion();
        }
        return version;
    }


    /**
     * "espCommon" is built in memory without a lookup. Any other code must resolve to an
     * Application whose commonApp is Boolean true; otherwise a DWArgumentException is thrown.
     */
    private Application getApplication(String appCode) throws DWBusinessException {
        Application application;
        if("espCommon".equals(appCode)){
            application =  new Application();
            application.setCode("espCommon");
            application.setCommonApp(true);
        }else{
            application = datamapAppService.getApplicationByCode(appCode);
        }
        if(null==application|| null == application.getCommonApp() || !application.getCommonApp()){
            log.error("appEntity节点不存在或者appEntity节点中nameSpace为空，或非公共应用，请先创建后再初始化!");
            throw new DWArgumentException("appEntity",I18nUtils.getValue("knowledgegraph.appEntity.notExist"));
        }
        return application;
    }

    /**
     * 查询产品线模版租户
     */
    private List<String> findTemplateTenant(String product, String appCode){
        // Returns null for an empty product or when nothing matches, so callers must check for
        // null rather than for an empty list.
        log.info("findTemplateTenant appCode:{}, product:{}", appCode, product);
        if(StringUtils.isEmpty(product)){
            return null;
        }
        List<String> resultList = new ArrayList<>();
        Query query = new Query();
        query.addCriteria(Criteria.where("app").is(appCode).and("product").is(product));
        List<ProductTemplateTenant> templateTenants = mongoTemplate.find(query, ProductTemplateTenant.class);
        if(CollectionUtils.isEmpty(templateTenants)){
            return null;
        }
        // Only the first match is used; if several documents share the app and product, which one
        // wins depends on the order Mongo returns them.
        resultList.add(templateTenants.get(0).getTenantId());
        return resultList;
    }

    /**
     * 查询产品线模版租户
     */
    private List<String> findTemplateTenant(List<String> products, String appCode){
        // Returns null for an empty product list or when the app has no templates. Otherwise it
        // returns the template tenants in the order of the requested products, each tenant once.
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
        //封装map
        Map<String,String> collect = templateTenants.stream().collect(Collectors.toMap(ProductTemplateTenant::getProduct, ProductTemplateTenant::getTenantId));
        // Example: products [A,B,C] with A->t1, B->t1 and C->t2 yield [t1,t2]; a product with no
        // template is skipped.
        for (String str : products) {
            String s = collect.get(str);
            if(StringUtils.isNotEmpty(s) && !existTenant.contains(s)){
                resultList.add(s);
                existTenant.add(s);
            }
        }
        return resultList;
    }

    @Override
    public Object postCleanTenantInfo(TenantInitParam param) throws DWBusinessException {
        System.out.println(param);
        TenantInitResp resp = new TenantInitResp();
        // The tenant is taken from ServiceUtils, not from param.
        String tenantId = ServiceUtils.getTenantId();
        Session session = sessionFactory.openSession();
        // Detach delete also removes every relationship of the node, including the USE, ACTIVITY
        // and ACTION edges made by postInitTenantInfo; the linked rule, activity and action nodes
        // themselves stay.
        String cleanCypher = "MATCH (n:TenantEntity)  where n.tenantId=$tenantId detach delete n";
        Map<String, Object> cypherParams = new HashMap<>();
        cypherParams.put("tenantId", tenantId);
        session.query(cleanCypher, cypherParams);
        session.clear();
        // The same tenantId filter is applied to both collections.
        Query query = Query.query(Criteria.where("tenantId").is(tenantId));
        //资源清理
        mongoTemplate.remove(query, TenantEntity.class);
        mongoTemplate.remove(query, TenantAppRelation.class);

        return resp;
    }

    /**
     * 查询租户应用列表
     */
    @Override
    public List<String> getAppCodes() throws DWBusinessException {
        String tenantId = ServiceUtils.getTenantId();
        List<String> appCodes = kmService.tenantApps(tenantId);
        return appCodes;
    }

    private void deleteTenantAppCodeCache(String tenantId){
        log.info("deleteTenantAppCodeCache tenantId:{}", tenantId);
        // The cache key is a fixed prefix followed by "$" and the tenant id.
        String key = "knowledgegraph:SYSTEM:SYSTEM:zh_CN:getAppCodes$"+tenantId;
        // Any failure while deleting is only logged, so the caller carries on even if the cache
        // entry survives.
        try {
            Object o = kmGeneralService.deleteKeys(Collections.singletonList(key));
            log.info("deleteTenantAppCodeCache tenantId:{}, result:{}", tenantId, o);
        }catch (Exception e){
            log.error(e.toString());
        }

    }

    @Override
    public Object getApps() throws DWBusinessException {
        String tenantId = ServiceUtils.getTenantId();
        Object res = kmService.authorizationsTenants(tenantId);
        // A null or empty authorization result is returned unchanged instead of as a list.
        if (ObjectUtils.isEmpty(res)) {
            return res;
        }

        List<Object> objectList = new ArrayList<>();
        // The result is serialized and parsed back so that each element can be read as a
        // JSONObject; this needs res to serialize to a JSON array.
        JSONArray jsonArray = JSONArray.parseArray(JSON.toJSONString(res));

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String code = jsonObject.getString("code");
            // Apps with no Application info are dropped; the ones kept gain a displayName taken
            // from the Application name.
            Application applicationInfo = datamapAppService.getApplicationInfo(code);
            if (applicationInfo != null) {
                jsonObject.put("displayName", applicationInfo.getName());
                objectList.add(jsonObject);
            }
        }

        return objectList;
    }

    @Override
    public Object getAppsInfo() throws DWBusinessException {
        Map<String, Object> appInfo = new HashMap<>();

        String tenantId = ServiceUtils.getTenantId();
        // The response has two keys: the tenant's initialized app relations and the tenant
        // version.
        List<TenantAppRelation> tenantAppRelations = kmService.tenantInitializedApps(tenantId);

        appInfo.put("tenantAppInfos",tenantAppRelations);
        appInfo.put("tenantVersion",kmService.tenantVersion());

        return appInfo;
    }

    @Override
    public Object getUserAppAuthByUserId() throws DWBusinessException {
        String userId = ServiceUtils.getUserId();
        String tenantId = ServiceUtils.getTenantId();
        // Unlike the overload that takes a userId, this method throws instead of falling back when
        // no user id is available.
        if (StringUtils.isEmpty(userId)) {
            throw new DWBusinessException("userId is empty");
        }
        Map<String,Object> tenantAppInfos = new HashMap<>();
        tenantAppInfos.put("appCodes", kmService.userApps(userId));
        tenantAppInfos.put("tenantVersion", kmService.tenantVersion());
        tenantAppInfos.put("tenantId", tenantId);
        tenantAppInfos.put("userId", userId);
        return tenantAppInfos;
    }


    /**
     * 根据userId 获取应用
     */
    @Override
    public Object getUserAppAuthByUserId(String userId) throws DWBusinessException {
        // An empty or null argument falls back to the user id from AthenaUtils.
        if (StringUtils.isEmpty(userId)) {
            userId = AthenaUtils.getUserId();
        }
        String tenantId = ServiceUtils.getTenantId();
        Map<String,Object> tenantAppInfos = new HashMap<>();
        tenantAppInfos.put("appCodes", kmService.userApps(userId));
        tenantAppInfos.put("tenantVersion", kmService.tenantVersion());
        tenantAppInfos.put("tenantId", tenantId);
        tenantAppInfos.put("userId", userId);
        return tenantAppInfos;
    }

    @Override
    public List<Application> getUserMetricApplication() throws DWBusinessException {
        // Type "1" makes the lookup keep only applications with appType 6.
        return getUserMetricApplicationByType("1");
    }

    @Override
    public List<Application> getUserMetricApplicationByType(String type) throws DWBusinessException {
        String userId = AthenaUtils.getUserId();
        return this.getUserMetricApplicationByTypeAndUserId(type, userId);
    }

    @Override
    public List<Application> getUserMetricApplicationByTypeAndUserId(String type, String userId) throws DWBusinessException {
        // An empty userId falls back to the user from AthenaUtils, so both entry points behave the
        // same.
        if (StringUtils.isEmpty(userId)) {
            userId = AthenaUtils.getUserId();
        }
        String tenantVersion = kmService.tenantVersion();
        List<String> appCodes = kmService.userApps(userId);
        // Type "1" adds the appType == 6 filter. Any other type, null included, returns every user
        // app that matches the tenant version.
        if(StringUtils.equals(type, "1")) {
            return mongoTemplate.find(Query.query(Criteria.where("version").is(tenantVersion).and("code").in(appCodes).and("appType").is(6)), Application.class);
        }
        return mongoTemplate.find(Query.query(Criteria.where("version").is(tenantVersion).and("code").in(appCodes)), Application.class);
    }

    @Override
    public Object postQueryProductLineByApp(List<String> appCodes) throws DWBusinessException {
        // A null or empty list short-circuits to an empty immutable map without any lookup.
        if(CollectionUtils.isEmpty(appCodes)){
            return Collections.emptyMap();
        }
        ServiceUtils.getTenantId();
        String tenantVersion = kmService.tenantVersion();
        Query query = Query.query(Criteria.where("code").in(appCodes).and("version").is(tenantVersion));
        List<Application> applications = mongoTemplate.find(query, Application.class);

        // Each requested code maps to the productLines of the first Application with that code.
        // Codes not found, and null productLines, give an empty list, and a repeated code keeps
        // its first value. Example: [a,b] where only a exists gives {a:[...], b:[]}.
        Map<String, List<String>> result = appCodes.stream()
                .collect(Collectors.toMap(
                        appCode -> appCode, // 键为 appCode
                        appCode ->
                                applications.stream()
                                        .filter(application -> application.getCode().equals(appCode)) // 根据 appCode 过滤
                                        .findFirst() // 获取匹配的实体
                                        .map(Application::getProductLines) // 获取 productLines 属性
                                        .orElse(Collections.emptyList()), // 如果不存在，则返回空 List
                        (existing, replacement) -> existing // 处理键冲突，这里保持现有值
                ));

        return result;
    }
}
