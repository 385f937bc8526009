/*
 * Builds per-tenant views of "digital staff": authorized enhance applications that each wrap a
 * digital-staff definition. getDigitalStaffCodeListByTenantId turns the tenant's initialized app
 * codes into a map from staff code to app code, name and description. getDigitalStaffInfoList
 * loads the matching definitions for the tenant version. Both public list methods then walk each
 * staff's task and activity relations and resolve activity names. Those names are counted through
 * ATMC task queries: all-time in getList, today only in getVisualizeList, which also groups staff
 * by category. handleLang and getGradeNameByLang turn fixed labels into the locale's wording;
 * every call rebuilds its result from the injected services.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.drarenor.app.resource.DWResourceBundleUtils;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.kg.activity.Activity;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.knowledgegraph.clients.AtmcUtils;
import com.drarenor.athena.knowledgegraph.clients.CACUtils;
import com.drarenor.athena.knowledgegraph.domain.digitalstaff.DigitalStaff;
import com.drarenor.athena.knowledgegraph.domain.digitalstaff.DigitalStaffCatgInfoDto;
import com.drarenor.athena.knowledgegraph.domain.digitalstaff.DigitalStaffDto;
import com.drarenor.athena.knowledgegraph.domain.digitalstaff.DigitalStaffSumInfoDto;
import com.drarenor.athena.knowledgegraph.domain.digitalstaff.TaskHistory;
import com.drarenor.athena.knowledgegraph.service.DataMapService;
import com.drarenor.athena.knowledgegraph.service.IDigitalStaffService;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;
import com.drarenor.athena.knowledgegraph.utils.LanguageUtil;
import com.drarenor.athena.knowledgegraph.utils.ObjectUseUtil;
import com.luhuiguo.chinese.ChineseUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Spring service whose only state is injected collaborators and constants, so each call reads the
 * current tenant from AthenaUtils and recomputes everything.
 */
@Lang
@Service
public class DigitalStaffService implements IDigitalStaffService {

    private final static Logger log = LoggerFactory.getLogger(DigitalStaffService.class);

    @Autowired
    private DataPickService dataPickService;

    /**
     * EOC endpoint whose response holds data.list, a list of entries with id and name;
     * getFunctionName matches a staff's functionCode against the id.
     */
    private static final String EOCDUTYLIST = "/api/eoc/v2/duty/list";

    /**
     * Used twice: as the category value that marks an application as an enhance app, and as the
     * relation type that links an EAI app to its enhance app.
     */
    private static final String ENHANCE = "enhance";

    /**
     * extendType value that an application must carry to count as a digital staff; the Mongo
     * collection read in getDigitalStaffInfoList is named by the same literal written inline.
     */
    private static final String DIGITALSTAFF = "digitalStaff";

    /**
     * APPCODE, APPNAME and DESCRIPTION are the keys of the inner map that
     * getDigitalStaffCodeListByTenantId stores per staff code and both list methods read back.
     */
    private static final String APPCODE = "appCode";

    private static final String APPNAME = "appName";

    private static final String DESCRIPTION = "description";

    /**
     * TASK and ACTIVITY are the relation types passed to appService to fetch an app's related task
     * codes and activity codes.
     */
    private static final String TASK = "task";

    private static final String ACTIVITY = "activity";

    /**
     * The system-level Mongo store, queried by staff code and tenant version to load DigitalStaff
     * definitions.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplateSystem;

    @Autowired
    CACUtils cacUtils;

    @Autowired
    AtmcUtils atmcUtils;

    @Autowired
    TenantService tenantService;

    @Autowired
    DataMapService dataMapService;

    @Autowired
    TaskService taskService;

    @Autowired
    AppService appService;

    @Autowired
    KgInnerService kgInnerService;

    /**
     * Token sent with the EOC duty-list request in getFunctionList.
     */
    @Value("${iamApToken}")
    String appToken;

    /**
     * Grade codes compared by name() against the staff's gradeCode string; the per-category zero
     * counts in getVisualizeList use the same three names as literals.
     */
    public enum GradeCode{
        ASSISTANT,
        EXPERT,
        MASTER
    }

    /**
     * Returns null when no authorized digital-staff app exists for the tenant; otherwise one DTO
     * per loaded definition, in the order Mongo returned them, with all-time finish counts.
     */
    @Override
    public List<DigitalStaffDto> getList() throws Exception {

        String tenantId = AthenaUtils.getTenantId();

        // The tenant version limits which DigitalStaff definitions are loaded, so only the
        // tenant's own version of each code is returned.
        String tenantVersion = kgInnerService.getTenantVersion(tenantId);

        // A locale string such as "zh_CN" selects grade names, the taskName JSONPath key and the
        // handleLang wording throughout the call.
        String locale = DWResourceBundleUtils.getCurrentLocale().toString();

        log.info("language:" + locale);

        //查找租户下有权限的EAI应用与digitalstaff code记录
        Map<String, Map<String, String>> appDigiStaffInfo = getDigitalStaffCodeListByTenantId(locale);

        // An empty map means no app passed the category, extendType and authorization filters; the
        // caller gets null here, not an empty list.
        if(appDigiStaffInfo.isEmpty()){
            log.info("当前租户无法获取增强应用信息");
            return null;
        }

        //通过租户信息获取有权限的digitalstaff信息
        List<String> digitalStaffCodeList = new ArrayList<>(appDigiStaffInfo.keySet());

        // The map keys are the applications' extendData values, used here as DigitalStaff codes.
        // The duty list is fetched once after this, so every staff's function-name lookup reuses
        // one EOC response.
        List<DigitalStaff> digitalStaffList = getDigitalStaffInfoList(digitalStaffCodeList, locale, tenantVersion);

        //组装digitalstaff信息
        //调用eoc获取岗位信息
        JSONArray functionList = getFunctionList();

        //遍历digitalstaff,获取详细信息、任务信息与任务完成信息
        List<DigitalStaffDto> tempDigiStaffInfoList = new ArrayList<>();

        for(DigitalStaff digitalStaff : digitalStaffList){
            DigitalStaffDto digitalStaffInfo = new DigitalStaffDto();
            // Commons BeanUtils takes the destination first, so same-named properties flow from
            // the DigitalStaff into the new DTO.
            BeanUtils.copyProperties(digitalStaffInfo, digitalStaff);

            //组装授权等级
            String gradeName = getGradeNameByLang(digitalStaffInfo.getGradeCode(), locale);
            digitalStaffInfo.setGradeName(gradeName);

            //组装岗位名称
            String functionName = getFunctionName(functionList, digitalStaffInfo.getFunctionCode());
            digitalStaffInfo.setFunctionName(functionName);

            //通过code查找对应的EAI应用id
            Map<String, String> appCodeAndNameAndDesc = appDigiStaffInfo.get(digitalStaffInfo.getCode());

            // Each loaded staff matched the Mongo filter on these codes, so its code is one of the
            // map keys built for the tenant.
            String appCode = appCodeAndNameAndDesc.get(APPCODE);

            //EAI应用名称
            String appName = appCodeAndNameAndDesc.get(APPNAME);

            //EAI应用描述
            String appDesc = appCodeAndNameAndDesc.get(DESCRIPTION);

            //授权有效期
            Map<String, String> appInfo = cacUtils.getAppAuthDate(tenantId, appCode);

            String startDate = appInfo.get("effectiveTime");

            String endDate = appInfo.get("expiredTime");

            // Each hyphen in the CAC dates becomes a slash for the displayed period only; the raw
            // values are kept in startDate and endDate.
            String startDate2 = startDate.replace("-", "/");

            String endDate2 = endDate.replace("-", "/");

            digitalStaffInfo.setStartDate(startDate);

            digitalStaffInfo.setEndDate(endDate);

            // The period reads as "start - end", e.g. "a/b/c - d/e/f" from inputs "a-b-c" and
            // "d-e-f".
            digitalStaffInfo.setValidPeriod(startDate2 + " - " + endDate2);

            //标题名称
            digitalStaffInfo.setTitleName(appName);

            //工作目标描述
            digitalStaffInfo.setWorkTargetDescribe(appDesc);

            //项目描述: 获取应用关联的task
            List<ApplicationRelation> applicationRelaInfo = getTaskInfoByAppCode(appCode, tenantId);

            //根据应用code查关联的activity code
            List<String> activitiesCodeList = getActivityInfoByAppCode(appCode,tenantId);

            // These defaults stay in place when the app has no task relations, leaving an empty
            // project description.
            String taskNameStr = "";

            Set<String> activityNameList = new HashSet<>();

            // Maps activity code to localized name; task activity lists fill it first, and direct
            // activity definitions then fill codes still missing.
            Map<String, Object> findActivityCode = new HashMap<>();

            //findActivityCode key:activity定义code，value：(根据不同语言)activity名称
            if(CollectionUtils.isNotEmpty(applicationRelaInfo)){
                // The callee fills the map passed in and returns that same map under
                // "activitiesCodeNameMap", so the reassignment below keeps the collected entries.
                Map<String, Object> taskAndActivity = getTaskAndActivityInfo(applicationRelaInfo, activitiesCodeList, locale, findActivityCode);
                Object taskNameObj = taskAndActivity.get("taskName");
                Object activitiesCodeNameObj = taskAndActivity.get("activitiesCodeNameMap");
                taskNameStr = ObjectUtils.isEmpty(taskNameObj) ? "" : (String) taskNameObj;
                findActivityCode = ObjectUtils.isEmpty(activitiesCodeNameObj) ? new HashMap<>() : (Map<String, Object>) activitiesCodeNameObj;
            }

            //已经根据code拿到部分的activity信息，此处根据字段补全
            getActivityNameDirect(activitiesCodeList, "", findActivityCode);

            //项目描述
            digitalStaffInfo.setProjectDescribe(taskNameStr);

            // After the direct lookup, only non-null, non-empty names go into a set, so two codes
            // with the same name are counted once.
            for (Map.Entry<String, Object> entry : findActivityCode.entrySet()) {
                Object nameObj = entry.getValue();
                if (null != nameObj && !ObjectUtils.isEmpty(nameObj)) {
                    activityNameList.add((String) nameObj);
                }
            }

            //遍历activity，统计该项目完成的作业数
            Integer finishJobNum = getWholeFinishJobNum(activityNameList);

            //完成次数
            digitalStaffInfo.setFinishJobNum(finishJobNum);

            //新增 EAI应用标题拼接文字 "NAME" + 数字 + "次"
            String spliceStr = appName + " " + finishJobNum.toString() + " " + handleLang("次", locale);

            // For app name "X", three finished jobs and locale zh_CN, the text becomes "X 3 次".
            digitalStaffInfo.setSpliceStr(spliceStr);

            //招聘中心已设置(默认为false)
            digitalStaffInfo.setEducateSetting(false);

            //新增项 添加租户在listapp中的原id
            digitalStaffInfo.setAppCode(appCode);

            //EAI应用关联增强应用id
            //根据EAI应用关联查找对应的增强应用
            String relaAppCode = "";

            //EAI应用关联增强应用名称
            String relaAppName = "";

            // Only the first enhance relation is used; when there is none, both related-app fields
            // stay empty strings.
            List<ApplicationRelation> applicationRelationList = appService.getAppCodeByTypeAndCode(ENHANCE, appCode);

            if(CollectionUtils.isNotEmpty(applicationRelationList)){
                ApplicationRelation appRela = applicationRelationList.get(0);
                relaAppCode = appRela.getAppCode();
                relaAppName = appRela.getAppName();
            }

            digitalStaffInfo.setRelaAppCode(relaAppCode);

            digitalStaffInfo.setRelaAppName(relaAppName);

            tempDigiStaffInfoList.add(digitalStaffInfo);
        }

        return tempDigiStaffInfoList;
    }

    /**
     * Returns null when the tenant has no authorized digital-staff app; otherwise a summary
     * holding the staff count, today's total finished jobs and one entry per category with its
     * employees.
     */
    @Override
    public DigitalStaffSumInfoDto getVisualizeList() throws Exception {

        String tenantId = AthenaUtils.getTenantId();

        String tenantVersion = kgInnerService.getTenantVersion(tenantId);

        String locale = DWResourceBundleUtils.getCurrentLocale().toString();

        Map<String, Map<String, String>> appDigiStaffInfo = getDigitalStaffCodeListByTenantId(locale);

        List<String> digitalStaffCodeList = new ArrayList<>(appDigiStaffInfo.keySet());

        if(appDigiStaffInfo.isEmpty()){
            log.info("当前租户无法获取增强应用信息");
            return null;
        }

        List<DigitalStaff> digitalStaffList = getDigitalStaffInfoList(digitalStaffCodeList, locale, tenantVersion);

        //遍历digitalstaff,获取详细信息、任务信息与任务完成信息
        List<DigitalStaffDto> tempDigiStaffInfoList = new ArrayList<>();

        //数字员工
        DigitalStaffSumInfoDto result = new DigitalStaffSumInfoDto();

        List<DigitalStaffCatgInfoDto> digitalStaffCatgInfo = new ArrayList<>();

        //总数字员工数目
        int digitalStaffNum = 0;

        //任务总完成数目
        int totalFinishJobNum = 0;

        // Counts each loaded definition, so the final staff number equals the size of
        // digitalStaffList.
        for(DigitalStaff digitalStaff : digitalStaffList){
            digitalStaffNum++;
            DigitalStaffDto digitalStaffInfo = new DigitalStaffDto();
            BeanUtils.copyProperties(digitalStaffInfo, digitalStaff);

             //通过code查找对应的EAI应用id
            Map<String, String> appCodeAndNameAndDesc = appDigiStaffInfo.get(digitalStaffInfo.getCode());

            String appCode = appCodeAndNameAndDesc.get(APPCODE);

            //组装授权等级
            String gradeName = getGradeNameByLang(digitalStaffInfo.getGradeCode(), locale);
            digitalStaffInfo.setGradeName(gradeName);

            //获取应用关联的task
            List<ApplicationRelation> applicationRelaInfo = getTaskInfoByAppCode(appCode, tenantId);

            //根据应用code查关联的activity code
            List<String> activitiesCodeList = getActivityInfoByAppCode(appCode,tenantId);

            Set<String> activityNameList = new HashSet<>();

            Map<String, Object> findActivityCode = new HashMap<>();

            //findActivityCode key:activity定义code，value：(根据不同语言)activity名称
            if(CollectionUtils.isNotEmpty(applicationRelaInfo)){
                // Only the activity name map is used here; the joined task names that getList
                // shows are ignored.
                Map<String, Object> taskAndActivity = getTaskAndActivityInfo(applicationRelaInfo, activitiesCodeList, locale, findActivityCode);
                Object activitiesCodeNameObj = taskAndActivity.get("activitiesCodeNameMap");
                findActivityCode = ObjectUtils.isEmpty(activitiesCodeNameObj) ? new HashMap<>() : (Map<String, Object>) activitiesCodeNameObj;
            }

            //已经根据code拿到部分的activity信息，此处根据字段补全
            getActivityNameDirect(activitiesCodeList, "", findActivityCode);

            for (Map.Entry<String, Object> entry : findActivityCode.entrySet()) {
                Object nameObj = entry.getValue();
                if (null != nameObj && !ObjectUtils.isEmpty(nameObj)) {
                    activityNameList.add((String) nameObj);
                }
            }

            //遍历activity，查找该项目今日完成的作业
            Map<String, Object> jobInfo = getFinishJobInfo(activityNameList, locale);

            //完成次数
            int finishJobNum = (int) jobInfo.get("totalFinishjobNum");

            //任务数量完成数目
            totalFinishJobNum += finishJobNum;

            // The count comes from the "totalFinishjobNum" key of getFinishJobInfo and covers
            // today only, unlike getList.
            digitalStaffInfo.setFinishJobNum(finishJobNum);

            // Lines such as "14:05 完成3项N" ordered from the latest finish, and the "包括:" summary
            // string, both built by getFinishJobInfo.
            digitalStaffInfo.setFinishJobList((List<String>) jobInfo.get("taskFinishList"));

            digitalStaffInfo.setJobList((String) jobInfo.get("jobList"));

            //新增项 添加租户在listapp中的原id
            digitalStaffInfo.setAppCode(appCode);

            //EAI应用关联增强应用id
            //根据EAI应用关联查找对应的增强应用
            String relaAppCode = "";

            //EAI应用关联增强应用名称
            String relaAppName = "";

            List<ApplicationRelation> applicationRelationList = appService.getAppCodeByTypeAndCode(ENHANCE, appCode);

            if(CollectionUtils.isNotEmpty(applicationRelationList)){
                ApplicationRelation appRela = applicationRelationList.get(0);
                relaAppCode = appRela.getAppCode();
                relaAppName = appRela.getAppName();
            }

            digitalStaffInfo.setRelaAppCode(relaAppCode);

            digitalStaffInfo.setRelaAppName(relaAppName);

            tempDigiStaffInfoList.add(digitalStaffInfo);
        }

        //按category重新拼装数据，同一category提到一处
        Map<String, List<DigitalStaffDto>> classify = new HashMap<>();

        // First pass creates one empty list per distinct categoryCode; the second pass appends
        // each DTO, so every list ends with at least one member.
        for(DigitalStaffDto digitalStaffInfo : tempDigiStaffInfoList){
            List<DigitalStaffDto> temp = new ArrayList<>();
            String category = digitalStaffInfo.getCategoryCode();
            if(!classify.containsKey(category)){
                classify.put(digitalStaffInfo.getCategoryCode(),temp);
            }
        }

        for(DigitalStaffDto digitalStaffInfo : tempDigiStaffInfoList){
            String catgCode = digitalStaffInfo.getCategoryCode();
            List<DigitalStaffDto> temp = classify.get(catgCode);
            temp.add(digitalStaffInfo);
            classify.put(catgCode,temp);
        }

        //返回最终信息
        for(Map.Entry<String, List<DigitalStaffDto>> entry : classify.entrySet()){
            // Category order follows HashMap iteration, not input order; the name is taken from
            // the first employee, which exists because lists are created only for present
            // categories.
            DigitalStaffCatgInfoDto tempDto  = new DigitalStaffCatgInfoDto();
            tempDto.setCategoryCode(entry.getKey());
            tempDto.setCategoryName(entry.getValue().get(0).getCategoryName());
            tempDto.setEmployee(entry.getValue());
            // The not-yet-set counts per grade are fixed at zero for every category.
            Map<String, Integer> categoryNoSettingNum = new HashMap<>();
            categoryNoSettingNum.put("ASSISTANT", 0);
            categoryNoSettingNum.put("EXPERT", 0);
            categoryNoSettingNum.put("MASTER", 0);
            tempDto.setCategoryNoSettingNum(categoryNoSettingNum);
            digitalStaffCatgInfo.add(tempDto);
        }

        // The staff count, today's finish total and the category list are the only computed parts;
        // noSettingTotalNum is set to zero.
        result.setDigitalStaffNum(digitalStaffNum);

        result.setTotalFinishJobNum(totalFinishJobNum);

        result.setDigital(digitalStaffCatgInfo);

        //招聘中心不在此实现
        result.setNoSettingTotalNum(0);

        return result;
    }

    //增强应用数字员工区域
    private List<ApplicationRelation> getTaskInfoByAppCode(String appCode, String tenantId) throws Exception {

        // Returns the app's task relations; each relation's code is used as a task id in
        // getTaskAndActivityInfo.
        return appService.getApplicationRelationByTypeAndAppCode(tenantId, TASK, appCode);
    }

    //增强应用数字员工区域
    private List<String> getActivityInfoByAppCode(String appCode, String tenantId) throws Exception {
        // Starts empty so a null relation list from appService yields an empty code list instead
        // of null.
        List<String> activitiesCodeList = new ArrayList<>();

        List<ApplicationRelation> applicationRelation = appService.getApplicationRelationByTypeAndAppCode(tenantId, ACTIVITY, appCode);

        if(null != applicationRelation){
            activitiesCodeList = applicationRelation.stream().map(ApplicationRelation::getCode).collect(Collectors.toList());
        }

        return activitiesCodeList;
    }

    //增强应用数字员工区域
    private Map<String, Object> getTaskAndActivityInfo(List<ApplicationRelation> apprelaList, List<String> activitiesCodeList, String locale, Map<String, Object> findActivityCode) throws Exception {
        // For each related task, loads its multi-language info and reads taskName.<locale> by
        // JSONPath (for "en_US", taskName.en_US). Names are joined with single spaces, and each
        // task's activities list goes to getActivityName to fill findActivityCode.
        Map<String, Object> result = new HashMap<>();

        //项目描述
        StringBuilder proName = new StringBuilder();

        for(ApplicationRelation temp : apprelaList){
            String taskId = temp.getCode();
            Object taskInfo = taskService.getActivitiesWithMultiLanguage(taskId);
            // Tasks whose info comes back empty add neither a name nor activities.
            if(!ObjectUtils.isEmpty(taskInfo)){

                String combinName = "taskName" + "." + locale;

                //获取taskName的名称
                Object taskName = JSONPath.eval(taskInfo,combinName);
                if(null != taskName && !StringUtils.isEmpty(taskName)){
                    proName = proName.append(taskName).append(" ");
                }

                // Only a non-empty activities value is passed on, and getActivityName treats it as
                // a list of Activity.
                Object activitieList = JSONPath.eval(taskInfo,"activities");
                if(null != activitieList && !ObjectUtils.isEmpty(activitieList)){
                    this.getActivityName(activitieList, activitiesCodeList, locale, findActivityCode);
                }
            }

        }

        // Returns the same map object the caller passed in, already filled.
        result.put("activitiesCodeNameMap", findActivityCode);

        String taskNameStr = proName.toString();

        String nameStr = "";

        if(StringUtils.isEmpty(taskNameStr)){
            result.put("taskName", nameStr);
        } else {
            // Strips the one trailing space the loop appends: "A B " becomes "A B"; with no names
            // the empty string is kept.
            nameStr = taskNameStr.substring(0, taskNameStr.length() - 1);
            result.put("taskName", nameStr);
        }

        return result;
    }

    //增强应用数字员工区域
    private void getActivityName(Object activitieList, List<String> activitiesCodeList, String locale, Map<String, Object> findActivityCode) {

        // Only codes in activitiesCodeList that are not yet in the map are recorded, so when two
        // tasks carry the same code the first task's name wins.
        @SuppressWarnings("unchecked") List<Activity> activityInfo = (List<Activity>) activitieList;

        for( Activity temp : activityInfo){
            String code = temp.getCode();

            if(activitiesCodeList.contains(code)){
                //筛选未收集的activity信息
                if(!findActivityCode.containsKey(code)){
                    Object activityNameMap = temp.getActivityName();
                    //从map中获取语言包信息
                    Object activityName = ObjectUseUtil.getValueFromObject(activityNameMap, locale);
                    // The locale-specific value is stored as returned, and the name-collecting
                    // loops later skip it when it is null or empty.
                    findActivityCode.put(code, activityName);
                }
            }
        }
    }

    //增强应用数字员工区域
    private void getActivityNameDirect(List<String> activitiesCodeList, String taskId, Map<String, Object> findActivityCode) throws Exception {

        // Fills only codes still missing after the task pass; both callers pass an empty taskId,
        // so the definition is looked up by activity code alone.
        for(String activitiesCode : activitiesCodeList){

            //筛选已收集的activity信息
            if(findActivityCode.containsKey(activitiesCode)){
                continue;
            }

            Object taskInfo = taskService.getActivityDefinition(taskId, activitiesCode, "");

            Object taskName = ObjectUseUtil.getValueFromObject(taskInfo, "name");
            // The name comes from the definition's "name" field and is stored only when the
            // definition itself is non-empty; the code is then no longer missing.
            if(!ObjectUtils.isEmpty(taskInfo)){
                findActivityCode.put(activitiesCode, taskName);
            }
        }

    }

    //增强应用数字员工区域
    private Map<String, Map<String, String>> getDigitalStaffCodeListByTenantId(String locale) throws Exception {

        // Keyed by application extendData, the DigitalStaff code; if two apps share an extendData
        // value, the later app's entry replaces the earlier one.
        Map<String, Map<String, String>> appDigiStaffInfo = new HashMap<>();

        String tenantId = AthenaUtils.getTenantId();
        //查找租户下的应用id
        List<String> appCodes = dataPickService.tenantInitializedAppCodes(AthenaUtils.getTenantId());

        if(CollectionUtils.isEmpty(appCodes)){
            log.info("当前租户没有相关应用信息");
            return appDigiStaffInfo;
        }

        //查找对应的EAI应用信息
        for(String appCode : appCodes){

            // An app qualifies only when its code matches and it is both an enhance app and of the
            // digital-staff extend type.
            Criteria criteria = Criteria.where("code").is(appCode)
                    .and("category").is(ENHANCE)
                    .and("extendType").is(DIGITALSTAFF);

            Application applicationInfo = dataPickService.findOneByCondition(criteria, Application.class, "application");

            if(applicationInfo != null){

                //校验租户应用授权
                Boolean authOrNot = cacUtils.getAppAuth(tenantId, appCode);
                // Apps the CAC check rejects are skipped, so only authorized apps reach the
                // result.
                if(authOrNot){
                    //匹配语言
                    LanguageUtil.processLocaleLanguage(applicationInfo, locale);

                    //使用map保存code、name和描述
                    Map<String, String> appCodeAndName = new HashMap<>();
                    appCodeAndName.put(APPCODE, appCode);
                    appCodeAndName.put(APPNAME, applicationInfo.getName());
                    appCodeAndName.put(DESCRIPTION, applicationInfo.getDescription());
                    appDigiStaffInfo.put(applicationInfo.getExtendData(), appCodeAndName);
                }

            }
        }

        return appDigiStaffInfo;
    }

    //增强应用数字员工区域
    private List<DigitalStaff> getDigitalStaffInfoList(List<String> dsCodeList, String locale, String tenantVersion) throws NoSuchFieldException, IllegalAccessException {

        // Matches any code in the list together with the exact tenant version; an empty code list
        // matches nothing.
        Query query = new Query();

        //查找增强应用
        query.addCriteria(Criteria.where("code").in(dsCodeList).and("version").is(tenantVersion));
        List<DigitalStaff> digitalStaffList = mongoTemplateSystem.find(query, DigitalStaff.class, "digitalStaff");

        // A missing result becomes an empty list, so callers iterate safely without a null check.
        if(CollectionUtils.isEmpty(digitalStaffList)){
            log.info("暂无数字员工信息");
            return new ArrayList<>();
        }

        //匹配语言
        LanguageUtil.processLocaleLanguage(digitalStaffList,locale);
        // Definitions are returned after LanguageUtil applied the locale to the whole list.
        return digitalStaffList;
    }


    /**
     * zh_CN and zh_TW share one set of Chinese labels, and en_US gets English ones. Any other
     * locale, or a code outside the three grades, yields "".
     */
    public String getGradeNameByLang(String code , String language){
        String gradeName = "";
        switch (language){
            case "zh_CN":
            case "zh_TW":
                if (GradeCode.ASSISTANT.name().equals(code)){
                    gradeName = "助手型";
                }else if (GradeCode.EXPERT.name().equals(code)){
                    gradeName = "能手型";
                }else if (GradeCode.MASTER.name().equals(code)){
                    gradeName = "高手型";
                }
                break;

            case "en_US":
                if (GradeCode.ASSISTANT.name().equals(code)){
                    gradeName = "Assistant";
                }else if (GradeCode.EXPERT.name().equals(code)){
                    gradeName = "Expert";
                }else if (GradeCode.MASTER.name().equals(code)){
                    gradeName = "Master";
                }
                break;
            default:
                break;
        }
        return gradeName;
    }

    //增强应用数字员工区域
    private JSONArray getFunctionList() throws IOException {

        // Calls EOC with no body and empty parameters, then reads data.list from the JSON
        // response.
        JSONObject resp = AthenaUtils.getEoc(EOCDUTYLIST, null, new HashMap<>(), appToken);

        Object data = resp.get("data");

        JSONArray functionList = ((JSONObject)data).getJSONArray("list");

        return functionList;
    }

    //增强应用数字员工区域
    private String getFunctionName(JSONArray functionList, String functionCode){

        // Linear scan; equals compares functionCode with the raw id value, so only an id of the
        // same type and text matches, and no match gives "".
        for(Object functionInfo : functionList){
            if(functionCode.equals(((JSONObject)functionInfo).get("id"))){
                return (String) ((JSONObject)functionInfo).get("name");
            }
        }

        return "";
    }

    /**
     * For each activity name, runs two ATMC task queries with type "1" and no time bounds, one for
     * state "0" and one for state "2". It adds both "total" values, e.g. totals 4 and 6 add 10; an
     * empty set gives 0.
     */
    @SuppressWarnings("unchecked")
    public Integer getWholeFinishJobNum(Set<String> jobNameList) {

        int wholeFinishJobNum = 0;

        for (String jobName : jobNameList) {

            Map<String, Object> param = new HashMap<>();
            param.put("name", jobName);
            param.put("type", "1");
            param.put("state", "0");
            param.put("startTime", null);
            param.put("endTime", null);
            param.put("page", 1);
            // Page 1 with 10000 rows; only the reported total is read here, not the rows.
            param.put("rows", 10000);

            HashMap resp = atmcUtils.postAtmcTask(null, JSON.toJSONString(param));

            Object response = resp.get("response");

            int overTaskNum = (int) ((JSONObject)response).get("total");

            wholeFinishJobNum += overTaskNum;

            // The same parameter map is reused with only the state changed, so both queries share
            // name, type and paging.
            param.put("state", "2");

            HashMap resp2 = atmcUtils.postAtmcTask(null, JSON.toJSONString(param));

            Object response2 = resp2.get("response");

            int onTimeTaskNum = (int) ((JSONObject)response2).get("total");

            wholeFinishJobNum += onTimeTaskNum;
        }
        return wholeFinishJobNum;
    }

    /**
     * Same two state queries as getWholeFinishJobNum but limited to today. Returns
     * "totalFinishjobNum", "taskFinishList" (one line per job, latest finish first) and "jobList"
     * (the names joined after an "include" prefix).
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getFinishJobInfo(Set<String> jobNameList, String language) {

        Map<String, Object> result = new HashMap<>();

        //最后完成时间的作业列表
        List<TaskHistory> taskLastTimeList = new ArrayList<>();

        //完成作业列表内容
        List<String> taskFinishList = new ArrayList<>();

        //包括
        StringBuilder jobList = new StringBuilder().append(handleLang("包括",language)).append(":");

        //总完成次数
        Integer totalFinishjobNum = 0;

        Date date = new Date();

        // Today's date comes from the JVM default time zone, and the window runs from 00:00:00 to
        // 23:59:59 of that date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String curDate = formatter.format(date);

        String startTime = curDate + " 00:00:00";

        String endTime = curDate + " 23:59:59";

        for (String jobName : jobNameList) {

            // A fresh list per job name, so the latest record is chosen among that job's own
            // state-0 and state-2 rows only.
            List<TaskHistory> taskHistoryList = new ArrayList<>();

            Map<String, Object> param = new HashMap<>();
            param.put("name", jobName);
            param.put("type", "1");

            param.put("state", "0");
            param.put("startTime", startTime);
            param.put("endTime", endTime);
            param.put("page", 1);
            param.put("rows", 10000);

            HashMap resp0 = atmcUtils.postAtmcTask(null, JSON.toJSONString(param));

            Object response0 = resp0.get("response");

            //超时完成作业数
            int overTaskNum = (int) ((JSONObject)response0).get("total");

            param.put("state", "2");

            HashMap resp2 = atmcUtils.postAtmcTask(null, JSON.toJSONString(param));

            Object response2 = resp2.get("response");

            //准时完成作业数
            int onTimeTaskNum = (int) ((JSONObject)response2).get("total");

            //当前作业完成数量
            int taskTotalNum = overTaskNum + onTimeTaskNum;

            // Every job's count is added to the total, but only jobs with at least one finish get
            // a line in the lists.
            totalFinishjobNum += taskTotalNum;

            //对当前作业列表额外返回情况记录
            if(taskTotalNum > 0){

                //超时完成作业row
                JSONArray records1 = ((JSONObject)response0).getJSONArray("records");

                //取完整信息
                for(Object records : records1){
                    TaskHistory temp = JSONObject.toJavaObject((JSON) records, TaskHistory.class);
                    taskHistoryList.add(temp);
                }

                //准时完成作业row
                JSONArray records2 = ((JSONObject)response2).getJSONArray("records");

                //取完整信息
                for(Object records : records2){
                    TaskHistory temp = JSONObject.toJavaObject((JSON) records, TaskHistory.class);
                    taskHistoryList.add(temp);
                }

                // Sorts the job's rows by endTime string, newest first; for values shaped like
                // "yyyy-MM-dd HH:mm:ss" text order matches time order.
                List<TaskHistory> taskListSorted1 = taskHistoryList.stream().sorted(Comparator.comparing(TaskHistory::getEndTime).reversed()).collect(Collectors.toList());

                //记录该作业最后完成时间的记录
                TaskHistory latstedTask = taskListSorted1.get(0);
                // The newest row carries the job's combined count, e.g. 1 overdue plus 2 on time
                // sets 3, which the description line prints.
                latstedTask.setTotalJobNum(taskTotalNum);
                taskLastTimeList.add(latstedTask);
            }
        }

        //按时间顺序降序排列
        List<TaskHistory> taskListSorted2 = taskLastTimeList.stream().sorted(Comparator.comparing(TaskHistory::getEndTime).reversed()).collect(Collectors.toList());

        // The lines are built from each job's newest row, sorted again so the job finished most
        // recently comes first.
        result.put("totalFinishjobNum", totalFinishjobNum);

        //跟进作业具体描述
        for(TaskHistory taskInfo : taskListSorted2){
            //取表单结束的时间
            String time = taskInfo.getEndTime().substring(11, 16);

            // substring(11, 16) of "yyyy-MM-dd HH:mm:ss" is HH:mm; for zh_CN, time 14:05, count 3
            // and name N the line is "14:05 完成3项N".
            String temp = time + " " + handleLang("完成",language) + taskInfo.getTotalJobNum() + handleLang("项", language) + taskInfo.getName();

            taskFinishList.add(temp);

            // Each name is followed by "、", so the string always ends with one extra character.
            jobList = jobList.append(taskInfo.getName()).append("、");
        }

        result.put("taskFinishList", taskFinishList);

        String jobListStr = jobList.toString();

        // Drops the last character: "包括:A、B、" becomes "包括:A、B", and with no jobs the colon of
        // "包括:" is dropped.
        jobListStr = jobListStr.substring(0, jobListStr.length() - 1);

        result.put("jobList", jobListStr);

        return result;
    }

    //繁简体转换及英文替换
    public String handleLang(String name, String language){

        // zh_CN converts the text to simplified and zh_TW to traditional Chinese with
        // ChineseUtils. en_US replaces four fixed words, and every other word or locale returns
        // the input unchanged.
        String result = name;

        switch (language){
            case "zh_CN":
                result = ChineseUtils.toSimplified(name);
                break;
            case "zh_TW":
                result = ChineseUtils.toTraditional(name);
                break;
            case "en_US":
                if("次".equals(name)){
                    result = "second";
                } else if("包括".equals(name)){
                    result = "include";
                } else if("完成".equals(name)){
                    // The leading space separates the time from the word in description lines,
                    // since getFinishJobInfo adds none after "完成".
                    result = " complete";
                } else if("项".equals(name)){
                    result = "term";
                }
                break;
            default:
                break;
        }

        return result;
    }

}
