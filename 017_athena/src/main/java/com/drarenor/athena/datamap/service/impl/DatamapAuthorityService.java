/*
 * Builds a "start project" permission configuration for an app code and merges it into that app's
 * cloud goods record. postStartProjectAuthorityByAppCode gathers projects from two sources, and
 * generateToStartProjectAuthorityConfig turns them into an UPDATE config with one module and one
 * action per project. postGenerateAuthority then validates the config with check, fetches the
 * good, and merges through upsertAuthorityConfig, which first fills derived fields via
 * makeUpConfig. It writes the merged modules back with two multi-language entries. Both the config
 * objects and the goods JSON are changed in place as they pass down this chain.
 */
package com.drarenor.athena.datamap.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.povo.ActionVO;
import com.drarenor.athena.datamap.povo.AppVO;
import com.drarenor.athena.datamap.povo.AuthorityConfigVoFromKg;
import com.drarenor.athena.datamap.povo.ConditionVO;
import com.drarenor.athena.datamap.povo.ModuleVO;
import com.drarenor.athena.datamap.service.IAuthorityService;
import com.drarenor.athena.datamap.service.IProjectService;
import com.drarenor.athena.datamap.spi.DatamapGMCService;
import com.drarenor.athena.datamap.spi.IKnowledgeGraphService;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.constants.KnowledgeGraphDb;
import com.drarenor.athena.kmservice.locale.Lang;
import com.mongodb.client.model.Filters;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/***
 * 根据APP id，处理其发起项目权限
 */
@Lang
@MyExceptionHandler
@Service
public class DatamapAuthorityService implements IAuthorityService {

    /**
     * First project source, queried by the exact authorityPrefix in the SYSTEM knowledge graph
     * database.
     */
    @Autowired
    private IKnowledgeGraphService knowledgeGraphService;
    /**
     * Second project source; a failure here is logged and does not stop the flow.
     */
    @Autowired
    private IProjectService projectService;
    /**
     * Reads the cloud good for an app id and receives the rebuilt modules in the write-back call.
     */
    @Autowired
    private DatamapGMCService datamapGmcService;
    /**
     * Serves as the suffix of the lookup prefix "appCode:startProject" and as the id of the single
     * generated module. It is also the moduleId of every generated action, which ties the lookup
     * to the module it fills.
     */
    private static final String START_PROJECT_CODE = "startProject";
    /**
     * Display name given to the single generated module.
     */
    private static final String START_PROJECT_NAME = "发起项目";
    private static final Logger log = LoggerFactory.getLogger(DatamapAuthorityService.class);

    /***
     * 根据APPCode 发起项目权限列表产生并更新商品
     */
    @Override
    public Object postStartProjectAuthorityByAppCode(String appCode) throws Exception {
        // 1. 根据APPCODE，查询对应的项目任务列表
        List<Project> taskList = knowledgeGraphService.find(Filters.eq("authorityPrefix",
                appCode + ":" + DatamapAuthorityService.START_PROJECT_CODE), Project.class,
                "taskConfigs", KnowledgeGraphDb.SYSTEM);
        // Copies the results into a new list so the second source can be appended without touching
        // the list that find returned.
        List<Project> projects = new ArrayList<>(taskList);

        // 1.1 合并按权限前缀查询到的项目，查询失败时只记录日志
        try {
            // Uses the same prefix as the first query, so a project can arrive from both sources.
            // Duplicates become separate actions with the same id; later merging keeps the first
            // one's name if the action exists and appends both if it does not.
            List<Project> datamapTasks = projectService.getProjectByAuthorityPrefix(appCode + ":"
                    + DatamapAuthorityService.START_PROJECT_CODE);
            if (!CollectionUtils.isEmpty(datamapTasks)) {
                projects.addAll(datamapTasks);
            }
        } catch (Exception ex) {
            // On failure only the first source's projects are used.
            log.error("getProjectByAuthorityPrefix error", ex);
        }


        // Nothing is sent to the goods service when both sources return nothing.
        if (CollectionUtils.isEmpty(projects)) {
            throw new DWBusinessException("没找到需要生成权限的发起项目信息");
        }

        // 2. 将项目任务列表，生成到模式配置参数
        AuthorityConfigVoFromKg configVO = generateToStartProjectAuthorityConfig(appCode, null, projects);

        // 3. 根据模式配置参数，更新或者生成商品级权限配置
        return this.postGenerateAuthority(configVO);

    }

    /**
     * The caller passes a null appName, so the app name falls back to appCode, which satisfies
     * check's rule that name is non-empty whenever appCode is.
     */
    private AuthorityConfigVoFromKg generateToStartProjectAuthorityConfig(String appCode, String appName, List<Project> taskList) {

        AuthorityConfigVoFromKg configVO = new AuthorityConfigVoFromKg();

        AppVO app = new AppVO();
        app.setId(appCode);
        app.setName(StringUtils.isEmpty(appName)
                ? appCode
                : appName);
        configVO.setApp(app);

        // UPDATE makes upsertAuthorityConfig merge into existing modules instead of replacing
        // them.
        configVO.setType("UPDATE");

        List<ModuleVO> moduleVOList = new ArrayList<>();
        // Exactly one module, whose id every action below points to.
        ModuleVO moduleVO = new ModuleVO();
        moduleVO.setId(DatamapAuthorityService.START_PROJECT_CODE);
        moduleVO.setName(DatamapAuthorityService.START_PROJECT_NAME);
        moduleVOList.add(moduleVO);

        configVO.setModules(moduleVOList);

        List<ActionVO> actionVOList = new ArrayList<>();

        // One action per project, using the project code as its id. A project with an empty code
        // or name makes check reject the whole config.
        for (Project task : taskList) {

            ActionVO actionVO = new ActionVO();
            actionVO.setId(task.getCode());
            actionVO.setModuleId(DatamapAuthorityService.START_PROJECT_CODE);
            actionVO.setName(task.getName());

            List<ConditionVO> conditionVOList = new ArrayList<>();

            // Each action carries one "enable" condition.
            ConditionVO conditionVO = new ConditionVO();
            conditionVO.setKey("enable");
            conditionVO.setName("项目启用");
            // 默认值取类型列表的第一个元素
            conditionVO.setTypeParameter(this.getTypeParameter());
            // getTypeParameter builds a fresh list each call, so the default is "allow", which
            // check requires to be in the typeParameter list.
            conditionVO.setDefaultValue(this.getTypeParameter().get(0));

            conditionVOList.add(conditionVO);

            actionVO.setCondition(conditionVOList);

            actionVOList.add(actionVO);

        }

        configVO.setActions(actionVOList);

        return configVO;
    }

    /**
     * Order matters: index 0 is used as the default value, so "allow" must stay first.
     */
    private List<String> getTypeParameter() {
        List<String> result = new ArrayList<>();
        result.add("allow");
        result.add("forbidden");
        return result;
    }

    /***
     * 根据模式配置参数，更新或者生成商品级权限配置
     *
     * @param config 模式配置参数
     * @return 结果
     */
    private Object postGenerateAuthority(AuthorityConfigVoFromKg config) throws Exception {

        // Logs the config before validation, so rejected configs also appear in the log.
        log.info("GenerateAuthority config:{}", JSON.toJSONString(config));

        // 1. 参数校验
        this.check(config);

        // 2. 根据参数，获取定制DO信息
        Object cloudGood = datamapGmcService.getCloudGood(config.getApp().getId());
        // A missing good stops the flow with the app id in the message.
        if (cloudGood == null) {
            throw new DWBusinessException("没有查到商品信息:" + config.getApp().getId());
        }

        // 3. 将商品对象，转成JSONObject对象
        JSONObject goodObj = JSON.parseObject(JSON.toJSONString(cloudGood));
        // Logs the good after conversion, as it looked before any merge.
        log.info("getCloudGood:{}", goodObj);

        // 4. 判断参数中及访问数据中，是否存在apptoken关键字，不存在放弃更新
        JSONObject modules = goodObj.getJSONObject("modules");
        // Rejects when the good has no modules object, or when neither the stored modules nor the
        // config carry an appToken. For example, a stored empty token plus a null config token is
        // rejected. So when reached from here, the merge always finds an existing modules object.
        if (modules == null || (StringUtils.isEmpty(modules.getString("appToken")) && StringUtils.isEmpty(config.getAppToken()))) {
            throw new DWBusinessException("appToken缺失");
        }

        // 5. 生成新的商品模组 信息：已经有的模组，更新到最新。没有的模组，直接加入
        this.upsertAuthorityConfig(goodObj, config);

        // Logs the good after the merge, for comparison with the earlier log.
        log.info("toUpdateGoodsInfo:{}", goodObj);

        // 6. 回写权限模组到定制到 DO
        Object updateCloudGoodModulesRequestObj = this.getUpdateCloudGoodModulesRequestObj(goodObj);
        // Sends the code, language entries and merged modules built from goodObj.
        Object updateCloudGoodModulesResultObj = datamapGmcService.updateCloudGoodModules(updateCloudGoodModulesRequestObj);

        // 7. 对结果进行解析，判断是否成功，决策返回success 或者 exception
        JSONObject updateCloudGoodModulesResult = JSON.parseObject(JSON.toJSONString(updateCloudGoodModulesResultObj));
        // Reads the success flag from the JSON form of the response; false turns into an exception
        // naming the app id.
        if (!updateCloudGoodModulesResult.getBoolean("success")) {
            throw new DWBusinessException(String.format("商品(%s)更新模组信息失败", config.getApp().getId()));
        }

        // Callers receive the plain string "success" on completion.
        return "success";

    }

    /***
     * 权限配置参数的校验
     *
     * @param config 待校验的权限配置参数
     */
    private void check(AuthorityConfigVoFromKg config) throws Exception {


        // A null config is rejected before any field is read.
        if (config == null) {
            throw new DWBusinessException("权限配置信息缺失");
        }

        AppVO app = config.getApp();
        // The app id and name must both be non-empty; the id later keys the good lookup.
        if (app == null || StringUtils.isEmpty(app.getId()) || StringUtils.isEmpty(app.getName())) {
            throw new DWBusinessException("appId或者name信息缺失");
        }

        // Only these five type values are accepted; anything else, including null, is rejected.
        if (!"ADD".equals(config.getType()) && !"UPDATE".equals(config.getType()) &&
                !"DELETE_MODULE".equals(config.getType()) &&
                !"DELETE_ACTION".equals(config.getType()) &&
                !"DELETE_CONDITION".equals(config.getType())) {
            throw new DWBusinessException("type类型错");
        }

        // 删除类型不做后续校验
        if (!"ADD".equals(config.getType()) && !"UPDATE".equals(config.getType())) {
            // Delete types skip the structural checks, so their module and action lists may be
            // empty or incomplete.
            return;
        }

        List<ModuleVO> modules = config.getModules();
        // ADD and UPDATE need at least one module.
        if (CollectionUtils.isEmpty(modules)) {
            throw new DWBusinessException("modules为");
        }

        // Every module needs both an id and a name.
        for (ModuleVO e : modules) {
            if (StringUtils.isEmpty(e.getId()) || StringUtils.isEmpty(e.getName())) {
                throw new DWBusinessException("module信息缺失");
            }
        }

        // ADD and UPDATE also need at least one action.
        List<ActionVO> actions = config.getActions();
        if (CollectionUtils.isEmpty(actions)) {
            throw new DWBusinessException("actions为空");
        }

        for (ActionVO actionVO : actions) {
            if (StringUtils.isEmpty(actionVO.getId()) || StringUtils.isEmpty(actionVO.getName())) {
                throw new DWBusinessException("action信息缺失");
            }
            // An action without a moduleId could not be keyed for merging or deletion.
            if (StringUtils.isEmpty(actionVO.getModuleId())) {
                throw new DWBusinessException("action中moduleId信息为空");
            }

            // Each action needs at least one condition.
            if (CollectionUtils.isEmpty(actionVO.getCondition())) {
                throw new DWBusinessException("action中Condition信息为空");
            }

            for (ConditionVO conditionVO : actionVO.getCondition()) {
                if (StringUtils.isEmpty(conditionVO.getKey())) {
                    throw new DWBusinessException("condition中key信息为空");
                }

                if (StringUtils.isEmpty(conditionVO.getName())) {
                    throw new DWBusinessException("condition中name信息为空");
                }

                // The default value must be present before its membership check below.
                if (StringUtils.isEmpty(conditionVO.getDefaultValue())) {
                    throw new DWBusinessException("condition中defaultValue信息为空");
                }

                if (CollectionUtils.isEmpty(conditionVO.getTypeParameter())) {
                    throw new DWBusinessException("condition中typeParameter信息为空");
                }

                // For example, defaultValue "allow" passes against ["allow","forbidden"], while
                // "deny" fails.
                if (!conditionVO.getTypeParameter().contains(conditionVO.getDefaultValue()))
                {
                    throw new DWBusinessException("condition中defaultValue不在typeParameter集合中");
                }
            }
        }
    }

    /***
     * 将权限配置参数，合并到商品的模组信息中
     */
    private void upsertAuthorityConfig(JSONObject sourceObj, AuthorityConfigVoFromKg config) {

        // Runs before any serialization, so stored conditions get the sid, type, parameter and
        // action fields added here.
        this.makeUpConfig(config);

        // With no modules object at all, the whole config (minus its type field) becomes the
        // good's modules.
        JSONObject modules = sourceObj.getJSONObject("modules");
        if (modules == null) {
            JSONObject configObj = JSON.parseObject(JSON.toJSONString(config));
            configObj.remove("type");
            sourceObj.put("modules", configObj);
        } else if ("ADD".equals(config.getType())) {
            // ADD replaces both arrays wholesale with the config's lists; other keys in modules,
            // such as appToken, are kept.
            modules.put("modules", JSONArray.parseArray(JSON.toJSONString(config.getModules())));
            modules.put("actions", JSONArray.parseArray(JSON.toJSONString(config.getActions())));
        } else if ("UPDATE".equals(config.getType())) {
            // 注：只是替换了新的“修改后的模组、行为、条件”等信息，其他数据均未动

            // 更新moduleList中的数据
            // 1. 针对需要更新的modules， 按moduleId做一个map
            // 2. 针对原有的moduleId，进行逐个与map匹配，命中则修改名字，没命中不变
            // 3. 将没有用过的map，移到待插入的module数组
            JSONArray modulesArray = modules.getJSONArray("modules");
            // A missing array is created and attached first, so appended modules land in the
            // stored object.
            if (modulesArray == null) {
                modulesArray = new JSONArray();
                modules.put("modules", modulesArray);
            }

            // Groups the config modules by id; duplicate ids share one list, and its first entry
            // wins for renaming.
            Map<String, List<ModuleVO>> collect = config.getModules().stream().collect(Collectors.groupingBy(e -> e.getId()));
            // 用于增加的module
            List<ModuleVO> moduleToAddList = new ArrayList<>();

            for (int i = 0; i < modulesArray.size(); i++) {
                JSONObject jsonObject = modulesArray.getJSONObject(i);
                String moduleId = jsonObject.getString("id");
                // A stored module with a matching id only has its name replaced.
                if (!CollectionUtils.isEmpty(collect.get(moduleId))) {
                    jsonObject.put("name", collect.get(moduleId).get(0).getName());
                }
                // Every visited id is removed, so the map ends up holding only config modules not
                // yet stored. For example, stored [startProject] with config [startProject]
                // renames it and adds nothing.
                collect.remove(moduleId);
            }

            for (Map.Entry<String, List<ModuleVO>> entry : collect.entrySet()) {
                moduleToAddList.addAll(entry.getValue());
            }
            if (!CollectionUtils.isEmpty(moduleToAddList)) {
                // Appends the ModuleVO objects themselves; they are turned into JSON when the good
                // is serialized later.
                modulesArray.addAll(moduleToAddList);
            }

            // 更新actionList中的数据
            // 1. 根据actions中的actionId与moduleId，构建一个map
            // 2. 遍历modules中的行为，如果发现对应的actionid与moduleid，则更新actionName、conditionNameAndParam
            // 3. 没有匹配到的action，直接加入
            JSONArray actionsArray = modules.getJSONArray("actions");
            // Same create-and-attach step for the actions array.
            if (actionsArray == null) {
                actionsArray = new JSONArray();
                modules.put("actions", actionsArray);
            }

            // Keys on id plus moduleId, so the same action id under two modules is treated as two
            // actions.
            Map<String, List<ActionVO>> collect1 = config.getActions().stream()
                    .collect(Collectors.groupingBy(e -> e.getId() + "###" + e.getModuleId()));

            List<ActionVO> actionsToAddList = new ArrayList<>();

            for (int i = 0; i < actionsArray.size(); i++) {

                JSONObject jsonObject = actionsArray.getJSONObject(i);
                String actionBelongModuleId = jsonObject.getString("moduleId");
                String actionId = jsonObject.getString("id");

                // remove fetches the match and drops it in one step, so whatever remains
                // afterwards is the set of new actions.
                List<ActionVO> removeAction = collect1.remove(actionId + "###" + actionBelongModuleId);

                if (!CollectionUtils.isEmpty(removeAction)) {
                    ActionVO actionVo = removeAction.get(0);
                    // Only the first config action under a key supplies the new name and
                    // conditions.
                    jsonObject.put("name", actionVo.getName());

                    // 维护 action 下的conditionList
                    JSONArray conditionArray = jsonObject.getJSONArray("condition");

                    List<ConditionVO> conditionsToAddList = new ArrayList<>();

                    // map 以conditionKey为键
                    Map<String, List<ConditionVO>> collect2 = removeAction.get(0).getCondition().stream()
                            .collect(Collectors.groupingBy(e -> e.getKey()));

                    for (int j = 0; j < conditionArray.size(); j++) {
                        JSONObject conditionObj = conditionArray.getJSONObject(j);

                        String conditionKey = conditionObj.getString("key");

                        // As with actions, removing by key leaves only new conditions in the map.
                        List<ConditionVO> removeCondition = collect2.remove(conditionKey);

                        if (!CollectionUtils.isEmpty(removeCondition)) {

                            ConditionVO conditionVO = removeCondition.get(0);
                            // Overwrites name, type, typeParameter, parameter and defaultValue but
                            // not sid. A stored condition therefore keeps its old sid, and the sid
                            // just generated by makeUpConfig is dropped.
                            conditionObj.put("name", conditionVO.getName());
                            conditionObj.put("type", conditionVO.getType());
                            conditionObj.put("typeParameter", conditionVO.getTypeParameter());
                            conditionObj.put("parameter", conditionVO.getParameter());
                            conditionObj.put("defaultValue", conditionVO.getDefaultValue());

                        }

                    }

                    for (Map.Entry<String, List<ConditionVO>> entry : collect2.entrySet()) {
                        conditionsToAddList.addAll(entry.getValue());
                    }

                    if (!CollectionUtils.isEmpty(conditionsToAddList)) {
                        // Conditions new to this action are appended with their freshly generated
                        // sid.
                        conditionArray.addAll(conditionsToAddList);
                    }

                }
            }

            // Actions not found in storage are appended whole, conditions included.
            for (Map.Entry<String, List<ActionVO>> entry : collect1.entrySet()) {
                actionsToAddList.addAll(entry.getValue());
            }

            if (!CollectionUtils.isEmpty(actionsToAddList)) {
                actionsArray.addAll(actionsToAddList);
            }
        } else if ("DELETE_MODULE".equals(config.getType())) {
            // The delete types reuse the same modules object and change only the entries the
            // config names.
            deleteModule(modules, config);
        } else if ("DELETE_ACTION".equals(config.getType())) {
            deleteAction(modules, config);
        } else if ("DELETE_CONDITION".equals(config.getType())) {
            deleteCondition(modules, config);
        }


    }

    /****
     * 收集补全配置参数
     *
     * @param config 待“补全”的参数
     */
    private void makeUpConfig(AuthorityConfigVoFromKg config) {

        // app补全 categoryid 与 idFirst
        String id = config.getApp().getId();
        // categoryId and idFirst are both set to the app id.
        config.getApp().setCategoryId(id);
        config.getApp().setIdFirst(id);

        // condition 补全 sid、类型、参数及所属action信息
        for (ActionVO actionVO : config.getActions()) {

            String name = actionVO.getName();
            String actionVOId = actionVO.getId();

            for (ConditionVO conditionVO : actionVO.getCondition()) {
                // Each condition gets a new random sid on every call, so repeated calls never
                // reuse one.
                conditionVO.setSid(DatamapAuthorityService.getSid());
                // Every condition is typed "single".
                conditionVO.setType("single");
                // 参数为类型列表的JSON字符串
                conditionVO.setParameter(JSON.toJSONString(conditionVO.getTypeParameter()));
                // The owning action's name and id are copied onto each condition.
                conditionVO.setActionName(name);
                conditionVO.setActionId(actionVOId);
            }
        }

    }

    /**
     * Builds 16 decimal digits from SecureRandom; the result is a string, so leading zeros are
     * kept, and uniqueness is not checked.
     */
    private static String getSid() {
        StringBuilder sb = new StringBuilder();

        // 16位随机数字
        Random rd = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            sb.append(rd.nextInt(10));
        }

        return sb.toString();

    }

    /**
     * Removes the named modules and, as a cascade, every action whose moduleId names one of them.
     */
    private void deleteModule(JSONObject modules, AuthorityConfigVoFromKg config) {

        List<ModuleVO> configModules = config.getModules();

        if (CollectionUtils.isEmpty(configModules)) {
            return;
        }

        // Blank ids are dropped; if none remain, nothing is removed.
        Set<String> configModuleIdSet = configModules.stream()
                .filter(e -> StringUtils.isNotEmpty(e.getId()))
                .map(ModuleVO::getId)
                .collect(Collectors.toSet());

        if (CollectionUtils.isEmpty(configModuleIdSet)) {
            return;
        }

        // 删除module

        JSONArray modulesArray = modules.getJSONArray("modules");

        if (!ObjectUtils.isEmpty(modulesArray)){
            Iterator<Object> iterator = modulesArray.iterator();
            while (iterator.hasNext()){
                Object next = iterator.next();
                // Each element is re-serialized to read its id, which works whether it is a
                // JSONObject or an appended VO object. Removal still goes through the iterator on
                // the original array.
                JSONObject jsonObject =JSON.parseObject(JSON.toJSONString(next));
                if (jsonObject!=null){
                    if (configModuleIdSet.contains(jsonObject.getString("id"))){
                        iterator.remove();
                    }
                }
            }
        }

        // 删除所属module已删除的action

        JSONArray actionsArray = modules.getJSONArray("actions");

        if (!ObjectUtils.isEmpty(actionsArray)){
            Iterator<Object> iterator = actionsArray.iterator();
            while (iterator.hasNext()){
                Object next = iterator.next();
                JSONObject jsonObject =JSON.parseObject(JSON.toJSONString(next));
                if (jsonObject!=null){
                    // Cascades the deletion to actions belonging to the removed modules.
                    if (configModuleIdSet.contains(jsonObject.getString("moduleId"))){
                        iterator.remove();
                    }
                }
            }
        }

    }

    /**
     * Removes only actions whose moduleId and id pair matches a config action; their module stays.
     */
    private void deleteAction(JSONObject modules, AuthorityConfigVoFromKg config) {

        List<ActionVO> configActions = config.getActions();

        if (CollectionUtils.isEmpty(configActions)) {
            return;
        }

        // Actions lacking an id or moduleId are ignored, since they cannot form the pair key.
        Set<String> configModuleAndActionIdSet = configActions.stream()
                .filter(e -> StringUtils.isNotEmpty(e.getId()) && StringUtils.isNotEmpty(e.getModuleId()))
                .map(e -> e.getModuleId() + "###" + e.getId())
                .collect(Collectors.toSet());

        if (CollectionUtils.isEmpty(configModuleAndActionIdSet)) {
            return;
        }

        // 删除action

        JSONArray actionsArray = modules.getJSONArray("actions");

        if (!ObjectUtils.isEmpty(actionsArray)){
            Iterator<Object> iterator = actionsArray.iterator();
            while (iterator.hasNext()){
                Object next = iterator.next();
                JSONObject jsonObject =JSON.parseObject(JSON.toJSONString(next));
                if (jsonObject!=null){
                    // Builds the key in moduleId###id order, the same order as the set above.
                    if (configModuleAndActionIdSet.contains(jsonObject.getString("moduleId")+"###"+jsonObject.getString("id"))){
                        iterator.remove();
                    }
                }
            }
        }

    }

    /**
     * Removes conditions by key from actions matched on moduleId and id, keeping the actions
     * themselves.
     */
    private void deleteCondition(JSONObject modules, AuthorityConfigVoFromKg config) {


        List<ActionVO> configActions = config.getActions();

        if (CollectionUtils.isEmpty(configActions)){
            return;
        }

        // Unlike deleteAction, there is no blank filter here; a null moduleId yields a key such as
        // "null###x", which matches no stored action whose moduleId is set.
        Map<String, List<ActionVO>> collect1 = configActions.stream().collect(Collectors.groupingBy(e -> e.getModuleId() + "###" + e.getId()));

        if (CollectionUtils.isEmpty(collect1)) {
            return;
        }

        JSONArray actionsArray = modules.getJSONArray("actions");
        if (!ObjectUtils.isEmpty(actionsArray)){
            for (int i = 0; i < actionsArray.size(); i++) {
                JSONObject jsonObject = actionsArray.getJSONObject(i);
                String key = jsonObject.getString("moduleId") + "###" + jsonObject.getString("id");
                List<ActionVO> actionVOList = collect1.get(key);

                if (!CollectionUtils.isEmpty(actionVOList)){

                    // Keys to drop come from the first config action under this pair key.
                    Set<String> collect = actionVOList.get(0).getCondition().stream()
                            .filter(e -> StringUtils.isNotEmpty(e.getKey()))
                            .map(ConditionVO::getKey)
                            .collect(Collectors.toSet());

                    JSONArray conditionArray = jsonObject.getJSONArray("condition");

                    Iterator<Object> iterator = conditionArray.iterator();
                    while (iterator.hasNext()){
                        Object next = iterator.next();
                        JSONObject jsonObject1 = JSON.parseObject(JSON.toJSONString(next));
                        if (jsonObject1!=null){
                            // A stored condition is removed when its key is in the config's key
                            // set.
                            if (collect.contains(jsonObject1.getString("key"))){
                                iterator.remove();
                            }
                        }

                    }
                }

            }
        }


    }

    /***
     * 将商品对象 同类型 转译，生成回写DO的请求对象
     */
    private Object getUpdateCloudGoodModulesRequestObj(JSONObject goodObj) {
        // The write-back request holds the good's code, one multi-language entry for each of the
        // two languages, and the merged modules object.
        Map<String, Object> result = new HashMap<>();

        result.put("code", goodObj.getString("code"));

        List<Object> multiLanguageResourceList = new ArrayList<>();
        multiLanguageResourceList.add(generateMultiLanguageRequest(goodObj));
        multiLanguageResourceList.add(generateMultiLanguageRequestTW(goodObj));

        result.put("multiLanguageResource", multiLanguageResourceList);
        // This is the same object that upsertAuthorityConfig changed in place.
        result.put("modules", goodObj.getJSONObject("modules"));

        return result;

    }

    /**
     * Builds the zh-CN entry: dataSid is the good's id, and data lists the three field names
     * goodsName, modules and customunit.
     */
    private Object generateMultiLanguageRequest(JSONObject goodObj) {

        Map<String, Object> result = new HashMap<>();
        result.put("dataSid", goodObj.getString("id"));
        result.put("language", "zh-CN");

        List<Map<String, String>> dataList = new ArrayList<>();
        Map<String, String> goodsNameMap = new HashMap<>();
        goodsNameMap.put("fieldName", "goodsName");
        Map<String, String> modulesMap = new HashMap<>();
        modulesMap.put("fieldName", "modules");
        Map<String, String> customunitMap = new HashMap<>();
        customunitMap.put("fieldName", "customunit");
        dataList.add(goodsNameMap);
        dataList.add(modulesMap);
        dataList.add(customunitMap);
        result.put("data", dataList);
        return result;
    }

    /**
     * Identical to the zh-CN entry except for the language value zh-TW.
     */
    private Object generateMultiLanguageRequestTW(JSONObject goodObj) {

        Map<String, Object> result = new HashMap<>();
        result.put("dataSid", goodObj.getString("id"));
        result.put("language", "zh-TW");

        List<Map<String, String>> dataList = new ArrayList<>();
        Map<String, String> goodsNameMap = new HashMap<>();
        goodsNameMap.put("fieldName", "goodsName");
        Map<String, String> modulesMap = new HashMap<>();
        modulesMap.put("fieldName", "modules");
        Map<String, String> customunitMap = new HashMap<>();
        customunitMap.put("fieldName", "customunit");
        dataList.add(goodsNameMap);
        dataList.add(modulesMap);
        dataList.add(customunitMap);
        result.put("data", dataList);
        return result;
    }
}
