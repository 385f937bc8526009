/*
 * Builds the page for data-uniformity exceptions. BuildRule assembles the form rules: a fixed rule
 * that limits the deal-type options, one gray-color rule per field that differs in the abnormal
 * data, and a connection rule on the deal type. BuildLayout takes the layout, page data, rules and
 * style from TaskSealingDataBuilder.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.builder.TaskSealingDataBuilder;
import com.drarenor.athena.uibot.constant.UiBotConstants;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataUniformityExceptionPageTemplate extends GeneralPageTemplate<TaskPageDefine> {
    private static final Logger log = LogManager.getLogger(DataUniformityExceptionPageTemplate.class);
    @Autowired
    TaskSealingDataBuilder pageBuilder;

    @Override
    public String supportKey() {
        return "webplatform-data-uniformity-" + UiBotConstants.DATA_UNIFORMITY_TYPE;
    }

    @Override
    protected void BuildRule(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm, QueryResultSet queryResultSet) {
        // path stays "" when there is no main query result, and every generated rule except the
        // fixed JSON one uses it.
        String path = "";
        //原始数据
        QueryResult queryResult = queryResultSet.getMainQueryResult();
        if (queryResult != null) {
            path = queryResultSet.getMainQueryResult().getDataSourceName();
        }
        List<Map<String, Object>> rules = new ArrayList<>();
        Map<String, Object> ruleMap = new HashMap<>();
        ruleMap.put("path", path);
        ruleMap.put("schema", "data_uniformity_dealType");
        ruleMap.put("key", "connection");
        // A condition of "true" makes the rule apply unconditionally once the string is parsed
        // into a map.
        String trigger = "{\"condition\":\"true\"}\n";
        ruleMap.put("trigger",JsonUtils.jsonToObject(trigger,Map.class));
        ruleMap.put("scope", "EDIT");
        ruleMap.put("relationIsLinkage", false);

        //操作类型放开
        String rulesJson = "{\"schema\":\"data_uniformity_dealType\",\"path\":\"inquiry_form_info\",\"key\":\"connection\",\"trigger\":{\"condition\":\"true\"},\"relationIsLinkage\":false,\"relations\":[{\"path\":\"data_uniformity_dealType\",\"operations\":[{\"name\":\"enableOptions\",\"type\":\"attribute\",\"script\":\"(()=>{let optType=currentControl.parent.value.optType;if(optType==='1'){return ['end']}else{return ['ignore','end']}})()\"}]}]}\n";
        Map<String, Object> rulesMap = JsonUtils.jsonToObject(rulesJson, Map.class);
        rules.add(rulesMap);

        // 添加差异字段颜色规则
        List<Map> abnormalData = executeContext.getAbnormalData();
        Map<String, Object> differentDatas = new HashMap<>();
        if(CollectionUtils.isNotEmpty(abnormalData)){
            // Rows without differentData are skipped, and each differentData value must be a Map.
            // Keys are merged across rows, so a field that differs in several rows yields a single
            // color rule.
            for(Map map :abnormalData){
                if(!map.containsKey("differentData")){
                    continue;
                }
                Map differentData = (Map)map.get("differentData");
                differentDatas.putAll(differentData);
            }
        }
        for(String diffDataKey : differentDatas.keySet()){
            Map<String, Object> ruleMap1 = getRules(path, diffDataKey);
            rules.add(ruleMap1);
        }
        //添加操作规则
        rules.add(ruleMap);
        dynamicForm.setRules(rules);
    }


    /**
     * Builds the color rule for one differing key. For example, key "qty" gives schema "new_qty",
     * which is gray when the row's optType is '1' and uncolored otherwise.
     */
    private Map<String, Object> getRules(String path, String diffDataKey) {
        Map<String, Object> ruleMap = Maps.newHashMap();
        ruleMap.put("path", path);
        ruleMap.put("schema", "new_"+diffDataKey);
        ruleMap.put("key", "color");
        ruleMap.put("condition","data.optType===\'1\'?\'gray\':\'\'");
        return ruleMap;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext , QueryResultSet queryResultSet, final TaskPageDefine pageDefine, final List<TaskPageDefine> pageDefines, final DynamicForm dynamicForm) {
        DynamicForm dynamicFormByTag = pageBuilder.createPage(executeContext, queryResultSet, pageDefine);
        dynamicForm.setLayout(dynamicFormByTag.getLayout());
        dynamicForm.setPageData(dynamicFormByTag.getPageData());
        // Rules and style are appended to the form's existing ones, so rules already set on
        // dynamicForm survive; layout and page data are replaced.
        dynamicForm.getRules().addAll(dynamicFormByTag.getRules());
        dynamicForm.getStyle().putAll(dynamicFormByTag.getStyle());
    }
}
