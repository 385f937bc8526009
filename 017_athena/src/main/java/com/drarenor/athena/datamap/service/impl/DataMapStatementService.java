/*
 * Manages report styles for a statement code, where each style is a remote report resource id
 * (resId) tracked in "statementFormAdapter" documents. Two Mongo stores are used: a system store
 * keyed by statementCode plus version, and a tenant store keyed by statementCode plus tenantId.
 * postResId resolves which resId to render by matching request conditions against those documents.
 * The copy, delete, rename-on-publish, publish, unpublish and edit methods change the tenant
 * document's dynamicConditions list and, where needed, call the remote report API first.
 * getStyleList merges preinstalled, system and tenant styles and fills item descriptions from
 * action request metadata.
 */
package com.drarenor.athena.datamap.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.datamap.dao.DataMapActivityDAO;
import com.drarenor.athena.datamap.report.DataMapReportManager;
import com.drarenor.athena.datamap.service.IStatementService;
import com.drarenor.athena.datamap.service.inner.DataMapKgDataPickService;
import com.drarenor.athena.datamap.service.inner.KmService;
import com.drarenor.athena.datamap.utils.AthenaUtils;
import com.drarenor.athena.datamap.utils.DataMapHttpUtil;
import com.drarenor.athena.datamap.utils.JsonUtil;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.kg.action.ApiDataFieldLocaleMetadataDTO;
import com.drarenor.athena.kg.action.GetActionLocaleResponseDTO;
import com.drarenor.athena.kg.activity.Activity;
import com.drarenor.athena.kg.dict.Dictionary;
import com.drarenor.athena.kg.dto.StatementQueryConditionDTO;
import com.drarenor.athena.kg.statement.StatementDynamicCondition;
import com.drarenor.athena.kg.statement.StatementFormAdapter;
import com.drarenor.athena.kg.statement.StatementFormAdapterSystem;
import com.drarenor.athena.kg.statement.StatementFormMatcher;
import com.drarenor.athena.kg.statement.exception.StatementMatchException;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.utils.I18nUtils;
import com.drarenor.athena.repository.neo4j.ActivityRepository;
import com.google.common.collect.Maps;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Every public method answers with the map built by returnObj: code 200 for success, -1 or a
 * remote status for failure, a localized message, and a payload under "list".
 */
@Lang
@Service
@MyExceptionHandler
public class DataMapStatementService implements IStatementService {

    private static final Logger log = LoggerFactory.getLogger(DataMapStatementService.class);
    /**
     * System store, holding activityConfigs and version-scoped statementFormAdapter documents
     * shared by all tenants.
     */
    @Autowired
    @Qualifier("kgSystem")
    MongoTemplate mongoTemplate;
    /**
     * Tenant store, holding one statementFormAdapter document per statementCode and tenantId pair,
     * which the style editing methods change.
     */
    @Autowired
    @Qualifier("kgTenant")
    MongoTemplate mongoTemplateUser;

    @Autowired
    DataMapReportManager dataMapReportManager;
    @Autowired
    KmService kmService;

    @Autowired
    DataMapActionService dataMapActionService;
    @Autowired
    DataMapTenantService dataMapTenantService;
    @Autowired
    ActivityRepository activityRepository;
    @Autowired
    DataMapKgDataPickService dataPickService;
    @Autowired
    private DataMapActivityDAO dataMapActivityDAO;

    public static final String COPY_CUSTOMIZE = "/abi/copy.rpt.customize";

    public static final String DELETE_CUSTOMIZE = "/abi/delete.customize";

    public static final String EDIT_WORKNAME_CUSTOMIZE = "/abi/update.rptname.customize";

    public static final String REPORT_KEY = "reportKey";

    /**
     * Base URL of the remote report API, read from the "abiUrl" property.
     */
    @Value("${abiUrl}")
    private String dapUri;

    @Autowired
    private DataMapDictService dataMapDictService;

    /**
     * Resolution order: published tenant styles that match (one resId per language), then the
     * resIdMap of the first tenant condition that matches, then the system document for the
     * tenant's version. Example: a published zh_CN style whose matchers all pass gives
     * {"resId_zh_CN": "<its resId>"}, and the lookup stops there.
     */
    @Override
    public Object postResId(StatementQueryConditionDTO queryObject) {
        Query query = Query.query(Criteria.where("statementCode").is(queryObject.getStatementCode()).and("tenantId").is(queryObject.getTenantId()));
        StatementFormAdapter statementFormAdapter = mongoTemplateUser.findOne(query, StatementFormAdapter.class, "statementFormAdapter");
        Map<String, String> resIdMap = new HashMap<>();
        if (null != statementFormAdapter) {
            List<StatementDynamicCondition> conditions = statementFormAdapter.getDynamicConditions();
            // Returning straight away means a tenant's published styles always win over the older
            // resIdMap form and over system defaults.
            Map<String, String> resIdMapNew = matchConditionNew(queryObject.getCondition(), conditions);
            //返回已发布串中匹配到的resId
            if (!CollectionUtils.isEmpty(resIdMapNew)) return resIdMapNew;
            resIdMap = matchCondition(queryObject.getCondition(), conditions);
        }
        //未匹配到 返回默认的
        if (CollectionUtils.isEmpty(resIdMap)) {
            // Reached when there is no tenant document or neither tenant pass matched anything.
            resIdMap = postSystemResId(queryObject.getStatementCode(), queryObject.getCondition(), queryObject.getTenantId());
        }
        return resIdMap;
    }


    /**
     * Looks up the system document for the tenant's knowledge-graph version and returns an empty
     * map if none exists. Unlike the tenant pass, system conditions are matched whatever their
     * status.
     */
    private Map<String, String> postSystemResId(String statementCode, Map<String, Object> condition, String tenantId) {
        String tenantVersion = kmService.tenantVersion(tenantId);
        Query query = Query.query(Criteria.where("statementCode").is(statementCode).and("version").is(tenantVersion));
        StatementFormAdapterSystem statementFormAdapter = mongoTemplate.findOne(query, StatementFormAdapterSystem.class, "statementFormAdapter");
        if (null == statementFormAdapter) {
            return Collections.EMPTY_MAP;
        }
        List<StatementDynamicCondition> conditions = statementFormAdapter.getDynamicConditions();
        Map<String, String> resIdMapNew = matchConditionSystem(condition, conditions);
        if (!CollectionUtils.isEmpty(resIdMapNew)) return resIdMapNew;
        Map<String, String> resIdMap = matchCondition(condition, conditions);
        return resIdMap;
    }

    /**
     * Returns -1 when no action metadata gives any parameter fields, which includes a statement
     * with no activity config or no submitActions.
     */
    @Override
    public Object getDataCharacteristic(String tenantId, String statementCode) throws Exception {
        JSONArray jsonArray = getDataCharacteristicArray(statementCode);

        if (CollectionUtils.isEmpty(jsonArray)) {
            return returnObj(-1, I18nUtils.getValue("knowledgegraph.dataNotFound"), null);
        }
        return returnObj(200, I18nUtils.getValue("knowledgegraph.success"), jsonArray);
    }

    /**
     * Stamps the entry with the given resId with last-update values; date is stored exactly as
     * received and the user-name field receives tenantId. It fails early if the statement has no
     * app code. It assumes the tenant document exists.
     */
    @Override
    public Object postEditStyle(String tenantId, String date, String resId, String statementCode) throws DWBusinessException {


        //根据statementCode查询appCode
        String appCode = getAppCodeByStatementCode(statementCode);

        if (StringUtils.isEmpty(appCode))
            return returnObj(-1, I18nUtils.getValue("knowledgegraph.appCodeNotFound"), null);

        Query queryCustom = Query.query(Criteria.where("statementCode").is(statementCode).and("tenantId").is(tenantId));
        StatementFormAdapter statementFormAdapter = mongoTemplateUser.findOne(queryCustom, StatementFormAdapter.class, "statementFormAdapter");
        List<StatementDynamicCondition> customList = statementFormAdapter.getDynamicConditions();

        for (StatementDynamicCondition statementDynamicCondition : customList) {
            String existResId = statementDynamicCondition.getResId();
            if (resId.equals(existResId)) {
                statementDynamicCondition.setLastUpdateUserName(tenantId);
                statementDynamicCondition.setLastUpdateTime(date);
            }

        }

        // The whole dynamicConditions list is written back, so entries changed in memory are saved
        // together in one upsert.
        Update update = new Update();
        update.set("dynamicConditions", customList);
        mongoTemplateUser.upsert(queryCustom, update, "statementFormAdapter");
        return returnObj(200, I18nUtils.getValue("knowledgegraph.success"), null);
    }

    /**
     * Asks the remote API to copy the report resource, then records the returned resId in the
     * tenant document as a new custom style (type 1, status 0), creating that document if needed.
     * Nothing is stored locally when the remote call fails.
     */
    @Override
    public Object postCopyStyle(String tenantId, String workName, String resId, String statementCode, String lang) throws DWBusinessException {

        //根据statementCode查询appCode
        String appCode = getAppCodeByStatementCode(statementCode);

        log.info("dapUri:{}", dapUri);

        if (StringUtils.isEmpty(appCode))
            return returnObj(-1, I18nUtils.getValue("knowledgegraph.appCodeNotFound"), null);

        //调用复制串api
        JSONObject paramBody = new JSONObject();
        paramBody.put("resid", resId);
        paramBody.put("rptname", workName);
        paramBody.put("program_id", statementCode);
        paramBody.put("app_id", appCode);
        String url = dapUri + COPY_CUSTOMIZE + "?@routerKey=" + getTenant();


        // Requires a servlet request thread: the caller's headers supply the token and the
        // optional report key.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        url = addUrlParamFromHeader(request, url, "@ReportKey", REPORT_KEY);

        String token = request.getHeader("token");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("digi-middleware-auth-user", token);

        String response = DataMapHttpUtil.post(url, paramBody.toJSONString(), headers);
        log.info("response---" + response);
        JSONObject responseJson = JSONObject.parseObject(response);
        if (responseJson == null) {
            return returnObj(-1, I18nUtils.getValue("knowledgegraph.copyStatementError"), null);
        }
        // A remote status other than 200 is passed back to the caller together with the remote
        // message.
        if (200 != responseJson.getInteger("status"))
            return returnObj(responseJson.getInteger("status"), responseJson.getString("message"), null);
        //获取返回的新resId
        String newResId = responseJson.getString("data");

        Query queryCustom = Query.query(Criteria.where("statementCode").is(statementCode).and("tenantId").is(tenantId));
        StatementFormAdapter statementFormAdapter = mongoTemplateUser.findOne(queryCustom, StatementFormAdapter.class, "statementFormAdapter");
        if (statementFormAdapter == null) {
            statementFormAdapter = new StatementFormAdapter();
            statementFormAdapter.setTenantId(tenantId);
            statementFormAdapter.setStatementCode(statementCode);
        }
        List<StatementDynamicCondition> customList = statementFormAdapter.getDynamicConditions();

        if (CollectionUtils.isEmpty(customList)) {
            customList = new ArrayList<>();
        }

        // type 1 marks a tenant copy and type 0 a preinstalled style; status 0 here, 1 after
        // publish and 2 after unpublish.
        StatementDynamicCondition statementDynamicCondition = new StatementDynamicCondition();
        statementDynamicCondition.setType(1);
        statementDynamicCondition.setStatus(0);
        statementDynamicCondition.setResId(newResId);
        statementDynamicCondition.setLang(lang);
        statementDynamicCondition.setWorkName(workName);
        //当前刷新时间
        statementDynamicCondition.setLastUpdateTime(DateUtils.formatDate(new Date(),"EEE, dd MMM yyyy HH:mm:ss zzz"));
        //当前登录用户
        statementDynamicCondition.setLastUpdateUserName(getUserName());
        statementDynamicCondition.setAppCode(appCode);

        customList.add(statementDynamicCondition);


        // tenantId and statementCode are set as well so the upsert gives a newly inserted document
        // its lookup keys.
        Update update = new Update();
        update.set("tenantId", tenantId);
        update.set("statementCode", statementCode);
        update.set("dynamicConditions", customList);
        mongoTemplateUser.upsert(queryCustom, update, "statementFormAdapter");

        return returnObj(200, I18nUtils.getValue("knowledgegraph.success"), null);
    }

    /**
     * Deletes the remote report resource first and drops the local entry only after the remote
     * call reports status 200. It assumes the tenant document exists.
     */
    @Override
    public Object postDeleteStyle(String tenantId, String resId, String statementCode) throws DWBusinessException {
        //根据statementCode查询appCode
        String appCode = getAppCodeByStatementCode(statementCode);

        if (StringUtils.isEmpty(appCode))
            return returnObj(-1, I18nUtils.getValue("knowledgegraph.appCodeNotFound"), null);

        JSONObject paramBody = new JSONObject();
        paramBody.put("resid", resId);
        paramBody.put("program_id", statementCode);
        paramBody.put("app_id", appCode);
        String url = dapUri + DELETE_CUSTOMIZE + "?@routerKey=" + getTenant();


        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        url = addUrlParamFromHeader(request, url, "@ReportKey", REPORT_KEY);

        String token = request.getHeader("token");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("digi-middleware-auth-user", token);

        String response = DataMapHttpUtil.post(url, paramBody.toJSONString(), headers);
        log.info("response---" + response);

        JSONObject responseJson = JSONObject.parseObject(response);
        if (responseJson == null) {
            return returnObj(-1, I18nUtils.getValue("knowledgegraph.deleteStatementError"), null);
        }
        if (200 != responseJson.getInteger("status"))
            return returnObj(responseJson.getInteger("status"), responseJson.getString("message"), null);

        Query queryCustom = Query.query(Criteria.where("statementCode").is(statementCode).and("tenantId").is(tenantId));
        StatementFormAdapter statementFormAdapter = mongoTemplateUser.findOne(queryCustom, StatementFormAdapter.class, "statementFormAdapter");
        List<StatementDynamicCondition> customList = statementFormAdapter.getDynamicConditions();

        // Only the first entry with the resId is removed; the break stops the for-each right after
        // removal, so the loop never advances over the changed list.
        for (StatementDynamicCondition statementDynamicCondition : customList) {
            String existResId = statementDynamicCondition.getResId();
            if (resId.equals(existResId)) {
                customList.remove(statementDynamicCondition);
                break;
            }

        }

        Update update = new Update();
        update.set("dynamicConditions", customList);
        mongoTemplateUser.upsert(queryCustom, update, "statementFormAdapter");

        return returnObj(200, I18nUtils.getValue("knowledgegraph.success"), null);
    }

    /**
     * The list order is: preinstalled styles from the activity config, then system conditional
     * styles, then tenant styles grouped by workName. Two version sources are used:
     * kmService.tenantVersion() for activityConfigs, and the tenant service's version for the
     * graph activity and the system adapter.
     */
    @Override
    public Object getStyleList(String tenantId, String statementCode) throws Exception {
        String locale = AthenaUtils.getCurrentLocale();
        String version = kmService.tenantVersion();
        Query queryPreinstall = Query.query(Criteria.where("code").is(statementCode)
                .and("version").is(version));
        //查询定制串
        Query queryCustom = Query.query(Criteria.where("statementCode").is(statementCode).and("tenantId").is(tenantId));

        //预装串
        Activity tenantActivity = mongoTemplate.findOne(queryPreinstall, Activity.class, "activityConfigs");
        // The graph activity only gates the result: getPreinstallList returns nothing unless both
        // this and the config activity exist.
        String tenantVersion = dataMapTenantService.getTenantVersion(tenantId);
        Activity activityNeo4j = dataPickService.chooseOneWithSameCode
                (dataMapActivityDAO.getActivityByCodeAndVersion(statementCode, tenantVersion, tenantId));

        List<StatementDynamicCondition> preinstallList = getPreinstallList(tenantActivity, activityNeo4j, locale);
        // Returning here also skips system and tenant styles, so a statement with no preinstalled
        // styles shows an empty list even if custom copies exist.
        if (CollectionUtils.isEmpty(preinstallList)) {
            return returnObj(-1, I18nUtils.getValue("knowledgegraph.statementStyleNotFound"), null);
        }

        //查询需要匹配的预装串
        Query queryConditionalPreinstall = Query.query(Criteria.where("statementCode").is(statementCode)
                .and("version").is(tenantVersion));
        //需要匹配的预装串
        StatementFormAdapter conditionalPreinstallStatementFormAdapter
                = mongoTemplate.findOne(queryConditionalPreinstall, StatementFormAdapter.class, "statementFormAdapter");
        if (null != conditionalPreinstallStatementFormAdapter) {
            List<StatementDynamicCondition> conditionalPreinstallList = conditionalPreinstallStatementFormAdapter.getDynamicConditions();
            if (!CollectionUtils.isEmpty(conditionalPreinstallList)) {
                // System conditional styles are marked type 0 so they show as preinstalled beside
                // the extendedFields entries.
                conditionalPreinstallList.forEach(item -> item.setType(0));
                preinstallList.addAll(conditionalPreinstallList);
            }
        }

        //根据statementCode查询appCode
        getAppCodeByStatementCode(statementCode);

        //用户自定义串 返回结果添加highlight字段(3s高亮)
        StatementFormAdapter statementFormAdapter = mongoTemplateUser.findOne(queryCustom, StatementFormAdapter.class, "statementFormAdapter");
        // getCustomList may return null when the tenant has no document; the isEmpty check covers
        // that.
        List<StatementDynamicCondition> customList = getCustomList(statementFormAdapter);
        if (!CollectionUtils.isEmpty(customList)) {
            preinstallList.addAll(customList);
        }

        // 渲染描述
        JSONArray jsonArray = getDataCharacteristicArray(statementCode);
        // Descriptions come from action metadata, so what is stored in each item is replaced for
        // display.
        renderDescription(preinstallList, jsonArray);

        return returnObj(200, I18nUtils.getValue("knowledgegraph.success"), preinstallList);
    }

    /**
     * 渲染描述：从API中获取描述
     */
    private void renderDescription(List<StatementDynamicCondition> preinstallList, JSONArray jsonArray) {
        if (!CollectionUtils.isEmpty(preinstallList)) {
            List<JSONObject> jsonObjectList = jsonArray.toJavaList(JSONObject.class);
            Map<String, String> map = new HashMap<>();
            if (!CollectionUtils.isEmpty(jsonObjectList)) {
                jsonObjectList.stream()
                        .filter(Objects::nonNull)
                        .forEach(item -> map.put(item.getString("paramPath"), item.getString("description")));
            }
            Map<String, String> finalMap = map;
            preinstallList.forEach(dynamicCondition -> {
                List<StatementFormMatcher> items = dynamicCondition.getItems();
                if (!CollectionUtils.isEmpty(items) && !CollectionUtils.isEmpty(finalMap)) {
                    items.forEach(item -> item.setDescription(finalMap.get(item.getParamPath())));
                }
            });
        }
    }

    /**
     * Publishes the tenant style with resId: status becomes 1, workName, timestamp, user and items
     * are replaced, and descriptions come from action metadata. It rejects an already published
     * style and another published style with the same lang and the same paramPath/value pairs. A
     * changed workName is first sent to the remote rename API. All rejections return before the
     * upsert, so nothing is saved. If resId is not found, the list is written back unchanged.
     */
    @Override
    public Object postStylePublish(String tenantId, String workName, String resId, String statementCode, String lang, List<StatementFormMatcher> items) throws Exception {
        boolean isEditWorkName = false;
        Query queryCustom = Query.query(Criteria.where("statementCode").is(statementCode).and("tenantId").is(tenantId));
        StatementFormAdapter statementFormAdapter = mongoTemplateUser.findOne(queryCustom, StatementFormAdapter.class, "statementFormAdapter");
        List<StatementDynamicCondition> statementDynamicConditions = statementFormAdapter.getDynamicConditions();
        for (StatementDynamicCondition statementDynamicCondition : statementDynamicConditions) {
            if (resId.equals(statementDynamicCondition.getResId())) {
                if (statementDynamicCondition.getStatus() == 1)
                    return returnObj(-1, I18nUtils.getValue("knowledgegraph.styleIspublished"), null);
                if (!workName.equals(statementDynamicCondition.getWorkName()))
                    isEditWorkName = true;
                statementDynamicCondition.setStatus(1);
                statementDynamicCondition.setWorkName(workName);
                statementDynamicCondition.setLastUpdateTime(DateUtils.formatDate(new Date(), "EEE, dd MMM yyyy HH:mm:ss zzz"));
                statementDynamicCondition.setLastUpdateUserName(getUserName());

                // items的描述统一取API中的描述
                if (!CollectionUtils.isEmpty(items)) {
                    // Metadata is fetched only for the target entry and only when items is
                    // non-empty, so empty items skip the remote metadata calls.
                    JSONArray dataCharacteristicArray = getDataCharacteristicArray(statementCode);
                    Map<String, String> dataCharacteristicMap = dataCharacteristicArray2Map(dataCharacteristicArray);
                    for (StatementFormMatcher item : items) {
                        item.setDescription(dataCharacteristicMap.get(item.getParamPath()));
                    }
                }

                statementDynamicCondition.setItems(items);

            } else {
                // The duplicate check needs status, lang and items all non-null on the other
                // entry; an entry missing any of them is never treated as a duplicate.
                if (statementDynamicCondition.getStatus() != null && statementDynamicCondition.getLang() != null && statementDynamicCondition.getItems() != null)
                    if (statementDynamicCondition.getStatus() == 1 && lang.equals(statementDynamicCondition.getLang()) && compareItems(statementDynamicCondition.getItems(), items))
                        return returnObj(-1, I18nUtils.getValue("knowledgegraph.styleRepet"), null);
            }
        }


        // The remote rename happens before the local save, so a remote failure leaves the tenant
        // document as it was.
        if (isEditWorkName) {
            //根据statementCode查询appCode
            String appCode = getAppCodeByStatementCode(statementCode);

            if (StringUtils.isEmpty(appCode)) {
                return returnObj(-1, I18nUtils.getValue("knowledgegraph.appCodeNotFound"), null);
            }

            JSONObject paramBody = new JSONObject();
            paramBody.put("resid", resId);
            paramBody.put("program_id", statementCode);
            paramBody.put("app_id", appCode);
            paramBody.put("rptname", workName);
            String url = dapUri + EDIT_WORKNAME_CUSTOMIZE + "?@routerKey=" + getTenant();

            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            url = addUrlParamFromHeader(request, url, "@ReportKey", REPORT_KEY);

            String token = request.getHeader("token");
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("digi-middleware-auth-user", token);

            String response = DataMapHttpUtil.post(url, paramBody.toJSONString(), headers);
            log.info("response---" + response);
            JSONObject responseJson = JSONObject.parseObject(response);
            if (responseJson == null) {
                return returnObj(-1, I18nUtils.getValue("knowledgegraph.publishStatementError"), null);
            }
            if (200 != responseJson.getInteger("status"))
                return returnObj(responseJson.getInteger("status"), responseJson.getString("message"), null);
        }
        Update update = new Update();
        update.set("dynamicConditions", statementDynamicConditions);
        mongoTemplateUser.upsert(queryCustom, update, "statementFormAdapter");

        return returnObj(200, I18nUtils.getValue("knowledgegraph.success"), null);
    }


    private String addUrlParamFromHeader(HttpServletRequest request, String url, String urlParamKey, String headerKey) {
        String value = request.getHeader(headerKey);
        log.info("获取请求头参数headerKey：{}，value：{}", headerKey, value);
        if (StringUtils.isNotEmpty(value)) {
            url = url + "&" + urlParamKey + "=" + value;
        }
        log.info("获取请求头参数url：{}", url);
        return url;
    }

    /**
     * Moves a published style (status 1) to status 2 and stamps the update. Any other status
     * returns -1 before anything is saved. It assumes the tenant document exists.
     */
    @Override
    public Object postStyleUnPublish(String tenantId, String resId, String statementCode) {
        Query queryCustom = Query.query(Criteria.where("statementCode").is(statementCode).and("tenantId").is(tenantId));
        StatementFormAdapter statementFormAdapter = mongoTemplateUser.findOne(queryCustom, StatementFormAdapter.class, "statementFormAdapter");
        List<StatementDynamicCondition> statementDynamicConditions = statementFormAdapter.getDynamicConditions();

        for (StatementDynamicCondition statementDynamicCondition : statementDynamicConditions) {
            if (resId.equals(statementDynamicCondition.getResId())) {
                if (statementDynamicCondition.getStatus() != 1)
                    return returnObj(-1, I18nUtils.getValue("knowledgegraph.styleIsUnPublish"), null);
                statementDynamicCondition.setStatus(2);
                statementDynamicCondition.setLastUpdateTime(DateUtils.formatDate(new Date(), "EEE, dd MMM yyyy HH:mm:ss zzz"));
                statementDynamicCondition.setLastUpdateUserName(getUserName());
            }
        }

        Update update = new Update();
        update.set("dynamicConditions", statementDynamicConditions);
        mongoTemplateUser.upsert(queryCustom, update, "statementFormAdapter");

        return returnObj(200, I18nUtils.getValue("knowledgegraph.success"), null);

    }

    //resIdMap 多语言运算
    private Map<String, String> matchConditionNew(Map<String, Object> condition, List<StatementDynamicCondition> conditions) {
        Map<String, String> resIdMap = new HashMap<>();
        for (int i = 0; i < conditions.size(); i++) {
            StatementDynamicCondition statementDynamicCondition = conditions.get(i);
            if (statementDynamicCondition.getStatus() == null) {
                continue;
            } else if (statementDynamicCondition.getStatus() != 1) {
                continue;
            }
            List<StatementFormMatcher> matchers = statementDynamicCondition.getItems();
            if (CollectionUtils.isEmpty(matchers)) {
                resIdMap.put("resId_" + statementDynamicCondition.getLang(), statementDynamicCondition.getResId());
            } else {
                // count goes up only while matchers keep passing and the loop stops at the first
                // failure, so count equal to size means every matcher passed.
                int count = 0;
                for (int j = 0; j < matchers.size(); j++) {
                    if (matchNew(matchers.get(j), condition)) count++;
                    else break;
                }
                if (count == matchers.size() || matchers.size() == 0) {
                    resIdMap.put("resId_" + statementDynamicCondition.getLang(), statementDynamicCondition.getResId());
                }
            }
        }
        return resIdMap;

    }

    /**
     * Same per-language matching as matchConditionNew but without the status filter, because
     * system styles have no publish cycle.
     */
    private Map<String, String> matchConditionSystem(Map<String, Object> condition, List<StatementDynamicCondition> conditions) {
        Map<String, String> resIdMap = new HashMap<>();
        for (int i = 0; i < conditions.size(); i++) {
            StatementDynamicCondition statementDynamicCondition = conditions.get(i);
            List<StatementFormMatcher> matchers = statementDynamicCondition.getItems();
            if (CollectionUtils.isEmpty(matchers)) {
                resIdMap.put("resId_" + statementDynamicCondition.getLang(), statementDynamicCondition.getResId());
            } else {
                int count = 0;
                for (int j = 0; j < matchers.size(); j++) {
                    if (matchNew(matchers.get(j), condition)) count++;
                    else break;
                }
                if (count == matchers.size() || matchers.size() == 0) {
                    resIdMap.put("resId_" + statementDynamicCondition.getLang(), statementDynamicCondition.getResId());
                }
            }
        }
        return resIdMap;
    }

    /**
     * Older first-match form: returns the whole resIdMap of the first condition that has no
     * matchers or whose matchers all pass, and an empty map otherwise, so list order decides which
     * condition wins.
     */
    private Map<String, String> matchCondition(Map<String, Object> condition, List<StatementDynamicCondition> conditions) {
        for (int i = 0; i < conditions.size(); i++) {
            List<StatementFormMatcher> matchers = conditions.get(i).getItems();
            if (CollectionUtils.isEmpty(matchers)) {
                return conditions.get(i).getResIdMap();
            }
            int count = 0;
            for (int j = 0; j < matchers.size(); j++) {
                if (match(matchers.get(j), condition)) count++;
                else break;
            }
            if (count == matchers.size() || matchers.size() == 0) {
                return conditions.get(i).getResIdMap();
            }
        }
        return Collections.EMPTY_MAP;
    }

    //匹配适配表达式
    private boolean matchNew(StatementFormMatcher statementFormMatcher, Map<String, Object> condition) {
        String operator = statementFormMatcher.getOperator();
        String valueType = statementFormMatcher.getValueType().toUpperCase();
        String value = statementFormMatcher.getValue();
        String param;
        try {
            param = JsonPath.read(condition, statementFormMatcher.getParamPath());
        } catch (Exception e) {
            //获取请求参数错误时返回false
            log.warn("获取请求参数错误:{}", statementFormMatcher.getParamPath());
            return false;
        }
        switch (operator) {
            case "EQUAL":
                switch (valueType) {
                    case "STRING":
                        return value.equals(param);
                    case "INTEGER":
                        // Numeric parse errors are not caught here and propagate to the caller.
                        return Integer.parseInt(value) == Integer.parseInt(param);
                    case "LONG":
                        return Long.parseLong(value) == Long.parseLong(param);
                    case "DOUBLE":
                        return Double.parseDouble(value) == Double.parseDouble(param);
                    default:
                        throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + valueType);

                }
            case "START_WITH":
                switch (valueType) {
                    case "STRING":
                        return param.startsWith(value);
                    default:
                        throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + valueType);
                }
            // Operators other than EQUAL and START_WITH throw StatementMatchException instead of
            // returning false.
            default:
                throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + operator);
        }

    }

    //集合对比
    private boolean compareItems(List<StatementFormMatcher> list1, List<StatementFormMatcher> list2) {
        //对比每个表达式 如paramPath/value相等则计数+1
        if (list1.size() != list2.size()) return false;
        // Counts every pair across both lists with equal paramPath and value; operator and
        // valueType are not compared. Example: [(a,1),(b,2)] against [(b,2),(a,1)] gives count 2,
        // so the lists are equal whatever their order.
        int count = 0;
        for (StatementFormMatcher statementFormMatcher1 : list1) {
            String paramPath1 = statementFormMatcher1.getParamPath();
            String value1 = statementFormMatcher1.getValue();
            for (StatementFormMatcher statementFormMatcher2 : list2) {
                String paramPath2 = statementFormMatcher2.getParamPath();
                String value2 = statementFormMatcher2.getValue();
                if (paramPath2.equals(paramPath1) && value2.equals(value1)) {
                    count++;
                }
            }
        }
        if (list1.size() == count) return true;
        return false;

    }

    /**
     * Same comparison rules as matchNew, but each read failure is logged apart: a missing path as
     * a warning, a non-string value or other error as an error with the whole condition map.
     */
    private boolean match(StatementFormMatcher statementFormMatcher, Map<String, Object> condition) {
        String operator = statementFormMatcher.getOperator();
        String valueType = statementFormMatcher.getValueType().toUpperCase();
        String value = statementFormMatcher.getValue();
        String param;
        try {
            param = JsonPath.read(condition, statementFormMatcher.getParamPath());
        } catch (PathNotFoundException pathNotFoundException) {
            log.warn("pathNotFoundException for paramPath:{}", statementFormMatcher.getParamPath());
            return false;
        } catch (ClassCastException classCastException) {
            log.error("classCastException for paramPath:{}, condition:{}", statementFormMatcher.getParamPath(), JsonUtil.toJsonString(condition));
            return false;
        } catch (Exception exception) {
            log.error("exception for paramPath:{}, condition:{}", statementFormMatcher.getParamPath(), JsonUtil.toJsonString(condition));
            return false;
        }
        switch (operator) {
            case "EQUAL":
                switch (valueType) {
                    case "STRING":
                        return value.equals(param);
                    case "INTEGER":
                        return Integer.parseInt(value) == Integer.parseInt(param);
                    case "LONG":
                        return Long.parseLong(value) == Long.parseLong(param);
                    case "DOUBLE":
                        return Double.parseDouble(value) == Double.parseDouble(param);
                    default:
                        throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + valueType);

                }
            case "START_WITH":
                switch (valueType) {
                    case "STRING":
                        return param.startsWith(value);

                    default:
                        throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + valueType);
                }
            default:
                throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + operator);
        }

    }

    /**
     * Turns pages."condition-detail".extendedFields into published type-0 styles, one per key
     * whose name contains zh_CN, zh_TW or en_US, with the key's value as resId. Other keys are
     * skipped. Any missing level, or either activity being null, gives an empty immutable list,
     * which callers must not add to.
     */
    private List<StatementDynamicCondition> getPreinstallList(Activity activity, Activity activityNeo4j,
                                                              String locale) {
        if (activity == null || null == activityNeo4j) return Collections.emptyList();
        Map<String, Object> pages = activity.getPages();
        if (pages == null) return Collections.emptyList();
        JSONObject pagesJson = new JSONObject(pages);
        JSONObject detailJson = pagesJson.getJSONObject("condition-detail");
        if (detailJson == null) return Collections.emptyList();
        JSONObject extendedFields = detailJson.getJSONObject("extendedFields");
        if (extendedFields == null) return Collections.emptyList();
        List<StatementDynamicCondition> statementDynamicConditions = new ArrayList<>();


        for (String key : extendedFields.keySet()) {
            //封装对象
            StatementDynamicCondition statementDynamicCondition = new StatementDynamicCondition();
            //获取语言
            Map<String, String> nameLang = CollectionUtils.isEmpty(activity.getLang()) ?
                    Collections.EMPTY_MAP : activity.getLang().get("name");
            if (key.contains("zh_CN")) {
                statementDynamicCondition.setLang("zh_CN");
            } else if (key.contains("zh_TW")) {
                statementDynamicCondition.setLang("zh_TW");
            } else if (key.contains("en_US")) {
                statementDynamicCondition.setLang("en_US");
            } else {
                continue;
            }
            statementDynamicCondition.setResId(extendedFields.getString(key));
            statementDynamicCondition.setStatus(1);
            statementDynamicCondition.setType(0);
            // The workName is the activity's localized "name" for the current locale, or the plain
            // activity name when that entry is empty or missing.
            statementDynamicCondition.setWorkName(StringUtils.isEmpty(nameLang.get(locale)) ?
                    activity.getName() : nameLang.get(locale));
            statementDynamicConditions.add(statementDynamicCondition);
        }

        return statementDynamicConditions;
    }

    /**
     * Returns null for a null document. It keeps only entries with a resId. Entries updated less
     * than 3000 ms ago get highLight, and each lastUpdateTime is reformatted to yyyy/MM/dd. These
     * changes are made on the loaded objects and are not saved here.
     */
    private List<StatementDynamicCondition> getCustomList(StatementFormAdapter statementFormAdapter) {
        Date now = new Date();
        if (statementFormAdapter == null) return null;
        List<StatementDynamicCondition> statementDynamicConditions = statementFormAdapter.getDynamicConditions();
        List<StatementDynamicCondition> returnStatementDynamicConditions = statementDynamicConditions.stream()
                .filter(s -> !StringUtils.isEmpty(s.getResId())).collect(Collectors.toList());
        returnStatementDynamicConditions.stream().forEach(s -> {
            // The stored time must be in a format DateUtils.parseDate accepts, such as the RFC
            // 1123 pattern written on copy, publish and unpublish.
            if (now.getTime() - DateUtils.parseDate(s.getLastUpdateTime()).getTime() < 3000)
                s.setHighLight(true);
            s.setLastUpdateTime(DateUtils.formatDate(DateUtils.parseDate(s.getLastUpdateTime()), "yyyy/MM/dd"));
        });
        //排序 同一个workName在一起
        return sortCustomList(returnStatementDynamicConditions);

    }


    /**
     * Groups entries by workName in order of first appearance while keeping the original order
     * inside each group. Example: [A1, B1, A2] becomes [A1, A2, B1].
     */
    private List<StatementDynamicCondition> sortCustomList(List<StatementDynamicCondition> statementDynamicConditions) {
        //排序 依据workName在一起
        Map<String, List<StatementDynamicCondition>> map = new LinkedHashMap<>();
        for (StatementDynamicCondition statementDynamicCondition : statementDynamicConditions) {
            String workName = statementDynamicCondition.getWorkName();
            if (map.containsKey(workName)) {
                List<StatementDynamicCondition> statementDynamicConditionsExist = map.get(workName);
                statementDynamicConditionsExist.add(statementDynamicCondition);
                map.put(workName, statementDynamicConditionsExist);
            } else {
                List<StatementDynamicCondition> statementDynamicConditionsNotExist = new ArrayList<>();
                statementDynamicConditionsNotExist.add(statementDynamicCondition);
                map.put(workName, statementDynamicConditionsNotExist);
            }
        }
        List<StatementDynamicCondition> newStatementDynamicConditions = new ArrayList<>();
        for (String workName : map.keySet()) {
            newStatementDynamicConditions.addAll(map.get(workName));
        }

        return newStatementDynamicConditions;
    }

    /**
     * Looks up the statement's applicationRelation by code; returns null when none exists, which
     * the callers report as appCodeNotFound.
     */
    private String getAppCodeByStatementCode(String statementCode) throws DWBusinessException {
        ApplicationRelation applicationRelation = dataPickService.findOneByCondition
                (Criteria.where("code").is(statementCode), ApplicationRelation.class, "applicationRelation");
        if (applicationRelation != null) return applicationRelation.getAppCode();
        return null;
    }

    /**
     * Gathers actionId from each entry of pages."condition-detail".submitActions and returns null
     * when any level is missing. Entries without an actionId add null.
     */
    private List<String> getActionIdsByActivity(Activity activity) {
        if (activity == null) return null;
        Map<String, Object> pages = activity.getPages();
        if (pages == null) return null;
        JSONObject pagesJson = new JSONObject(pages);
        JSONObject detailJson = pagesJson.getJSONObject("condition-detail");
        if (detailJson == null) return null;
        JSONArray submitActions = detailJson.getJSONArray("submitActions");
        if (submitActions == null) return null;
        List<String> actionIds = new ArrayList<>();
        for (int i = 0; i < submitActions.size(); i++) {
            JSONObject action = submitActions.getJSONObject(i);
            String actionId = action.getString("actionId");
            actionIds.add(actionId);
        }
        return actionIds;
    }

    /**
     * Maps paramPath to description; when a paramPath repeats, the later entry's description wins.
     */
    private Map<String, String> dataCharacteristicArray2Map(JSONArray jsonArray) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            map.put(jsonObject.getString("paramPath"), jsonObject.getString("description"));
        }
        return map;
    }

    /**
     * Reads the current user from the service context profile and falls back to "" when the key is
     * absent.
     */
    private String getUserName() {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        return (String) profile.getOrDefault("userName", "");
    }

    /**
     * Tenant from the service context profile, used as the remote routerKey. It can differ from
     * the tenantId argument passed to the public methods.
     */
    private String getTenant() {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        return (String) profile.getOrDefault("tenantId", "");
    }

    /**
     * Builds one JSON object per request field of each submit action of the statement's config
     * activity, with keys paramPath (the field's data_name), description and, for fields with an
     * enum key found in the dictionary, options. Parameters without nested fields are skipped. The
     * result is never null, so callers may iterate it directly.
     */
    private JSONArray getDataCharacteristicArray(String statementCode) throws Exception {

        String version = kmService.tenantVersion();
        Query queryPreinstall = Query.query(Criteria.where("code").is(statementCode)
                .and("version").is(version));

        //预装串
        Activity tenantActivity = mongoTemplate.findOne(queryPreinstall, Activity.class, "activityConfigs");
        List<String> actionIds = getActionIdsByActivity(tenantActivity);

        JSONArray jsonArray = new JSONArray();
        if (CollectionUtils.isEmpty(actionIds)) {
            return jsonArray;
        }
        for (String actionId : actionIds) {

            GetActionLocaleResponseDTO actionLocaleResponseDTO = (GetActionLocaleResponseDTO) dataMapActionService.getMetadata(actionId);

            List<ApiDataFieldLocaleMetadataDTO> apiDataFieldLocaleMetadataDTOS = actionLocaleResponseDTO.getRequest().getParameters();
            for (ApiDataFieldLocaleMetadataDTO apiDataFieldLocaleMetadataDTO : apiDataFieldLocaleMetadataDTOS) {

                List<ApiDataFieldLocaleMetadataDTO> apiDataFieldLocaleMetadataDTOS1 = apiDataFieldLocaleMetadataDTO.getField();
                // 如果某个parameter下沒有field，则直接跳过，不再需要下钻下去获取field
                if (CollectionUtils.isEmpty(apiDataFieldLocaleMetadataDTOS1)) {continue;}

                // 获取是否有需要从字典中获取下拉对象的字段，如果有，则逐一查找字典
                List<String> enumKeys = apiDataFieldLocaleMetadataDTOS1.stream().map(ApiDataFieldLocaleMetadataDTO::getEnum_key).filter(key -> StringUtils.isNoneBlank(key)).collect(Collectors.toList());
                // Dictionaries are fetched once per parameter for all its enum keys instead of
                // once per field.
                Map<String, List<Map<String, String>>> dictMaps = getDictsByEnumkeys(enumKeys);

                for (ApiDataFieldLocaleMetadataDTO apiDataFieldLocaleMetadataDTO1 : apiDataFieldLocaleMetadataDTOS1) {
                    JSONObject jsonObject = new JSONObject();
                    String paramPath = apiDataFieldLocaleMetadataDTO1.getData_name();
                    String description = apiDataFieldLocaleMetadataDTO1.getDescription();
                    String enumKey = apiDataFieldLocaleMetadataDTO1.getEnum_key();
                    jsonObject.put("paramPath", paramPath);
                    jsonObject.put("description", description);
                    // The object is added before options are set; because the array holds the same
                    // reference, options set afterwards still appear in the output.
                    jsonArray.add(jsonObject);
                    // 隐式封装options
                    Optional.ofNullable(enumKey).map(dictMaps::get).ifPresent(options -> jsonObject.put("options", options));
                }
            }
        }
        return jsonArray;
    }

    /**
     * Common response envelope for all public methods.
     */
    private Object returnObj(Integer code, String message, Object object) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("message", message);
        result.put("list", object);
        return result;
    }

    public static void main(String[] args) {

    }

    @Override
    public Object getABIReportUser(String startDate, String endDate) throws DWBusinessException {
        return dataMapReportManager.getABIReportUserStatistics(startDate, endDate);
    }

    /**
     * Converts the dictionary service result, cast to a map of enum key to Dictionary list, into
     * option maps with keys value, title, desc and key in that order. An empty key list or a null
     * result gives an empty map.
     */
    private Map<String, List<Map<String, String>>> getDictsByEnumkeys(List<String> enumKeys) throws DWBusinessException {
        if (CollectionUtils.isEmpty(enumKeys)) return Maps.newHashMap();
        Object dict = dataMapDictService.postFindDictByKeyList(enumKeys);
        if (null == dict) return Maps.newHashMap();
        return ((Map<String, List<Dictionary>>) dict).entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().stream()
                        .map(t -> {
                            Map<String, String> option = new LinkedHashMap<>();
                            option.put("value", t.getCode());
                            option.put("title", t.getValue());
                            option.put("desc", t.getDesc());
                            option.put("key", t.getKey());
                            return option;
                        })
                        .collect(Collectors.toList())));
    }
}
