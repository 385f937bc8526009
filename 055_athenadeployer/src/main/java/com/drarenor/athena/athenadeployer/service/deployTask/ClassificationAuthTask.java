/*
 * Builds and runs the classification authorization tasks for metric and scene triggers. At deploy
 * time, triggers that have an authorityPrefix and a viewType of metric or scene are arranged into
 * a tree. Each classification gets a node with metric and scene child nodes, its related triggers
 * hang under those, and triggers left unplaced go under a generated other node. That tree feeds
 * the IAM auth parameters and the admin entries. doDeployExecute sorts assignments by tree depth
 * so parents come before children, runs the IAM calls, and records the entries under
 * needAuthorizeClassificationData, which the switch side later reads back and sends in one update.
 * One environment service id skips both deploy and switch.
 */
package com.drarenor.athena.athenadeployer.service.deployTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.domain.ApplicationData;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamRecord;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployParamV3;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployTask;
import com.drarenor.athena.athenadeployer.domain.deploy.GmcUpdateParam;
import com.drarenor.athena.athenadeployer.domain.deploy.IamAssignmentAuthorizeParam;
import com.drarenor.athena.athenadeployer.domain.deploy.ParseCompileFileResult;
import com.drarenor.athena.athenadeployer.domain.deploy.pipline.Env;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.DeployTaskTypeEnum;
import com.drarenor.athena.athenadeployer.service.deployTask.enumerate.SwitchTaskTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 分类权限处理任务
 * <p>
 * 功能描述: 使用模板方法模式，处理指标和场景按分类的发布和授权逻辑
 * </p>
 */
@Component
@Slf4j
public class ClassificationAuthTask extends AbstractDeployTaskNode<DeployTask> {

    @Override
    DeployTask createDeployTask(DeployParamV3 deployParam, ParseCompileFileResult parseCompileFileResult) {
        // equals is called on the environment service id, so a null id would throw here instead of
        // skipping.
        if (deployParam.getEnvServiceId().equals("HuaweiProd")) { // HuaweiProd环境不执行
            return null;
        }
        List<JSONObject> triggerList = parseCompileFileResult.getTriggerList();
        // The classification list is not null-checked; processTriggerAndClassification streams it
        // directly, so it must be non-null once triggers pass the filter.
        List<JSONObject> classificationList = parseCompileFileResult.getClassificationList();
        if (CollectionUtils.isEmpty(triggerList)) {
            return null;
        }

        // A trigger is kept only if it has a non-empty authorityPrefix and its viewType is exactly
        // metric or scene; for example, a trigger with viewType report is dropped.
        List<JSONObject> metricAndScene = triggerList
                .stream()
                .filter(trigger ->
                        StringUtils.isNotEmpty(trigger.getString("authorityPrefix"))
                        &&(StringUtils.equals(trigger.getString("viewType"), "metric")
                                ||StringUtils.equals(trigger.getString("viewType"), "scene")))
                .collect(Collectors.toList());
        if(CollectionUtils.isEmpty(metricAndScene)){
            return null;
        }

        DeployTask deployTask = initDeployTask(deployParam);
        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
          // The result mixes generated classification and child nodes with copies of triggers,
          // each tagged with a parentId, so the generated nodes are authorized too.
          List<JSONObject> newTriggerList = processTriggerAndClassification(metricAndScene, classificationList);
        AuthParam authParam = standardStatementAuthParam(deployParam, newTriggerList, applicationData, getIamModuleId());

        // Admin entries are built from every node in the tree, including the generated
        // classification, child and other nodes.
        List<JSONObject> needAuthorizeSysTriggers = filterNeedAuthSysStatementsToClassification(newTriggerList);
        authParam.setNeedAuthorizeSys(needAuthorizeSysTriggers);

        deployTask.compressSetPublishParam(authParam);
        return deployTask;
    }

    /**
     * 筛选需要授权给系统管理员的语句,以分类到格式返回
     *
     * @param needAuthorizeStatements 指标列表
     * @return 授权后的系统管理员对象的语句列表
     */
    List<JSONObject> filterNeedAuthSysStatementsToClassification(List<JSONObject> needAuthorizeStatements) {
        return needAuthorizeStatements.stream().map(data -> {
            JSONObject jsonObject = new JSONObject();
            // The node's code becomes the id; top-level classification and other nodes carry no
            // parentId, so their entry's parentId is null.
            jsonObject.put("id", data.getString("code"));
            jsonObject.put("name", data.getString("name"));
            jsonObject.put("parentId", data.getString("parentId"));
            jsonObject.put("lang", data.getJSONObject("lang"));
            jsonObject.put("moduleId", getIamModuleId());
            return jsonObject;
        }).collect(Collectors.toList());
    }

    @Override
    DeployTask createSwitchTask(DeployParamV3 deployParam) {
        if (deployParam.getEnvServiceId().equals("HuaweiProd")) { // HuaweiProd环境不执行
            return null;
        }

        ApplicationData applicationData = deployParam.getApplicationDataList().get(0);
        Env env = getPublishEnv(applicationData.getApplication(), deployParam.getEnvServiceId());
        // The switch relies on entries recorded by an earlier deploy for this application and
        // publish environment; none recorded means no task.
        List<DeployParamRecord> recordList = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "needAuthorizeClassificationData", null);
        if (recordList.isEmpty()) {
            return null;
        }
        List<DeployParamRecord> applications = deployServiceV4.queryDeployParamRecords(applicationData.getApplication(), env.getEnv(), "application", null);
        // Assumes an application record exists; an empty result would throw on get(0).
        JSONObject appJson = applications.get(0).getValue();
        Boolean commonApp = appJson.getBoolean("commonApp");
        DeployTask deployTask = initSwitchTask(deployParam);
        AuthParam authParam = new AuthParam();
        // Tenant id and token are taken from the current thread's user when the task is built, not
        // when it runs.
        AthenaUser user = AthenaUserLocal.getUser();
        List<JSONObject> assignmentList = recordList.stream().map(DeployParamRecord::getValue).collect(Collectors.toList());
        authParam.setCommonApp(commonApp);
        GmcUpdateParam gmcUpdateParam = new GmcUpdateParam()
                .setTenantId(user.getTenantId())
                .setAssignmentList(assignmentList)
                .setToken(user.getToken())
                .setApplication(applicationData.getApplication())
                .setEnv(deployParam.getEnv())
                .setAppJson(appJson);
        authParam.setGmcUpdateParam(gmcUpdateParam);
        deployTask.compressSetPublishParam(authParam);
        return deployTask;
    }

    @Override
    DeployTaskTypeEnum getDeployType() {
        return DeployTaskTypeEnum.AGILE_DATA_CLASSIFICATION_AUTH;
    }

    @Override
    SwitchTaskTypeEnum getSwitchType() {
        return SwitchTaskTypeEnum.AGILE_DATA_CLASSIFICATION_AUTH;
    }

    @Override
    String getIamModuleId() {
        // Module id passed to standardStatementAuthParam and written into every admin entry.
        return "classification";
    }


    @Override
    protected void doDeployExecute(DeployTask task) {
        log.info("ClassificationAuthTask executing");
        AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AuthParam>() {
        });

        // IAM勾选需按照分类树的顺序一层层勾选，因此先按层级排序
        List<IamAssignmentAuthorizeParam> sorted = sortByLayer(authParam.getIamAssignmentAuthorizeParams());
        // The sorted list replaces the original, so the assignment call below sees parents before
        // their children.
        authParam.setIamAssignmentAuthorizeParams(sorted);

        //IAM分配授权
        iamAssignmentAuthorize(task, authParam);
        //IAM添加策略
        iamAddPolicy(task, authParam);

        // Recording happens only after both IAM calls return, so a failure in either leaves no
        // newly recorded classification data for the switch.
        deployServiceV4.recordLatestDeployParam(task.getApplication(), authParam.getEnv(), task.getCompileDataCode(), "needAuthorizeClassificationData", authParam.getNeedAuthorizeSys());
    }

    @Override
    protected void doSwitchExecute(DeployTask task) {
        log.info("ClassificationAuthTask executing");
        AuthParam authParam = task.decompressGetPublishParam(new TypeReference<AuthParam>() {
        });
        GmcUpdateParam gmcUpdateParam = authParam.getGmcUpdateParam();
        // Sends all recorded entries with the application JSON in one update.
        backendApiHelper.updateGmcMoudle(gmcUpdateParam);
    }



    /**
     * 处理 triggerList 转换为新的触发器列表
     * <p>
     * 功能描述: 根据分类构建树形结构的触发器数据，包括分类节点、指标/场景子节点和"其他"分类
     * </p>
     * @param triggerList : 触发器列表，包含所有需要处理的触发器
     * @param classificationList : 分类列表，定义触发器的分类关系
     * @return List<JSONObject> : 转换后的新触发器列表，包含分类节点和触发器节点
     */
    private static List<JSONObject> processTriggerAndClassification(List<JSONObject> triggerList, List<JSONObject> classificationList) {
        // 将触发器列表转换为映射，便于快速查找
        Map<String, JSONObject> triggerMap = triggerList.stream()
                .collect(Collectors.toMap(t -> t.getString("code"), Function.identity()));

        /*
        1. 按预设分类顺序处理
        2. 动态添加在"其他"分类下的数据
        */
        Set<String> usedTriggerCodes = new HashSet<>();
        // Duplicate trigger codes would make the toMap above throw IllegalStateException, so codes
        // must be unique among the filtered triggers.
        List<JSONObject> newTriggerList = new ArrayList<>();

        // 阶段 1：插入分类中的触发器
        newTriggerList.addAll(
                classificationList.stream()
                        .flatMap(classification -> {
                            // Each classification contributes, in order, its own node, its metric
                            // and scene child nodes, then its related trigger copies; code A gives
                            // A, A.metric, A.scene, then triggers with parentId A.metric or
                            // A.scene.
                            List<JSONObject> group = new ArrayList<>();
                            String classCode = classification.getString("code");
                            String className = classification.getString("name");

                            // 添加分类节点
                            group.add(createNode(classCode, className));
                            // 添加指标和场景子分类
                            group.add(createChildNode(classCode, "metric", "指标"));
                            // Both child nodes are added even when the classification relates no
                            // triggers of that type.
                            group.add(createChildNode(classCode, "scene", "场景"));

                            // 处理关联触发器
                            processRelTriggers(classification, "relMetric", "metric", classCode, triggerMap, usedTriggerCodes, group);
                            // A trigger listed under two classifications is copied into each;
                            // usedTriggerCodes only notes that it was placed at least once.
                            processRelTriggers(classification, "relScene", "scene", classCode, triggerMap, usedTriggerCodes, group);

                            return group.stream();
                        }).collect(Collectors.toList())
        );

        // 阶段 2：动态添加“其他”分类下的数据
        boolean hasUnclassified = triggerList.stream()
                .map(trigger -> trigger.getString("code"))
                .anyMatch(code -> !usedTriggerCodes.contains(code));

        // The other group appears only if some trigger was never placed; with triggers T1 and T2
        // where only T1 is related, T2 lands under other.metric or other.scene.
        if (hasUnclassified) {
            newTriggerList.add(createNode("other", "其他"));
            newTriggerList.add(createChildNode("other", "metric", "指标"));
            newTriggerList.add(createChildNode("other", "scene", "场景"));

            for (JSONObject trigger : triggerList) {
                String code = trigger.getString("code");
                if (!usedTriggerCodes.contains(code)) {
                    String viewType = trigger.getString("viewType");
                    // After the earlier filter, viewType is metric or scene, so the parent is
                    // other.metric or other.scene, matching the child codes just added.
                    String parentId = "other." + viewType;
                    JSONObject copy = new JSONObject(trigger);
                    copy.put("parentId", parentId);
                    newTriggerList.add(copy);
                }
            }
        }

        return newTriggerList;
    }

    /**
     * 创建分类节点
     * <p>
     * 功能描述: 构建一个包含code和name的JSONObject作为分类节点
     * </p>
     */
    private static JSONObject createNode(String code, String name) {
        JSONObject obj = new JSONObject();
        obj.put("code", code);
        obj.put("name", name);
        return obj;
    }

    /**
     * 创建子分类节点
     * <p>
     * 功能描述: 构建一个包含code、name和parentId的JSONObject作为子分类节点
     * </p>
     */
    private static JSONObject createChildNode(String parentCode, String suffix, String name) {
        JSONObject obj = new JSONObject();
        // The code joins parent and suffix with a dot, the same form processRelTriggers and the
        // other group use for a trigger's parentId.
        obj.put("code", parentCode + "." + suffix);
        obj.put("name", name);
        obj.put("parentId", parentCode);
        return obj;
    }

    /**
     * 处理关联触发器
     * <p>
     * 功能描述: 根据分类的关联键值（relKey）获取对应的触发器代码，并将它们转换为触发器节点，
     * 并标记为已使用。
     * </p>
     * @param classification : 分类对象，包含触发器的关联信息
     * @param relKey : 关联键值，指定要处理的关联类型（如"relMetric"或"relScene"）
     * @param viewType : 视图类型（如"metric"或"scene"）
     * @param classCode : 分类代码
     * @param triggerMap : 触发器映射表，用于根据代码查找触发器对象
     * @param usedTriggerCodes : 已使用的触发器代码集合，用于跟踪哪些触发器已被分配到分类下
     * @param outputList : 输出列表，处理后的触发器节点将被添加到此列表中
     */
    private static void processRelTriggers(
            JSONObject classification,
            String relKey,
            String viewType,
            String classCode,
            Map<String, JSONObject> triggerMap,
            Set<String> usedTriggerCodes,
            List<JSONObject> outputList
    ) {
        JSONArray relArray = classification.getJSONArray(relKey);
        // A missing or empty relation array adds nothing for that view type.
        if (relArray == null || relArray.isEmpty()) {
            return;
        }

        List<String> relCodes = relArray.toJavaList(String.class);
        String parentId = classCode + "." + viewType;

        for (String code : relCodes) {
            // Related codes with no matching trigger, such as ones dropped by the filter, are
            // skipped and not marked as used.
            JSONObject trigger = triggerMap.get(code);
            if (trigger != null) {
                // The trigger's entries are copied into a new HashMap first, so setting parentId
                // does not touch the shared trigger, which may be copied again under another
                // classification.
                JSONObject copy = new JSONObject(new HashMap<>(trigger));
                copy.put("parentId", parentId); // 设置父节点
                outputList.add(copy);           // 添加到输出
                usedTriggerCodes.add(code);     // 标记已使用
            }
        }
    }


    /**
     * 按分类树层级排序，IAM勾选需按照分类树的顺序一层层勾选
     *
     * @param list 参数列表
     * @return 排序后的列表，入参为空时返回空列表
     */
    public static List<IamAssignmentAuthorizeParam> sortByLayer(List<IamAssignmentAuthorizeParam> list) {
        // Null or empty input returns an immutable empty list.
        if (list == null || list.isEmpty()) return Collections.emptyList();

        // 构建 code -> 节点映射表
        Map<String, IamAssignmentAuthorizeParam> codeToParam = new HashMap<>();
        for (IamAssignmentAuthorizeParam param : list) {
            String code = param.getAssignment().getString("code");
            // If two params share a code, the later one wins in the lookup map.
            codeToParam.put(code, param);
        }

        // 计算每个节点的层级
        Map<IamAssignmentAuthorizeParam, Integer> levelMap = new HashMap<>();
        for (IamAssignmentAuthorizeParam param : list) {
            int level = 0;
            String parentId = param.getAssignment().getString("parentId");
            // Level counts the parent links followed: a classification node is 0, A.metric is 1,
            // and a trigger under A.metric is 2; a parentId absent from the list still adds one
            // level and stops the walk.
            while (parentId != null) {
                level++;
                IamAssignmentAuthorizeParam parent = codeToParam.get(parentId);
                if (parent == null) break;
                parentId = parent.getAssignment().getString("parentId");
            }
            // Params are then ordered by level, then codes containing other (any case) after the
            // rest, then by code string; at level 1 this gives A.metric, A.scene, other.metric.
            levelMap.put(param, level);
        }

        // 按层级排序，层级相同时"其他"类排后，再按 code 字典序排
        return list.stream()
                .sorted(Comparator
                        .<IamAssignmentAuthorizeParam>comparingInt(levelMap::get)
                        .thenComparing(p -> isOtherType(p.getAssignment().getString("code")) ? 1 : 0)
                        .thenComparing(p -> p.getAssignment().getString("code"))
                )
                .collect(Collectors.toList());
    }

    private static boolean isOtherType(String code) {
        // A case-insensitive substring match, so any code containing other anywhere counts.
        return code != null && code.toLowerCase().contains("other");
    }

}
