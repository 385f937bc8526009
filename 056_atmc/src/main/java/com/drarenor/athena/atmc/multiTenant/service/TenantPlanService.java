/*
 * Chooses a plan value ("email", "card" or "detect") for an activity by comparing the plans
 * empowered for the user's own tenant with those of a linked custom tenant. It also stores
 * per-link plan rows in the tenant plan table. getActivityPlan resolves the TenantCustom link and
 * passes it to dealTeantPlan. dealTeantPlan seeds plans "a" and "b" after creating a data
 * authorization the first time a link is seen. It then calls getCustomEmpower, which maps the two
 * plan sets to a result. insert, updateStatus and findByTenantAndPlan are single-table operations,
 * and seeding reuses insert.
 */
package com.drarenor.athena.atmc.multiTenant.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.dao.multiTenant.TenantCustomMapper;
import com.drarenor.athena.atmc.dao.multiTenant.TenantPlanEmpowerMapper;
import com.drarenor.athena.atmc.dao.multiTenant.TenantPlanMapper;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.dap.DapService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.multiTenant.entity.TenantCustom;
import com.drarenor.athena.atmc.multiTenant.entity.TenantPlan;
import com.drarenor.athena.atmc.multiTenant.entity.TenantPlanEmpower;
import com.github.pagehelper.util.StringUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TenantPlanService {
    @Autowired
    private TenantPlanMapper tenantPlanMapper;
    @Autowired
    private TenantCustomMapper customMapper;
    /**
     * Empowerment rows are read by tenant_id, for the self tenant and for the custom tenant alike.
     */
    @Autowired
    private TenantPlanEmpowerMapper tenantPlanEmpowerMapper;
    @Autowired
    private TenantCustomService customService;
    @Autowired
    EnvProperties envProperties;
    @Autowired
    private MessageUtils messageUtils;
    /**
     * Resolves an email address to an actual perform id inside a custom tenant, which the card
     * outcome needs.
     */
    @Autowired
    private UserService userService;
    /**
     * Supplies the app id for a task and the related task of an activity.
     */
    @Autowired
    private ThemeMapService themeMapService;
    /**
     * Creates the data authorization that must succeed before plan rows are seeded.
     */
    @Autowired
    private DapService dapService;

    /**
     * Builds a row with a Snowflake id and the current time as creation date, and returns the
     * mapper's insert result, which for MyBatis-Plus is the affected row count; the -1 start value
     * is always replaced.
     */
    public int insert(String plan, String enableStatus, String tenantCustomId){
        int result = -1;
        TenantPlan tenantPlan = new TenantPlan();
        tenantPlan.setId(SnowflakeIdWorker.getInstance().newId());
        tenantPlan.setPlan(plan);
        tenantPlan.setEnableStatus(enableStatus);
        tenantPlan.setCreateDate(LocalDateTime.now());
        tenantPlan.setTenantCustomId(tenantCustomId);
        result = tenantPlanMapper.insert(tenantPlan);
        return result;
    }

    /**
     * Returns -1 without touching the database when id is null or the status is null or empty;
     * otherwise the entity carries only the id and status, and the update is keyed by primary key.
     */
    public int updateStatus(Long id, String enableStatus){
        int result = -1;
        if(id != null && StringUtils.isNotEmpty(enableStatus)){
            TenantPlan tenantPlan = new TenantPlan();
            tenantPlan.setId(id);
            tenantPlan.setEnableStatus(enableStatus);
            result = tenantPlanMapper.updateById(tenantPlan);
        }
        return result;
    }

    /**
     * Returns null, not an empty list, when either argument is null or empty, so callers must
     * check for null; otherwise both column equalities are combined with AND.
     */
    public List<TenantPlan> findByTenantAndPlan(String tenantId, String plan){
        if(StringUtil.isEmpty(tenantId) || StringUtils.isEmpty(plan)){
            return null;
        }
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("tenant_id",tenantId);
        queryWrapper.eq("plan",plan);
        return tenantPlanMapper.selectList(queryWrapper);
    }

    /**
     * If the user's own tenant has no empowerment rows, the result holds only plan=email.
     * Otherwise customTenantId, customTenantSid and customTenantName are always added, as empty
     * strings when no link was resolved. A non-empty unifyNumber takes precedence over
     * customTenantKey, and only the first matching TenantCustom is used.
     */
    public Map<String, String> getActivityPlan(AuthoredUser user, String unifyNumber, String customTenantKey, String tmTaskId, String activityId, String emailAddress) {
        Map<String,String> resultMap = new HashedMap();
        Map<String,Object> queryMap = new HashMap<>();
        queryMap.put("tenant_id",user.getTenantId());
        List<TenantPlanEmpower> tenantPlanEmpowers = tenantPlanEmpowerMapper.selectByMap(queryMap);
        if(tenantPlanEmpowers != null && tenantPlanEmpowers.size() > 0) {
            List<String> selfTenantPlans = new ArrayList<>();
            for (TenantPlanEmpower tenantPlanEmpower : tenantPlanEmpowers) {
                selfTenantPlans.add(tenantPlanEmpower.getEmpowerPlan());
            }
            String tenantCustomId ="";
            String customTenantId ="";
            String customTenantName ="";
            String customTenantSid ="";
            if (StringUtils.isNotEmpty(unifyNumber)) { //优先看unifyNumber
                queryMap.clear();
                queryMap.put("self_tenant_id", user.getTenantId());
                queryMap.put("unify_number", unifyNumber);
                List<TenantCustom> customList = customMapper.selectByMap(queryMap);
                if (customList != null && customList.size() > 0) {
                    tenantCustomId = customList.get(0).getId().toString();
                    customTenantId = customList.get(0).getCustomTenantId();
                    customTenantName = customList.get(0).getCustomTenantName();
                    customTenantSid = customList.get(0).getCustomTenantSid();
                    resultMap = dealTeantPlan(user,customTenantId,tmTaskId,unifyNumber,selfTenantPlans,customTenantName,tenantCustomId,activityId,emailAddress);
                } else {
                    // With no existing link for this self tenant and unify number, customService
                    // is asked to create or refresh one from customTenantKey; a null return falls
                    // back to email.
                    TenantCustom tenantCustom  = customService.insertOrUpdate(unifyNumber, customTenantKey,user); //找不到去联接tenant
                    if (tenantCustom != null) {
                        tenantCustomId = tenantCustom.getId().toString();
                        customTenantId = tenantCustom.getCustomTenantId();
                        customTenantName = tenantCustom.getCustomTenantName();
                        customTenantSid = tenantCustom.getCustomTenantSid();
                        resultMap = dealTeantPlan(user,customTenantId,tmTaskId,unifyNumber,selfTenantPlans,customTenantName,tenantCustomId,activityId,emailAddress);
                    } else {
                        resultMap.put("plan","email");
                    }
                }
            } else if (StringUtils.isNotEmpty(customTenantKey)) {
                // Reached only when unifyNumber is empty; unlike the unify-number path, a miss
                // here creates no link and yields email.
                List<TenantCustom> customList = customMapper.findByCustomId(customTenantKey, user.getTenantId());
                if (customList != null && customList.size() > 0) {
                    tenantCustomId = customList.get(0).getId().toString();
                    customTenantId = customList.get(0).getCustomTenantId();
                    customTenantName = customList.get(0).getCustomTenantName();
                    customTenantSid = customList.get(0).getCustomTenantSid();
                    resultMap = dealTeantPlan(user,customTenantId,tmTaskId,unifyNumber,selfTenantPlans,customTenantName,tenantCustomId,activityId,emailAddress);
                } else {
                    resultMap.put("plan","email");
                }
            } else {
                resultMap.put("plan","email");
            }
            // Runs on every path of this branch, including the email fallbacks, where the values
            // are still the empty strings set above.
            resultMap.put("customTenantId",customTenantId);
            resultMap.put("customTenantSid",customTenantSid);
            resultMap.put("customTenantName",customTenantName);
        } else {
            resultMap.put("plan","email");
        }
        return resultMap;
    }

    /**
     * Plan rows are tracked per TenantCustom row. When a link has none, the app id of tmTaskId is
     * resolved and a data authorization for the custom tenant is created with the user's token.
     * Plans are then inserted, so later calls skip this step. An empty app id throws a business
     * exception.
     */
    private Map<String,String> dealTeantPlan(AuthoredUser user, String customTenantId, String tmTaskId, String unifyNumber, List<String> selfTenantPlans, String customTenantName,String tenantCustomId,String activityId,String emailAddress) {
        Map<String,String> resultMap = new HashMap<>();
        user.getTenantId();
        Map<String,Object> paramMap = new HashMap<>();
        paramMap.put("tenant_custom_id", tenantCustomId);
        List<TenantPlan> tenantPlanList = tenantPlanMapper.selectByMap(paramMap);
        if(tenantPlanList != null && tenantPlanList.size() > 0){
            resultMap = getCustomEmpower(customTenantId,selfTenantPlans,activityId,user,emailAddress);
        } else {
            Map<String,String> appInfoMap = themeMapService.getAppId(tmTaskId);
            String appId = appInfoMap.get("appId");
            if (StringUtils.isEmpty(appId)) {
                throw ErrorCodeEnum.NO_FIND_DATA_PROVIDER_APP_ID.getBusinessException();
            }
            boolean isCreate = dapService.createAuthorization(customTenantId, appId, user.getToken());
            if (isCreate) {
                // Seeding happens only after createAuthorization returns true; a false return
                // inserts nothing, so the next call retries the authorization.
                insert("a","Y",tenantCustomId);
                insert("b","Y",tenantCustomId);
                resultMap = getCustomEmpower(customTenantId,selfTenantPlans,activityId,user,emailAddress);
            } else {
                resultMap.put("plan","email");
            }
        }
        return resultMap;
    }

    /**
     * Reads the custom tenant's plans from the empowerment table and compares them with
     * selfTenantPlans. The map always gets plan and relatedTask, and gets actualPerformId only on
     * card. Example: self [a,b] and custom [b]; getRelatedTask returns empty and
     * getActualPerformId returns an id, so the result is plan=card with that id.
     */
    private Map<String, String> getCustomEmpower(String customTenantId, List<String> selfTenantPlans, String activityId, AuthoredUser user,String emailAddress) {
        Map<String, String> resultMap = new HashMap<>();
        String result = "";
        String relatedTask = "";
        Map<String, Object> queryMap = new HashedMap();
        queryMap.put("tenant_id", customTenantId);
        List<TenantPlanEmpower> tenantPlanEmpowers = tenantPlanEmpowerMapper.selectByMap(queryMap);
        if (tenantPlanEmpowers != null && tenantPlanEmpowers.size() > 0) {
            List<String> customTenantPlans = new ArrayList<>();
            for (TenantPlanEmpower tenantPlanEmpower : tenantPlanEmpowers) {
                customTenantPlans.add(tenantPlanEmpower.getEmpowerPlan());
            }

            // When the self tenant has only "a", the outcome rests solely on whether the email
            // maps to a perform id in the custom tenant.
            if (selfTenantPlans.contains("a") && !selfTenantPlans.contains("b")) {
                if (customTenantPlans.size() == 0) { //email
                    result = "email";
                } else { //card
                    String actualPerformId = userService.getActualPerformId(customTenantId, emailAddress, user);
                    if (StringUtils.isNotEmpty(actualPerformId)) {// card
                        resultMap.put("actualPerformId", actualPerformId);
                        result = "card";
                    } else { //邮箱找不到对应乐享工作身份
                        result = "email";
                    }
                }
            } else if ((!selfTenantPlans.contains("a") && selfTenantPlans.contains("b"))
                    || (selfTenantPlans.contains("a") && selfTenantPlans.contains("b"))) {
                // When the self tenant has "b", with or without "a": a custom list of exactly one
                // "a" goes straight to the email-to-perform-id lookup.
                if (customTenantPlans.size() == 1 && "a".equals(customTenantPlans.get(0))) {  //card(A)
                    String actualPerformId = userService.getActualPerformId(customTenantId, emailAddress, user);
                    if (StringUtils.isNotEmpty(actualPerformId)) {// card
                        resultMap.put("actualPerformId", actualPerformId);
                        result = "card";
                    } else { //邮箱找不到对应乐享工作身份
                        result = "email";
                    }
                } else if (customTenantPlans.size() == 1 && "b".equals(customTenantPlans.get(0))) {  //B
                    //判断是否存在活动关联任务
                    relatedTask = themeMapService.getRelatedTask(user, customTenantId, activityId);
                    // A non-empty related task for this activity in the custom tenant selects
                    // detect and is returned as relatedTask; otherwise the card lookup follows.
                    if (StringUtils.isNotEmpty(relatedTask)) { //detect
                        result = "detect";
                    } else { //card
                        String actualPerformId = userService.getActualPerformId(customTenantId, emailAddress, user);
                        if (StringUtils.isNotEmpty(actualPerformId)) {// card
                            resultMap.put("actualPerformId", actualPerformId);
                            result = "card";
                        } else { //邮箱找不到对应乐享工作身份
                            result = "email";
                        }
                    }
                } else if (customTenantPlans.size() == 2) { //detect(A+B)
                    // Any two rows give detect, whatever their values.
                    result = "detect";
                }
            }
        } else {
            result = "email";
        }
        // When no branch assigned a result, for example a self tenant with neither "a" nor "b" or
        // a custom tenant with three or more rows, plan is the empty string.
        resultMap.put("plan",result);
        resultMap.put("relatedTask",relatedTask);
        return resultMap;
    }

    /**
     * Matches on custom_tenant_id alone, without the self tenant, and takes the first row's name;
     * an empty id or no match returns the empty string.
     */
    private String getCustomTenantName(String customTenantId) {
        String tenantName = "";
        if (StringUtils.isEmpty(customTenantId)) {
            return tenantName;
        }
        Map<String, Object> queryMap = new HashedMap();
        queryMap.put("custom_tenant_id", customTenantId);
        List<TenantCustom> customList = customMapper.selectByMap(queryMap);
        if (customList != null && customList.size() > 0) {
           tenantName = customList.get(0).getCustomTenantName();
        }
        return tenantName;
    }
}
