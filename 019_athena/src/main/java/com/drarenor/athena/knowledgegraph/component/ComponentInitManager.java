/*
 * Gathers an application's components (monitor rules, mechanism variables, projects, tasks, base
 * data entries, reports and service compositions) from relation lookups, Neo4j graph queries and a
 * data map service, and writes them into MongoDB component lists. Each getter builds ComponentBO
 * entries and keeps a per-call set of codes already seen, so a code appears at most once within
 * one list. getAllComponentListByApplication joins the per-type lists.
 * initializeApplicationComponentList and the single-tenant updateApplicationComponentList store
 * that joined list in the system componentStructuredList collection; the update also appends new
 * components per paradigm and then syncs each tenant's own list in the tenant database.
 * queryComponent answers a per-type code lookup for one tenant, and the multi-tenant update runs
 * the single-tenant update for each tenant on an executor and waits for all of them on a latch.
 */
package com.drarenor.athena.knowledgegraph.component;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.domain.component.bo.ComponentBO;
import com.drarenor.athena.domain.component.bo.ComponentStructuredListType;
import com.drarenor.athena.domain.component.bo.StructuredComponentBO;
import com.drarenor.athena.domain.component.bo.TenantAppComponentListBO;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.knowledgegraph.domain.ComponentStructuredList;
import com.drarenor.athena.knowledgegraph.domain.TenantEntity;
import com.drarenor.athena.knowledgegraph.domain.mechanism.MechanismTenantParadigm;
import com.drarenor.athena.knowledgegraph.service.DataMapService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.impl.AppService;
import com.drarenor.athena.knowledgegraph.service.impl.IamService;
import com.drarenor.athena.knowledgegraph.service.impl.TenantService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.support.SignOffAppHolder;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.neo4j.ogm.model.Result;
import org.neo4j.ogm.session.Session;
import org.neo4j.ogm.session.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Spring service whose fields are all injected collaborators that are never reassigned here, so
 * the tasks run on the executor share only these beans and no state of this class.
 */
@Slf4j
@Service
public class ComponentInitManager {

    /**
     * Source of Neo4j sessions; every graph getter opens a new session from it on each call and
     * runs its Cypher queries there.
     */
    @Autowired
    SessionFactory neo4jSessionFactory;

    /**
     * Batch code and name lookup; the project and task getters use it to add items listed in
     * application relations, reading code, name, version and lang from the "datas" array it
     * returns.
     */
    @Autowired
    private DataMapService dataMapService;

    /**
     * System database template; componentStructuredList documents are read and upserted through
     * it, keyed by appCode, paradigm, type, version and tenantId.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplateSystem;

    /**
     * Tenant database template; TenantAppComponentListBO documents and mechanismTenantParadigm
     * documents are read through it, and the tenant component lists are saved through it.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;
    /**
     * Used only by queryComponent, to read the tenant's version before any lookup is made.
     */
    @Autowired
    TenantService tenantService;

    @Autowired
    IamService iamService;

    /**
     * Supplies the merge, the extra-component diff and the tenant paradigm filtering used while
     * updating lists.
     */
    @Autowired
    ComponentManager componentManager;

    /**
     * Gives the application lookup and the application relations by type, app code and version
     * that the project, task, base data and report getters extend their graph results with.
     */
    @Autowired
    AppService appService;

    /**
     * Gives each tenant's version during the tenant list sync; a tenant whose version differs from
     * the updated version is skipped.
     */
    @Autowired
    KgInnerService kgInnerService;

    /**
     * Relation lookups by type and subType, the list of common app codes for a version, and
     * single-document finds in the component and application collections.
     */
    @Autowired
    DataPickService dataPickService;

    /**
     * Pool on which the multi-tenant update runs one task per tenant.
     */
    @Autowired
    @Qualifier("baseExecutor")
    ThreadPoolTaskExecutor executor;

    /**
     * appNameSpace is used only for the service-composition graph query; the other six types are
     * keyed by appCode alone. Dedup happens inside each type only, so a code that exists as both a
     * Task and a Report appears twice, once with each type. A null or empty tenantId makes the
     * service-composition query skip its tenant filter.
     */
    public List<ComponentBO> getAllComponentListByApplication(String appNameSpace, String appCode, String version, String tenantId) throws DWBusinessException {
        List<ComponentBO> result = new ArrayList<>();

        // Every type except service composition goes through the relation lookup. Service
        // composition is read from the graph.
        List<ComponentBO> monitorRuleComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.MonitorRule);
        List<ComponentBO> mechanismVariableComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.MechanismVariable);
        List<ComponentBO> projectComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.Project);
        List<ComponentBO> taskComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.Task);
        List<ComponentBO> baseDataEntryComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.BaseDataEntry);
        List<ComponentBO> reportComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.Report);
        // Service compositions are restricted by tenant when the caller passes one.
        List<ComponentBO> serviceCompositionComponent = getServiceCompositionComponent(appNameSpace, appCode, version, tenantId);

        // The order of these calls fixes the order of the returned list, and that order is the
        // order in which callers store the components field.
        result.addAll(monitorRuleComponent);
        result.addAll(mechanismVariableComponent);
        result.addAll(projectComponent);
        result.addAll(taskComponent);
        result.addAll(baseDataEntryComponent);
        result.addAll(reportComponent);
        result.addAll(serviceCompositionComponent);

        return result;
    }


    /**
     * Maps the enum to a relation type and an optional subType, asks for the relations of every
     * given app code in one call and turns each relation into a component with its code, name and
     * version. For example Report becomes type "activity" with subType "statement", and Project
     * becomes type "task" with no subType. The result follows the order of the relations returned.
     */
    public List<ComponentBO> getComponentList(List<String> appCodes, String version, String tenantId, ComponentTypeEnum typeEnum) throws DWBusinessException {
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();

        String type = null;
        String subType = null;
        // The three activity-based enums (Task, BaseDataEntry, Report) share type "activity" and
        // differ only in subType, while Project maps to "task" and Task maps to "activity".
        switch (typeEnum) {
            case MonitorRule:
                type = "monitorRule";
                break;
            case MechanismVariable:
                type = "variable";
                break;
            case Project:
                type = "task";
                break;
            case Task:
                type = "activity";
                subType = "activity";
                break;
            case BaseDataEntry:
                type = "activity";
                subType = "base_entry";
                break;
            case Report:
                type = "activity";
                subType = "statement";
                break;
            case ServiceComposition:
                type = "serviceComposition";
                break;
            default:
                // An enum constant not handled above ends the call here with a
                // DWBusinessException, before any lookup is made.
                throw new DWBusinessException("Unexpected value: " + typeEnum);
        }
        List<ApplicationRelation> monitorRules = dataPickService.applicationRelations(appCodes, type, subType, tenantId, version);
        // When several relations share a code, for example across two app codes, the first one
        // returned wins: relations A(v1), A(v2), B give the two components A(v1) and B.
        for (ApplicationRelation applicationRelation : monitorRules) {
            if (existsCodes.contains(applicationRelation.getCode())) {
                continue;
            }
            existsCodes.add(applicationRelation.getCode());
            // Built as StructuredComponentBO although the list is typed by the base class
            // ComponentBO.
            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(applicationRelation.getCode());
            componentBO.setType(typeEnum);
            componentBO.setName(applicationRelation.getName());
            componentBO.setVersion(applicationRelation.getVersion());
            result.add(componentBO);

        }
        return result;
    }


    /**
     * 所有公版产品类
     * @param version
     * @param tenantId
     * @param typeEnum
     * @return
     * @throws DWBusinessException
     */
    public List<ComponentBO> getCommonComponentList(String version, String tenantId,
            ComponentTypeEnum typeEnum) throws DWBusinessException {
        // Takes every common app code for the version and runs the same relation path as
        // getComponentList over all of them at once, so a code shared by two common apps is kept
        // once.
        List<String> commonAppCodes = dataPickService.commonAppCodes(version);
        return getComponentList(commonAppCodes, version, tenantId, typeEnum);
    }

    /**
     * Rebuilds the BaseFunction list of one app, paradigm and version from scratch, with the app
     * code also used as the namespace and with no tenant.
     */
    public void initializeApplicationComponentList(String appCode, String paradigm, String version) throws DWBusinessException {


        // A null tenantId reaches the relation lookups and drops the tenant filter in the
        // service-composition query.
        List<ComponentBO> result = getAllComponentListByApplication(appCode, appCode, version, null);
        Query query = new Query();
        Criteria criteria = Criteria.where("type").is("BaseFunction")
                .and("appCode").is(appCode)
                .and("paradigm").is(paradigm)
                .and("version").is(version)
                .and("structureVersion").is("1.0");
        // The lookup runs on the criteria before any tenant or sourceLevel condition is added, so
        // it can match a document of any tenant.
        ComponentStructuredList componentStructuredList = dataPickService.findOneByCondition(criteria, ComponentStructuredList.class, "componentStructuredList");

        // When no matching document exists, the upsert below creates it from the base criteria.
        if (componentStructuredList != null) {
            // Criteria.and adds to the same object the lookup used, so the upsert below targets
            // the found document's tenant; a found document whose tenantId is null narrows the
            // match to tenantId null.
            criteria.and("tenantId").is(componentStructuredList.getTenantId());

            if (componentStructuredList.getSourceLevel() != null)
                criteria.and("sourceLevel").is(componentStructuredList.getSourceLevel());
        }
        query.addCriteria(criteria);
        Update update = new Update();
        // The whole components array is replaced by the freshly built list, so any component
        // stored earlier but not found now is dropped from it.
        update.set("components", result);

        // Upserts on the same criteria, plus tenantId and, if present, sourceLevel, taken from the
        // found document when one exists. Only the components field is replaced.
        mongoTemplateSystem.upsert(query, update, "componentStructuredList");

    }

    /**
     * Builds the named parameters for the Cypher queries; null values are put in as they are, and
     * the common-app queries pass null for the keys they do not reference.
     */
    private Map<String, Object> queryParams(String appNameSpace, String appCode, String version, String tenantId) {
        Map<String, Object> params = new HashMap<>();
        params.put("appNameSpace", appNameSpace);
        params.put("appCode", appCode);
        params.put("version", version);
        params.put("tenantId", tenantId);
        return params;
    }

    /**
     * Follows GetMechanismVariableAction -Creates-> DataField and uses the DataField name as the
     * code; no name is set and the version is always "1.0", whatever the node holds.
     */
    public List<ComponentBO> getMechanismVariableComponent(String appNameSpace, String appCode, String version, String tenantId) {
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();

        Session session = neo4jSessionFactory.openSession();
        Result query = null;
        // An empty or null tenantId selects the query with no tenant condition; otherwise only
        // nodes with no tenantId, with "SYSTEM", or with the given tenant match.
        if (StringUtils.isEmpty(tenantId)) {
            query = session.query("match(n:GetMechanismVariableAction)-[:Creates]->(m:DataField) " +
                    "where n.version = $version and (n.nameSpace = $appNameSpace or n.athena_namespace = $appCode) " +
                            "return distinct m.name as code",
                    queryParams(appNameSpace, appCode, version, tenantId));
        } else {
            query = session.query("match (n:GetMechanismVariableAction)-[:Creates]->(m:DataField) " +
                    "where n.version = $version" +
                    " and (n.tenantId is null or " +
                    " n.tenantId in ['SYSTEM', $tenantId]) and (n.nameSpace = $appNameSpace or n.athena_namespace = $appCode) " +
                    "return distinct m.name as code", queryParams(appNameSpace, appCode, version, tenantId));

        }

        // Each row's code goes through String.valueOf, so a row with no name value produces the
        // code "null", and later rows with that value are then skipped as duplicates.
        for (Iterator<Map<String, Object>> iterator = query.iterator(); iterator.hasNext(); ) {
            Map<String, Object> next = iterator.next();
            if (existsCodes.contains(String.valueOf(next.get("code")))) {
                continue;
            }
            existsCodes.add(String.valueOf(next.get("code")));

            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(String.valueOf(next.get("code")));
            componentBO.setType(ComponentTypeEnum.MechanismVariable);
            // The version is fixed rather than read from the graph, so every mechanism variable
            // here carries "1.0".
            componentBO.setVersion("1.0");
            result.add(componentBO);
        }

        return result;
    }

    /**
     * 所有公版机制变量
     * @param version
     * @return
     */
    public List<ComponentBO> getCommonMechanismVariableComponent(String version) {
        // Matches only nodes flagged commonApp:true at the given version, with no namespace or
        // tenant condition, and builds entries the same way as getMechanismVariableComponent.
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();

        Session session = neo4jSessionFactory.openSession();
        Result query = session.query("match (n:GetMechanismVariableAction{commonApp:true})-[:Creates]->(m:DataField) " +
                "where n.version = $version " +
                "return distinct m.name as code", queryParams(null, null, version, null));

        for (Iterator<Map<String, Object>> iterator = query.iterator(); iterator
                .hasNext(); ) {
            Map<String, Object> next = iterator.next();
            if (existsCodes.contains(String.valueOf(next.get("code")))) {
                continue;
            }
            existsCodes.add(String.valueOf(next.get("code")));

            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(String.valueOf(next.get("code")));
            componentBO.setType(ComponentTypeEnum.MechanismVariable);
            componentBO.setVersion("1.0");
            result.add(componentBO);
        }

        return result;
    }

    /**
     * Joins fixed sample values into a MonitorRule query text and prints it to standard output; it
     * reads no service or database.
     */
    public static void main(String[] args) {
        String version = "1.0";
        String tenantId = "tenantId";
        String nameSpace = "appNameSpace1";
        String appCode = "appCode1";
        String str = "(monitorRule2:MonitorRule) " +
                "where monitorRule2.version = '" + version + "' " +
                "  " +
                "and (monitorRule2.tenantId is null or " +
                "monitorRule2.tenantId in ['SYSTEM','" + tenantId + "'] ) " +
                "and (monitorRule2.nameSpace='" + nameSpace + "' or monitorRule2.relation_namespace='" + nameSpace + "' or monitorRule2.athena_namespace = '" + appCode + "') " +
                "return distinct monitorRule2.code as code, monitorRule2.name as name, monitorRule2.version as version";

        System.out.println(str);

    }

    /**
     * A MonitorRule node matches when its nameSpace or relation_namespace equals appNameSpace, or
     * its athena_namespace equals appCode; code, name and version come from the node.
     */
    public List<ComponentBO> getMonitorRuleComponent(String appNameSpace, String appCode, String version, String tenantId) {
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();

        Session session = neo4jSessionFactory.openSession();
        Result query = null;
        if (StringUtils.isEmpty(tenantId)) {
            query = session.query("match(monitorRule2:MonitorRule) " +
                            "where monitorRule2.version = $version " +
                            "and (monitorRule2.nameSpace = $appNameSpace or monitorRule2.relation_namespace = $appNameSpace or monitorRule2.athena_namespace = $appCode) " +
                            "return distinct monitorRule2.code as code, monitorRule2.name as name, monitorRule2.version as version",
                    queryParams(appNameSpace, appCode, version, tenantId));
        } else {
            // The tenant branch adds the condition that tenantId is null, "SYSTEM" or the given
            // tenant, so system rules stay visible next to the tenant's own rules.
            query = session.query("match(monitorRule2:MonitorRule) " +
                    "where monitorRule2.version = $version " +
                    "  " +
                    "and (monitorRule2.tenantId is null or " +
                    "monitorRule2.tenantId in ['SYSTEM', $tenantId] ) " +
                    "and (monitorRule2.nameSpace = $appNameSpace or monitorRule2.relation_namespace = $appNameSpace or monitorRule2.athena_namespace = $appCode) " +
                    "return distinct monitorRule2.code as code, monitorRule2.name as name, monitorRule2.version as version", queryParams(appNameSpace, appCode, version, tenantId));

        }

        for (Iterator<Map<String, Object>> iterator = query.iterator(); iterator.hasNext(); ) {
            Map<String, Object> next = iterator.next();
            if (existsCodes.contains(String.valueOf(next.get("code")))) {
                continue;
            }
            existsCodes.add(String.valueOf(next.get("code")));
            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(String.valueOf(next.get("code")));
            componentBO.setType(ComponentTypeEnum.MonitorRule);
            // String.valueOf turns a missing name or version into the text "null" rather than
            // leaving the field null.
            componentBO.setName(String.valueOf(next.get("name")));
            componentBO.setVersion(String.valueOf(next.get("version")));

            result.add(componentBO);
        }

        return result;
    }

    /**
     * 公版监控规则
     * @param version
     * @return
     */
    public List<ComponentBO> getCommonMonitorRuleComponent(String version) {
        // Only MonitorRule nodes flagged commonApp:true at the given version, with no namespace or
        // tenant condition.
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();

        Session session = neo4jSessionFactory.openSession();
        Result query = session.query("match(monitorRule2:MonitorRule{commonApp:true}) " +
                "where monitorRule2.version = $version " +
                " return distinct monitorRule2.code as code, monitorRule2.name as name, monitorRule2.version as version", queryParams(null, null, version, null));

        for (Iterator<Map<String, Object>> iterator = query.iterator(); iterator.hasNext(); ) {
            Map<String, Object> next = iterator.next();
            if (existsCodes.contains(String.valueOf(next.get("code")))) {
                continue;
            }
            existsCodes.add(String.valueOf(next.get("code")));
            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(String.valueOf(next.get("code")));
            componentBO.setType(ComponentTypeEnum.MonitorRule);
            componentBO.setName(String.valueOf(next.get("name")));
            componentBO.setVersion(String.valueOf(next.get("version")));

            result.add(componentBO);
        }

        return result;
    }

    /**
     * Builds the list in three stages that share one existsCodes set, so an earlier stage wins for
     * a code: Task nodes found by namespace, then items named by the app's "task" relations (from
     * the relations themselves for a sign-off app, otherwise from the data map service), then
     * graph Task nodes for relation codes still missing. A failure in the later stages is logged
     * and whatever was gathered up to then is returned.
     */
    public List<ComponentBO> getProjectComponent(String appNameSpace, String appCode, String version, String tenantId) {
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();
        Session session = neo4jSessionFactory.openSession();
        Result query1 = null;
        if (StringUtils.isEmpty(tenantId)) {
            query1 = session.query("match(task2:Task) " +
                    "where task2.version = $version " +
                    "and (task2.nameSpace = $appNameSpace" +
                    " or task2.athena_namespace = $appCode" +
                    " or task2.relation_namespace = $appNameSpace) " +
                    "return distinct task2.code as code, task2.name as name, task2.`lang.name.en_US` as name_us," +
                    " task2.`lang.name.zh_CN` as name_cn, task2.`lang.name.zh_TW` as name_tw, task2.version as version", queryParams(appNameSpace, appCode, version, tenantId));
        } else {
            // Same namespace match as the branch above, limited to nodes with no tenantId,
            // "SYSTEM" or the given tenant.
            query1 = session.query("match(task2:Task) " +
                            "where task2.version = $version " +
                            "and  (task2.tenantId is null or task2.tenantId in ['SYSTEM', $tenantId]) " +
                            "and (task2.nameSpace = $appNameSpace" +
                            " or task2.athena_namespace = $appCode" +
                            " or task2.relation_namespace = $appNameSpace) " +
                            "return distinct task2.code as code, task2.name as name," +
                            " task2.`lang.name.en_US` as name_us, task2.`lang.name.zh_CN` " +
                            "as name_cn, task2.`lang.name.zh_TW` as name_tw, task2.version as version",
                    queryParams(appNameSpace, appCode, version, tenantId));

        }
        for (Iterator<Map<String, Object>> iterator = query1.iterator(); iterator.hasNext(); ) {
            Map<String, Object> next = iterator.next();
            if (existsCodes.contains(String.valueOf(next.get("code")))) {
                continue;
            }
            existsCodes.add(String.valueOf(next.get("code")));
            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(String.valueOf(next.get("code")));
            componentBO.setType(ComponentTypeEnum.Project);
            componentBO.setName(String.valueOf(next.get("name")));
            componentBO.setVersion(String.valueOf(next.get("version")));

            // Builds lang as {"name": {locale: text}} from the three localized name columns,
            // keeping only non-empty values; with name_cn "x" and the other two null, lang becomes
            // {"name": {"zh_CN": "x"}}, and with all three empty no lang is set.
            Map<String, Map<String, String>> lang = new HashMap<>();
            Map<String, String> nameLang = new HashMap<>();
            if(!ObjectUtils.isEmpty(next.get("name_cn"))){
                nameLang.put("zh_CN", String.valueOf(next.get("name_cn")));
            }
            if(!ObjectUtils.isEmpty(next.get("name_tw"))){
                nameLang.put("zh_TW", String.valueOf(next.get("name_tw")));
            }
            if(!ObjectUtils.isEmpty(next.get("name_us"))){
                nameLang.put("en_US", String.valueOf(next.get("name_us")));
            }

            if(!nameLang.isEmpty()){
                lang.put("name", nameLang);
                componentBO.setLang(lang);
            }
            result.add(componentBO);
        }

        try { //查询region返回source中的项目
            List<ApplicationRelation> taskList = appService
                    .getApplicationRelationByTypeAndAppCodeAndVersion("task", appCode, version);
            // A null or empty relation list skips both later stages, leaving only the graph result
            // from the first stage.
            if(CollectionUtils.isNotEmpty(taskList)){
                // Boolean.TRUE.equals treats a missing flag as false, so only an explicit true
                // takes the sign-off path.
                if(Boolean.TRUE.equals(SignOffAppHolder.getSignOffAppFlag())){
                    // 签核应用从关系配置拿数据
                    handleComponentForSignOffApp(result,taskList,existsCodes,ComponentTypeEnum.Project);
                }else {
                    // Distinct relation codes are sent with type "project"; the answer can hold
                    // items from both the relation source and the region, in any order, and only
                    // codes not yet seen are added.
                    List<String> collect = taskList.stream().map(ApplicationRelation::getCode).distinct().collect(Collectors.toList());
                    // 从 map 服务查询，或者本来就有的，根据code 和 type 过滤要获取的那部分（返回的结果乱序， 一部分是应用的关系 source 中的内容，一部分是 region 中的内容）
                    Object projectObj = dataMapService.queryBatchCodeAndName(collect,"project", version); //项目中取
                    if(!ObjectUtils.isEmpty(projectObj)){
                        // Serialising and parsing again turns whatever object the service returns
                        // into a JSONObject, from which the "datas" array is read.
                        JSONObject jsonObject1 = JSON.parseObject(JSON.toJSONString(projectObj));
                        JSONArray projects = jsonObject1.getJSONArray("datas");
                        for (Object obj : projects) {
                            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(obj));
                            if (existsCodes.contains(String.valueOf(jsonObject.get("code")))) {
                                continue;
                            }
                            existsCodes.add(String.valueOf(jsonObject.get("code")));
                            ComponentBO componentBO = new StructuredComponentBO();
                            componentBO.setCode(String.valueOf(jsonObject.get("code")));
                            componentBO.setType(ComponentTypeEnum.Project);
                            componentBO.setName(String.valueOf(jsonObject.get("name")));
                            componentBO.setVersion(String.valueOf(jsonObject.get("version")));
                            JSONObject lang = jsonObject.getJSONObject("lang");
                            if(!ObjectUtils.isEmpty(lang) && lang.containsKey("name")){
                                Map<String, Map<String,String>> lang2 = new HashMap<>();
                                JSONObject name = lang.getJSONObject("name");
                                // The fastjson JSONObject under lang.name is a Map, and it is
                                // stored directly as the component's name map without copying.
                                lang2.put("name",(Map) name);
                                componentBO.setLang(lang2);
                            }
                            result.add(componentBO);
                        }
                    }
                }
                // Relation codes still absent from existsCodes are looked up in the graph by code,
                // which reaches Task nodes that fall outside the app's namespace.
                List<String> leftCodes = taskList.stream().filter(e -> !existsCodes.contains(e.getCode())).map(ApplicationRelation::getCode).distinct().collect(Collectors.toList());
                if(CollectionUtils.isNotEmpty(leftCodes)){
                    // Reuses the standard parameters and adds the codes list; this query checks
                    // version and code (and tenant when given) but not namespace.
                    Map<String, Object> params = queryParams(appNameSpace, appCode, version, tenantId);
                    params.put("codes", leftCodes);
                    if (StringUtils.isEmpty(tenantId)) {
                        query1 = session.query("match(task2:Task) " +
                                        "where task2.version = $version " +
                                        "and task2.code in $codes" +
                                        " return distinct task2.code as code, task2.name as name," +
                                        " task2.`lang.name.en_US` as name_us, task2.`lang.name.zh_CN` as name_cn, task2.`lang.name.zh_TW` as name_tw, task2.version as version",
                                params);
                    } else {
                        query1 = session.query("match (task2:Task) " +
                                        "where task2.version = $version " +
                                        "and (task2.tenantId is null or " +
                                        "task2.tenantId in ['SYSTEM', $tenantId])" +
                                        " and task2.code in $codes" +
                                        " return distinct task2.code as code, task2.name as name," +
                                        " task2.`lang.name.en_US` as name_us, task2.`lang.name.zh_CN` " +
                                        "as name_cn, task2.`lang.name.zh_TW` as name_tw, task2.version as version",
                                params);
                    }
                    for (Iterator<Map<String, Object>> iterator = query1.iterator(); iterator.hasNext(); ) {
                        Map<String, Object> next = iterator.next();
                        if (existsCodes.contains(String.valueOf(next.get("code")))) {
                            continue;
                        }
                        existsCodes.add(String.valueOf(next.get("code")));
                        ComponentBO componentBO = new StructuredComponentBO();
                        componentBO.setCode(String.valueOf(next.get("code")));
                        componentBO.setType(ComponentTypeEnum.Project);
                        componentBO.setName(String.valueOf(next.get("name")));
                        componentBO.setVersion(String.valueOf(next.get("version")));

                        Map<String, Map<String, String>> lang = new HashMap<>();
                        Map<String, String> nameLang = new HashMap<>();
                        if (!ObjectUtils.isEmpty(next.get("name_cn"))) {
                            nameLang.put("zh_CN", String.valueOf(next.get("name_cn")));
                        }
                        if (!ObjectUtils.isEmpty(next.get("name_tw"))) {
                            nameLang.put("zh_TW", String.valueOf(next.get("name_tw")));
                        }
                        if (!ObjectUtils.isEmpty(next.get("name_us"))) {
                            nameLang.put("en_US", String.valueOf(next.get("name_us")));
                        }

                        if (!nameLang.isEmpty()) {
                            lang.put("name", nameLang);
                            componentBO.setLang(lang);
                        }
                        result.add(componentBO);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the relation, data map or fallback stages ends here, and the
            // result keeps every component added before it was thrown.
            log.error(e.getMessage(), e);
        }

        return result;
    }

    /**
     * 处理签核应用组件
     * @param result
     * @param list
     * @param type
     */
    private void handleComponentForSignOffApp(List<ComponentBO> result,
            List<ApplicationRelation> list,Set<String> existsCodes, ComponentTypeEnum type){
        // Copies code, name and version straight from each relation, skipping codes already
        // present in existsCodes; no graph or data map lookup is made.
        list.forEach(project ->{
            if(!existsCodes.contains(project.getCode())){
                ComponentBO componentBO = new StructuredComponentBO();
                componentBO.setCode(project.getCode());
                componentBO.setType(type);
                componentBO.setName(project.getName());
                componentBO.setVersion(project.getVersion());
                result.add(componentBO);
            }
        });
    }

    /**
     * Takes Activity nodes whose pattern is neither STATEMENT nor DATA_ENTRY, then adds items for
     * the app's "activity" relations from the data map service; unlike getProjectComponent there
     * is no graph lookup for codes that are still missing.
     */
    public List<ComponentBO> getTaskComponent(String appNameSpace, String appCode, String version, String tenantId) {
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();

        Session session = neo4jSessionFactory.openSession();
        Result query1 = null;
        if (StringUtils.isEmpty(tenantId)) {
            // In Cypher a comparison with a null pattern is not true, so Activity nodes with no
            // pattern property are left out as well.
            query1 = session.query("match(n:Activity) " +
                    "where  n.version = $version " +
                    "and n.pattern <> 'STATEMENT' and n.pattern <> 'DATA_ENTRY' " +
                    "and (n.nameSpace = $appNameSpace or n.athena_namespace = $appCode" +
                    " or n.relation_namespace = $appNameSpace)" +
                    " return distinct n.code as code, n.name as name, " +
                    "n.`lang.name.en_US` as name_us, n.`lang.name.zh_CN` as name_cn, n.`lang.name.zh_TW` as name_tw, n.version as version", queryParams(appNameSpace, appCode, version, tenantId));
        } else {
            query1 = session.query("match(n:Activity) " +
                    "where  n.version = $version " +
                    "and (n.tenantId is null or n.tenantId in ['SYSTEM', $tenantId]) " +
                    "and n.pattern <> 'STATEMENT' and n.pattern <> 'DATA_ENTRY' " +
                    "and (n.nameSpace = $appNameSpace or n.athena_namespace = $appCode or n.relation_namespace = $appNameSpace) " +
                    "return distinct n.code as code, n.name as name, n.`lang.name.en_US` as name_us, n.`lang.name.zh_CN` as name_cn, n.`lang.name.zh_TW` as name_tw, n.version as version",
                    queryParams(appNameSpace, appCode, version, tenantId));
        }
        for (Iterator<Map<String, Object>> iterator = query1.iterator(); iterator.hasNext(); ) {
            Map<String, Object> next = iterator.next();
            if (existsCodes.contains(String.valueOf(next.get("code")))) {
                continue;
            }
            existsCodes.add(String.valueOf(next.get("code")));

            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(String.valueOf(next.get("code")));
            componentBO.setType(ComponentTypeEnum.Task);
            componentBO.setName(String.valueOf(next.get("name")));
            componentBO.setVersion(String.valueOf(next.get("version")));

            Map<String, Map<String, String>> lang = new HashMap<>();
            Map<String, String> nameLang = new HashMap<>();
            if(!ObjectUtils.isEmpty(next.get("name_cn"))){
                nameLang.put("zh_CN", String.valueOf(next.get("name_cn")));
            }
            if(!ObjectUtils.isEmpty(next.get("name_tw"))){
                nameLang.put("zh_TW", String.valueOf(next.get("name_tw")));
            }
            if(!ObjectUtils.isEmpty(next.get("name_us"))){
                nameLang.put("en_US", String.valueOf(next.get("name_us")));
            }

            if(!nameLang.isEmpty()){
                lang.put("name", nameLang);
                componentBO.setLang(lang);
            }

            result.add(componentBO);
        }
        // A failure in the relation or data map step is logged, and the graph result from above is
        // still returned.
        try { // 查询region返回source中的项目
            List<ApplicationRelation> activityList = appService
                    .getApplicationRelationByTypeAndAppCodeAndVersion("activity", appCode, version);
            if(CollectionUtils.isNotEmpty(activityList)){
                List<String> collect = activityList.stream().map(ApplicationRelation::getCode).distinct().collect(Collectors.toList());
                // 从 map 服务查询，或者本来就有的，根据code 和 type 过滤要获取的那部分（返回的结果乱序， 一部分是应用的关系 source 中的内容，一部分是 region 中的内容）
                Object taskObj = dataMapService.queryBatchCodeAndName(collect,"task",version);//任务中取
                if(!ObjectUtils.isEmpty(taskObj)){
                    JSONObject jsonObject1 = JSON.parseObject(JSON.toJSONString(taskObj));
                    JSONArray tasks = jsonObject1.getJSONArray("datas");
                    for (Object obj : tasks) {
                        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(obj));
                        if (existsCodes.contains(String.valueOf(jsonObject.get("code")))) {
                            continue;
                        }
                        existsCodes.add(String.valueOf(jsonObject.get("code")));
                        ComponentBO componentBO = new StructuredComponentBO();
                        componentBO.setCode(String.valueOf(jsonObject.get("code")));
                        componentBO.setType(ComponentTypeEnum.Task);
                        componentBO.setName(String.valueOf(jsonObject.get("name")));
                        componentBO.setVersion(String.valueOf(jsonObject.get("version")));
                        JSONObject lang = jsonObject.getJSONObject("lang");
                        if(!ObjectUtils.isEmpty(lang) && lang.containsKey("name")){
                            Map<String, Map<String,String>> lang2 = new HashMap<>();
                            JSONObject name = lang.getJSONObject("name");
                            lang2.put("name",(Map) name);
                            componentBO.setLang(lang2);
                        }
                        result.add(componentBO);
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Picks one of four graph queries: when the app has activity relations, DATA_ENTRY activities
     * are matched by those codes with no namespace condition; otherwise they are matched by
     * namespace. A tenant adds the tenant condition in either case.
     */
    public List<ComponentBO> getBaseDataEntryComponent(String appNameSpace, String appCode, String version, String tenantId) {
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();

        List<String> baseDataCodes = null;
        // A failed relation lookup leaves baseDataCodes null, which makes the method use the
        // namespace query below instead of failing.
        try {
            List<ApplicationRelation> activityList = appService
                    .getApplicationRelationByTypeAndAppCodeAndVersion("activity", appCode, version);
            List<String> baseDataCodeList = activityList.stream().map(ApplicationRelation::getCode)
                    .distinct().collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(baseDataCodeList)) {
                baseDataCodes = baseDataCodeList;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        Session session = neo4jSessionFactory.openSession();
        Result query1 = null;
        Map<String, Object> params = queryParams(appNameSpace, appCode, version, tenantId);
        // CollectionUtils.isEmpty is true for null as well as for an empty list, so both cases use
        // the namespace match.
        if (CollectionUtils.isEmpty(baseDataCodes)) {
            if (StringUtils.isEmpty(tenantId)) {
                query1 = session.query("match(n:Activity) " +
                        "where  n.version = $version " +
                        "and n.pattern = 'DATA_ENTRY' " +
                        "and (n.nameSpace = $appNameSpace or n.athena_namespace = $appCode or n.relation_namespace = $appNameSpace)" +
                        " return distinct n.code as code, n.name as name, " +
                        "n.`lang.name.en_US` as name_us, n.`lang.name.zh_CN` as name_cn, n.`lang.name.zh_TW` as name_tw, n.version as version", params);
            } else {
                query1 = session.query("match(n:Activity) " +
                        "where  n.version = $version " +
                        "and (n.tenantId is null or n.tenantId in ['SYSTEM', $tenantId]) " +
                        "and n.pattern = 'DATA_ENTRY' " +
                        "and (n.nameSpace = $appNameSpace or n.athena_namespace = $appCode or n.relation_namespace = $appNameSpace) " +
                        "return distinct n.code as code, n.name as name, n.`lang.name.en_US` as name_us, n.`lang.name.zh_CN` as name_cn, n.`lang.name.zh_TW` as name_tw, n.version as version",
                        params);
            }
        } else {
            // Every activity relation code goes in, and the pattern = 'DATA_ENTRY' condition keeps
            // only the base data entries among them.
            params.put("codes", baseDataCodes);
            if (StringUtils.isEmpty(tenantId)) {
                query1 = session.query("match(n:Activity) " +
                        "where  n.version = $version " +
                        "and n.pattern = 'DATA_ENTRY' " +
                        "and n.code in $codes " +
                        " return distinct n.code as code, n.name as name, " +
                        "n.`lang.name.en_US` as name_us, n.`lang.name.zh_CN` as name_cn, n.`lang.name.zh_TW` as name_tw, n.version as version", params);
            } else {
                query1 = session.query("match(n:Activity) " +
                                "where  n.version = $version " +
                                "and (n.tenantId is null or n.tenantId in ['SYSTEM', $tenantId]) " +
                                "and n.pattern = 'DATA_ENTRY' " +
                                "and n.code in $codes " +
                                " return distinct n.code as code, n.name as name, n.`lang.name.en_US` as name_us, n.`lang.name.zh_CN` as name_cn, n.`lang.name.zh_TW` as name_tw, n.version as version",
                        params);
            }
        }
        for (Iterator<Map<String, Object>> iterator = query1.iterator(); iterator.hasNext(); ) {
            Map<String, Object> next = iterator.next();
            if (existsCodes.contains(String.valueOf(next.get("code")))) {
                continue;
            }
            existsCodes.add(String.valueOf(next.get("code")));

            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(String.valueOf(next.get("code")));
            componentBO.setType(ComponentTypeEnum.BaseDataEntry);
            componentBO.setName(String.valueOf(next.get("name")));
            componentBO.setVersion(String.valueOf(next.get("version")));

            Map<String, Map<String, String>> lang = new HashMap<>();
            Map<String, String> nameLang = new HashMap<>();
            if(!ObjectUtils.isEmpty(next.get("name_cn"))){
                nameLang.put("zh_CN", String.valueOf(next.get("name_cn")));
            }
            if(!ObjectUtils.isEmpty(next.get("name_tw"))){
                nameLang.put("zh_TW", String.valueOf(next.get("name_tw")));
            }
            if(!ObjectUtils.isEmpty(next.get("name_us"))){
                nameLang.put("en_US", String.valueOf(next.get("name_us")));
            }

            if(!nameLang.isEmpty()){
                lang.put("name", nameLang);
                componentBO.setLang(lang);
            }
            result.add(componentBO);
        }

        return result;
    }

    /**
     * 获取公版基础数据类无关联产品
     * @param version
     * @return
     */
    public List<ComponentBO> getCommonBaseDataEntryComponent(String version) {
        // Only DATA_ENTRY activities flagged commonApp:true at the given version, with no
        // namespace, tenant or relation condition.
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();

        Session session = neo4jSessionFactory.openSession();
        Result query1 = session.query("match (n:Activity{commonApp:true}) " +
                " where  n.version = $version " +
                " and n.pattern = 'DATA_ENTRY' " +
                " return distinct n.code as code, n.name as name, " +
                "n.`lang.name.en_US` as name_us, n.`lang.name.zh_CN` as name_cn, n.`lang.name.zh_TW` as name_tw, n.version as version", queryParams(null, null, version, null));

        for (Iterator<Map<String, Object>> iterator = query1.iterator(); iterator
                .hasNext(); ) {
            Map<String, Object> next = iterator.next();
            if (existsCodes.contains(String.valueOf(next.get("code")))) {
                continue;
            }
            existsCodes.add(String.valueOf(next.get("code")));

            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(String.valueOf(next.get("code")));
            componentBO.setType(ComponentTypeEnum.BaseDataEntry);
            componentBO.setName(String.valueOf(next.get("name")));
            componentBO.setVersion(String.valueOf(next.get("version")));

            Map<String, Map<String, String>> lang = new HashMap<>();
            Map<String, String> nameLang = new HashMap<>();
            if(!ObjectUtils.isEmpty(next.get("name_cn"))){
                nameLang.put("zh_CN", String.valueOf(next.get("name_cn")));
            }
            if(!ObjectUtils.isEmpty(next.get("name_tw"))){
                nameLang.put("zh_TW", String.valueOf(next.get("name_tw")));
            }
            if(!ObjectUtils.isEmpty(next.get("name_us"))){
                nameLang.put("en_US", String.valueOf(next.get("name_us")));
            }

            if(!nameLang.isEmpty()){
                lang.put("name", nameLang);
                componentBO.setLang(lang);
            }
            result.add(componentBO);
        }

        return result;
    }

    /**
     * Same selection as getBaseDataEntryComponent but for pattern STATEMENT: activity relation
     * codes when there are any, the namespace otherwise, and the tenant condition when a tenant is
     * given.
     */
    public List<ComponentBO> getReportComponent(String appNameSpace, String appCode, String version, String tenantId) {
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();
        List<String> reportCodes = null;
        // A failed relation lookup leaves reportCodes null, so the namespace queries below are
        // used.
        try {

            List<ApplicationRelation> activityList = appService
                    .getApplicationRelationByTypeAndAppCodeAndVersion("activity", appCode, version);
            List<String> reportCodeList = activityList.stream().map(ApplicationRelation::getCode)
                    .distinct().collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(reportCodeList)) {
                reportCodes = reportCodeList;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        Session session = neo4jSessionFactory.openSession();
        Result query1 = null;
        Map<String, Object> params = queryParams(appNameSpace, appCode, version, tenantId);
        if (CollectionUtils.isEmpty(reportCodes)) {
            if (StringUtils.isEmpty(tenantId)) {
                query1 = session.query("match(n:Activity) " +
                        "where  n.version = $version " +
                        "and n.pattern = 'STATEMENT' " +
                        "and (n.nameSpace = $appNameSpace or n.athena_namespace = $appCode" +
                        " or n.relation_namespace = $appNameSpace) " +
                        "return distinct n.code as code, n.name as name, " +
                        " n.`lang.name.en_US` as name_us, n.`lang.name.zh_CN` as name_cn, n.`lang.name.zh_TW` as name_tw, n.version as version", params);
            } else {
                query1 = session.query("match(n:Activity) " +
                        " where  n.version = $version " +
                        "and (n.tenantId is null or n.tenantId in ['SYSTEM', $tenantId]) " +
                        "and n.pattern = 'STATEMENT' " +
                        "and (n.nameSpace = $appNameSpace or n.athena_namespace = $appCode " +
                        "or n.relation_namespace = $appNameSpace) " +
                        "return distinct n.code as code, n.name as name," +
                        "  n.`lang.name.en_US` as name_us, n.`lang.name.zh_CN` as name_cn, n.`lang.name.zh_TW` as name_tw, n.version as version",
                        params);
            }
        } else {
            // The codes include every activity relation, and pattern = 'STATEMENT' narrows them to
            // reports.
            params.put("codes", reportCodes);
            if (StringUtils.isEmpty(tenantId)) {
                query1 = session.query("match(n:Activity) " +
                        "where  n.version = $version " +
                        "and n.pattern = 'STATEMENT' " +
                        "and n.code in $codes " +
                        "return distinct n.code as code, n.name as name, " +
                        " n.`lang.name.en_US` as name_us, n.`lang.name.zh_CN` as name_cn, n.`lang.name.zh_TW` as name_tw, n.version as version", params);
            } else {
                query1 = session.query("match(n:Activity) " +
                        " where  n.version = $version " +
                        "and (n.tenantId is null or n.tenantId in ['SYSTEM', $tenantId]) " +
                        "and n.pattern = 'STATEMENT' " +
                        "and n.code in $codes " +
                        "return distinct n.code as code, n.name as name," +
                        "  n.`lang.name.en_US` as name_us, n.`lang.name.zh_CN` as name_cn, n.`lang.name.zh_TW` as name_tw, n.version as version",
                        params);
            }
        }
        for (Iterator<Map<String, Object>> iterator = query1.iterator(); iterator.hasNext(); ) {
            Map<String, Object> next = iterator.next();
            if (existsCodes.contains(String.valueOf(next.get("code")))) {
                continue;
            }
            existsCodes.add(String.valueOf(next.get("code")));

            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(String.valueOf(next.get("code")));
            componentBO.setType(ComponentTypeEnum.Report);
            componentBO.setName(String.valueOf(next.get("name")));
            componentBO.setVersion(String.valueOf(next.get("version")));

            Map<String, Map<String, String>> lang = new HashMap<>();
            Map<String, String> nameLang = new HashMap<>();
            if(!ObjectUtils.isEmpty(next.get("name_cn"))){
                nameLang.put("zh_CN", String.valueOf(next.get("name_cn")));
            }
            if(!ObjectUtils.isEmpty(next.get("name_tw"))){
                nameLang.put("zh_TW", String.valueOf(next.get("name_tw")));
            }
            if(!ObjectUtils.isEmpty(next.get("name_us"))){
                nameLang.put("en_US", String.valueOf(next.get("name_us")));
            }

            if(!nameLang.isEmpty()){
                lang.put("name", nameLang);
                componentBO.setLang(lang);
            }

            result.add(componentBO);
        }

        return result;
    }

    /**
     * StartServiceComposerAction nodes are matched by version and namespace, and their
     * serviceComposerId is used as the component code.
     */
    public List<ComponentBO> getServiceCompositionComponent(String appNameSpace, String appCode, String version, String tenantId) {
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();
        Session session = neo4jSessionFactory.openSession();
        Result query1 = null;
        if (StringUtils.isEmpty(tenantId)) {
            query1 = session.query("match(n:StartServiceComposerAction) " +
                            "where n.version = $version " +
                            "and (n.nameSpace = $appNameSpace" +
                            " or n.athena_namespace = $appCode" +
                            " or n.relation_namespace = $appNameSpace) " +
                            "return distinct n.serviceComposerId as code, n.name as name, n.version as version",
                    queryParams(appNameSpace, appCode, version, tenantId));
        } else {
            query1 = session.query("match (n:StartServiceComposerAction) " +
                            "where  n.version = $version " +
                            "and (n.tenantId is null or " +
                            "n.tenantId in ['SYSTEM', $tenantId]) " +
                            "and (n.nameSpace = $appNameSpace " +
                            "or n.athena_namespace = $appCode " +
                            "or n.relation_namespace = $appNameSpace) " +
                            "return distinct n.serviceComposerId as code, n.name as name, n.version as version",
                    queryParams(appNameSpace, appCode, version, tenantId));
        }
        for (Iterator<Map<String, Object>> iterator = query1.iterator(); iterator.hasNext(); ) {
            Map<String, Object> next = iterator.next();
            if (existsCodes.contains(String.valueOf(next.get("code")))) {
                continue;
            }
            existsCodes.add(String.valueOf(next.get("code")));
            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(String.valueOf(next.get("code")));
            componentBO.setType(ComponentTypeEnum.ServiceComposition);
            componentBO.setName(String.valueOf(next.get("name")));
            componentBO.setVersion(String.valueOf(next.get("version")));

            result.add(componentBO);
        }

        return result;
    }

    /**
     * 公版服务编排类
     * @param version
     * @return
     */
    public List<ComponentBO> getCommonServiceCompositionComponent(String version) {
        // Only StartServiceComposerAction nodes flagged commonApp:true at the given version, with
        // serviceComposerId as the code.
        List<ComponentBO> result = new ArrayList<>();
        Set<String> existsCodes = new HashSet<>();
        Session session = neo4jSessionFactory.openSession();
        Result query1 =  session.query("match (n:StartServiceComposerAction{commonApp:true}) where  n.version = $version "
                + "return distinct n.serviceComposerId as code, n.name as name, n.version as version",
                queryParams(null, null, version, null));
        for (Iterator<Map<String, Object>> iterator = query1.iterator(); iterator
                .hasNext(); ) {
            Map<String, Object> next = iterator.next();
            if (existsCodes.contains(String.valueOf(next.get("code")))) {
                continue;
            }
            existsCodes.add(String.valueOf(next.get("code")));
            ComponentBO componentBO = new StructuredComponentBO();
            componentBO.setCode(String.valueOf(next.get("code")));
            componentBO.setType(ComponentTypeEnum.ServiceComposition);
            componentBO.setName(String.valueOf(next.get("name")));
            componentBO.setVersion(String.valueOf(next.get("version")));

            result.add(componentBO);
        }

        return result;
    }

    /**
     * Returns tenantId, appCode and eventType as given, plus one entry per requested type name
     * holding a list of codes; eventType is only copied into the result. An empty or null type
     * list returns just the three copied values, and a type name that matches no enum gets an
     * empty list.
     */
    public Map<String, Object> queryComponent(String tenantId, String appCode, String eventType, List<String> component) throws DWBusinessException {
        Map<String, Object> result = new HashMap<>();
        result.put("tenantId", tenantId);
        result.put("appCode", appCode);
        result.put("eventType", eventType);
        if(CollectionUtils.isEmpty(component)){
            return result;
        }


        boolean allAppExpired = false;

        TenantEntity tenant = tenantService.getTenant(tenantId);
        String tenantVersion = null;
        // A tenant that is not found is queried at version "1.0" instead of failing.
        if (tenant == null) {
            tenantVersion = "1.0";
        } else {
            tenantVersion = tenant.getVersion();
        }

        // The application is checked only for presence; when it is missing, every requested type
        // maps to an empty list and no component lookup is made.
        Application application = appService.getApplicationByCode(appCode, tenantId);

        if (application == null) {
            for (String str : component) { //null值处理
                result.put(str, new ArrayList<>());
            }
            log.info("queryComponentResult not found appEntity:{}", result);
            return result;
        }


        // Each name is compared with the enum's toString, so the match is exact and
        // case-sensitive; a name listed twice is looked up twice and the key keeps the second
        // list.
        for (String str : component) {
            if (StringUtils.equals(str, ComponentTypeEnum.MonitorRule.toString())) {
                List<String> monitorRule = getMonitorRule(appCode, tenantVersion, tenantId, allAppExpired);
                result.put(str, monitorRule);
            } else if (StringUtils.equals(str, ComponentTypeEnum.MechanismVariable.toString())) {
                List<String> mechanismVariable = getMechanismVariable(appCode, tenantVersion, tenantId, allAppExpired);
                result.put(str, mechanismVariable);
            } else if (StringUtils.equals(str, ComponentTypeEnum.Project.toString())) {
                List<String> project = getProject(appCode, tenantVersion, tenantId, allAppExpired);
                result.put(str, project);
            } else if (StringUtils.equals(str, ComponentTypeEnum.Task.toString())) {
                List<String> task = getTask(appCode, tenantVersion, tenantId, allAppExpired);
                result.put(str, task);
            } else if (StringUtils.equals(str, ComponentTypeEnum.BaseDataEntry.toString())) {
                List<String> baseDataEntry = getBaseDataEntry(appCode, tenantVersion, tenantId, allAppExpired);
                result.put(str, baseDataEntry);
            } else if (StringUtils.equals(str, ComponentTypeEnum.Report.toString())) {
                List<String> report = getReport(appCode, tenantVersion, tenantId, allAppExpired);
                result.put(str, report);
            } else if (StringUtils.equals(str, ComponentTypeEnum.ServiceComposition.toString())) {
                // The app code is passed as both namespace and app code, and this is the only type
                // here answered from the graph instead of the relation lookup.
                List<String> serviceComposition = getServiceComposition(appCode, appCode, tenantVersion, tenantId, allAppExpired);
                result.put(str, serviceComposition);
            } else {
                result.put(str, new ArrayList<>());
            }

        }

        log.info("queryComponentResult:{}", result);
        return result;
    }

    /**
     * Returns the service-composition codes in query order, already free of duplicates by the
     * getter.
     */
    private List<String> getServiceComposition(String appNameSpace, String appCode, String version, String tenantId, boolean allAppExpired) {
        List<ComponentBO> appComponent = getServiceCompositionComponent(appNameSpace, appCode, version, tenantId);
        List<String> collect = appComponent.stream().map(ComponentBO::getCode).collect(Collectors.toList());
        return collect;
    }

    /**
     * Codes of the app's report relations at the tenant's version, in relation order.
     */
    private List<String> getReport(String appCode, String version, String tenantId, boolean allAppExpired) throws DWBusinessException {
        List<ComponentBO> appComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.Report);
        List<String> collect = appComponent.stream().map(ComponentBO::getCode).collect(Collectors.toList());
        return collect;
    }

    /**
     * Codes of the app's base data entry relations at the tenant's version, in relation order.
     */
    private List<String> getBaseDataEntry(String appCode, String version, String tenantId, boolean allAppExpired) throws DWBusinessException {
        List<ComponentBO> appComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.BaseDataEntry);
        List<String> collect = appComponent.stream().map(ComponentBO::getCode).collect(Collectors.toList());
        return collect;
    }

    /**
     * Codes of the app's task relations at the tenant's version, in relation order.
     */
    private List<String> getTask(String appCode, String version, String tenantId, boolean allAppExpired) throws DWBusinessException {
        List<ComponentBO> appComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.Task);
        List<String> collect = appComponent.stream().map(ComponentBO::getCode).collect(Collectors.toList());
        return collect;
    }

    /**
     * Codes of the app's monitor rule relations at the tenant's version, in relation order.
     */
    private List<String> getMonitorRule(String appCode, String version, String tenantId, boolean allAppExpired) throws DWBusinessException {
        List<ComponentBO> appComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.MonitorRule);
        List<String> collect = appComponent.stream().map(ComponentBO::getCode).collect(Collectors.toList());
        return collect;
    }

    /**
     * Codes of the app's mechanism variable relations, read through the relation lookup like the
     * other types.
     */
    private List<String> getMechanismVariable(String appCode, String version, String tenantId, boolean allAppExpired) throws DWBusinessException {
        List<ComponentBO> appComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.MechanismVariable);
        List<String> collect = appComponent.stream().map(ComponentBO::getCode).collect(Collectors.toList());
        return collect;
    }

    /**
     * Codes of the app's project relations, read through the relation lookup with type "task".
     */
    private List<String> getProject(String appCode, String version, String tenantId, boolean allAppExpired) throws DWBusinessException {
        List<ComponentBO> appComponent = getComponentList(Collections.singletonList(appCode), version, tenantId, ComponentTypeEnum.Project);
        List<String> collect = appComponent.stream().map(ComponentBO::getCode).collect(Collectors.toList());
        return collect;
    }

    //更新应用的范式功能组件清单
    public void updateApplicationComponentList(String appCode, String version, String tenantId) throws DWBusinessException {
        // Writes nothing for a common app or for the app code "common", and writes nothing at all,
        // tenant lists included, when the app has no paradigm relations. Otherwise it creates or
        // extends one BaseFunction list per paradigm and then syncs the tenant lists once.
        Criteria appcriteria = new Criteria();
        appcriteria.and("code").is(appCode).and("version").is(version);
        // The application is looked up within the tenant's scope; a missing application is not an
        // error and simply leaves individualAll false.
        Application application = dataPickService.findOneByCondition(appcriteria,tenantId,Application.class,"application");
        // Only an explicit true commonApp flag stops the update; null counts as not common.
        if(null != application && null != application.getCommonApp() && application.getCommonApp()){
            return;
        }
        // individualAll decides who owns the lists: true gives the lists to the tenant, false
        // writes them under "SYSTEM".
        Boolean individualAll = Optional.ofNullable(application).map(Application::getIndividualAll).orElse(false);
        // The check ignores case, so "COMMON" also returns here, after the application lookup
        // above has already run.
        if (appCode.equalsIgnoreCase("common")){
            return;
        }
        List<ComponentBO> result = getAllComponentListByApplication(appCode, appCode, version, tenantId);
        // Relations of type "paradigm" give the paradigm codes this app has lists for.
        List<ApplicationRelation> applicationRelationList = dataPickService.applicationRelations(appCode, "paradigm", null, tenantId, version); //应用范式的关系查询
        if (CollectionUtils.isNotEmpty(applicationRelationList)) {
            // Collecting into a set drops repeated paradigm codes, so each list is written at most
            // once per call, in no fixed order.
            Set<String> paradigmCodeList = applicationRelationList.stream().map(ApplicationRelation::getCode).collect(Collectors.toSet());
            // The snapshot of existing components per paradigm is read once before the loop, so
            // lists inserted during this loop are not in it.
            Map<String, Set<String>> existsParadigmAppComponent = getExistsParadigmAppComponent(appCode,version,individualAll ? tenantId: "SYSTEM");
            for (String paradigmCode : paradigmCodeList) {
                log.info("updateApplicationComponentList paradigmCode:{}", paradigmCode);

                Query query1 = new Query();
                Criteria criteria1 = Criteria.where("appCode").is(appCode)
                        .and("paradigm").is(paradigmCode)
                        .and("type").is(ComponentStructuredListType.BaseFunction)
                        .and("version").is(version)
                        .and("tenantId").is(individualAll ? tenantId : "SYSTEM");
                query1.addCriteria(criteria1);

                // Query.query(criteria1) finds the same document that query1 targets.
                ComponentStructuredList componentStructuredList = mongoTemplateSystem.findOne(Query.query(criteria1), ComponentStructuredList.class, "componentStructuredList"); //范式的组件清单，结构化
                if (componentStructuredList == null) { //组件清单不存在，就直接增加
                    // The upsert stores the criteria fields of query1 together with these four
                    // fields when it inserts the new document.
                    Update update = new Update();
                    update.set("components", result);
                    update.set("structureVersion", "1.0");
                    update.set("application", appCode);
                    update.set("tenantId", individualAll ? tenantId : "SYSTEM");
                    mongoTemplateSystem.upsert(query1, update, "componentStructuredList");
                    continue;
                }
                // The manager compares the fresh list with the stored list and the snapshot for
                // this paradigm, and returns only the components to append.
                List<ComponentBO> extraComponet = componentManager.getExtraComponent(result,componentStructuredList.getComponents(),existsParadigmAppComponent,paradigmCode);

                if (CollectionUtils.isNotEmpty(extraComponet)) {
                    log.info("updateApplicationComponentList extraComponent size:{}", extraComponet.size());
                    Update update = new Update();
                    // $addToSet compares whole elements, so a component with the same code but
                    // another name or version is added next to the stored one instead of replacing
                    // it.
                    update.addToSet("components").each(extraComponet);
                    mongoTemplateSystem.upsert(query1, update, "componentStructuredList"); //追加新增的组件
                }
            }
            // Runs once after all paradigms, with the full unfiltered list, and only when paradigm
            // relations were found.
            updateTenantApplicationComponentList(appCode,version,tenantId,result,individualAll);
        }
    }

    /**
     * Loads every tenant component list for the app (limited to one tenant when tenantId is
     * given), rebuilds each one's target components from its tenant paradigms, or from the full
     * list when there are none, and merges the result into the stored list.
     */
    private void updateTenantApplicationComponentList(String appCode, String version, String tenantId,List<ComponentBO> result,Boolean individualAll) throws DWBusinessException{
        Query tenantComponentQuery = new Query();
        Criteria criteria = Criteria.where("appCode").is(appCode);
        if (StringUtils.isNotEmpty(tenantId)) {
            criteria.and("tenantId").is(tenantId);
        }
        tenantComponentQuery.addCriteria(criteria);
        // The collection comes from the TenantAppComponentListBO mapping, because no collection
        // name is given.
        List<TenantAppComponentListBO> tenantAppComponentListBOS = mongoTemplateUser.find(tenantComponentQuery, TenantAppComponentListBO.class);
        if (CollectionUtils.isNotEmpty(tenantAppComponentListBOS)) {
            for (TenantAppComponentListBO tenantAppComponentListBO : tenantAppComponentListBOS) {
                String tenantVersion = null;
                // A failed version lookup is logged and leaves tenantVersion null.
                try {
                    tenantVersion = kgInnerService.getTenantVersion(tenantAppComponentListBO.getTenantId());
                } catch (Exception e) {
                    log.error("租户查不到版本{}", tenantAppComponentListBO.getTenantId());
                }
                // Tenants on another version, or whose version lookup failed, keep their list
                // unchanged.
                if (!version.equals(tenantVersion)) {
                    continue;
                }
                List<ComponentBO> tenantAppComponent = new ArrayList<>(); //不包含权限范围过滤的
                log.info("update TenantAppComponentListBO tenantId:{}", tenantAppComponentListBO.getTenantId());

                //获取到租户的范式
                Query tenantParadigmQuery = new Query();
                // The tenant paradigm document is found by app code and the document's own tenant.
                tenantParadigmQuery.addCriteria(Criteria.where("code").is(appCode)
                        .and("tenantId").is(tenantAppComponentListBO.getTenantId()));
                MechanismTenantParadigm mechanismTenantParadigm = mongoTemplateUser
                        .findOne(tenantParadigmQuery, MechanismTenantParadigm.class, "mechanismTenantParadigm");

                if (mechanismTenantParadigm != null) { //筛选出租户范式
                    Map<String, List<String>> tenantParadigmMap = componentManager
                            .getTenantParadigm(mechanismTenantParadigm, version, tenantId);
                    if (tenantParadigmMap != null) {
                        Set<Map.Entry<String, List<String>>> entries = tenantParadigmMap.entrySet();
                        for (Map.Entry<String, List<String>> entry : entries) {
                            String paradigm = entry.getKey();
                            // Each paradigm returns the components the tenant uses from that
                            // paradigm's list, read from the tenant's list when individualAll is
                            // true and from the "SYSTEM" list otherwise.
                            TenantAppComponentListBO tenantAppComponentListBO1 = componentManager
                                    .GetTenantUsingApplicationComponentList(appCode,
                                            individualAll ? tenantAppComponentListBO.getTenantId() : "SYSTEM", paradigm, entry.getValue(),
                                            version);
                            // Components from several paradigms are simply concatenated; repeats
                            // are collapsed later by the Type#code keys in compareAndUpdate.
                            if (CollectionUtils.isNotEmpty(tenantAppComponentListBO1.getComponents())) {
                                tenantAppComponent.addAll(tenantAppComponentListBO1.getComponents()); //都放进了范式
                            }
                        }
                    } else { //租户范式没有，直接就放进去
                        tenantAppComponent.addAll(result);
                    }
                } else { //租户范式没有，直接就放进去
                    tenantAppComponent.addAll(result);
                }
                //循环之后，单个tenantAppComponent得到了结果
                //租户范式要不要筛选权限过滤，暂时不筛选
                compareAndUpdate(tenantAppComponentListBO, tenantAppComponent);
            }
        }
    }

    /**
     * Maps each stored paradigm list of the app, version and owner to the set of its components
     * merged through the manager, each keyed as Type#code; a MonitorRule with code r1 becomes
     * "MonitorRule#r1". No stored list gives an empty map.
     */
    private Map<String,Set<String>> getExistsParadigmAppComponent (String appCode,String version,String tenantId) throws DWBusinessException{
        Map<String,Set<String>> result = new HashMap<>();
        Criteria criteria = Criteria.where("appCode").is(appCode)
                .and("type").is(ComponentStructuredListType.BaseFunction)
                .and("version").is(version)
                .and("tenantId").is(tenantId);
        List<ComponentStructuredList> componentStructuredListBOS = mongoTemplateSystem.find(Query.query(criteria), ComponentStructuredList.class, "componentStructuredList");
        if(CollectionUtils.isEmpty(componentStructuredListBOS)){
            return result;
        }
        for(ComponentStructuredList componentStructuredListBO:componentStructuredListBOS){
            List<ComponentBO> mergedList = new ArrayList<>();
            componentManager.Merge(mergedList,componentStructuredListBO.getComponents(),new ArrayList<>());
            Set<String> collect = mergedList.stream().map(e -> e.getType().toString() + "#" + e.getCode()).collect(Collectors.toSet());
            result.put(componentStructuredListBO.getParadigm(),collect);
        }
        return result;
    }

    /**
     * Makes the stored list match the new set of Type#code keys while keeping the stored entries
     * for keys that stay. Example: stored [Task#a, Task#b] and new [Task#b, Task#c] give [Task#b
     * (stored entry), Task#c] after the append and the removal. An empty new list leaves the
     * document unwritten.
     */
    private void compareAndUpdate(TenantAppComponentListBO tenantAppComponentListBO, List<ComponentBO> tenantAppComponent) {
        if (CollectionUtils.isEmpty(tenantAppComponent)) { //多范例组件为空，直接返回
            return;
        }
        List<ComponentBO> components = tenantAppComponentListBO.getComponents();
        if (CollectionUtils.isEmpty(components)) { //租户组件为空的话，直接放进去
            // With no stored components, the new list is stored as it is, repeats across paradigms
            // included.
            tenantAppComponentListBO.setComponents(tenantAppComponent);
        } else { //存在，就遍历每一项组件，components是租户下的组件列表。 tenantAppComponent跟目前新增的，追加到后面
            Set<String> existsSet = components.stream()
                    .map(componentBO1 -> componentBO1.getType().toString() + "#" + componentBO1.getCode())
                    .collect(Collectors.toSet()); //组件类型#组件编码
            Set<String> tenantAppComponentSet = tenantAppComponent.stream()
                    .map(componentBO1 -> componentBO1.getType().toString() + "#" + componentBO1.getCode())
                    .collect(Collectors.toSet()); //组件类型#组件编码
            List<ComponentBO> toAdd = new ArrayList<>();
            // Adding each key to existsSet as it goes keeps a key that repeats in the new list
            // from being appended twice.
            for (ComponentBO componentBO : tenantAppComponent) {
                if (!existsSet.contains(componentBO.getType().toString() + "#" + componentBO.getCode())) {
                    existsSet.add(componentBO.getType().toString() + "#" + componentBO.getCode());
                    toAdd.add(componentBO);
                }
            }
            components.addAll(toAdd);
            // The removal runs after the append, so stored order is kept, new components follow at
            // the end, and anything missing from the new set is dropped.
            components.removeIf(v -> !tenantAppComponentSet.contains(v.getType().toString() + "#" + v.getCode())); //删除新范式不存在的组件
            tenantAppComponentListBO.setComponents(components);
        }
        // Saving writes the whole tenant document back to the tenant database.
        mongoTemplateUser.save(tenantAppComponentListBO);
    }

    //个案应用更新指定版本的租户范式的功能组件
    //各租户并发执行，汇总失败信息后统一抛出
    public void updateApplicationComponentList(String appCode, List<String> tenantIds, String version) throws DWBusinessException {
        // One latch count per tenant; each task counts down in its finally block, so the wait
        // below ends once every task has finished, and an empty tenant list returns at once.
        CountDownLatch latch = new CountDownLatch(tenantIds.size());
        // Tasks add messages from several pool threads at the same time, so the list must be
        // synchronized.
        List<String> errorMessage = Collections.synchronizedList(new ArrayList<>());
        for (String tenantId : tenantIds) {
            executor.submit(() -> {
                try {
                    log.info("updateApplicationComponentList tenantId:{}", tenantId);
                    updateApplicationComponentList(appCode, version, tenantId);
                } catch (DWBusinessException e) {
                    log.error("updateApplicationComponentList error", e);
                    // Only DWBusinessException failures are collected, each tagged with its tenant
                    // so the final error names every tenant that failed.
                    errorMessage.add("个案应用更新组件清单失败，租户：" + tenantId + "，异常信息："+e.getMessage());
                }finally {
                    latch.countDown();
                }
            });
        }
        try {
            // Blocks the calling thread until every tenant task has counted down; an interrupt
            // sets the thread's flag again and ends the call with a business error.
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.error("更新个案组件线程中断");
            throw new DWBusinessException("更新个案组件线程中断");
        }
        if (CollectionUtils.isNotEmpty(errorMessage)){
            // All collected messages are joined into a single exception, thrown only after every
            // tenant has been processed, so one tenant's failure does not stop the others.
            throw new DWBusinessException(Joiner.on("\\n").join(errorMessage));
        }
    }

}
