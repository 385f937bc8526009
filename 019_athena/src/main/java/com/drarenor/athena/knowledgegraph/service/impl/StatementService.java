/*
 * Resolves and manages statement configurations. Most public operations copy their arguments into
 * a named map and forward it through AppMetaCaller to a "/statement/..." endpoint with a fixed
 * HTTP verb, returning the RespObject payload unchanged. The private helpers work on locally
 * loaded data. postSystemResId loads the versioned StatementFormAdapterSystem from the system
 * MongoTemplate and matches the caller's condition map against its dynamic conditions, collecting
 * one resource id per language first and falling back to the first fully matching condition's own
 * map. Other helpers turn activity page JSON into preset conditions or submit action ids, tidy and
 * group custom conditions by work name, and build paramPath descriptions with dictionary options
 * from action metadata.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWServiceContext;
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
import com.drarenor.athena.knowledgegraph.po.dap.RespObject;
import com.drarenor.athena.knowledgegraph.report.ReportManager;
import com.drarenor.athena.knowledgegraph.service.AppMetaCaller;
import com.drarenor.athena.knowledgegraph.service.IStatementService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;
import com.drarenor.athena.knowledgegraph.utils.JsonUtil;
import com.drarenor.athena.repository.neo4j.Activity2Repository;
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
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Lang
@MyExceptionHandler
public class StatementService implements IStatementService {
    private static final Logger log = LoggerFactory.getLogger(StatementService.class);

    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;

    @Autowired
    ReportManager reportManager;

    /**
     * System-scoped template. postSystemResId and getDataCharacteristicArray read the
     * "statementFormAdapter" and "activityConfigs" collections through it, not through the
     * tenant-qualified template above.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    KgInnerService kgInnerService;

    @Autowired
    ActionService actionService;

    @Autowired
    TenantService tenantService;

    @Autowired
    Activity2Repository activityRepository;

    @Autowired
    DataPickService dataPickService;

    public static final String COPY_CUSTOMIZE = "/abi/copy.rpt.customize";

    public static final String DELETE_CUSTOMIZE = "/abi/delete.customize";

    public static final String EDIT_WORKNAME_CUSTOMIZE = "/abi/update.rptname.customize";

    public static final String REPORT_KEY = "reportKey";

    @Value("${abiUrl}")
    private String dapUri;

    @Autowired
    private  DictService dictService;

    @Autowired
    AppMetaCaller appMetaCaller;

    /**
     * Sends the whole DTO under the single key "queryObject" as a POST to /statement/resId and
     * hands back only the response payload. getResponse is dereferenced directly, so the call must
     * return a RespObject.
     */
    @Override
    public Object postResId(StatementQueryConditionDTO queryObject) {
        Map<String, Object> map= AppMetaCaller.of("queryObject", queryObject);
        RespObject respObject= appMetaCaller.call("/statement/resId","post", map, RespObject.class);
        return respObject.getResponse();
    }

    /**
     * Returns a map keyed "resId_<lang>" when the language-aware match finds anything. Failing
     * that, it returns whatever resIdMap the first fully matching condition stores, and otherwise
     * an empty map.
     */
    private Map<String, String> postSystemResId(String statementCode, Map<String, Object> condition, String tenantId ) {
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);
        // The tenant's version is part of the key, so one statementCode can hold a different
        // adapter per version, and only the adapter for this tenant's version is matched against.
        Query query = Query.query(Criteria.where("statementCode").is(statementCode).and("version").is(tenantVersion));
        StatementFormAdapterSystem statementFormAdapter = mongoTemplate.findOne(query, StatementFormAdapterSystem.class, "statementFormAdapter");
        if(null == statementFormAdapter){
            // Collections.EMPTY_MAP is immutable, so a caller that tries to add to this result
            // gets UnsupportedOperationException.
            return Collections.EMPTY_MAP;
        }
        List<StatementDynamicCondition> conditions = statementFormAdapter.getDynamicConditions();
        //先按语言全量匹配，无结果时再按原有规则匹配
        Map<String, String> resIdMapNew = matchConditionSystem(condition, conditions);
        if(!CollectionUtils.isEmpty(resIdMapNew)){
            return resIdMapNew;
        }
        Map<String, String> resIdMap = matchCondition(condition, conditions);
        return resIdMap;
    }

    @Override
    public Object getDataCharacteristic(String tenantId, String statementCode) throws Exception {
        // GET /statement/dataCharacteristic with tenantId and statementCode. The map returned by
        // AppMetaCaller.of is seeded with the first pair and then extended with put, so it has to
        // be mutable.
        Map<String, Object> map= AppMetaCaller.of("tenantId", tenantId);
        map.put("statementCode", statementCode);
        RespObject respObject= appMetaCaller.call("/statement/dataCharacteristic","get", map, RespObject.class);
        return respObject.getResponse();
    }


    @Override
    public Object postEditStyle(String tenantId, String date, String resId, String statementCode) throws DWBusinessException {
        Map<String, Object> map= AppMetaCaller.of("tenantId", tenantId);
        map.put("date", date);
        map.put("resId", resId);
        map.put("statementCode", statementCode);
        RespObject respObject= appMetaCaller.call("/statement/editStyle","post", map, RespObject.class);
        return respObject.getResponse();
    }

    @Override
    public Object postCopyStyle(String tenantId, String workName, String resId, String statementCode, String lang) throws DWBusinessException {
        Map<String, Object> map= AppMetaCaller.of("tenantId", tenantId);
        map.put("workName", workName);
        map.put("resId", resId);
        map.put("statementCode", statementCode);
        map.put("lang", lang);
        RespObject respObject= appMetaCaller.call("/statement/copyStyle","post", map, RespObject.class);
        return respObject.getResponse();
    }

    @Override
    public Object postDeleteStyle(String tenantId, String resId, String statementCode) throws DWBusinessException {
        Map<String, Object> map= AppMetaCaller.of("tenantId", tenantId);
        map.put("resId", resId);
        map.put("statementCode", statementCode);
        RespObject respObject= appMetaCaller.call("/statement/deleteStyle","post", map, RespObject.class);
        return respObject.getResponse();
    }

    @Override
    public Object getStyleList(String tenantId, String statementCode) throws Exception {
        Map<String, Object> map= AppMetaCaller.of("tenantId", tenantId);
        map.put("statementCode", statementCode);
        RespObject respObject= appMetaCaller.call("/statement/styleList","get", map, RespObject.class);
        return respObject.getResponse();
    }

    /**
     * Fills the descriptions of preset matchers from a data-characteristic array of {paramPath,
     * description} objects, such as the one getDataCharacteristicArray builds. Nothing changes
     * when the preset list is empty or the array yields no entries.
     */
    private void renderDescription(List<StatementDynamicCondition> preinstallList,JSONArray jsonArray){
        if(!CollectionUtils.isEmpty(preinstallList)){
            List<JSONObject> jsonObjectList = jsonArray.toJavaList(JSONObject.class);
            Map<String, String> map = new HashMap<>();
            if(!CollectionUtils.isEmpty(jsonObjectList)){
                // Null array entries are dropped first. A paramPath that appears twice makes
                // Collectors.toMap throw IllegalStateException.
                map = jsonObjectList.stream().filter(Objects::nonNull)
                    .collect(Collectors.toMap(e -> e.getString("paramPath"),
                            e -> e.getString("description")));
            }
            Map<String, String> finalMap = map;
            //对预置的查询条件信息进行描述描述信息补充
            preinstallList.forEach(dynamicCondition->{
                List<StatementFormMatcher> items = dynamicCondition.getItems();
                //只对需要的查询条件信息进行处理
                if(!CollectionUtils.isEmpty(items) && !CollectionUtils.isEmpty(finalMap)){
                    items.forEach(item->{
                       // Example: with the map {"$.a": "Area"}, a matcher on "$.a" gets "Area",
                       // while one on "$.b" gets null, replacing any description it had.
                       item.setDescription(finalMap.get(item.getParamPath()));
                    });
                }
            });
       }
    }

    @Override
    public Object postStylePublish(String tenantId, String workName, String resId, String statementCode, String lang, List<StatementFormMatcher> items) throws Exception {

        Map<String, Object> map= AppMetaCaller.of("tenantId", tenantId);
        map.put("workName", workName);
        map.put("resId", resId);
        map.put("statementCode", statementCode);
        map.put("lang", lang);
        map.put("items", items);
        RespObject respObject= appMetaCaller.call("/statement/stylePublish","post", map, RespObject.class);
        return respObject.getResponse();
    }

    /**
     * Appends "&<urlParamKey>=<value>" taken from the named request header, so the url is expected
     * to carry a query string already. A missing or empty header leaves the url unchanged, and the
     * value is appended exactly as read. Example: url "x?a=1", key "tenant" and header value "t1"
     * give "x?a=1&tenant=t1". Both the header value and the resulting url are logged at info
     * level.
     */
    private String addUrlParamFromHeader(HttpServletRequest request, String url, String urlParamKey, String headerKey) {
        String value = request.getHeader(headerKey);
        log.info("获取请求头参数headerKey：{}，value：{}",headerKey,value);
        if(StringUtils.isNotEmpty(value)){
            url = url + "&" +urlParamKey+"=" + value;
        }
        log.info("获取请求头参数url：{}",url);
        return url;
    }

    @Override
    public Object postStyleUnPublish(String tenantId, String resId, String statementCode) {

        Map<String, Object> map= AppMetaCaller.of("tenantId", tenantId);
        map.put("resId", resId);
        map.put("statementCode", statementCode);
        RespObject respObject= appMetaCaller.call("/statement/styleUnPublish","post", map, RespObject.class);
        return respObject.getResponse();
    }

    /**
     * Works like matchConditionSystem, except that a condition takes part only when its status is
     * exactly 1; a null status or any other value skips it. Each accepted condition writes its
     * resId under "resId_" plus its lang, so a later condition with the same lang replaces an
     * earlier one.
     */
    private Map<String, String> matchConditionNew(Map<String, Object> condition, List<StatementDynamicCondition> conditions) {
        Map<String, String> resIdMap = new HashMap<>();
        for (int i = 0; i < conditions.size(); i++) {
            StatementDynamicCondition statementDynamicCondition = conditions.get(i);
            if (statementDynamicCondition.getStatus() != null && statementDynamicCondition.getStatus().intValue() == 1) {
                List<StatementFormMatcher> matchers = statementDynamicCondition.getItems();
                if (CollectionUtils.isEmpty(matchers)) {
                    // A published condition with no matcher items matches any request.
                    resIdMap.put("resId_" + statementDynamicCondition.getLang(), statementDynamicCondition.getResId());
                } else {
                    int count = 0;
                    // The loop stops at the first failing matcher, so count reaches
                    // matchers.size() only when every matcher passes. For example, three items
                    // where the second fails leave count at 1, and the condition is skipped.
                    for (int j = 0; j < matchers.size(); j++) {
                        boolean isMatch = matchNew(matchers.get(j), condition);
                        if (isMatch) {
                            count += 1;
                        } else {
                            break;
                        }
                    }
                    if (count == matchers.size() || matchers.size() == 0) {
                        resIdMap.put("resId_" + statementDynamicCondition.getLang(), statementDynamicCondition.getResId());
                    }
                }
            }
        }
        return resIdMap;
    }

    /**
     * Language-aware matching over all conditions, whatever their status. Conditions without items
     * match unconditionally; the others need every item to pass matchNew. The result holds one
     * "resId_" + lang entry per language, and the last matching condition of a language wins: two
     * matching zh_CN conditions with resIds r1 then r2 leave {resId_zh_CN: r2}. A
     * StatementMatchException from matchNew aborts the whole match.
     */
    private Map<String, String> matchConditionSystem(Map<String, Object> condition, List<StatementDynamicCondition> conditions) {
        Map<String, String> resIdMap = new HashMap<>();
        for (int i = 0; i < conditions.size(); i++) {
            StatementDynamicCondition statementDynamicCondition = conditions.get(i);
            List<StatementFormMatcher> matchers = statementDynamicCondition.getItems();
            if (CollectionUtils.isEmpty(matchers)){
                resIdMap.put("resId_" + statementDynamicCondition.getLang(), statementDynamicCondition.getResId());
            }else{
                int count = 0;
                for (int j = 0; j < matchers.size(); j++) {
                    boolean isMatch = matchNew(matchers.get(j), condition);
                    if (isMatch) {
                        count += 1;
                    } else {
                        break;
                    }
                }
                if (count == matchers.size() || matchers.size() == 0) {
                    resIdMap.put("resId_" + statementDynamicCondition.getLang(), statementDynamicCondition.getResId());
                }
            }
        }
        return resIdMap;
    }

    //遍历所有表单设定，找出符合该请求参数的配置
    private Map<String, String> matchCondition(Map<String, Object> condition, List<StatementDynamicCondition> conditions) {
        // Returns at the first condition that matches, so list order decides priority and later
        // conditions are never examined. Unlike the language-aware variants, it returns the
        // condition's own stored resIdMap and builds nothing, or an empty map when nothing
        // matches.
        for (int i = 0; i < conditions.size(); i++) {
            List<StatementFormMatcher> matchers = conditions.get(i).getItems();
            if (CollectionUtils.isEmpty(matchers)){
                return conditions.get(i).getResIdMap();
            }
            int count = 0;
            for (int j = 0; j < matchers.size(); j++) {
                boolean isMatch = match(matchers.get(j), condition);
                if(isMatch){
                    count += 1;
                }else{
                    break;
                }
            }
            if(count==matchers.size() || matchers.size() == 0) {
                return conditions.get(i).getResIdMap();
            }
        }
        return Collections.EMPTY_MAP;
    }

    //每一个接口配置和请求参数都对应
    private boolean matchNew(StatementFormMatcher statementFormMatcher, Map<String, Object> condition) {
        // Resolves the matcher's paramPath with JsonPath against the condition map. Any read
        // failure counts as no match, including a missing path or a non-string value at the path,
        // since the assignment casts to String. valueType is upper-cased, so "integer" behaves
        // like "INTEGER".
        String operator = statementFormMatcher.getOperator();
        String valueType = statementFormMatcher.getValueType().toUpperCase();
        String value = statementFormMatcher.getValue();
        String param;
        try{
            param = JsonPath.read(condition, statementFormMatcher.getParamPath());
        }catch (Exception e){
            log.warn("获取请求参数错误:{}",statementFormMatcher.getParamPath());
            return false;
        }

        // Numeric types compare parsed values, so INTEGER value "010" equals param "10".
        // START_WITH works only for STRING: value "SO" matches param "SO-001". An unsupported
        // operator or type throws StatementMatchException with the localized message followed by
        // the offending name. An unparsable number propagates NumberFormatException.
        switch (operator){
            case "EQUAL":
                switch (valueType) {
                    case "STRING": return value.equals(param);
                    case "INTEGER": return Integer.parseInt(value)==Integer.parseInt(param);
                    case "LONG": return Long.parseLong(value)==Long.parseLong(param);
                    case "DOUBLE": return Double.parseDouble(value)==Double.parseDouble(param);
                    default: throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + valueType);
                }
            case "START_WITH":
                switch (valueType) {
                    case "STRING": return param.startsWith(value);
                    default: throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + valueType);
                }

            default:
                throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + operator);
        }
    }

    /**
     * Every pair of items with equal paramPath and value adds one to count, and the lists count as
     * equal when they have the same size and count equals that size. Order does not matter:
     * [a=1,b=2] and [b=2,a=1] give count 2 and compare equal. Operators and value types are not
     * compared.
     */
    private boolean compareItems(List<StatementFormMatcher> list1, List<StatementFormMatcher> list2) {
        if (list1.size() != list2.size()) return false;
        int count = 0;
        //取出list1中参数和对应的值
        for (StatementFormMatcher statementFormMatcher1 : list1) {
            String paramPath1 = statementFormMatcher1.getParamPath();
            String value1 = statementFormMatcher1.getValue();
            //list2中查看是否存在这样的paramPath组和的值
            for (StatementFormMatcher statementFormMatcher2 : list2){
                String paramPath2 = statementFormMatcher2.getParamPath();
                String value2 = statementFormMatcher2.getValue();
                //参数和对应的值都一样则算作一样
                if(paramPath2.equals(paramPath1) && value2.equals(value1)){
                    count+=1;
                }
            }
        }
        if(list1.size()==count){
            return true;
        }else{
            return false;
        }
    }
    //每一个接口配置和请求参数都对应
    private boolean match(StatementFormMatcher statementFormMatcher, Map<String, Object> condition) {
        // Same reading and comparison rules as matchNew; only the logging differs. A missing path
        // is a warning, while a cast failure or any other read error is logged as an error
        // together with the whole condition serialized to JSON.
        String operator = statementFormMatcher.getOperator();
        String valueType = statementFormMatcher.getValueType().toUpperCase();
        String value = statementFormMatcher.getValue();
        String param;
        try{
            param = JsonPath.read(condition, statementFormMatcher.getParamPath());
        }catch (PathNotFoundException pathNotFoundException){
            log.warn("pathNotFoundException for paramPath:{}",statementFormMatcher.getParamPath());
            return false;
        }catch (ClassCastException classCastException){
            log.error("classCastException for paramPath:{}, condition:{}", statementFormMatcher.getParamPath(), JsonUtil.toJsonString(condition));
            return false;
        }catch (Exception exception){
            log.error("exception for paramPath:{}, condition:{}", statementFormMatcher.getParamPath(), JsonUtil.toJsonString(condition));
            return false;
        }

        switch (operator){
            case "EQUAL":
                switch (valueType) {
                    case "STRING": return value.equals(param);
                    case "INTEGER": return Integer.parseInt(value)==Integer.parseInt(param);
                    case "LONG": return Long.parseLong(value)==Long.parseLong(param);
                    case "DOUBLE": return Double.parseDouble(value)==Double.parseDouble(param);
                    default: throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + valueType);
                }
            case "START_WITH":
                switch (valueType) {
                    case "STRING": return param.startsWith(value);
                    default: throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + valueType);
                }

            default:
                throw new StatementMatchException(I18nUtils.getValue("knowledgegraph.dataTypeNotSupport") + operator);
        }
    }

    /**
     * Builds preset conditions from the activity's "condition-detail" page: one for each
     * extendedFields key whose name contains zh_CN, zh_TW or en_US, checked in that order; other
     * keys are skipped. Each condition gets the key's value as resId, status 1 and type 0. Its
     * workName is the activity's localized name for the locale, or activity.getName() when that is
     * empty. A missing level or a null activityNeo4j yields an empty list. Example:
     * {"resId_en_US":"r9","other":"x"} yields one en_US condition with resId r9.
     */
    private List<StatementDynamicCondition> getPreinstallList(Activity activity, Activity activityNeo4j, String locale) {


        if(activity==null || null == activityNeo4j) {
            return Collections.emptyList();
        }

        Map<String, Object> pages = activity.getPages();
        if(pages==null) return Collections.emptyList();
        JSONObject pagesJson = new JSONObject(pages);
        JSONObject detailJson = pagesJson.getJSONObject("condition-detail");
        if(detailJson==null) return Collections.emptyList();

        //预置语言版
        JSONObject extendedFields = detailJson.getJSONObject("extendedFields");
        if(extendedFields==null) return Collections.emptyList();
        List<StatementDynamicCondition> statementDynamicConditions = new ArrayList<>();
        for (String key : extendedFields.keySet()) {
            StatementDynamicCondition statementDynamicCondition = new StatementDynamicCondition();

            // When the activity has no lang map, an empty map is used, so every workName falls
            // back to activity.getName().
            Map<String, String> nameLang = CollectionUtils.isEmpty(activity.getLang()) ? Collections.EMPTY_MAP : (Map) activity.getLang().get("name");

            if(key.contains("zh_CN")){
                statementDynamicCondition.setLang("zh_CN");
            }else if(key.contains("zh_TW")){
                statementDynamicCondition.setLang("zh_TW");
            }else if(key.contains("en_US")) {
                statementDynamicCondition.setLang("en_US");
            }else{
                continue;
            }

            statementDynamicCondition.setResId(extendedFields.getString(key));
            statementDynamicCondition.setStatus(1); //已发布
            statementDynamicCondition.setType(0); //预设
            statementDynamicCondition.setWorkName(StringUtils.isEmpty(nameLang.get(locale)) ? activity.getName() : nameLang.get(locale));
            statementDynamicConditions.add(statementDynamicCondition);
        }
        return statementDynamicConditions;
    }

    /**
     * Returns null for a null adapter. Otherwise it returns the conditions with a non-empty resId,
     * grouped by workName. It changes the adapter's own condition objects: those whose
     * lastUpdateTime is less than 3000 ms before now are flagged for highlight (a future time also
     * qualifies), and every lastUpdateTime is rewritten as yyyy/MM/dd. The stored value must
     * therefore parse with DateUtils.parseDate on entry, and the same objects should not pass
     * through here twice.
     */
    private List<StatementDynamicCondition> getCustomList(StatementFormAdapter statementFormAdapter) {
        Date now = new Date();
        if(statementFormAdapter == null) return null;
        List<StatementDynamicCondition> statementDynamicConditions = statementFormAdapter.getDynamicConditions();
        List<StatementDynamicCondition> returnStatementDynamicConditions = statementDynamicConditions.stream().filter(s -> StringUtils.isEmpty(s.getResId()) == false).collect(Collectors.toList());
        returnStatementDynamicConditions.stream().forEach(s -> {
            if(now.getTime() - DateUtils.parseDate(s.getLastUpdateTime()).getTime() <3000) s.setHighLight(true);
            s.setLastUpdateTime(DateUtils.formatDate(DateUtils.parseDate(s.getLastUpdateTime()),"yyyy/MM/dd"));
        });

        return sortCustomList(returnStatementDynamicConditions);
    }

    /**
     * Stable grouping by workName: groups appear in order of first occurrence and keep their
     * internal order, so [A1,B1,A2,C1,B2] becomes [A1,A2,B1,B2,C1]. A null workName forms its own
     * group, because LinkedHashMap accepts a null key.
     */
    private List<StatementDynamicCondition> sortCustomList(List<StatementDynamicCondition> statementDynamicConditions) {
        Map<String, List<StatementDynamicCondition>> map = new LinkedHashMap<>();
        for (StatementDynamicCondition statementDynamicCondition :statementDynamicConditions) {
            String workName = statementDynamicCondition.getWorkName();
            if (map.containsKey(workName)){
                List<StatementDynamicCondition> statementDynamicConditionsExist = map.get(workName);
                statementDynamicConditionsExist.add(statementDynamicCondition);
                map.put(workName,statementDynamicConditionsExist);
            }else {
                List<StatementDynamicCondition> statementDynamicConditionsNotExist = new ArrayList<>();
                statementDynamicConditionsNotExist.add(statementDynamicCondition);
                map.put(workName,statementDynamicConditionsNotExist);
            }
        }
        List<StatementDynamicCondition> newStatementDynamicConditions = new ArrayList<>();
        for (String workName : map.keySet()){
            newStatementDynamicConditions.addAll(map.get(workName));
        }

        return newStatementDynamicConditions;
    }

    /**
     * Looks up the applicationRelation document whose code equals the statement code and returns
     * its appCode, or null when no such document exists.
     */
    private String getAppCodeByStatementCode(String statementCode) throws DWBusinessException {
        ApplicationRelation applicationRelation = dataPickService.findOneByCondition(Criteria.where("code").is(statementCode),ApplicationRelation.class,"applicationRelation");
        if(applicationRelation!=null) return applicationRelation.getAppCode();
        return null;
    }

    /**
     * Collects the actionId of each submitActions entry on the "condition-detail" page, in array
     * order. It returns null, not an empty list, when the activity, its pages, that page or the
     * array is missing. An entry without an actionId contributes a null id.
     */
    private List<String> getActionIdsByActivity(Activity activity) {
        if(activity==null) return null;
        Map<String, Object> pages = activity.getPages();
        if(pages==null) return null;
        JSONObject pagesJson = new JSONObject(pages);
        JSONObject detailJson = pagesJson.getJSONObject("condition-detail");
        if(detailJson==null) return null;
        JSONArray submitActions = detailJson.getJSONArray("submitActions");
        if(submitActions==null) return null;
        List<String> actionIds = new ArrayList<>();
        for (int i = 0; i < submitActions.size(); i++) {
            JSONObject action = submitActions.getJSONObject(i);
            String actionId = action.getString("actionId");
            actionIds.add(actionId);
        }
        return actionIds;
    }

    /**
     * Maps each paramPath to its description. With duplicate paramPaths the later entry wins
     * through HashMap.put, whereas the toMap in renderDescription throws on duplicates.
     */
    private Map<String, String> dataCharacteristicArray2Map(JSONArray jsonArray) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i< jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            map.put(jsonObject.getString("paramPath"), jsonObject.getString("description"));
        }
        return map;
    }


    /**
     * Reads userName from the current DWServiceContext profile and returns "" when the key is
     * absent. A non-String value would fail the cast.
     */
    private String getUserName(){
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        return (String)profile.getOrDefault("userName","");
    }

    /**
     * Same lookup as getUserName, for the tenantId key.
     */
    private String getTenant(){
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        return (String)profile.getOrDefault("tenantId","");
    }

    /**
     * Finds the activity config with this code under the current tenant version in the system
     * "activityConfigs" collection, then walks each submit action's request parameters that carry
     * fields. Each field becomes {paramPath: data_name, description}, in action, parameter and
     * field order, plus an "options" list when its enum key resolves to a dictionary. Without an
     * activity or submit actions, the result is an empty array. getMetadata's result is cast to
     * GetActionLocaleResponseDTO, so any other type throws ClassCastException.
     */
    private JSONArray getDataCharacteristicArray(String statementCode) throws Exception {
        String version = kgInnerService.currentTenantVersion();
        Query queryPreinstall = Query.query(Criteria.where("code").is(statementCode).and("version").is(version));
        Activity tenantActivity = this.mongoTemplate.findOne(queryPreinstall, Activity.class, "activityConfigs");
        List<String> actionIds = getActionIdsByActivity(tenantActivity);
        JSONArray jsonArray = new JSONArray();
        if(CollectionUtils.isEmpty(actionIds)) return jsonArray;
        for (String actionId : actionIds){
            GetActionLocaleResponseDTO actionLocaleResponseDTO = (GetActionLocaleResponseDTO)actionService.getMetadata(actionId);
            List<ApiDataFieldLocaleMetadataDTO> parameters = actionLocaleResponseDTO.getRequest().getParameters();
            for (ApiDataFieldLocaleMetadataDTO parameter : parameters) {
                List<ApiDataFieldLocaleMetadataDTO> fields = parameter.getField();

                if(CollectionUtils.isEmpty(fields)) continue;

                List<String> enumKeys = fields.stream().map(ApiDataFieldLocaleMetadataDTO::getEnum_key).filter(key-> StringUtils.isNoneBlank(key)).collect(Collectors.toList());

                // Dictionaries are fetched once per parameter for all of its blank-free enum keys,
                // not once per field.
                Map<String, List<Map<String, String>>> dictMaps = getDictsByEnumkeys(enumKeys);

                for (ApiDataFieldLocaleMetadataDTO field : fields){
                    JSONObject jsonObject = new JSONObject();
                    String paramPath = field.getData_name();
                    String description = field.getDescription();
                    String enumKey =  field.getEnum_key();
                    jsonObject.put("paramPath",paramPath);
                    jsonObject.put("description",description);
                    jsonArray.add(jsonObject);

                    // options is attached after the object is already in the array; it still
                    // appears because the array holds the same JSONObject reference. A field with
                    // no enum key, or a key with no dictionary, gets no options entry.
                    Optional.ofNullable(enumKey).map(dictMaps::get).ifPresent(options-> jsonObject.put("options",options));
                }
            }
        }
        return jsonArray;
    }

    /**
     * Wraps a result as {code, message, list} in a plain HashMap. The payload stored under "list"
     * may be any object.
     */
    private Object returnObj(Integer code, String message, Object object){
        Map<String, Object> result = new HashMap<>();
        result.put("code",code);
        result.put("message",message);
        result.put("list",object);
        return result;
    }

    public static void main(String[] args) {

    }

    /**
     * GET /statement/aBIReportUser, passing the startDate and endDate strings through unparsed.
     */
    @Override
    public Object getABIReportUser(String startDate,String endDate) throws DWBusinessException {
        Map<String, Object> map= AppMetaCaller.of("startDate", startDate);
        map.put("endDate",endDate);
        RespObject respObject= appMetaCaller.call("/statement/aBIReportUser","get", map, RespObject.class);
        return respObject.getResponse();
    }

    /**
     * 将字典的key转成选项对象返回
     */
    private Map<String, List<Map<String, String>>> getDictsByEnumkeys(List<String> enumKeys) throws DWBusinessException {
        // Skips the dictionary service for an empty key list and returns an empty mutable map, as
        // it also does when the service returns null. Otherwise the result is cast to a map of key
        // to Dictionary list, and each Dictionary becomes {value: code, title: value, desc, key}.
        // For example, code "1" with value "Open" yields value "1" and title "Open". The cast is
        // unchecked, so a different runtime shape fails only when entries are read.
        if(CollectionUtils.isEmpty(enumKeys)){
            return Maps.newHashMap();
        }
        Object dict = dictService.postFindDictByKeyList(enumKeys);
        if(null == dict){
            return Maps.newHashMap();
        }
        return (Map) ((Map<String,List<Dictionary>>)dict).entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue()
                        .stream()
                        .map(t -> new JSONObject().fluentPut("value", t.getCode()).fluentPut("title", t.getValue()).fluentPut("desc", t.getDesc()).fluentPut("key", t.getKey()))
                        .collect(Collectors.toList())));
    }


}
