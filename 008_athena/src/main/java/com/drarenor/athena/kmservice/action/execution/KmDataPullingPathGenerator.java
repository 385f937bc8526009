/*
 * Builds the execution path for a root action: the set of actions whose outputs must feed its
 * request parameters, plus their metadata. Generate stores the root id and calls
 * TryGenerateAction. That method loads an action with QueryAndPutCurrentAction, then matches the
 * action's parameter paths against graph dependency records (field, entity, switch and data-field
 * maps) and against caller-supplied parameter names, recursing into source actions. Success is
 * judged by counting satisfied paths against the leaf count from levelTraverseParamFieldsHandler,
 * or by finding all required paths; failed non-root actions are removed again. The actions,
 * actionMetadatas and visitedActionIds maps and rootAction are instance state shared by the whole
 * recursion, so Generate must be the entry point.
 */
package com.drarenor.athena.kmservice.action.execution;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.kg.action.ActionLabel;
import com.drarenor.athena.kg.dto.DataEntityDependencyAndMapsDTO;
import com.drarenor.athena.kg.dto.DataFieldAndMapsDTO;
import com.drarenor.athena.kg.dto.DependencyAndMapsDTO;
import com.drarenor.athena.kg.dto.EntityDependencyDTO;
import com.drarenor.athena.kg.dto.SwitchDependencyAndMapsDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionParamDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionPathDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionParamTypeEnum;
import com.drarenor.athena.kmservice.action.execution.model.ActionRequestDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ApiDataFieldDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.CaseBranchDTO;
import com.drarenor.athena.kmservice.action.execution.model.CasePullingActionExecutionParamDTO;
import com.drarenor.athena.kmservice.action.execution.model.FieldHanderDTO;
import com.drarenor.athena.kmservice.action.execution.model.MultiPathActionExecutionParamDTO;
import com.drarenor.athena.kmservice.action.execution.model.PullingActionExecutionParamDTO;
import com.drarenor.athena.kmservice.action.metadata.KmActionClient;
import com.drarenor.athena.kmservice.cache.old.Cache;
import com.drarenor.athena.kmservice.utils.I18nUtils;
import com.drarenor.athena.kmservice.utils.MergeUtil;
import com.drarenor.athena.repository.neo4j.ActionRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * generate pulling path through dependency and maps between actions stored in neo4j
 * 
 */
@Service
@Scope("prototype")
public class KmDataPullingPathGenerator {
    /**
     * Source of every graph query used here: action labels, field, entity, switch and data-field
     * dependency records, and which actions require a field.
     */
    @Autowired(required = false)
    private ActionRepository actionRepository;

	/**
	 * Turns a matched action's property map into the metadata and execution DTOs stored in
	 * actionMetadatas and actions.
	 */
	@Autowired
    private KmActionClient actionClient;

    // 定义最大递归的层级
    private static final int MAX_ENTITY_FIELD_LEVEL = 3;

    // source actions for param fields to construct action chain
    private HashMap<String, ActionExecutionDTO> actions = new HashMap<>();
    // meta data for each of source action, record of actions metadata which can record those paramsFound in params fields
    private HashMap<String, ActionDefinitionDTO> actionMetadatas = new HashMap<>();
    // use bool for pulling fulfillment check
    private HashMap<String, Boolean> visitedActionIds = new HashMap<>();
    // rootAction
    private String rootAction ="";

    /**
     * Results are cached under a key built from all four arguments for 24*60*60 = 86400 seconds.
     * rootAction is set before recursion because TryGenerateAction compares against it: it keeps
     * the root's params even when the root is not fulfilled, and it never removes the root during
     * cleanup. The returned lists are copies of the accumulated map values, so their order follows
     * HashMap iteration.
     */
    @Cache(key = "action:actionExecutionPath$0$1$2$3", namespace = "knowledgegraph", ttlSecs = 24*60*60)
    public ActionExecutionPathDTO Generate(String actionId, String tenantId, List<String> existingActionParamNames, String tenantVersion) throws Exception {
        rootAction = actionId;
        TryGenerateAction(actionId, tenantId, existingActionParamNames, tenantVersion);
        ActionExecutionPathDTO pathDTO = new ActionExecutionPathDTO();
        pathDTO.setActions(new ArrayList<>(actions.values()));
        pathDTO.setActionMetadatas(new ArrayList<>(actionMetadatas.values()));
        return pathDTO;
    }

    /**
     * Returns whether this action's parameters are satisfied well enough for it to act as a
     * pulling source. The false entry put on first visit works as an in-progress marker: a cycle
     * that comes back to this action gets false instead of recursing forever. A completed action
     * returns its stored result without querying again.
     */
    private boolean TryGenerateAction(String actionId, String tenantId, List<String> existingActionParamNames, String tenantVersion) throws Exception {
        if(visitedActionIds.containsKey(actionId)) {
            return visitedActionIds.get(actionId);
        }
        // 最开始放入一个actionid默认为false
        visitedActionIds.put(actionId, false);
        // Loads this action into actions and actionMetadatas and returns the tenant id stored on
        // the action itself. All later repository queries use that id rather than the caller's
        // tenantId.
        String actionTenantId = QueryAndPutCurrentAction(actionId, tenantId, tenantVersion);
        ActionExecutionDTO executionDTO = actions.get(actionId);
        ActionDefinitionDTO metadataDTO = actionMetadatas.get(actionId);
        // Params are rebuilt from scratch on every generation. Every branch below appends to this
        // list.
        executionDTO.setParams(new ArrayList<>());

        // Pulling action params just for action executions, won't include in metadata params
        // paramsPulling for this execution, top level could be empty due to all pulling params were trimmed
        List<String> processedPullingSourceActionIds = new ArrayList<>();
        List<PullingActionExecutionParamDTO> processedPullingParams = new ArrayList<>();
        LevelMapping levelMapping = new LevelMapping();
        // 过滤掉 原本已经有实体实体属性映射对象的
        List<DependencyAndMapsDTO> queryResults = actionRepository.queryDependencyAndMaps(actionId, actionTenantId, tenantVersion);
        //滤掉 有实体实体属性 数据pulling到达同一个目标字段的映射关系
        List<DataEntityDependencyAndMapsDTO> queryEntityResults = actionRepository.queryDataEntityDependencyAndMaps(actionId, actionTenantId, tenantVersion);
        // Collects the source actions that entity dependency records already cover, so plain field
        // records from those actions can be dropped.
        List<String> queryEntitySourceActionIds = queryEntityResults.parallelStream().map(item -> item.getSourceActionId()).collect(Collectors.toList());
        int originalPullingParamSize = queryResults.size();
        // Drops plain field records whose source action also appears in the entity results, which
        // prevents double mapping. For example, 5 records of which 2 share an entity source leave
        // 3 records and give filteredPullingParamSize = 2. That count is later added to the
        // satisfied total as if those targets were met.
        queryResults = queryResults.stream().filter(item -> !queryEntitySourceActionIds.contains(item.getSourceActionId())).collect(Collectors.toList());
        int filteredPullingParamSize = originalPullingParamSize - queryResults.size();
        //添加 有case 为目标字段的映射关系
        List<SwitchDependencyAndMapsDTO> querySwitchResults = actionRepository.querySwitchDependencyAndMaps(actionId, actionTenantId, tenantVersion);
        // Groups switch records by target path. Each group becomes at most one CASE param with one
        // branch per record.
        Map<String, List<SwitchDependencyAndMapsDTO>> querySwitchResultGroups = querySwitchResults.stream().collect(Collectors.groupingBy(SwitchDependencyAndMapsDTO::getTargetFieldPath));
        Set<String> paramsFoundDependency = new HashSet<>();
        //pulling串起来的参数
        Set<String> paramsPullingFoundDependency = new HashSet<>();
        for (DependencyAndMapsDTO record : queryResults) {

            // Records missing a target path, a source path, a source action id or labels are
            // skipped before any string handling.
            if (StringUtils.isEmpty(record.getTargetFieldPath()) ||
                    StringUtils.isEmpty(record.getSourceFieldPath()) ||
                    StringUtils.isEmpty(record.getSourceActionId()) ||
                    CollectionUtils.isEmpty(record.getSourceActionLabels())) {
                // invalid record, will ignore. supposed not to happen.
                continue;
            }

            //目标字段完整路径
            String targetFieldPath = record.getTargetFieldPath();
            //来源字段路径
            String sourceFieldPath = record.getSourceFieldPath();
            //来源actionId
            String sourceActionId = record.getSourceActionId();
            //来源actionLabel
            List<String> sourceActionLabels = record.getSourceActionLabels();

            // Takes the last dotted segment, e.g. "order.items.qty" gives "qty". With no dot,
            // lastIndexOf returns -1 and the whole path is kept.
            String targetFieldName = targetFieldPath.substring(targetFieldPath.lastIndexOf(".") + 1);
            //如果在对外开放的接口中包含此参数
            if (existingActionParamNames.contains(targetFieldName) || existingActionParamNames.contains(targetFieldPath)) {
                // 如果target被满足了 不需要任何操作
                if (paramsFoundDependency.contains(targetFieldPath)) {
                    // The first record that satisfies a target wins, and later records for the
                    // same path are ignored.
                    continue;
                }
                // 如果sourceAction确定成功了 直接pulling到当前id参数里去，否则取对外参数
                if (StringUtils.isNotEmpty(sourceFieldPath) && TryGenerateAction(sourceActionId, tenantId, existingActionParamNames, tenantVersion)) {
                    // When the source action can itself be generated, the value is pulled from it
                    // even though the caller also supplies this name, so an upstream action takes
                    // priority over the external parameter.
                    paramsFoundDependency.add(targetFieldPath);
                    PullingActionExecutionParamDTO paramDTO = new PullingActionExecutionParamDTO();
                    paramDTO.setType(ActionParamTypeEnum.PULLING);
                    // 拿到pulling的value
                    paramDTO.setValue("$." + sourceFieldPath);
                    // Names and values use a "$." prefix so they address a path from the root of
                    // the data.
                    paramDTO.setName("$." + targetFieldPath);
                    paramDTO.setSource(sourceActionId);
                    // Every pulling or param mapping is also registered in levelMapping. The
                    // entries it generates are appended to the params only once the action
                    // succeeds.
                    levelMapping.putPulling(sourceActionId, "$." + targetFieldPath,"$." + sourceFieldPath);
                    // 将当前paramDTO放到当前actionId中
                    executionDTO.getParams().add(paramDTO);
                } else {
                    // Fallback when the source action fails: the target is read from the caller's
                    // own parameters instead.
                    paramsFoundDependency.add(targetFieldPath);
                    ActionExecutionParamDTO paramDTO = new ActionExecutionParamDTO();
                    paramDTO.setType(ActionParamTypeEnum.PARAM);
                    paramDTO.setValue("$." + sourceFieldPath);
                    paramDTO.setName("$." + targetFieldPath);
                    // 拿到字段路径的path
                    if (existingActionParamNames.contains(targetFieldName)) {
                        // The bare field name is preferred when the caller supplies it. Otherwise
                        // the full target path is used, since the enclosing check guarantees one
                        // of the two is present.
                        paramDTO.setValue("$." + targetFieldName);
                    } else {
                        paramDTO.setValue("$." + targetFieldPath);
                    }
                    // Registers the external-parameter mapping with the caller's names so
                    // levelMapping can build the matching entries.
                    levelMapping.put(existingActionParamNames, targetFieldPath);
                    executionDTO.getParams().add(paramDTO);
                }
            } else { // case: 当前数据对象的参数不在对外服务的参数里 定义pulling
                // queryResults here won't include pulling actions which have been defined as entity action
                // not acquire from outside and still haven't been filled
                if (!effectiveAction(sourceActionLabels) || paramsFoundDependency.contains(targetFieldPath)) { // field pulling without effective action and without dependency relationship
                    // Only sources whose labels pass effectiveAction can be pulled from, and a
                    // target already satisfied as a parameter is not pulled again.
                    continue;
                }
                // 如果sourceAction在生成过程中成功了 说明找到了依赖
                if (TryGenerateAction(sourceActionId, tenantId, existingActionParamNames, tenantVersion)) {
                    // Pulled targets are tracked apart from paramsFoundDependency, but both sets
                    // count toward success. The param itself is held in processedPullingParams
                    // until success, where same-name entries are merged into MULTIPATH.
                    paramsPullingFoundDependency.add(targetFieldPath);
                    PullingActionExecutionParamDTO pullingParamDTO = new PullingActionExecutionParamDTO();
                    pullingParamDTO.setType(ActionParamTypeEnum.PULLING);
                    pullingParamDTO.setSource(sourceActionId);
                    pullingParamDTO.setValue("$." + sourceFieldPath);
                    pullingParamDTO.setName("$." + targetFieldPath);
                    processedPullingParams.add(pullingParamDTO);
                    if(!visitedActionIds.containsKey(actionId)) {
                        processedPullingSourceActionIds.add(sourceActionId);
                    }
                    // Registers the pulling source so levelMapping can relate the target path to
                    // the source path on that action.
                    levelMapping.putPulling(sourceActionId, "$." + targetFieldPath,"$." + sourceFieldPath);
                }
            }
        }

        // Entity records are keyed by plain target and source names, not dotted paths, so they are
        // matched against the caller's names directly.
        for (DataEntityDependencyAndMapsDTO record : queryEntityResults) {
            String targetName = record.getTargetName();
            String sourceName = record.getSourceName();
            String sourceActionId = record.getSourceActionId();
            List<String> sourceActionLabels = record.getSourceActionLabels();

            // An entity target the caller supplies and that is not yet satisfied is read straight
            // from the caller's parameter of the same name.
            if (existingActionParamNames.contains(targetName) && !paramsFoundDependency.contains(targetName)) {
                // 如果target在参数列表中可以找到 并且还没有被满足过
                paramsFoundDependency.add(targetName);
                ActionExecutionParamDTO paramDTO = new ActionExecutionParamDTO();
                paramDTO.setType(ActionParamTypeEnum.PARAM);
                paramDTO.setName("$." + targetName);
                paramDTO.setValue("$." + targetName);
                levelMapping.put(existingActionParamNames, targetName);
                executionDTO.getParams().add(paramDTO);
            } else {
                // Same filter as the field loop: only effective source actions, and never a target
                // that is already satisfied.
                if (!effectiveAction(sourceActionLabels) || paramsFoundDependency.contains(targetName)) { // field pulling without effective action and without dependency relationship
                    continue;
                }
                // 如果sourceAction在生成过程中成功了 说明找到了依赖
                if (TryGenerateAction(sourceActionId, tenantId, existingActionParamNames, tenantVersion)) {
                    // The entity target is pulled from the source action's field of the given
                    // source name once that action has been generated successfully.
                    paramsPullingFoundDependency.add(targetName);
                    PullingActionExecutionParamDTO pullingParamDTO = new PullingActionExecutionParamDTO();
                    pullingParamDTO.setType(ActionParamTypeEnum.PULLING);
                    pullingParamDTO.setSource(sourceActionId);
                    pullingParamDTO.setValue("$." + sourceName);
                    pullingParamDTO.setName("$." + targetName);
                    processedPullingParams.add(pullingParamDTO);
                    if(!visitedActionIds.containsKey(actionId)) {
                        processedPullingSourceActionIds.add(sourceActionId);
                    }
                    // Registers the entity pulling with levelMapping, using the "$."-prefixed
                    // names.
                    levelMapping.putPulling( sourceActionId, "$." + targetName,"$." + sourceName);
                }
            }
        }

        // Each group yields one CASE param whose branches choose a source action by a switch
        // value. When the caller supplies the target, a plain PARAM is used instead.
        for (Map.Entry<String, List<SwitchDependencyAndMapsDTO>> targetEntry : querySwitchResultGroups.entrySet()) {
            List<SwitchDependencyAndMapsDTO> targetSwitchList = targetEntry.getValue();
            //case对象字段名称
            String targetFieldPath = targetEntry.getKey();
            //case对象参数名称
            String targetFieldName = targetFieldPath.substring(targetFieldPath.lastIndexOf(".") + 1);
            //pulling的指定字段
            String boxPullingPath = targetSwitchList.get(0).getBoxPullingPath();
            //pulling的指定actionId
            String boxPullingActionId = targetSwitchList.get(0).getBoxPullingActionId();
            // Because && binds tighter than ||, this reads as "the caller supplies neither name
            // nor path" OR "already satisfied". The satisfied case is handled first and skipped.
            if (!existingActionParamNames.contains(targetFieldName) && !existingActionParamNames.contains(targetFieldPath)
                    || paramsFoundDependency.contains(targetFieldPath)) { // 不在对外参数中时走case pulling
                // A target already satisfied by the field or entity loops keeps that param, and no
                // case param is added.
                if (paramsFoundDependency.contains(targetFieldPath)) {
                    // 已经处理过了没用必要在处理 直接结束即可
                    continue;
                }
                if (!paramsFoundDependency.contains(targetFieldPath)) {
                    // 当没有依赖的处理方式
                    paramsFoundDependency.add(targetFieldPath);
                    // The case input pulls the selector value from the box action. Each branch
                    // compares it with a constant switch name and pulls from that branch's source
                    // field.
                    CasePullingActionExecutionParamDTO casePullingParamDTO = new CasePullingActionExecutionParamDTO();
                    casePullingParamDTO.setType(ActionParamTypeEnum.CASE);
                    // 赋值name
                    casePullingParamDTO.setName(targetFieldPath);
                    // 生成casePullingParamDTO内部的caseInput 和 caseBranches
                    Map<String, Object> caseInput = new HashMap<>(4);
                    caseInput.put("source", boxPullingActionId);
                    caseInput.put("type", ActionParamTypeEnum.PULLING);
                    caseInput.put("value", boxPullingPath);
                    casePullingParamDTO.setCaseInput(caseInput);
                    // Generates the box action so it joins the path. Its success or failure does
                    // not change this case param.
                    TryGenerateAction(boxPullingActionId, tenantId, existingActionParamNames, tenantVersion);
//                  推进case的逻辑
                    List<CaseBranchDTO> caseBranchDTOS = new ArrayList<>();
                    for (int i = 0; i < targetSwitchList.size(); i++) {
                        SwitchDependencyAndMapsDTO targetRoute = targetSwitchList.get(i);
                        List<String> sourceActionLabels = targetRoute.getSourceActionLabels();
                        String switchName = targetRoute.getSwitchName();
                        String sourceActionId = targetRoute.getSourceActionId();
                        String sourceFieldPath = targetRoute.getSourceFieldPath();
                        // Only these three source labels may appear in a case branch. Any other
                        // label throws, which ends the whole generation, not just this action.
                        if (sourceActionLabels.contains("EspAction")
                                || sourceActionLabels.contains("FormulaAction")
                                || sourceActionLabels.contains("GetMechanismVariableAction")) {
                            //case只有这三种类型支持，目前先这么手写。
                        } else {
                            throw new DWBusinessException(I18nUtils.getValue("knowledgegraph.unsupportedData") + sourceActionId);
                        }
                        Map<String, Object> when = new HashMap<>(4);
                        when.put("value", switchName);
                        when.put("type", ActionParamTypeEnum.CONSTANT);
                        Map<String, Object> then = new HashMap<>(4);
                        then.put("source", sourceActionId);
                        then.put("type", ActionParamTypeEnum.PULLING);
                        then.put("value", sourceFieldPath);
                        CaseBranchDTO caseBranchDTO = new CaseBranchDTO();
                        caseBranchDTO.setWhen(when);
                        caseBranchDTO.setThen(then);
                        caseBranchDTOS.add(caseBranchDTO);
                        // Each branch's source action is generated so it appears in the path. Its
                        // result is not used to drop the branch.
                        TryGenerateAction(sourceActionId, tenantId, existingActionParamNames, tenantVersion);
                    }
                    casePullingParamDTO.setCaseBranches(caseBranchDTOS);
                    executionDTO.getParams().add(casePullingParamDTO);
                }

            } else {
                // The caller supplies the target, so it is mapped as a plain PARAM. Unlike the
                // other branches, name and value here carry no "$." prefix.
                paramsFoundDependency.add(targetFieldPath);
                ActionExecutionParamDTO paramDTO = new ActionExecutionParamDTO();
                paramDTO.setType(ActionParamTypeEnum.PARAM);
                paramDTO.setName(targetFieldPath);
                if (existingActionParamNames.contains(targetFieldName)) {
                    paramDTO.setValue(targetFieldName);
                } else {
                    paramDTO.setValue(targetFieldPath);
                }
                executionDTO.getParams().add(paramDTO);
            }
        }

        // Second pass over the action's own request definition. Any leaf path the caller supplies,
        // and that is still unsatisfied, becomes a PARAM.
        ActionRequestDefinitionDTO requestDefinitionDTO = metadataDTO.getRequest();
        for (ApiDataFieldDefinitionDTO definitionDTO : requestDefinitionDTO.getParameters()) {// foreach api参数定义中的参数
            // Returns dotted leaf paths, e.g. "order.items.qty", for this top-level parameter.
            List<String> fieldFullPaths = GetFieldFullPath(definitionDTO, null);// 获得该参数下的所有子参数所有层的name的list
            for (String fieldFullPath : fieldFullPaths) {
                // fieldName is the last dotted segment and targetFieldName is whatever follows the
                // last "#". For example, "order.item#qty" gives fieldName "item#qty" and
                // targetFieldName "qty".
                String fieldName = fieldFullPath.contains(".") ? fieldFullPath.substring(fieldFullPath.lastIndexOf(".") + 1) : fieldFullPath;
                // 单独存在targetName的变量
                String targetFieldName = fieldFullPath.contains("#") ? fieldFullPath.substring(fieldFullPath.lastIndexOf("#") + 1) : fieldFullPath;

                // Exact full-path match against the caller's names is tried first, then the last
                // segment, then the text after "#".
                if (existingActionParamNames.contains(fieldFullPath) && !paramsFoundDependency.contains(fieldFullPath)) {
                    //如果在地图参数列表里找 到了 则添加到执行参数中 填充为 $.+根参数.小参数。。。
                    paramsFoundDependency.add(fieldFullPath);
                    ActionExecutionParamDTO paramDTO = new ActionExecutionParamDTO();
                    paramDTO.setType(ActionParamTypeEnum.PARAM);
                    paramDTO.setName("$." + fieldFullPath);
                    paramDTO.setValue("$." + fieldFullPath);
                    levelMapping.put(existingActionParamNames, fieldFullPath);
                    executionDTO.getParams().add(paramDTO);
                } else if(existingActionParamNames.contains(fieldName) && !paramsFoundDependency.contains(fieldFullPath)){
                    //如果参数列表中存在末级字段名，则用末级字段名取数
                    paramsFoundDependency.add(fieldFullPath);
                    // The caller supplied only the leaf name, so the full target path is filled
                    // from that shorter name.
                    ActionExecutionParamDTO paramDTO = new ActionExecutionParamDTO();
                    paramDTO.setType(ActionParamTypeEnum.PARAM);
                    paramDTO.setName("$." + fieldFullPath);
                    paramDTO.setValue("$." + fieldName);
                    levelMapping.put(existingActionParamNames, fieldFullPath);
                    executionDTO.getParams().add(paramDTO);
                }else if(existingActionParamNames.contains(targetFieldName) && !paramsFoundDependency.contains(fieldFullPath) && !Objects.equals(true, effectiveActionParam(fieldFullPath, processedPullingParams))){
                    //如果 参数存在 但是 假带有带#目标类型参数， 则添加（用参数中的小标配置取数，目标类型取#后的值）。放入字段映射中
                    paramsFoundDependency.add(fieldFullPath);
                    // The "#" form is used only when no pulling param already targets "$." plus
                    // this path, so a pulling source wins over the external parameter.
                    ActionExecutionParamDTO paramDTO = new ActionExecutionParamDTO();
                    paramDTO.setType(ActionParamTypeEnum.PARAM);
                    paramDTO.setName("$." + fieldFullPath);
                    paramDTO.setValue("$." + targetFieldName);
                    // The mapping key is the text up to and including the first "." plus
                    // targetFieldName. "order.item#qty" gives "order.qty"; a path without a dot
                    // gives indexOf -1, substring(0,0) is "", and the key is just "qty".
                    levelMapping.put(existingActionParamNames, (StringUtils.isNotEmpty(fieldFullPath)?fieldFullPath.substring( 0, fieldFullPath.indexOf(".")+1):fieldFullPath)+targetFieldName);
                    executionDTO.getParams().add(paramDTO);
                }
                // Runs for every leaf as a last resort. It tries ever shorter suffixes of the path
                // against the caller's names and stops at once if the full path is already
                // satisfied.
                matchField(existingActionParamNames,paramsFoundDependency,fieldFullPath, levelMapping, executionDTO);
            }
        }

        // Counts leaf fields and collects the full paths of required leaves. Both feed the success
        // test below.
        FieldHanderDTO fieldHanderDTO = levelTraverseParamFieldsHandler(metadataDTO);
        int paramsCount = fieldHanderDTO.getCount();
        // The data-field map query runs only while fewer targets are satisfied than there are leaf
        // fields.
        if (paramsFoundDependency.size() + paramsPullingFoundDependency.size() < paramsCount) {
            List<DataFieldAndMapsDTO> queryEntityDependencyResults = actionRepository.queryDataFieldAndMaps(actionId, actionTenantId, tenantVersion);
            for (DataFieldAndMapsDTO record : queryEntityDependencyResults) {
                String targetFieldFullPath = record.getTargetFieldFullPath();
                String mapFieldFullPath = record.getMapFieldFullPath();
                String mapFieldName = record.getMapFieldName();
                // 判断上游没有记录拉取或关联
                if (!paramsFoundDependency.contains(targetFieldFullPath) && !paramsPullingFoundDependency.contains(targetFieldFullPath)) {
                    // 匹配上的对外参数名
                    String existingActionParamMatched = null;

                    // Lists the actions that require the mapped field. A caller parameter matches
                    // only if no action requires it or the root is one of them.
                    List<String> sourceIds = actionRepository.queryActionIdByRequiredField(String.valueOf(record.getMapFieldId()), actionTenantId, tenantVersion);
                    for (String existingActionParamName : existingActionParamNames) {
                        //数据中有"."字段
                        String paramName = existingActionParamName.contains(".") ? existingActionParamName.substring(existingActionParamName.lastIndexOf(".")+1) : existingActionParamName;
                        // The caller's name matches by last segment against the map field name, or
                        // by full string against the map field's full path. The first match in
                        // list order is taken.
                        if ((paramName.equals(mapFieldName) || existingActionParamName.equals(mapFieldFullPath)) && (CollectionUtils.isEmpty(sourceIds) || sourceIds.contains(rootAction))) {
                            existingActionParamMatched = existingActionParamName;
                            break;
                        }
                    }
                    if (existingActionParamMatched != null && !paramsFoundDependency.contains(targetFieldFullPath)) {
                        paramsFoundDependency.add(targetFieldFullPath);
                        ActionExecutionParamDTO paramDTO = new ActionExecutionParamDTO();
                        paramDTO.setType(ActionParamTypeEnum.PARAM);
                        // 拿到当前目标字段的name
                        paramDTO.setName("$." + targetFieldFullPath);
                        paramDTO.setValue("$." + existingActionParamMatched);
                        // Uses the single-name overload, since exactly one caller parameter was
                        // matched here.
                        levelMapping.put(existingActionParamMatched, targetFieldFullPath);
                        executionDTO.getParams().add(paramDTO);
                    }
                }
            }

        }

        // When the caller supplies a whole entity by its full path, the entity is passed through
        // as one PARAM.
        List<EntityDependencyDTO> entityDependencyDTOList = actionRepository.queryEntityDependency(actionId, actionTenantId, tenantVersion);
        for(EntityDependencyDTO entityDependencyDTO : entityDependencyDTOList){
            String entityFullPath = entityDependencyDTO.getTargetEntityFullPath();
            if (existingActionParamNames.contains(entityFullPath) && !paramsFoundDependency.contains(entityFullPath)) {
                paramsFoundDependency.add(entityFullPath);
                ActionExecutionParamDTO paramDTO = new ActionExecutionParamDTO();
                paramDTO.setType(ActionParamTypeEnum.PARAM);
                paramDTO.setName("$." + entityFullPath);
                paramDTO.setValue("$." + entityFullPath);
                levelMapping.put(existingActionParamNames, entityFullPath);
                executionDTO.getParams().add(paramDTO);
                // The entity adds one entry to paramsFoundDependency, so its remaining fields are
                // added here. An entity with 4 target fields adds 3, giving 4 in total toward
                // paramsCount.
                filteredPullingParamSize += entityDependencyDTO.getTargetFieldFullPaths().size() - 1;
            }
        }

        // Success means satisfied targets plus pulled targets plus the filtered and entity-covered
        // counts reach the leaf count. Example: 6 leaves, 3 found, 1 pulled, 2 filtered: 6 ≥ 6
        // succeeds.
        boolean pullingSucceeded = (paramsFoundDependency.size() + paramsPullingFoundDependency.size() + filteredPullingParamSize) >= paramsCount;

        // 数量不足时，所有必填参数都已找到关系也视为满足
        pullingSucceeded = pullingSucceeded ? true : hasFoundAllRequiredParams(paramsFoundDependency, paramsPullingFoundDependency, fieldHanderDTO.getRequiredFieldFullPathSet());

        // The root always gets its params assembled, even when unfulfilled, so Generate returns a
        // usable execution for it.
        if (pullingSucceeded || actionId.equals(rootAction)) {
            List<ActionExecutionParamDTO> levelMappings = levelMapping.generate();
            // Pulling params are grouped by target name. Two or more sources for one target become
            // a single MULTIPATH param holding every alternative; a single source is added as is.
            Map<String, List<PullingActionExecutionParamDTO>> afterGroupingPulling = processedPullingParams.stream().collect(Collectors.groupingBy(e -> e.getName()));
            for (Map.Entry<String, List<PullingActionExecutionParamDTO>> entry : afterGroupingPulling.entrySet()) {
                if (entry.getValue().size() > 1) {
                    MultiPathActionExecutionParamDTO multiPathActionExecutionParamDTO = new MultiPathActionExecutionParamDTO();
                    multiPathActionExecutionParamDTO.setName(entry.getKey());
                    multiPathActionExecutionParamDTO.setType(ActionParamTypeEnum.MULTIPATH);
                    multiPathActionExecutionParamDTO.setValues(entry.getValue());
                    executionDTO.getParams().add(multiPathActionExecutionParamDTO);
                } else {
                    executionDTO.getParams().addAll(entry.getValue());
                }
            }

            // Level-mapping entries are appended only when the action already has at least one
            // param.
            if (!CollectionUtils.isEmpty(executionDTO.getParams())) {
                executionDTO.getParams().addAll(levelMappings);
            }
            // Marks the action fulfilled so later lookups return true without querying the graph
            // again.
            visitedActionIds.replace(actionId, true);
        } else {
            // clear current action and its pulling source actions
            if(!actionId.equals(rootAction)) {
                // Cleanup after a failed non-root action: its recorded pulling sources are removed
                // from all three maps, except the root.
                for (String sourceActionId : processedPullingSourceActionIds) {
                    if(sourceActionId.equals(rootAction)) {
                        continue;
                    }
                    actions.remove(sourceActionId);
                    actionMetadatas.remove(sourceActionId);
                    visitedActionIds.remove(sourceActionId);
                }
                //如果当前id不是根节点 清除当前节点数据 回退 clear action, metadata and visitedActionIds
                actions.remove(actionId);
                // The failed action's execution and metadata are removed, but its visited entry
                // stays false, so later references fail fast instead of being generated again.
                actionMetadatas.remove(actionId);
                visitedActionIds.replace(actionId, false);
            }
        }
        return pullingSucceeded;
    }

    /**
     * Returns true if some pulling param's name equals "$." plus the given path. An empty or null
     * list gives false.
     */
    private boolean effectiveActionParam(String fieldFullPath, List<PullingActionExecutionParamDTO> processedPullingParams) {
        if(CollectionUtils.isEmpty(processedPullingParams)){
            return Boolean.FALSE;
        }
        for (PullingActionExecutionParamDTO pullingActionParam : processedPullingParams) {
            if(StringUtils.equals("$."+fieldFullPath,pullingActionParam.getName())){
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Strips the leading segment on each turn: "a.b.c" tries "a.b.c", then "b.c", then "c", and
     * ends at "" or as soon as the current suffix is already satisfied. On a match, the full path
     * is marked found and its value is read from the matched suffix.
     */
    private void matchField(List<String> existingActionParamNames, Set<String> paramsFoundDependency, String fieldFullPath, LevelMapping levelMapping, ActionExecutionDTO executionDTO) {
        if(StringUtils.isEmpty(fieldFullPath)){
            return;
        }
        String path = fieldFullPath ;
        while(StringUtils.isNotEmpty(path) && !paramsFoundDependency.contains(path)){
            if (existingActionParamNames.contains(path) && !paramsFoundDependency.contains(path)) {
                //如果在地图参数列表里找 到了 则添加到执行参数中 填充为 $.+根参数.小参数。。。
                paramsFoundDependency.add(fieldFullPath);
                ActionExecutionParamDTO paramDTO = new ActionExecutionParamDTO();
                paramDTO.setType(ActionParamTypeEnum.PARAM);
                paramDTO.setName("$." + fieldFullPath);
                paramDTO.setValue("$." + path);
                levelMapping.put(path, fieldFullPath);
                executionDTO.getParams().add(paramDTO);
                break;
            }
            path = StringUtils.substringAfter(path,".");
        }
    }

    /**
     * Depth-first walk that joins data names with ".". A field with null or empty children is a
     * leaf. For example, order{id, items{qty}} gives ["order.id", "order.items.qty"]. Pass null as
     * path for a top-level field.
     */
    private List<String> GetFieldFullPath(ApiDataFieldDefinitionDTO fieldDTO, String path) {
        String name = fieldDTO.getData_name();
        if (path != null) {
            name = path + "." + name;
        }
        List<String> fieldFullPaths = new ArrayList<>();
        if (fieldDTO.getField() == null || fieldDTO.getField().size() == 0) {
            fieldFullPaths.add(name);
        } else {
            for (ApiDataFieldDefinitionDTO detailField : fieldDTO.getField()) {
                fieldFullPaths.addAll(GetFieldFullPath(detailField, name));
            }
        }
        return fieldFullPaths;
    }

    /**
     * get actionAndLabels
     *
     * @param actionId
     * @param tenantId
     * @param tenantVersion
     * @return
     */
    public String QueryAndPutCurrentAction(String actionId, String tenantId, String tenantVersion) throws Exception {
        // Returns every label record for the action id. Duplicates with the same action id are
        // then reduced by source level through MergeUtil.
        List<ActionLabel> actionAndLabels = actionRepository.getActionAndLabels(actionId, tenantId, tenantVersion);
        //排除企业级 公有 默认有多个的label情况
        actionAndLabels = MergeUtil.excludeWithSameCode(actionAndLabels, actionLabel -> actionLabel.getAction().getActionId(), actionLabel -> actionLabel.getAction().getSourceLevel());
        // An unknown action aborts the whole generation with a DWException carrying the action and
        // tenant ids.
        if (actionAndLabels.isEmpty()) {
            throw new DWException("P.KG.500.0001", I18nUtils.getValue("knowledgegraph.actionNotFound", actionId, tenantId));
        }

        // Only the first remaining record is used for metadata and execution.
        ActionLabel actionLabel = actionAndLabels.get(0);
        // A JSON round trip turns the action object into a mutable map, so its tenantId can be
        // replaced without touching the stored action.
        Map<String, Object> actionMatched = JSONObject.parseObject(JSONObject.toJSONString(actionLabel.getAction()), Map.class);
        // The action's own tenant id is read before it is overwritten with the caller's. It is
        // returned for use in the later graph queries.
        String currentActionTenantId = MapUtil.getStr(actionMatched, "tenantId");
        actionMatched.put("tenantId", tenantId);
        List<String> actionLabels = actionLabel.getActionLabels();

        // Both maps are filled here, and TryGenerateAction reads them right after this returns.
        actionMetadatas.put(actionId, actionClient.doHandlerMetadata(actionLabels, actionMatched));
        actions.put(actionId, actionClient.doHandlerExecution(actionLabels, actionMatched));

        return currentActionTenantId;
    }

    /**
     * Removes every found path from the given set, which changes the caller's set in place.
     * Returns true when nothing required is left or the set was null or empty.
     */
    private boolean hasFoundAllRequiredParams(Set<String> paramsFoundDependency, Set<String> requiredFieldFullPathSet) {
        if (CollectionUtils.isEmpty(requiredFieldFullPathSet)) {
            return true;
        }
        Iterator<String> iterator = requiredFieldFullPathSet.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (paramsFoundDependency.contains(next)) {
                iterator.remove();
            }
        }
        return CollectionUtils.isEmpty(requiredFieldFullPathSet);
    }

    /**
     * dependent计算和pulling部分无所属 需要重新计算
     *
     * @param paramsFoundDependency
     * @param paramsPullingFoundDependency
     * @param requiredFieldFullPathSet
     * @return
     */
    private boolean hasFoundAllRequiredParams(Set<String> paramsFoundDependency, Set<String> paramsPullingFoundDependency, Set<String> requiredFieldFullPathSet) {
        // A null or empty required set counts as satisfied.
        if (CollectionUtils.isEmpty(requiredFieldFullPathSet)) {
            return true;
        }
        // Found and pulled paths are both removed from the required set in place, and any path
        // left over means some required field has no source.
        Iterator<String> iterator = requiredFieldFullPathSet.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (paramsFoundDependency.contains(next)) {
                iterator.remove();
            } else if (paramsPullingFoundDependency.contains(next)) {
                iterator.remove();
            }
        }
        // Example: required {"a", "b.c"}, found {"a"}, pulled {"b.c"}; both entries are removed
        // and the result is true.
        return CollectionUtils.isEmpty(requiredFieldFullPathSet);
    }

    /**
     * 利用层级遍历，计算Action.request.parameters  的叶子节点
     * @param metadataDTO
     * @return
     */
    private FieldHanderDTO levelTraverseParamFieldsHandler(ActionDefinitionDTO metadataDTO) {
        // Breadth-first walk over the request parameters. Object-typed fields are queued with
        // their dotted prefix, and other fields count as leaves. A leaf whose required flag equals
        // "true" in any letter case adds its prefixed path. For example, order(object){id
        // required, item(object){qty}} gives count 2 and required {"order.id"}.
        int count = 0;
        Set<String> requiredFieldFullPath = new HashSet<>();
        Map<String, String> prefixPathMap = new HashMap<>();
        Queue<ApiDataFieldDefinitionDTO> queue = new LinkedList<>();
        List<ApiDataFieldDefinitionDTO> parameters = metadataDTO.getRequest().getParameters();
        for (ApiDataFieldDefinitionDTO parameter : parameters) {
            if (parameter.getData_type().equals("object")) {
                queue.offer(parameter);
                prefixPathMap.put(parameter.getData_name(), parameter.getData_name() + ".");
            } else {
                count++;
                if (StringUtils.equalsIgnoreCase(parameter.getRequired(), "true")) {
                    requiredFieldFullPath.add(parameter.getData_name());
                }
            }
        }
        while (!queue.isEmpty()) {
            ApiDataFieldDefinitionDTO dto = queue.poll();
            // Prefixes are looked up by data name alone, and top-level objects get "name.". A
            // missing entry falls back to "", so the child path is just its name.
            String prefix = prefixPathMap.getOrDefault(dto.getData_name(), "");
            // An object with no field list adds nothing to the count.
            if (dto.getField() == null) {
                continue;
            }
            for (ApiDataFieldDefinitionDTO parameter : dto.getField()) {
                if (parameter.getData_type().equals("object")) {
                    queue.offer(parameter);
                    prefixPathMap.put(parameter.getData_name(), prefix + parameter.getData_name() + ".");
                } else {
                    count++;
                    if (StringUtils.equalsIgnoreCase(parameter.getRequired(), "true")) {
                        requiredFieldFullPath.add(prefix + parameter.getData_name());
                    }
                }
            }
        }
        return new FieldHanderDTO(count, requiredFieldFullPath);
    }

    /**
     * 利用层级遍历，计算Action.request.parameters  的叶子节点
     * @param metadataDTO
     * @return
     */
    private int levelTraverseParamFieldsCount(ActionDefinitionDTO metadataDTO) {
        // Computes the same breadth-first leaf count, without collecting required paths or
        // prefixes.
        int count = 0;
        Queue<ApiDataFieldDefinitionDTO> queue = new LinkedList<>();
        List<ApiDataFieldDefinitionDTO> parameters = metadataDTO.getRequest().getParameters();
        for (ApiDataFieldDefinitionDTO parameter : parameters) {
            if (parameter.getData_type().equals("object")) {
                queue.offer(parameter);
            } else {
                count++;
            }
        }
        while (!queue.isEmpty()) {
            ApiDataFieldDefinitionDTO dto = queue.poll();
            // Each queued object's children are visited in turn: nested objects are queued again
            // and every other field adds one.
            for (ApiDataFieldDefinitionDTO parameter : dto.getField()) {
                if (parameter.getData_type().equals("object")) {
                    queue.offer(parameter);
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * count metadata paramFields number (leaf fields)
     *
     * @param metadata
     * @return
     */
    private static int countParamFields(ActionDefinitionDTO metadata) {
        // Sums the recursive leaf counts of the top-level request parameters.
        int count = 0;
        ActionRequestDefinitionDTO request = metadata.getRequest();
        List<ApiDataFieldDefinitionDTO> parameters = request.getParameters();
        for (ApiDataFieldDefinitionDTO parameter : parameters) {
            count += countParamFields(parameter);
        }
        return count;
    }

    /**
     * count metadata paramFields number (leaf fields) recursive method
     *
     * @param field
     * @return
     */
    private static int countParamFields(ApiDataFieldDefinitionDTO field) {
        int count = 0;
        // An object field adds the leaf counts of its children, and any other type counts as
        // exactly 1.
        if (field.getData_type().equals("object")) { // have sub level
            for (ApiDataFieldDefinitionDTO parameter : field.getField()) {
                count += countParamFields(parameter);
            }
        } else {
            // leaf node
            count = 1;
        }
        return count;
    }

    /**
     * handle each action's source action labels with some label rules
     *
     * @param sourceActionLabels
     * @return
     */
    private boolean effectiveAction(List<String> sourceActionLabels) {
        // Returns true if any of the 19 listed labels is present. The list includes the three
        // labels the case branches accept, so every valid case source is also a valid pulling
        // source here.
        return sourceActionLabels.contains("EspAction")
                || sourceActionLabels.contains("FormulaAction")
                || sourceActionLabels.contains("GetMechanismVariableAction")
                || sourceActionLabels.contains("IamAction")
                || sourceActionLabels.contains("EocAction")
                || sourceActionLabels.contains("TaskDataGroupAction")
                || sourceActionLabels.contains("DataPullingAction")
                || sourceActionLabels.contains("StartServiceComposerAction")
                || sourceActionLabels.contains("StartDataEventAction")
                || sourceActionLabels.contains("TransformAction")
                || sourceActionLabels.contains("MicroTransformAction")
                || sourceActionLabels.contains("BmdGeneralAction")
                || sourceActionLabels.contains("BmdAction")
                || sourceActionLabels.contains("FormulacAction")
                || sourceActionLabels.contains("SQLAction")
                || sourceActionLabels.contains("MetricAction")
                || sourceActionLabels.contains("BmdApiAction")
                || sourceActionLabels.contains("InPutAction")
                || sourceActionLabels.contains("BizParamAction");
    }
}
