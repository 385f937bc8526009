/*
 * Publishes a compiled agile-data application to downstream services for a list of tenant users.
 * In "new" publish mode, publish first gathers data into one km deploy request: graph data for
 * flow and scene codes, CQL statements, and several knowledgegraphSystem Mongo collections read
 * from the compile directory. It also turns board rows into IAM permissions. In every mode it then
 * pushes IAM permission trees built from the scene trigger and classification files, updates the
 * km whitelist and cache, and pushes the synonym and standard-parameter files to scrumbi. It
 * finishes by syncing push and variable data, releasing the model to bmd and writing publish
 * records. The static helpers build a tree with classification, metric/scene branch and trigger
 * levels, then sort it so that parents come before their children.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.ApplicationData;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.application.Application;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.param.AuthUserParam;
import com.drarenor.athena.athena_deployer_service.domain.param.PolicyBatchAddParam;
import com.drarenor.athena.athena_deployer_service.http.atmc.AtmcApiHelper;
import com.drarenor.athena.athena_deployer_service.http.bmd.BmdApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SyncPushDataDto;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.ScrumbiApiHelper;
import com.drarenor.athena.athena_deployer_service.http.scrumbi.dto.PushSynonymDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.AsyncService;
import com.drarenor.athena.athena_deployer_service.service.deploy.PageDesignService;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.bson.conversions.Bson;
import org.neo4j.driver.Driver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class AgileDataPublish extends BaseCustomPublishService {
    @Autowired
    private ActionPublish actionPublish;
    @Autowired
    private Driver driver1;
    /**
     * Optional dependency: it stays null when no bean named domain2Driver exists.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private Driver driver2;
    @Autowired
    private TenantService tenantService;
    @Autowired
    private KmApiHelper kmApiHelper;
    @Autowired
    private AtmcApiHelper atmcApiHelper;
    @Autowired
    private ScrumbiApiHelper scrumbiApiHelper;
    @Autowired
    private BmdApiHelper bmdApiHelper;
    @Autowired
    private MongoTemplate mongoTemplate;
    /**
     * Holds the environment mode. It selects the entry of extendParams.envMap and is stored with
     * each publish record.
     */
    @Value("${envMode}")
    private String envMode;
    @Autowired
    private PageDesignService pageDesignService;
    @Autowired
    private IamService iamService;
    @Autowired
    private AsyncService asyncService;

    /**
     * Runs the whole publish in a fixed order: km deploy (new mode only), IAM, whitelist and
     * cache, scrumbi, km sync, bmd release, then publish records. extendParams must contain source
     * and appName, and tenantUsers must not be empty.
     */
    public void publish(CustomPublishParam customPublishParam, List<Object> sceneCodes, List<Object> flowCodes, Map<String, Object> extendParams) {
        String deployVersion = customPublishParam.getDeployVersion();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String path = compileDataDirector.getPath();
        String compileVersion = customPublishParam.getCompileVersion();
        List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();
        // Sets option 3 on each tenant user passed in. Every later request that carries
        // tenantUsers sends these updated objects.
        for(TenantUser user: tenantUsers){
            user.setOption(3);
        }
        String currTenantId = customPublishParam.getCurrentUser().getTenantId();
        String integrationToken = iamService.getIntegrationToken(currTenantId);

        // Only "new" mode rebuilds and deploys the km application data. Other modes go straight to
        // the IAM and sync steps.
        if ("new".equals(customPublishParam.getPublishMode())) {
            // One CollectionDomain is changed between steps, so each setter chain must run before
            // the call that uses it. The ReportScene step switches the key to code, and the Mongo
            // steps later reset the database, collection and key.
            CollectionDomain collectionDomain = new CollectionDomain().setCollection("Action").setPrimaryKey("dataFlowCode");
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            deployAppReqDto.setSinglePublishNeo4jData(null, flowCodes, collectionDomain);
            collectionDomain.setCollection("DataEntity");
            deployAppReqDto.setSinglePublishNeo4jData(null, flowCodes, collectionDomain);
            collectionDomain.setCollection("DataField");
            deployAppReqDto.setSinglePublishNeo4jData(null, flowCodes, collectionDomain);
            if (!CollectionUtils.isEmpty(sceneCodes)) {
                collectionDomain.setCollection("ReportScene").setPrimaryKey("code");
                deployAppReqDto.setSinglePublishNeo4jData(null, sceneCodes, collectionDomain);
            }
            // CQL statements come from the compile output and are added with no codes and no
            // collection information.
            List<String> cql = collectCql(compileDataDirector.getPath(), compileVersion);
            deployAppReqDto.setSinglePublishNeo4jData(cql, null, null);
            //3.mongoData
            // 3.1 辅助口径
            collectionDomain.setDatabaseName("knowledgegraphSystem").setCollection("assistDimensionConfig").setPrimaryKey("appCode");
            // The application code is the only key value for every Mongo collection below, so each
            // collect call picks up only this app's rows.
            List<Object> pkValue = new ArrayList<>();
            pkValue.add(customPublishParam.getApplication());
            List<JSONObject> assistDimensionMongoData = super.collectMongoData(collectionDomain,path,compileVersion, pkValue);
            deployAppReqDto.setSinglePublishMongoData(assistDimensionMongoData, pkValue, collectionDomain);
            // 3.2变量数据包
            collectionDomain.setDatabaseName("knowledgegraphSystem").setCollection("agiledata_business_variables").setPrimaryKey("appCode");
            List<JSONObject> variablesMongoData = super.collectMongoData(collectionDomain,path,compileVersion,pkValue);
            deployAppReqDto.setSinglePublishMongoData(variablesMongoData, pkValue, collectionDomain);

            //业务分类
            collectionDomain.setDatabaseName("knowledgegraphSystem").setCollection("agiledata_business_type").setPrimaryKey("appCode");
            List<JSONObject> businessTypesMongoData = super.collectMongoData(collectionDomain,path,compileVersion,pkValue);
            deployAppReqDto.setSinglePublishMongoData(businessTypesMongoData, pkValue, collectionDomain);

            //指令集
            collectionDomain.setDatabaseName("knowledgegraphSystem").setCollection("agiledata_instruction_set").setPrimaryKey("applicationCode");
            List<JSONObject> instructionSetMongoData = super.collectMongoData(collectionDomain,path,compileVersion,pkValue);
            deployAppReqDto.setSinglePublishMongoData(instructionSetMongoData, pkValue, collectionDomain);

            //3.4 agiledata_board_info
            collectionDomain.setDatabaseName("knowledgegraphSystem").setCollection("agiledata_board_info").setPrimaryKey("appCode");
            List<JSONObject> boardMongoData = super.collectMongoData(collectionDomain,path,compileVersion,pkValue);
            deployAppReqDto.setSinglePublishMongoData(boardMongoData, pkValue, collectionDomain);
            // Board rows with a non-blank authorityPrefix also become IAM activities under module
            // "board".
            iamBoardPublish(integrationToken,customPublishParam.getApplication(),tenantUsers,"board",boardMongoData);

            // The km deploy is skipped when none of the steps above added any data.
            if (!deployAppReqDto.appDataIsEmpty()) {
                kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
            }
        }

        // Runs in every publish mode and takes sceneCodes as the filter for trigger codes.
        iamPublish(compileVersion, integrationToken, customPublishParam.getApplication(), tenantUsers, sceneCodes, path);
        //白名单发布
        kmApiHelper.updateApplicationComponentList(customPublishParam.getApplication(),"1.0",currTenantId);

        kmApiHelper.cacheReset(currTenantId);
        // The synonym file is optional. If it is absent, neither synonym push runs. Each line of
        // the file is parsed as one JSON object.
        File synonymFile = SafeFileUtils.createFile(path + File.separator + "designer" + File.separator + "agiledata_synonym" + File.separator + compileVersion + ".json");
        PushSynonymDto dto = new PushSynonymDto();
        dto.setVersion(deployVersion);
        dto.setTenantUsers(tenantUsers);
        dto.setCurrTenantId(currTenantId);
        dto.setAppCode(customPublishParam.getApplication());
        if (synonymFile.exists()) {
            List<String> data = FileUtil.readLines(synonymFile, Charset.forName("utf-8"));
            List<JSONObject> synonymData = data.stream().map(item -> JSON.parseObject(item, JSONObject.class)).collect(Collectors.toList());
            dto.setSynonyms(synonymData);

            scrumbiApiHelper.pushSynonym(dto);
            scrumbiApiHelper.pushSynonymToAI(dto);
        }
        File paramFile = SafeFileUtils.createFile(path + File.separator + "designer" + File.separator + "agiledata_standard_params" + File.separator + compileVersion + ".json");
        if (paramFile.exists()) {
            List<String> data = FileUtil.readLines(paramFile, Charset.forName("utf-8"));
            List<JSONObject> paramData = data.stream().map(item -> JSON.parseObject(item, JSONObject.class)).collect(Collectors.toList());
            // The same dto is reused, so synonyms are cleared and the standard-parameter push
            // carries only paramData.
            dto.setSynonyms(null);
            dto.setStandardParams(paramData);
            scrumbiApiHelper.pushStandardParams(dto);
        }
        SyncPushDataDto pushDataDto = new SyncPushDataDto();
        // The target tenant is the first user's tenant. An empty tenantUsers list throws
        // IndexOutOfBoundsException here.
        pushDataDto.setTenantId(tenantUsers.get(0).getTenantId());
        pushDataDto.setVersion(deployVersion);
        pushDataDto.setCurrTenantId(currTenantId);
        pushDataDto.setAppCodes(Arrays.asList(customPublishParam.getApplication()));
        kmApiHelper.syncPushData(pushDataDto);
        // tenantUsers is set after syncPushData, so this code adds them only for the
        // syncVariableData call.
        pushDataDto.setTenantUsers(tenantUsers);
        kmApiHelper.syncVariableData(pushDataDto);
        // A missing source or appName key throws NullPointerException at toString.
        String source = extendParams.get("source").toString();
        String appName = extendParams.get("appName").toString();
        // Reads envMap keyed by envMode and then its bmdEnvMap entry. For example, envMode "prod"
        // takes envMap.prod.bmdEnvMap. If any level is absent, envCode stays "".
        Map<String, Object> envMap = (Map<String, Object>) extendParams.getOrDefault("envMap", new HashMap<>());
        Map<String, Object> thirdModule = (Map<String, Object>) envMap.getOrDefault(envMode, new HashMap<>());
        Object bmdEnv = thirdModule.get("bmdEnvMap");
        String envCode = "";
        if(Objects.nonNull(bmdEnv)){
            envCode = String.valueOf(thirdModule.get("bmdEnvMap"));
        }
        bmdApiHelper.modelRelease(customPublishParam.getApplication(),envCode,tenantUsers,integrationToken,deployVersion,source,appName);

        //执行publishRecord入库动作
        publishRecord(sceneCodes,flowCodes,tenantUsers,customPublishParam.getApplication());
    }

    /**
     * Maps each board row with a non-blank authorityPrefix to an activity whose code is groupId
     * and whose name is groupValue. It pushes each activity separately under the given module. A
     * null or empty list does nothing.
     */
    private void iamBoardPublish(String token, String application, List<TenantUser> tenantUsers, String moduleId, List<JSONObject> dataList) {
        if (!CollectionUtils.isEmpty(dataList)) {
            for (JSONObject line : dataList) {
                String authorityPrefix = line.getString("authorityPrefix");
                if (StrUtil.isNotBlank(authorityPrefix)) {
                    JSONObject board = new JSONObject();
                    board.put("code", line.getString("groupId"));
                    board.put("name", line.getString("groupValue"));
                    iamPublish(application,false,token,tenantUsers,board, moduleId);
                }
            }
        }
    }

    /**
     * Writes one publish record per code per tenant user. Scene codes take priority; flow codes
     * are recorded only when sceneCodes is null or empty.
     */
    private void publishRecord(List<Object> sceneCodes,List<Object> flowCodes,List<TenantUser> tenantUsers,String application){
        try{
            if (!CollectionUtils.isEmpty(sceneCodes)){
                for (Object assign:sceneCodes){
                    String assignCode = assign.toString();
                    String operateType = "";
                    // The record type comes from the first character of the code. For example,
                    // "D12" gives METRIC, "S3" gives SCENE and "B5" gives SCREEN.
                    if (assignCode.startsWith("D")){
                        operateType = "METRIC";
                    }else if(assignCode.startsWith("S")){
                        operateType = "SCENE";
                    }else {
                        operateType = "SCREEN";
                   }
                    for (TenantUser tenantUser:tenantUsers){
                        asyncService.moduleAssignPublishRecord(tenantUser.getTenantId(),envMode,application,assignCode,operateType,"",null);
                    }
                }
            }else {
                // Every flow code is recorded as DATAFLOW.
                for (Object assign:flowCodes){
                    for (TenantUser tenantUser:tenantUsers){
                        asyncService.moduleAssignPublishRecord(tenantUser.getTenantId(),envMode,application,assign.toString(),"DATAFLOW","",null);
                    }
                }
            }

        }catch (Exception e){
           // The error is logged and not rethrown, so a failed record write does not fail the
           // publish.
           log.error("insert publish record error");
        }
    }



    /**
     * Reads the scene trigger file for this compile version and keeps lines whose code is in
     * pkValueList. It separates screen views from the rest. Non-screen triggers are placed in the
     * classification tree and pushed node by node. Screen triggers are pushed under bigScreen. If
     * the trigger file is missing, nothing happens.
     */
    private void iamPublish(String compileVersion, String token, String application, List<TenantUser> tenantUsers, List<Object> pkValueList, String path) {
        File triggerFile = new File(path + File.separator + "designer" + File.separator + "agiledata_scene_trigger" + File.separator + compileVersion  + ".json");//活动
        File classificationFile = new File(path + File.separator + "designer" + File.separator + "agiledata_classification" + File.separator + compileVersion  + ".json");//分类
        if (triggerFile.exists()) {
            List<String> triggerStrList = FileUtil.readLines(triggerFile, Charset.forName("utf-8"));
            List<JSONObject> triggerList =  new ArrayList<>();
            List<JSONObject> screenTriggerList = new ArrayList<>();
            for(String line: triggerStrList){
                JSONObject obj = JSONObject.parseObject(line);
                // pkValueList holds the scene codes, so only triggers for the published scenes are
                // sent to IAM.
                if (pkValueList.contains(obj.getString("code"))){
                    String viewType = obj.getString("viewType");
                    if ("screen".equals(viewType)){
                        screenTriggerList.add(obj);
                    }else {
                        triggerList.add(obj);
                    }
                }
            }
            List<JSONObject> classificationList = new ArrayList<>();
            // The classification file is optional. Without it, every eligible trigger falls under
            // the "other" node.
            if (classificationFile.exists()) {
                List<String> classificationStrList = FileUtil.readLines(classificationFile, Charset.forName("utf-8"));
                classificationList = classificationStrList.stream().map(JSON::parseObject).collect(Collectors.toList());
            }
            // Returns classification nodes, branch nodes and trigger nodes, with each parent
            // before its children. Each node is pushed with its own moduleId, which is always
            // "classification".
            List<JSONObject> newTriggerList = processTriggerAndClassification(triggerList, classificationList);
            if(!CollectionUtils.isEmpty(newTriggerList)){
                for (JSONObject trigger:newTriggerList) {
                    iamPublish(application,false,token,tenantUsers,trigger,trigger.getString("moduleId"));
                }
            }
            if(!CollectionUtils.isEmpty(screenTriggerList)){
                for (JSONObject screenTrigger:screenTriggerList) {
                    // Screen triggers are sent with only code, name and moduleId bigScreen, not as
                    // part of the classification tree.
                    JSONObject pushTrigger = new JSONObject();
                    pushTrigger.put("code",screenTrigger.getString("code"));
                    pushTrigger.put("name",screenTrigger.getString("name"));
                    pushTrigger.put("moduleId","bigScreen");
                    iamPublish(application,false,token,tenantUsers,pushTrigger,"bigScreen");
                }
            }
        }
    }

    /**
     * For one activity, pushes IAM data, authorizes the users, then adds the policy, all with the
     * same token and module. The page design call receives tenant sids as Long values converted
     * from each user's tenantSid.
     */
    public void iamPublish(String application, Boolean commonApp, String token, List<TenantUser> tenantUsers, JSONObject activity,String module) {
        List<Long> tenantSids = tenantUsers.stream().map(tenantUser -> Convert.toLong(tenantUser.getTenantSid())).collect(Collectors.toList());
        pageDesignService.iamPublishWithoutTenantSid(token, new Application().setCode(application), tenantSids, ListUtil.toList(activity),module);
        ApplicationData applicationData = new ApplicationData().setApplication(application).setAppId(application);
        AuthUserParam authUserParam = new AuthUserParam().setTenantUsers(tenantUsers).setApplicationDataList(ListUtil.toList(applicationData));
        tenantService.authUser(authUserParam, token);
        PolicyBatchAddParam policyBatchAddParam = new PolicyBatchAddParam().setApplicationDataList(ListUtil.toList(applicationData)).setModuleId(module).setActivityList(ListUtil.toList(activity)).setTenantUsers(tenantUsers);
        tenantService.policyBatch(policyBatchAddParam, token, commonApp);
    }


    private void syncDataToKm(String path, String compileVersion, String application, Bson bson, String collectionName) {
    }


    /**
     * 处理 triggerList 和 classificationList，生成 newTriggerList
     */
    private static List<JSONObject> processTriggerAndClassification(List<JSONObject> triggerList,
                                                                  List<JSONObject> classificationList) {
        // 初始化结果集合
        List<JSONObject> newTriggerList = new ArrayList<>();

        // 记录已使用的 trigger 的 code
        Set<String> usedTriggerCodes = new HashSet<>();

        // 第一步：处理 classificationList 中的每个类型
        for (JSONObject classification : classificationList) {
            // Each classification adds three nodes. For example, code "C1" gives "C1", "C1.metric"
            // with parentId C1, and "C1.scene" with parentId C1.
            String classCode = classification.getString("code");
            String className = classification.getString("name");

            // 生成根节点
            JSONObject rootNode = createNode(classCode, className);
            newTriggerList.add(rootNode);

            // 生成指标和场景节点
            JSONObject metricNode = createChildNode(classCode, "metric", "指标");
            JSONObject sceneNode = createChildNode(classCode, "scene", "场景");
            newTriggerList.add(metricNode);
            newTriggerList.add(sceneNode);

        }

        // 第二步：遍历 triggerList，归类到 scene 或 metric 节点
        for (JSONObject document : triggerList) {
            String code = document.getString("code");
            String authorityPrefix = document.getString("authorityPrefix");
            String viewType = document.getString("viewType"); // scene 或 metric

            // 跳过 authorityPrefix 为空的项
            if (authorityPrefix == null || authorityPrefix.isEmpty()) {
                continue;
            }

            // 根据 relScene 或 relMetric 找到父节点
            String parentId = findParentIdForTrigger(code, viewType, classificationList);
            if (parentId != null) {
                // Copies the trigger before adding parentId and moduleId, so the input objects
                // stay unchanged.
                JSONObject triggerNode = new JSONObject(document);
                triggerNode.put("parentId", parentId);
                triggerNode.put("moduleId", "classification");
                newTriggerList.add(triggerNode);
                usedTriggerCodes.add(code);
            }
        }

        // 第三步：处理未使用的 triggerList 项
        if (usedTriggerCodes.size() != triggerList.size()) {

            // 创建“其他”节点
            String otherCode = "other";
            JSONObject otherNode = createNode(otherCode, "其他");
            newTriggerList.add(otherNode);

            // 创建“其他”下的 metric 和 scene 节点
            JSONObject otherMetricNode = createChildNode(otherCode, "metric", "指标");
            JSONObject otherSceneNode = createChildNode(otherCode, "scene", "场景");
            newTriggerList.add(otherMetricNode);
            newTriggerList.add(otherSceneNode);

            // 将未使用的 triggerList 项归类到“其他”下
            for (JSONObject trigger : triggerList) {
                String code = trigger.getString("code");
                String authorityPrefix = trigger.getString("authorityPrefix");
                String viewType = trigger.getString("viewType");

                // 跳过 authorityPrefix 为空的项或已使用的 trigger
                if (authorityPrefix == null || authorityPrefix.isEmpty() || usedTriggerCodes.contains(code)) {
                    continue;
                }

                // 设置 parentId 并添加到结果中
                JSONObject copy = new JSONObject(trigger); // 复制，避免修改原数据
                // For example, viewType "metric" gives parentId "other.metric". A viewType that is
                // neither metric nor scene gives a parent code that has no node.
                copy.put("parentId", otherCode + "." + viewType);
                copy.put("moduleId", "classification");
                newTriggerList.add(copy);
            }
        }

        // 第四步：根据层级进行排序并返回
        return sortByLayer(newTriggerList);
    }

    /**
     * 按层级对列表进行升序排序（手动计算层级）
     */
    private static List<JSONObject> sortByLayer(List<JSONObject> list) {
        // A null or empty list gives an immutable empty list.
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }

        // 构建 code -> JSONObject 的映射
        Map<String, JSONObject> codeToObject = new HashMap<>();
        for (JSONObject obj : list) {
            String code = obj.getString("code");
            codeToObject.put(code, obj);
        }

        // 计算每个节点的层级
        Map<JSONObject, Integer> levelMap = new HashMap<>();
        // The level is the number of parentId hops. A node without parentId is 0. "C1.metric" is
        // 1. A trigger under "C1.metric" climbs to "C1.metric" and then to "C1", giving 2.
        for (JSONObject obj : list) {
            int level = 0;
            String parentId = obj.getString("parentId");
            while (parentId != null) {
                level++;
                JSONObject parent = codeToObject.get(parentId);
                // A parentId not found in the list still counts as one hop. For example,
                // "other.xyz" gives level 1.
                if (parent == null) {
                    break;
                }
                parentId = parent.getString("parentId");
            }
            // The sort orders nodes by level, then puts "other" codes after the rest within the
            // same level, then orders by code string, so parents are pushed before children.
            levelMap.put(obj, level);
        }

        // 根据层级排序，同层级中 code 包含 "other" 的放在后面
        return list.stream()
                .sorted(Comparator
                        .<JSONObject>comparingInt(levelMap::get) // 第一优先级：按层级大小排序
                        .thenComparing(obj -> isOtherType(obj.getString("code")) ? 1 : 0) // 第二优先级：other放最后
                        .thenComparing(obj -> obj.getString("code"))) // 第三优先级：按 code 字符串排序
                .collect(Collectors.toList());
    }

    /**
     * 判断是否为 other 类型
     */
    private static boolean isOtherType(String code) {
        // The check is case-insensitive and matches the substring anywhere. For example, "Other",
        // "other.scene" and "brother" all count and sort last within their level.
        return code != null && code.toLowerCase().contains("other");
    }

    /**
     * 创建根节点
     */
    private static JSONObject createNode(String code, String name) {
        JSONObject node = new JSONObject();
        node.put("code", code);
        node.put("name", name);
        // 添加 moduleId 字段
        node.put("moduleId", "classification");
        return node;
    }

    /**
     * 创建子节点（metric 或 scene）
     */
    private static JSONObject createChildNode(String parentCode, String suffix, String name) {
        JSONObject child = new JSONObject();
        // For example, parentCode "C1" and suffix "scene" give code "C1.scene" with parentId "C1".
        child.put("code", parentCode + "." + suffix);
        child.put("name", name);
        child.put("parentId", parentCode);
        // 添加 moduleId 字段
        child.put("moduleId", "classification");
        return child;
    }

    /**
     * 根据 trigger 的 code 和 viewType，在 classificationList 中找到对应的 parentId
     */
    private static String findParentIdForTrigger(String triggerCode, String viewType,
                                                 List<JSONObject> classificationList) {
        for (JSONObject classification : classificationList) {
            // A missing relMetric or relScene array is treated as empty, so that classification
            // matches nothing of that type.
            List<String> relMetric = classification.getJSONArray("relMetric") != null
                    ? classification.getJSONArray("relMetric").toJavaList(String.class)
                    : new ArrayList<>();
            List<String> relScene = classification.getJSONArray("relScene") != null
                    ? classification.getJSONArray("relScene").toJavaList(String.class)
                    : new ArrayList<>();

            if ("metric".equals(viewType) && relMetric.contains(triggerCode)) {
                return classification.getString("code") + ".metric";
            } else if ("scene".equals(viewType) && relScene.contains(triggerCode)) {
                return classification.getString("code") + ".scene";
            }
        }
        return null;
    }

}
