/*
 * Turns a decision ability into hook functions and an API call description for a page. Later, when
 * the API is called, it filters table rows through the ability's scenes. parse stores the decision
 * variable in the binding context and lets the hooks parser chosen for the first condition add its
 * functions. It then appends a request carrying the ability and the table's key fields, plus two
 * functions that share one parameter map. parseScene evaluates every scene through
 * parseSingleScene, which requires all conditions inside a group and takes the union of groups.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers.judgeBasis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.datamap.mechanism.MechanismHelpService;
import com.drarenor.athena.datamap.mechanism.convert.HookDynamicFunction;
import com.drarenor.athena.datamap.mechanism.convert.HooksInfo;
import com.drarenor.athena.datamap.mechanism.convert.MechanismParserFactory;
import com.drarenor.athena.datamap.mechanism.convert.parsers.hooks.HooksParser;
import com.drarenor.athena.datamap.mechanism.convert.parsers.rightCond.CustomFunctionParser;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.datamap.spi.DataMapKgService;
import com.drarenor.athena.datamap.utils.DataMapUtils;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.mechanism.bo.DecisionAbilityBO;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.common.MechanismEnum;
import com.drarenor.athena.mechanism.dto.MechanismApiInfoDTO;
import com.drarenor.athena.mechanism.widgets.config.DecisionScene;
import com.drarenor.athena.mechanism.widgets.config.DecisionTarget;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionGroup;
import com.jayway.jsonpath.JsonPath;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class ConditionParser implements JudgeBasisParser {

    private static final Logger log = LoggerFactory.getLogger(ConditionParser.class);

    @Autowired
    MechanismParserFactory mechanismParserFactory;

    @Autowired
    DataMapKgService dataMapKgService;

    @Autowired
    MechanismHelpService mechanismHelpService;

    @Autowired
    CustomFunctionParser customFunctionParser;

    @Override
    public boolean accept(String type) {
        // Handles both the primary and the high-grade condition types, compared
        // case-insensitively.
        return MechanismEnum.ConditionType.PRIMARY.getCode().equalsIgnoreCase(type) || MechanismEnum.ConditionType.HIGH_GRADE.getCode().equalsIgnoreCase(type);
    }

    @Override
    public void parse(MechanismAbility ability, PageView pageView, BindingContext context, HooksInfo hooksInfoAll){
        // 强转为决策型能力BO
        DecisionAbilityBO bo = (DecisionAbilityBO) ability;

        // Must happen before the hooks parser runs, because SelectorParser.parse reads this entry
        // to locate its layout.
        context.getMechanismVariables().put("hookSelectorInitDataFieldParam",bo.getVariable().getData_name());

        // With no scenes, nothing is added to hooksInfoAll at all.
        if (CollectionUtils.isEmpty(bo.getDecisionOption().getScenes())) {
            log.error("无场景数据，入参：{}", ability);
            return;
        }

        /**
         * 解析pageView，获取执行决策条件
          */

        //获取表格layoutId
        String layoutId = DataMapUtils.getTableLayoutId(pageView);
        //组装api动态函数prams所需数据
        Map<String, Object> apiInfo = new HashMap<>();
        Map<String, Object> paramsInfo = new HashMap<>();
        Map<String, Object> req = new HashMap<>();
        String tableDataKey = DataMapUtils.getTableDataKey(pageView);
        Object dataSourceTable = pageView.getDataSources().get(tableDataKey);
        // If the table's data key has no data source, the first data source in the map is used
        // instead; an empty map would throw at next().
        if(dataSourceTable==null){
            dataSourceTable = pageView.getDataSources().values().iterator().next();
        }
        // These are the table's key field names, reused below in both the API request and the call
        // parameters.
        Object dataKeys = JsonPath.read(dataSourceTable, "$.dataKeys");

        try {
            // Only the first condition of the first group of the first scene decides which hooks
            // parser is used.
            MechanismConditionConfig mechanismCondition = bo.getDecisionOption().getScenes().get(0).getCheck().getGroups().get(0).getConditions().get(0);
            //获取当前对应解析器
            HooksParser hooksParser = mechanismParserFactory.getHooksParserByConfig(mechanismCondition);

            if(null==hooksParser){
                log.error("ApiParser.parseScene 获取HooksParser失败，入参：{}", bo);
            }

            // Parameters are passed as null, so the chosen parser has to cope with that, as
            // SelectorParser does by creating a map.
            HooksInfo hooksInfo =  hooksParser.parse(mechanismCondition, context, pageView, null);

            hooksInfoAll.getDynamicFunctions().addAll(hooksInfo.getDynamicFunctions());
        } catch (Exception e) {
            log.error("解析pageView获取决策条件失败，参数scenes：{}", bo);
            // Any failure while choosing or running the hooks parser ends parse before the API
            // entry and the two call functions are added.
            return;
        }

        paramsInfo.put("api", "/mechanism/postQueryApiResult");
        paramsInfo.put("requestJson", new Object());
        paramsInfo.put("ability", ability);
        //高级组件类型
        paramsInfo.put("abilityType", "MechanismDecision");
        // dataKeys is serialized and reparsed to get a JSONArray of the key field names.
        paramsInfo.put("keyFieldNameList",JSONArray.parseArray(JSON.toJSONString(dataKeys)));
        paramsInfo.put("isNeedEsp", Boolean.FALSE);
        req.put("req",paramsInfo);
        apiInfo.put("params",req);
        apiInfo.put("type","api");

        // Appended to the shared list, so earlier entries remain. hookCallApiApiListParam below
        // references this whole list, not a copy.
        hooksInfoAll.getApiList().add(apiInfo);

        //组装-调用接口统一函数prams所需数据
        HashMap<String, Object> callApiParams = new HashMap<>();
        callApiParams.put("hookCallApiAppType", MechanismEnum.ConditionType.STANDARD.getCode());
        callApiParams.put("hookCallApiFieldParam", bo.getVariable().getData_name());
        callApiParams.put("hookCallApiApiListParam",hooksInfoAll.getApiList());
        callApiParams.put("hookCallApiKeyFieldNameList",JSONArray.parseArray(JSON.toJSONString(dataKeys)));
        callApiParams.put("hookCallApiTableDataKey",tableDataKey);

        // Both functions get the same callApiParams map and the table layout as source:
        // hookCallApi runs on gridReadyHook and hookCallParamPrepare on afterViewInitHook.
        hooksInfoAll.getDynamicFunctions().add(new HookDynamicFunction()
                .setFunctionName("hookCallApi")
                .setHookName("gridReadyHook")
                .setSourceId(layoutId)
                .setParameter(callApiParams));

        hooksInfoAll.getDynamicFunctions().add(new HookDynamicFunction()
                .setFunctionName("hookCallParamPrepare")
                .setHookName("afterViewInitHook")
                .setSourceId(layoutId)
                .setParameter(callApiParams));
    }

    public Object parseScene(MechanismApiInfoDTO apiInfoDTO) {

        // The ability arrives in the DTO in generic form and is converted to a DecisionAbilityBO
        // before its scenes are read.
        DecisionAbilityBO bo = mechanismHelpService.convert(apiInfoDTO.getAbility(), DecisionAbilityBO.class);
        if (CollectionUtils.isEmpty(bo.getDecisionOption().getScenes())) {
            log.error("无场景数据，入参：{}", apiInfoDTO);
            return null;
        }
        // Without table data there are no rows to filter, so null is returned, as it is for
        // missing scenes.
        if(ObjectUtils.isEmpty(apiInfoDTO.getTableData())) {
            log.error("无场表格数据，入参：{}", apiInfoDTO);
            return null;
        }
        JSONArray metaDataList = JSON.parseArray(JSON.toJSONString(apiInfoDTO.getTableData()));


        Map<String,Object> accordTableDataMap = new HashMap<>();

        // Scenes are processed in list order. Because results are merged by row key, a row
        // matching scenes 1 and 2 ends up with the targets of scene 2.
        for (int i = 1; i <= bo.getDecisionOption().getScenes().size(); i++){

            DecisionScene decisionScene = bo.getDecisionOption().getScenes().get(i-1);

            List<DecisionTarget> targets = decisionScene.getTargets();

            List<MechanismConditionGroup> groups = decisionScene.getCheck().getGroups();

            accordTableDataMap.putAll(parseSingleScene(groups,metaDataList,apiInfoDTO,targets));

        }

        // Returns only the matched-row objects, each holding key, field_value and row_data.
        return accordTableDataMap.values();
    }

    /**
     * 高阶条件调用api，apiInfoDTO有值，否则无值
     */
    public Map<String,Object> parseSingleScene(List<MechanismConditionGroup> groups, JSONArray metaDataList,MechanismApiInfoDTO apiInfoDTO,List<DecisionTarget> targets) {

        // Key field names come only from the DTO. In the condition-trigger call (null DTO), the
        // list stays empty and no row keys are built.
        LinkedList<String> keyFieldNameList = new LinkedList<>();
        if(apiInfoDTO != null){
            keyFieldNameList.addAll(apiInfoDTO.getKeyFieldNameList());
        }


        Map<String,Object> accordSceneDataMap = new HashMap<>();

        // Condition-trigger call with no groups: every row passes and is returned under list.
        if (apiInfoDTO == null && CollectionUtils.isEmpty(groups)) {
            accordSceneDataMap.put("list", metaDataList);
            return accordSceneDataMap;
        }

        JSONArray accordSceneDataArray = new JSONArray();
        // 组内条件必须同时满足，不同分组取并集
        for (int i = 0; i < groups.size(); i++){
            //同级分组条件
            List<MechanismConditionConfig> conditions = groups.get(i).getConditions();
            // Each group starts from all rows, and each condition narrows the survivors. For
            // example, with 10 rows, condition one keeps 4, condition two keeps 1 of those, and
            // the group yields 1.
            JSONArray accordDataArray = new JSONArray();
            accordDataArray.addAll(metaDataList);
            for(int j = 0; j<conditions.size();j++){
                MechanismConditionConfig conditionConfig = conditions.get(j);
                //高阶组件
                if(MechanismEnum.ConditionType.HIGH_GRADE.getCode().equalsIgnoreCase(conditionConfig.getType())){
                    //预解析左条件
                    customFunctionParser.preParseLeftCond(conditionConfig.getLeft(),accordDataArray);
                }
                //获取对应类型解析器
                String dataType = conditionConfig.getLeft().getData_type();
                // The field-type parser is chosen by the left operand's data type and returns the
                // rows that meet this condition.
                JSONArray tempAccordDataArray = mechanismParserFactory.getFieldTypeParserByConfig(dataType).parse(conditionConfig,accordDataArray);
                // Once a condition keeps no rows, the group is empty and its remaining conditions
                // are skipped.
                if(CollectionUtils.isEmpty(tempAccordDataArray)){
                    accordDataArray.clear();
                    break;
                }
                // The survivors become the working rows for the next condition.
                accordDataArray.clear();
                accordDataArray.addAll(tempAccordDataArray);
            }

            //仅 条件触发组件 走当前逻辑
            if (apiInfoDTO == null) {
                //不同级分组取并集
                accordSceneDataArray.addAll(accordDataArray);
                // In this path groups are joined by appending their rows; the advanced path below
                // joins them through the key map instead.
                continue;
            }
            //仅 高级组件 走当前逻辑
            if(!CollectionUtils.isEmpty(accordDataArray)){
                accordDataArray.stream().forEach(k -> {
                    // Reserialized so key fields can be read from any row object type.
                    JSONObject rowData = JSON.parseObject(JSON.toJSONString(k));
                    JSONObject accordRowData = new JSONObject();
                    JSONObject keyObj = new JSONObject();
                    accordRowData.put("key",keyObj);
                    accordRowData.put("field_value",targets);
                    accordRowData.put("row_data",k);
                    StringBuilder priKeyValue = new StringBuilder();
                    //由多个主键字段组合构造key
                    for (int n = 0; n < keyFieldNameList.size(); n++) {
                        keyObj.put(keyFieldNameList.get(n),rowData.get(keyFieldNameList.get(n)));
                        // The map key is the key field values appended in list order with no
                        // separator. For example, key fields order_no and seq with values A1 and 2
                        // give A12, so a row matched by several groups is stored once.
                        priKeyValue.append(rowData.get(keyFieldNameList.get(n)));
                    }
                    accordSceneDataMap.put(priKeyValue.toString(), accordRowData);
                });
            }
        }
        // 条件触发组件 走当前逻辑
        if(apiInfoDTO == null) {
            // The condition-trigger caller receives all matching rows of all groups under list.
            accordSceneDataMap.put("list", accordSceneDataArray);
        }

        return accordSceneDataMap;
    }

}
