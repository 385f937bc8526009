/*
 * Builds permission configurations (an app, its modules, their actions and each action's
 * allow/forbidden conditions) from task and activity configs stored in MongoDB. It merges them
 * into the "modules" JSON of a cloud goods record and writes that record back. The build methods
 * feed postGenerateAuthority, which validates with check, fetches the goods record from GMCService
 * and stamps every condition in makeUpConfig. It then merges or deletes per the config type in
 * upsertAuthorityConfig and sends the record back together with simplified and traditional Chinese
 * language resources. A second path grants chosen actions to every user of each effective tenant,
 * using CacService and IamService on a background thread. A third path only filters actions
 * against a tenant's app components.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.component.bo.ComponentBaseInfoBO;
import com.drarenor.athena.domain.component.bo.TenantAppComponentListBO;
import com.drarenor.athena.kg.activity.Activity;
import com.drarenor.athena.kg.authority.ActionVO;
import com.drarenor.athena.kg.authority.AppAuthorizationsResponse;
import com.drarenor.athena.kg.authority.AppPurchaseInfo;
import com.drarenor.athena.kg.authority.AppVO;
import com.drarenor.athena.kg.authority.AuthorityConfigVO;
import com.drarenor.athena.kg.authority.ConditionVO;
import com.drarenor.athena.kg.authority.ModuleVO;
import com.drarenor.athena.kg.authority.SimpleUser;
import com.drarenor.athena.kg.authority.app.AppDetailInfo;
import com.drarenor.athena.kg.authority.app.AuthorityAction;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.clients.CacService;
import com.drarenor.athena.knowledgegraph.clients.GMCService;
import com.drarenor.athena.knowledgegraph.component.dao.TenantAppComponentListDAO;
import com.drarenor.athena.knowledgegraph.dao.ActivityDAO;
import com.drarenor.athena.knowledgegraph.domain.Task;
import com.drarenor.athena.knowledgegraph.service.DataMapService;
import com.drarenor.athena.knowledgegraph.service.IAuthorityService;
import com.drarenor.athena.knowledgegraph.utils.I18nUtils;
import com.drarenor.athena.knowledgegraph.utils.TranslateUtils;
import com.drarenor.athena.repository.neo4j.Activity2Repository;
import com.luhuiguo.chinese.ChineseUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Lang
@Service
public class AuthorityService implements IAuthorityService {
    private static final Logger log = LoggerFactory.getLogger(AuthorityService.class);
    /**
     * Each code constant is both the module id written into the config and the second half of an
     * activity or task authorityPrefix of the form "appCode:code"; the matching name constant
     * becomes the module's display name.
     */
    private final static String REPORT_CODE = "report";
    private final static String REPORT_NAME = "报表";
    private final static String BASIC_DATA_ENTRY_CODE = "basicDataEntry";
    private final static String BASIC_DATA_ENTRY_NAME = "业务数据录入";
    /**
     * Reads and writes the cloud goods record whose "modules" JSON holds the app's authority
     * configuration.
     */
    @Autowired
    private GMCService gmcService;

    /**
     * Lists the tenants whose purchase of a given app is still effective; used only by the grant
     * path.
     */
    @Autowired
    private CacService cacService;

    /**
     * Supplies tenant tokens, app action details and tenant users, and performs the per-user
     * policy grants.
     */
    @Autowired
    private IamService iamService;
    /**
     * Module code and name for project-start permissions, built from tasks rather than activities.
     */
    private final static String START_PROJECT_CODE = "startProject";
    private final static String START_PROJECT_NAME = "发起项目";



    /**
     * Collects every task whose authorityPrefix is "appCode:startProject", e.g. "A1:startProject"
     * for appCode "A1". It takes them from the "taskConfigs" collection and from the data map
     * service, builds an UPDATE config with one action per task and posts it. It throws
     * projectNotFound when neither source yields a task.
     */
    @Override
    public Object postStartProjectAuthorityByAppCode(String appCode) throws Exception{
        Query query = Query.query(Criteria.where("authorityPrefix").is(appCode+":"+START_PROJECT_CODE));
        List<Task> taskList = mongoTemplate.find(query, Task.class, "taskConfigs");
        
        // Exceptions from the data map lookup are caught here, so a failing lookup leaves taskList
        // with just the Mongo results and the method still goes on.
        try {
			Map<String, Object> query1 = new HashMap<>();
		    query1.put("authorityPrefix", appCode+":"+START_PROJECT_CODE);
		    List datamapTasks = dataMapService.getProjectsByAuthorityPrefix(appCode+":"+START_PROJECT_CODE);
		    if (!CollectionUtils.isEmpty(datamapTasks)) {			
		    	datamapTasks.forEach(task->{
		    		// Each data map entry is untyped, so it is serialized and parsed back to
		    		// convert it into a Task before it joins the Mongo results.
		    		Task dmtask = JSON.parseObject(JSON.toJSONString(task), Task.class);
		    		taskList.add(dmtask);
		    	});
		    }
		} catch (Exception e) {
		}
        
        // The emptiness test runs after both sources are merged, so one non-empty source is enough
        // to continue.
        if (CollectionUtils.isEmpty(taskList)) {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.projectNotFound"));
        }
        // A null app name makes the generated AppVO use appCode as its name, which satisfies the
        // name check in check().
        AuthorityConfigVO configVO = generateToStartProjectAuthorityConfig(appCode, null, taskList);
        Object result = postGenerateAuthority(configVO);
        return result;
    }

    /**
     * Same flow for report activities: every "activityConfigs" entry with authorityPrefix
     * "appCode:report" becomes one action of the report module.
     */
    @Override
    public Object postStatementAuthorityByAppCode(String appCode) throws Exception{
        Query query = Query.query(Criteria.where("authorityPrefix").is(appCode+":"+REPORT_CODE));
        List<Activity> defaultActivityList = mongoTemplate.find(query, Activity.class, "activityConfigs");
        if (CollectionUtils.isEmpty(defaultActivityList)) {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.statementNotFound"));
        }
        AuthorityConfigVO configVO = generateToAuthorityConfig(appCode, null, REPORT_CODE, REPORT_NAME, defaultActivityList);
        Object result = postGenerateAuthority(configVO);
        return result;
    }

    /**
     * Builds a report config for a single activity found by its code. The app code comes from the
     * activity's own authorityPrefix: "A1:report" splits into ["A1","report"], giving app "A1".
     * Both "A1:basicDataEntry" and "A1:report:x" (three parts) fail with statementConfigError.
     */
    @Override
    public Object postStatementAuthorityByCode(String code) throws Exception{
        Query query = Query.query(Criteria.where("code").is(code));
        Activity defaultActivity = mongoTemplate.findOne(query, Activity.class, "activityConfigs");
        if (defaultActivity == null || StringUtils.isEmpty(defaultActivity.getAuthorityPrefix())) {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.statementNotConfig"));
        }
        String[] split = defaultActivity.getAuthorityPrefix().split(":");
        if (!(split.length == 2 && REPORT_CODE.equals(split[1]))) {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.statementConfigError"));
        }
        List<Activity> defaultActivityList = new ArrayList<>();
        defaultActivityList.add(defaultActivity);
        // split[1] equals REPORT_CODE at this point, so generateToAuthorityConfig always routes to
        // the report builder.
        AuthorityConfigVO configVO = generateToAuthorityConfig(split[0], null, split[1], REPORT_NAME, defaultActivityList);
        Object result = postGenerateAuthority(configVO);
        return result;
    }

    /**
     * Same flow as the report variant for prefix "appCode:basicDataEntry", with its own not-found
     * message.
     */
    @Override
    public Object postGenerateBasicDataAuthorityByAppCode(String appCode) throws Exception{
        Query query = Query.query(Criteria.where("authorityPrefix").is(appCode+":"+BASIC_DATA_ENTRY_CODE));
        List<Activity> defaultActivityList = mongoTemplate.find(query, Activity.class, "activityConfigs");
        if (CollectionUtils.isEmpty(defaultActivityList)) {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.baseDataNotFound"));
        }
        AuthorityConfigVO configVO = generateToAuthorityConfig(appCode, null, BASIC_DATA_ENTRY_CODE, BASIC_DATA_ENTRY_NAME, defaultActivityList);
        Object result = postGenerateAuthority(configVO);
        return result;
    }

    /**
     * Single-activity basic-data variant: the prefix must have exactly two parts with
     * "basicDataEntry" second, e.g. "A1:basicDataEntry" yields app "A1".
     */
    @Override
    public Object postGenerateBasicDataAuthorityByCode(String code) throws Exception{
        Query query = Query.query(Criteria.where("code").is(code));
        Activity defaultActivity = mongoTemplate.findOne(query, Activity.class, "activityConfigs");
        if (defaultActivity == null || StringUtils.isEmpty(defaultActivity.getAuthorityPrefix())) {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.baseDataNotConfig"));
        }
        String[] split = defaultActivity.getAuthorityPrefix().split(":");
        if (!(split.length == 2 && BASIC_DATA_ENTRY_CODE.equals(split[1]))) {
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.baseDataConfigError"));
        }
        List<Activity> defaultActivityList = new ArrayList<>();
        defaultActivityList.add(defaultActivity);
        AuthorityConfigVO configVO = generateToAuthorityConfig(split[0], null, split[1], BASIC_DATA_ENTRY_NAME, defaultActivityList);
        Object result = postGenerateAuthority(configVO);
        return result;
    }

    /**
     * Produces an UPDATE config with the single report module and one action per activity, keyed
     * by activity code. Each action gets an "enable" condition defaulting to the first type
     * parameter, "allow". Activities of category ABI-STATEMENT get a second "design_report"
     * condition with the same options.
     */
    private AuthorityConfigVO generateToReportAuthorityConfig(String appCode,String appName, List<Activity> activityList){
        AuthorityConfigVO configVO = new AuthorityConfigVO();
        AppVO app = new AppVO();
        app.setId(appCode);
        app.setName(StringUtils.isEmpty(appName) ? appCode : appName);
        configVO.setApp(app);
        configVO.setType("UPDATE");
        List<ModuleVO> moduleVOList = new ArrayList<>();
        ModuleVO moduleVO = new ModuleVO();
        moduleVO.setId(REPORT_CODE);
        moduleVO.setName(REPORT_NAME);
        moduleVOList.add(moduleVO);
        configVO.setModules(moduleVOList);
        List<ActionVO> actionVOList = new ArrayList<>();
        for (Activity activity : activityList) {
            ActionVO actionVO = new ActionVO();
            actionVO.setId(activity.getCode());
            actionVO.setModuleId(REPORT_CODE);
            actionVO.setName(activity.getName());
            List<ConditionVO> conditionVOList = new ArrayList<>();
            ConditionVO conditionVO = new ConditionVO();
            conditionVO.setKey("enable");
            conditionVO.setName("报表启用");
            conditionVO.setTypeParameter(getTypeParameter());
            conditionVO.setDefaultValue(getTypeParameter().get(0));
            conditionVOList.add(conditionVO);
            // isABIReport loads the activity again by code through ActivityDAO, so the category
            // check uses the stored record rather than the list element.
            if(isABIReport(activity.getCode())){
                ConditionVO conditionVO2 = new ConditionVO();
                conditionVO2.setKey("design_report");
                conditionVO2.setName("设计报表");
                conditionVO2.setTypeParameter(getTypeParameter());
                conditionVO2.setDefaultValue(getTypeParameter().get(0));
                conditionVOList.add(conditionVO2);
            }
            actionVO.setCondition(conditionVOList);
            actionVOList.add(actionVO);
        }
        configVO.setActions(actionVOList);
        return configVO;
    }

    /**
     * True only when an activity with this code exists and its category is exactly
     * "ABI-STATEMENT"; a missing activity counts as not ABI.
     */
    private boolean isABIReport(String activityCode){
        Activity oneByCode = activityDAO.findOneByCode(activityCode);
        if(oneByCode!=null && StringUtils.equals(oneByCode.getCategory(),"ABI-STATEMENT")){
            return true;
        }
        return false;
    }

    /**
     * Mirrors the report builder for tasks: one startProject module, one action per task code, and
     * each action with just an "enable" condition defaulting to "allow".
     */
    private AuthorityConfigVO generateToStartProjectAuthorityConfig(String appCode,String appName, List<Task> taskList){
        AuthorityConfigVO configVO = new AuthorityConfigVO();
        AppVO app = new AppVO();
        app.setId(appCode);
        app.setName(StringUtils.isEmpty(appName) ? appCode : appName);
        configVO.setApp(app);
        configVO.setType("UPDATE");
        List<ModuleVO> moduleVOList = new ArrayList<>();
        ModuleVO moduleVO = new ModuleVO();
        moduleVO.setId(START_PROJECT_CODE);
        moduleVO.setName(START_PROJECT_NAME);
        moduleVOList.add(moduleVO);
        configVO.setModules(moduleVOList);
        List<ActionVO> actionVOList = new ArrayList<>();
        for (Task task : taskList) {
            ActionVO actionVO = new ActionVO();
            actionVO.setId(task.getCode());
            actionVO.setModuleId(START_PROJECT_CODE);
            actionVO.setName(task.getName());
            List<ConditionVO> conditionVOList = new ArrayList<>();
            ConditionVO conditionVO = new ConditionVO();
            conditionVO.setKey("enable");
            conditionVO.setName("项目启用");
            conditionVO.setTypeParameter(getTypeParameter());
            conditionVO.setDefaultValue(getTypeParameter().get(0));
            conditionVOList.add(conditionVO);
            actionVO.setCondition(conditionVOList);
            actionVOList.add(actionVO);
        }
        configVO.setActions(actionVOList);
        return configVO;
    }

    /**
     * Basic-data actions get the "enable" condition plus one condition per distinct key found in
     * the activity's pages, under "basic-data". Keys come from operations[].type and
     * submitActions[].actionType, in that order, and each condition is named after its entry's
     * title.
     */
    private AuthorityConfigVO generateToBasicDataEntryAuthorityConfig(String appCode,String appName, List<Activity> activityList){
        AuthorityConfigVO configVO = new AuthorityConfigVO();
        AppVO app = new AppVO();
        app.setId(appCode);
        app.setName(StringUtils.isEmpty(appName) ? appCode : appName);
        configVO.setApp(app);
        configVO.setType("UPDATE");
        List<ModuleVO> moduleVOList = new ArrayList<>();
        ModuleVO moduleVO = new ModuleVO();
        moduleVO.setId(BASIC_DATA_ENTRY_CODE);
        moduleVO.setName(BASIC_DATA_ENTRY_NAME);
        moduleVOList.add(moduleVO);
        configVO.setModules(moduleVOList);
        List<ActionVO> actionVOList = new ArrayList<>();
        for (Activity activity : activityList) {
            ActionVO actionVO = new ActionVO();
            actionVO.setId(activity.getCode());
            actionVO.setModuleId(BASIC_DATA_ENTRY_CODE);
            actionVO.setName(activity.getName());
            List<ConditionVO> conditionVOList = new ArrayList<>();
            ConditionVO conditionVO = new ConditionVO();
            conditionVO.setKey("enable");
            conditionVO.setName("启用");
            conditionVO.setTypeParameter(getTypeParameter());
            conditionVO.setDefaultValue(getTypeParameter().get(0));
            conditionVOList.add(conditionVO);
            // Keying by condition type merges repeats across both arrays into one condition. Since
            // it is a HashMap, the page-derived conditions follow "enable" in no fixed order.
            Map<String,ConditionVO> conditionVOMap = new HashMap<>();
            Map<String, Object> pages = activity.getPages();
            if(pages != null){
                // Wrapping pages in a JSONObject gives typed access to the nested "basic-data"
                // object and its arrays; a missing level at any step just contributes no extra
                // conditions.
                JSONObject pagesJson = new JSONObject(pages);
                JSONObject basicDataJson = pagesJson.getJSONObject("basic-data");
                if(basicDataJson != null){
                    JSONArray operationsArray = basicDataJson.getJSONArray("operations");
                    if(operationsArray != null){
                        for(int i=0;i<operationsArray.size();i++){
                            JSONObject operJson = operationsArray.getJSONObject(i);
                            // Entries without a type (or actionType) are skipped, so they never
                            // yield a condition with an empty key, which check() would reject.
                            if(StringUtils.isNotEmpty(operJson.getString("type"))){
                                setConditionVo(operJson.getString("type"), operJson.getString("title"), conditionVOMap);
                            }
                        }
                    }
                    JSONArray submitActionsArray = basicDataJson.getJSONArray("submitActions");
                    if(submitActionsArray != null){
                        for(int j=0;j< submitActionsArray.size();j++){
                            JSONObject submitActionsObject = submitActionsArray.getJSONObject(j);
                            if(StringUtils.isNotEmpty(submitActionsObject.getString("actionType"))){
                                setConditionVo(submitActionsObject.getString("actionType"), submitActionsObject.getString("title"), conditionVOMap);
                            }
                        }
                    }
                }
            }
            // The map's conditions are appended after "enable", so the built-in condition always
            // comes first in the list.
            if(conditionVOMap != null && conditionVOMap.size() > 0){
                Set<Map.Entry<String, ConditionVO>> entries = conditionVOMap.entrySet();
                Iterator<Map.Entry<String, ConditionVO>> iterator = entries.iterator();
                while (iterator.hasNext()){
                    Map.Entry<String, ConditionVO> next = iterator.next();
                    conditionVOList.add(next.getValue());
                }
            }
            actionVO.setCondition(conditionVOList);
            actionVOList.add(actionVO);
        }
        configVO.setActions(actionVOList);
        return configVO;
    }

    /**
     * Adds or extends the condition for a key. A repeated key appends its title to the existing
     * name with a comma: an operation "edit" titled "Edit" and a submit action "edit" titled
     * "Save" yield one "edit" condition named "Edit,Save". New conditions default to "allow".
     */
    private void setConditionVo(String key,String title,Map<String,ConditionVO> conditionVOMap){
        if (conditionVOMap.containsKey(key)) {
            ConditionVO conditionVO = conditionVOMap.get(key);
            conditionVO.setName(conditionVO.getName()+","+title);
            conditionVOMap.put(key, conditionVO);
        }else{
            ConditionVO conditionVO = new ConditionVO();
            conditionVO.setKey(key);
            conditionVO.setName(title);
            conditionVO.setTypeParameter(getTypeParameter());
            conditionVO.setDefaultValue(getTypeParameter().get(0));
            conditionVOMap.put(key, conditionVO);
        }
    }

    /**
     * Routes to the builder for the module code. Any code other than "basicDataEntry" or "report"
     * returns null, which check() then rejects with authConfigMiss.
     */
    private AuthorityConfigVO generateToAuthorityConfig(String appCode,String appName,String moduleCode,String moduleName,List<Activity> activityList){
        if("basicDataEntry".equals(moduleCode)){
            return generateToBasicDataEntryAuthorityConfig(appCode, appName,activityList);
        }else if("report".equals(moduleCode)){
            return generateToReportAuthorityConfig(appCode, appName, activityList);
        }else{
            return null;
        }
    }

    /**
     * A fresh list per call, so no two conditions share one mutable list. Element 0, "allow", is
     * what every generated condition uses as its default value.
     */
    private List<String> getTypeParameter(){
        List<String> result = new ArrayList<>();
        result.add("allow");
        result.add("forbidden");
        return result;
    }

    /**
     * Validates the config, loads the goods record for the app id and merges the config into its
     * "modules" JSON in place. It then sends code, modules and the two language resources back
     * through GMC. It returns "success" only when the update result reports success, and otherwise
     * throws goodsUpdateFail with the app id.
     */
    @Override
    public Object postGenerateAuthority(AuthorityConfigVO config) throws Exception {
        log.info("GenerateAuthority config:{}", JSON.toJSONString(config));
        check(config);
        Object cloudGood = gmcService.getCloudGood(config.getApp().getId());
        if(cloudGood == null){
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.goodsNotFound") + config.getApp().getId());
        }
        // Serializing and reparsing turns the returned object into a mutable JSONObject; every
        // later step edits this same goodObj.
        JSONObject goodObj = JSON.parseObject(JSON.toJSONString(cloudGood));
        log.info("getCloudGood:{}", goodObj);
        JSONObject modules = goodObj.getJSONObject("modules");
        // The record must already carry a "modules" object, and either that object or the incoming
        // config must supply an appToken; otherwise the update stops before anything is changed.
        if(modules == null || (StringUtils.isEmpty(modules.getString("appToken")) && StringUtils.isEmpty(config.getAppToken()))){
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.appTokenMiss"));
        }
        // upsertAuthorityConfig mutates goodObj's "modules" in place, so the log and request below
        // already reflect the merged configuration.
        upsertAuthorityConfig(goodObj,config);
        log.info("toUpdateGoodsInfo:{}", goodObj);
        Object updateCloudGoodModulesRequestObj = getUpdateCloudGoodModulesRequestObj(goodObj);
        Object updateCloudGoodModulesResultObj = gmcService.updateCloudGoodModules(updateCloudGoodModulesRequestObj);
        JSONObject updateCloudGoodModulesResult = JSON.parseObject(JSON.toJSONString(updateCloudGoodModulesResultObj));
        if(updateCloudGoodModulesResult.getBoolean("success")){
            return "success";
        }else{
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.goodsUpdateFail", config.getApp().getId()));
        }
    }

    /**
     * The update request carries the goods code, the merged modules object and two language
     * resources, zh-CN first and zh-TW second, each built from the same goodObj.
     */
    private Object getUpdateCloudGoodModulesRequestObj(JSONObject goodObj){
        Map<String,Object> result = new HashMap<>();
        result.put("code",goodObj.getString("code"));
        List<Object> multiLanguageResourceList = new ArrayList<>();
        multiLanguageResourceList.add(generateMultiLanguageRequest(goodObj));
        multiLanguageResourceList.add(generateMultiLanguageRequestTW(goodObj));
        result.put("multiLanguageResource",multiLanguageResourceList);
        result.put("modules",goodObj.getJSONObject("modules"));
        return result;
    }

    /**
     * The zh-CN resource is keyed by the goods id as dataSid. It holds goodsName, modules (the
     * whole modules JSON as one string) and customunit, each converted to simplified Chinese by
     * ChineseUtils.
     */
    private Object generateMultiLanguageRequest(JSONObject goodObj){
        Map<String,Object> result = new HashMap<>();
        result.put("dataSid",goodObj.getString("id"));
        result.put("language","zh-CN");
        List<Map<String,String>> dataList = new ArrayList<>();
        Map<String,String> goodsNameMap = new HashMap<>();
        goodsNameMap.put("fieldName","goodsName");
        goodsNameMap.put("content",ChineseUtils.toSimplified(goodObj.getString("displayName")));
        Map<String,String> modulesMap = new HashMap<>();
        modulesMap.put("fieldName","modules");
        modulesMap.put("content",ChineseUtils.toSimplified(JSON.toJSONString(goodObj.getJSONObject("modules"))));
        Map<String,String> customunitMap = new HashMap<>();
        customunitMap.put("fieldName","customunit");
        customunitMap.put("content",ChineseUtils.toSimplified(goodObj.getString("customUnit")));
        dataList.add(goodsNameMap);
        dataList.add(modulesMap);
        dataList.add(customunitMap);
        result.put("data",dataList);
        return result;
    }

    /**
     * Same three fields for zh-TW, converted by TranslateUtils; the modules entry passes the JSON
     * object itself rather than a pre-serialized string.
     */
    private Object generateMultiLanguageRequestTW(JSONObject goodObj){
        Map<String,Object> result = new HashMap<>();
        result.put("dataSid",goodObj.getString("id"));
        result.put("language","zh-TW");
        List<Map<String,String>> dataList = new ArrayList<>();
        Map<String,String> goodsNameMap = new HashMap<>();
        goodsNameMap.put("fieldName","goodsName");
        goodsNameMap.put("content",translateUtils.translateContentToTw(goodObj.getString("displayName")));
        Map<String,String> modulesMap = new HashMap<>();
        modulesMap.put("fieldName","modules");
        modulesMap.put("content",translateUtils.translateContentToTw(goodObj.getJSONObject("modules")));
        Map<String,String> customunitMap = new HashMap<>();
        customunitMap.put("fieldName","customunit");
        customunitMap.put("content",translateUtils.translateContentToTw(goodObj.getString("customUnit")));
        dataList.add(goodsNameMap);
        dataList.add(modulesMap);
        dataList.add(customunitMap);
        result.put("data",dataList);
        return result;
    }

    /**
     * makeUpConfig runs first so that every condition already carries a sid, type, parameter
     * string and owning action before anything is copied into the record. The config type then
     * selects how the record's modules object is changed.
     */
    private void upsertAuthorityConfig(JSONObject sourceObj,AuthorityConfigVO config) {
        makeUpConfig(config);
        JSONObject modules = sourceObj.getJSONObject("modules");
        if(modules == null){
            // With no existing modules object, the whole config minus its "type" field becomes the
            // modules object.
            JSONObject configObj = JSON.parseObject(JSON.toJSONString(config));
            configObj.remove("type");
            sourceObj.put("modules", configObj);
        }else if("ADD".equals(config.getType())){
            modules.put("modules", JSONArray.parseArray(JSON.toJSONString(config.getModules())));
            modules.put("actions", JSONArray.parseArray(JSON.toJSONString(config.getActions())));
        }else if("UPDATE".equals(config.getType())){
            // UPDATE merges by id: stored modules found in the config get the config's name, and
            // config modules not found are appended. With stored [report, x] and config [report,
            // startProject], report is renamed, x stays and startProject is appended.
            JSONArray modulesArray = modules.getJSONArray("modules");
            Map<String, List<ModuleVO>> collect = config.getModules().stream().collect(Collectors.groupingBy(e -> e.getId()));
            List<ModuleVO> moduleToAddList = new ArrayList<>();
            for(int i=0;i<modulesArray.size();i++){
                JSONObject jsonObject = modulesArray.getJSONObject(i);
                String moduleId = jsonObject.getString("id");
                if(!CollectionUtils.isEmpty(collect.get(moduleId))){
                    jsonObject.put("name", collect.get(moduleId).get(0).getName());
                }
                // Removing each stored id, matched or not, leaves in collect only the config
                // modules the record does not yet have.
                collect.remove(moduleId);
            }
            for(Map.Entry<String, List<ModuleVO>> entry : collect.entrySet()){
                moduleToAddList.addAll(entry.getValue());
            }
            if(!CollectionUtils.isEmpty(moduleToAddList)){
                modulesArray.addAll(moduleToAddList);
            }
            JSONArray actionsArray = modules.getJSONArray("actions");
            // Actions are matched on "id###moduleId", so the same action id under two modules
            // stays two separate actions.
            Map<String, List<ActionVO>> collect1 = config.getActions().stream()
                    .collect(Collectors.groupingBy(e -> e.getId() + "###" + e.getModuleId()));
            List<ActionVO> actionsToAddList = new ArrayList<>();
            for(int i=0;i<actionsArray.size();i++){
                JSONObject jsonObject = actionsArray.getJSONObject(i);
                String actionBelongModuleId = jsonObject.getString("moduleId");
                String actionId = jsonObject.getString("id");
                // remove both finds the config action and marks it handled; whatever is left in
                // collect1 after the loop is appended as new actions.
                List<ActionVO> removeAction = collect1.remove(actionId + "###" + actionBelongModuleId);
                if(!CollectionUtils.isEmpty(removeAction)){
                    ActionVO actionVo = removeAction.get(0);
                    jsonObject.put("name", actionVo.getName());
                    JSONArray conditionArray = jsonObject.getJSONArray("condition");
                    List<ConditionVO> conditionsToAddList = new ArrayList<>();
                    // Conditions of a matched action are merged by key the same way, and only the
                    // first config action with that id/module pair is used.
                    Map<String, List<ConditionVO>> collect2 = removeAction.get(0).getCondition().stream()
                            .collect(Collectors.groupingBy(e -> e.getKey()));
                    for(int j=0;j<conditionArray.size();j++){
                        JSONObject conditionObj = conditionArray.getJSONObject(j);
                        String conditionKey = conditionObj.getString("key");
                        // A matched condition gets name, type, typeParameter, parameter and
                        // defaultValue overwritten, but keeps its stored sid. The fresh random sid
                        // from makeUpConfig therefore reaches the record only for appended
                        // conditions.
                        List<ConditionVO> removeCondition = collect2.remove(conditionKey);
                        if(!CollectionUtils.isEmpty(removeCondition)){
                            ConditionVO conditionVO = removeCondition.get(0);
                            conditionObj.put("name",conditionVO.getName());
                            conditionObj.put("type",conditionVO.getType());
                            conditionObj.put("typeParameter",conditionVO.getTypeParameter());
                            conditionObj.put("parameter",conditionVO.getParameter());
                            conditionObj.put("defaultValue",conditionVO.getDefaultValue());
                        }
                    }
                    for(Map.Entry<String, List<ConditionVO>> entry : collect2.entrySet()){
                        conditionsToAddList.addAll(entry.getValue());
                    }
                    if(!CollectionUtils.isEmpty(conditionsToAddList)){
                        conditionArray.addAll(conditionsToAddList);
                    }
                }
            }
            // New actions are appended as whole ActionVO objects, carrying their conditions' sids
            // and action names from makeUpConfig.
            for(Map.Entry<String, List<ActionVO>> entry : collect1.entrySet()){
                actionsToAddList.addAll(entry.getValue());
            }
            if(!CollectionUtils.isEmpty(actionsToAddList)){
                actionsArray.addAll(actionsToAddList);
            }
        }else if("DELETE_MODULE".equals(config.getType())){
            deleteModule(modules, config);
        }else if("DELETE_ACTION".equals(config.getType())){
            deleteAction(modules, config);
        }else if("DELETE_CONDITION".equals(config.getType())){
            deleteCondition(modules, config);
        }
    }

    /**
     * Removes every stored module whose id is listed in the config, plus every stored action whose
     * moduleId is listed, so no action is left behind for a deleted module. A config without any
     * usable module id changes nothing.
     */
    private void deleteModule(JSONObject modules, AuthorityConfigVO config) {
        List<ModuleVO> configModules = config.getModules();
        if(CollectionUtils.isEmpty(configModules)){
            return;
        }else{
            Set<String> configModuleIdSet = configModules.stream().filter(e -> StringUtils.isNotEmpty(e.getId())).map(ModuleVO::getId).collect(Collectors.toSet());
            if(CollectionUtils.isEmpty(configModuleIdSet)){
                return;
            }
            JSONArray modulesArray = modules.getJSONArray("modules");
            if(!ObjectUtils.isEmpty(modulesArray)){
                for (Iterator iterator = modulesArray.iterator(); iterator.hasNext(); ) {
                    Object next = iterator.next();
                    // Array elements may be JSONObjects or objects appended earlier such as
                    // ModuleVO, so each one is round-tripped through JSON to read its fields
                    // uniformly.
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(next));
                    if(jsonObject != null && configModuleIdSet.contains(jsonObject.getString("id"))){
                        iterator.remove();
                    }
                }
            }
            JSONArray actionsArray = modules.getJSONArray("actions");
            if(!ObjectUtils.isEmpty(actionsArray)){
                for (Iterator iterator = actionsArray.iterator(); iterator.hasNext(); ) {
                    Object next = iterator.next();
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(next));
                    if(jsonObject != null && configModuleIdSet.contains(jsonObject.getString("moduleId"))){
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Removes stored actions matching the config's actions on "moduleId###id"; config actions
     * missing either id are ignored, and if none remain nothing is removed.
     */
    private void deleteAction(JSONObject modules, AuthorityConfigVO config) {
        List<ActionVO> configActions = config.getActions();
        if(CollectionUtils.isEmpty(configActions)){
            return;
        }else{
            Set<String> configModuleAndActionIdSet = configActions.stream().filter(e -> StringUtils.isNotEmpty(e.getId())&&StringUtils.isNotEmpty(e.getModuleId())).map(e -> e.getModuleId() + "###" + e.getId()).collect(Collectors.toSet());
            if(CollectionUtils.isEmpty(configModuleAndActionIdSet)){
                return;
            }
            JSONArray actionsArray = modules.getJSONArray("actions");
            if(!ObjectUtils.isEmpty(actionsArray)){
                for (Iterator iterator = actionsArray.iterator(); iterator.hasNext(); ) {
                    Object next = iterator.next();
                    JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(next));
                    if(jsonObject != null && configModuleAndActionIdSet.contains(jsonObject.getString("moduleId") + "###" + jsonObject.getString("id"))){
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * For each stored action matching a config action on "moduleId###id", this removes the stored
     * conditions whose keys appear in that config action's condition list. The stored action
     * itself stays.
     */
    private void deleteCondition(JSONObject modules, AuthorityConfigVO config) {
        List<ActionVO> configActions = config.getActions();
        if(CollectionUtils.isEmpty(configActions)){
            return;
        }else{
            Map<String, List<ActionVO>> collect1 = configActions.stream().collect(Collectors.groupingBy(e -> e.getModuleId() + "###" + e.getId()));
            if(CollectionUtils.isEmpty(collect1)){
                return;
            }
            JSONArray actionsArray = modules.getJSONArray("actions");
            if(!ObjectUtils.isEmpty(actionsArray)){
                for (int i = 0; i < actionsArray.size(); i++) {
                    JSONObject jsonObject = actionsArray.getJSONObject(i);
                    String key = jsonObject.getString("moduleId") + "###" + jsonObject.getString("id");
                    List<ActionVO> actionVOList = collect1.get(key);
                    if(!CollectionUtils.isEmpty(actionVOList)){
                        Set<String> collect = actionVOList.get(0).getCondition().stream().filter(e -> StringUtils.isNotEmpty(e.getKey())).map(ConditionVO::getKey).collect(Collectors.toSet());
                        JSONArray conditionArray = jsonObject.getJSONArray("condition");
                        for (Iterator iterator = conditionArray.iterator(); iterator.hasNext(); ) {
                            Object next = iterator.next();
                            JSONObject jsonObject1 = JSON.parseObject(JSON.toJSONString(next));
                            if(jsonObject1 != null && collect.contains(jsonObject1.getString("key"))){
                                iterator.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the app id into categoryId and idFirst. It then stamps every condition of every
     * action with a fresh sid, type "single", its typeParameter serialized as the parameter string
     * (["allow","forbidden"] becomes "[\"allow\",\"forbidden\"]"), and its action's name and id.
     */
    private void makeUpConfig(AuthorityConfigVO config) {
        String id = config.getApp().getId();
        config.getApp().setCategoryId(id);
        config.getApp().setIdFirst(id);
        for (ActionVO actionVO : config.getActions()) {
            String name = actionVO.getName();
            String actionVOId = actionVO.getId();
            for (ConditionVO conditionVO : actionVO.getCondition()) {
                conditionVO.setSid(getSid());
                conditionVO.setType("single");
                conditionVO.setParameter(JSON.toJSONString(conditionVO.getTypeParameter()));
                conditionVO.setActionName(name);
                conditionVO.setActionId(actionVOId);
            }
        }
    }

    /**
     * Returns a 16-character string of decimal digits drawn from SecureRandom. It is built as
     * text, so leading zeros are kept and the value never passes through a numeric type.
     */
    private static String getSid() {
        StringBuilder sb = new StringBuilder();
        Random rd = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            sb.append(rd.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Rejects a null config and an app without both id and name. Any type other than the five
     * known values is also rejected.
     */
    private void check(AuthorityConfigVO config) throws Exception {
        if(config == null){
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.authConfigMiss"));
        }else{
            AppVO app = config.getApp();
            if(app == null || StringUtils.isEmpty(app.getId()) || StringUtils.isEmpty(app.getName())){
                throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.appInfoMiss"));
            }
            if(!"ADD".equals(config.getType())
                    && !"UPDATE".equals(config.getType())
                    && !"DELETE_MODULE".equals(config.getType())
                    && !"DELETE_ACTION".equals(config.getType())
                    && !"DELETE_CONDITION".equals(config.getType())){
                throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.typeError"));
            }
            // Only ADD and UPDATE need full content; the delete types pass with just app id, app
            // name and a valid type.
            if("ADD".equals(config.getType()) || "UPDATE".equals(config.getType())){
                List<ModuleVO> modules = config.getModules();
                if(CollectionUtils.isEmpty(modules)){
                    throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.modulesEmpty"));
                }
                // Every module needs an id and a name, and every action needs an id, name,
                // moduleId and at least one condition.
                for (ModuleVO e : modules) {
                    if(StringUtils.isEmpty(e.getId()) || StringUtils.isEmpty(e.getName())){
                        throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.moduleInfoMiss"));
                    }
                }
                List<ActionVO> actions = config.getActions();
                if(CollectionUtils.isEmpty(actions)){
                    throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.actionsEmpty"));
                }
                for (ActionVO actionVO : actions) {
                    if(StringUtils.isEmpty(actionVO.getId()) || StringUtils.isEmpty(actionVO.getName())){
                        throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.actionInfoMiss"));
                    }
                    if(StringUtils.isEmpty(actionVO.getModuleId())){
                        throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.actionModuleEmpty"));
                    }
                    if(CollectionUtils.isEmpty(actionVO.getCondition())){
                        throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.actionConditionEmpty"));
                    }else{
                        for (ConditionVO conditionVO : actionVO.getCondition()) {
                            if(StringUtils.isEmpty(conditionVO.getKey())){
                                throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.conditionKeyEmpty"));
                            }
                            if(StringUtils.isEmpty(conditionVO.getName())){
                                throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.conditionNameEmpty"));
                            }
                            if(StringUtils.isEmpty(conditionVO.getDefaultValue())){
                                throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.conditionDefaultValueEmpty"));
                            }
                            if(CollectionUtils.isEmpty(conditionVO.getTypeParameter())){
                                throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.conditionTypeParameterEmpty"));
                            }
                            // The default value must be one of the condition's options; generated
                            // conditions pass because "allow" is the first element of
                            // ["allow","forbidden"].
                            if(!conditionVO.getTypeParameter().contains(conditionVO.getDefaultValue())){
                                throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.conditionNotExist"));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Validates the config and turns its actions into "moduleId:actionId" strings. It fetches the
     * app's effective tenants from CAC and starts a background thread that does the granting. The
     * method returns the start message at once; grant outcomes are only logged.
     */
    @Override
    public Object postGrantAuthorityToUser(AuthorityConfigVO config) throws Exception{
        log.info("====GrantAuthorityToUser config:{}", JSON.toJSONString(config));
        grantAuthorityCheck(config);
        List<String> needToGrantAuthorityInfoList = getNeedToGrantAuthorityInfo(config);
        String appCode = config.getApp().getId();
        AppAuthorizationsResponse allEffectiveTenantAndAppInfo = cacService.getAllEffectiveTenantAndAppInfo(appCode);
        log.info("通过cac查询还没失效的应用：{} 租户信息共：{} 条",config.getApp().getId(),allEffectiveTenantAndAppInfo.getTotal());
        // For each tenant allowed by the limited list (when given) and not in the excluded list
        // (when given), the thread gets a tenant token and the app's actions from IAM. It keeps
        // the actions matching the requested pairs, loads the tenant's users and grants every kept
        // action to every user.
        new Thread(() -> {
            for (AppPurchaseInfo appPurchaseInfo : allEffectiveTenantAndAppInfo.getList()) {
                //如果传入参数有租户白名单，跳过不在白名单内的租户(如果没有传租户白名单,则全量执行)
                if((CollectionUtils.isEmpty(config.getLimitedTenantIdList()) || config.getLimitedTenantIdList().contains(appPurchaseInfo.getTenantId()))
                        && (CollectionUtils.isEmpty(config.getExcludedTenantIdList()) || !config.getExcludedTenantIdList().contains(appPurchaseInfo.getTenantId()))){
                    String tenantToken = null;
                    List<AuthorityAction> needToGrandAuthorityActionInfo = null;
                    List<SimpleUser> userList = null;
                    try {
                        log.info("开始处理租户：{}", appPurchaseInfo.getTenantId());
                        tenantToken = iamService.getTenantToken(appPurchaseInfo.getTenantId());
                        AppDetailInfo appDetailInfo = iamService.appDetailInfo(appCode, tenantToken);
                        needToGrandAuthorityActionInfo = getNeedToGrandAuthorityActionInfo(appDetailInfo,needToGrantAuthorityInfoList);
                        // A tenant whose app exposes none of the requested actions is skipped
                        // before its user list is fetched.
                        if (CollectionUtils.isEmpty(needToGrandAuthorityActionInfo)) {
                            continue;
                        }
                        userList = iamService.getUser(tenantToken);
                    }catch (Exception e){
                        log.error("===调用iam接口异常,租户：{},异常信息{}",appPurchaseInfo.getTenantId(),e.toString());
                    }
                    // userList stays null when any IAM call above threw, so such a tenant is
                    // skipped. Reaching the loop below therefore means the action list was found
                    // non-empty.
                    if (CollectionUtils.isEmpty(userList)) {
                        continue;
                    }
                    for (SimpleUser simpleUser : userList) {
                        for (AuthorityAction action : needToGrandAuthorityActionInfo) {
                            try {
                                // Each user/action grant is a separate IAM call, so one failure is
                                // logged and the remaining grants still go ahead.
                                Object policyActionResult = iamService.policyAction("user", simpleUser.getSid(), action.getAppSid(), true, action.getSid(), tenantToken);
                                log.info("policyAction=> tenantId:{}, user:{},action:{}, result:{}", appPurchaseInfo.getTenantId(), simpleUser.getName(), action.getId(), policyActionResult);
                            } catch (Exception e) {
                                log.error(e.toString());
                            }
                        }
                    }
                }
            }
            log.info("====GrantAuthorityToUser finish====");
        }
        ).start();
        return "已正常启动执行自动赋权操作";
    }

    /**
     * Keeps the app actions whose moduleId and id equal the parts of some requested
     * "moduleId:actionId" string, split at the first colon. "report:R001" matches moduleId
     * "report" and id "R001", and "m:a:b" matches moduleId "m" and id "a:b". Missing inputs give
     * null, which the caller treats as nothing to grant.
     */
    private List<AuthorityAction> getNeedToGrandAuthorityActionInfo(AppDetailInfo appDetailInfo, List<String> needToGrantAuthorityInfoList) {
        if(appDetailInfo == null || CollectionUtils.isEmpty(appDetailInfo.getActions()) || CollectionUtils.isEmpty(needToGrantAuthorityInfoList)){
            return null;
        }
        List<AuthorityAction> collect = appDetailInfo.getActions().stream().map(
                action -> needToGrantAuthorityInfoList.stream().filter(
                        e -> StringUtils.equals(action.getModuleId(), StringUtils.substringBefore(e, ":"))
                                && StringUtils.equals(action.getId(), StringUtils.substringAfter(e, ":"))
                )
                        .findFirst().map(m -> action).orElse(null)
        ).filter(Objects::nonNull).collect(Collectors.toList());
        return collect;
    }

    /**
     * Order and duplicates of the config actions carry over; the strings only serve as match keys
     * in getNeedToGrandAuthorityActionInfo.
     */
    private List<String> getNeedToGrantAuthorityInfo(AuthorityConfigVO config) {
        List<String> collect = config.getActions().stream()
                .map(e -> e.getModuleId() + ":" + e.getId())
                .collect(Collectors.toList());
        return collect;
    }

    /**
     * Granting needs less than generating: only the app id and each action's id and moduleId must
     * be present, and names and conditions are not checked.
     */
    private void grantAuthorityCheck(AuthorityConfigVO config) throws Exception {
        if(config == null){
            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.authConfigMiss"));
        }else{
            AppVO app = config.getApp();
            if(app == null || StringUtils.isEmpty(app.getId())){
                throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.appIdMiss"));
            }
            List<ActionVO> actions = config.getActions();
            if(CollectionUtils.isEmpty(actions)){
                throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.actionsEmpty"));
            }
            for (ActionVO actionVO : actions) {
                if(StringUtils.isEmpty(actionVO.getId())){
                    throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.actionIdEmpty"));
                }
                if(StringUtils.isEmpty(actionVO.getModuleId())){
                    throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.actionModuleIdEmpty"));
                }
            }
        }
    }

    /**
     * System-level Mongo store holding "taskConfigs" and "activityConfigs".
     */
    @Autowired
    @Qualifier(value = "knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    DataMapService dataMapService;

    @Autowired
    Activity2Repository activity2Repository;

    /**
     * Tenant-level Mongo store holding "mechanismVariable".
     */
    @Autowired
    @Qualifier(value = "knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;

    /**
     * Produces the zh-TW texts for the goods update request.
     */
    @Autowired
    TranslateUtils translateUtils;
    
    @Autowired
    private TenantAppComponentListDAO tenantAppComponentListDAO;

    /**
     * Used by isABIReport to look up an activity's category by code.
     */
    @Autowired
    private ActivityDAO activityDAO;

    /**
     * 对机构变量中配置了全局消息页面类型的租户进行赋权，租户白名单取自机构变量表。
     * @param config
     * @return
     * @throws Exception
     */
    @Override
    public Object postGrantGlobalMessageAuthorityToUser(AuthorityConfigVO config) throws Exception {
        // Collects the distinct tenant ids of the mechanismVariable records for
        // "globalMessagePageType"; a record without tenantId contributes the string "null". The
        // resulting list replaces any limited list the caller set, and then the regular grant path
        // runs.
        Query query = new Query();
        query.addCriteria(Criteria.where("variableId").is("globalMessagePageType"));
        List<Map> mechanismVariable = mongoTemplateUser.find(query, Map.class, "mechanismVariable");
        if(CollectionUtils.isEmpty(mechanismVariable)){
            return "没找到租户";
        }
        List<String> tenantIdList = mechanismVariable.stream()
                .map(e -> String.valueOf(e.get("tenantId")))
                .distinct()
                .collect(Collectors.toList());
        config.setLimitedTenantIdList(tenantIdList);
        return postGrantAuthorityToUser(config);
    }

    /**
     * Nothing is written here: the result is a map whose "actions" holds the config actions whose
     * ids are not component codes of the tenant's app, and whose "modules" is always an empty
     * list.
     */
    @Override
    public Object postTenantBasicDataByAppCodeAndId(AuthorityConfigVO config) throws Exception{
        List<ActionVO> newActions = new ArrayList<>();
        List<ActionVO> actions = config.getActions();
        // 过滤掉租户应用组件中已存在的action
        Map<String, Object> filterDataMap = new HashMap<>();
        TenantAppComponentListBO tenantAppComponentListBo =
                tenantAppComponentListDAO.findTenantAppComponentList(config.getAppId(), config.getTenantId());
        // A missing component record or an empty component list gives an empty code list, so every
        // action is kept.
        List<String> componentCodeList = tenantAppComponentListBo == null || CollectionUtils.isEmpty(tenantAppComponentListBo.getComponents())
                ? Collections.emptyList() : tenantAppComponentListBo.getComponents().stream()
                .map(ComponentBaseInfoBO::getCode).collect(Collectors.toList());
        // With null or empty config actions, "actions" stays an empty list rather than null.
        if (!CollectionUtils.isEmpty(actions)) {
            newActions = config.getActions().stream()
                    .filter(action -> !componentCodeList.contains(action.getId()))
                    .collect(Collectors.toList());
        }
        filterDataMap.put("actions", newActions);
        filterDataMap.put("modules", Collections.emptyList());
        return filterDataMap;
    }

}
