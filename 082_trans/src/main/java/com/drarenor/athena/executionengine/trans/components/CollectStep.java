/*
 * Groups table-shaped input rows by the values of chosen fields and nests each group's remaining
 * data under a new field. Collect conditions are applied one after another, each grouping the
 * previous condition's output. With no conditions the rows pass through, optionally with keys
 * shortened by AnalysisUtils.truncateKey. Non-list input gives a data-null failure, and an empty
 * list gives an empty result.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.trans.pojo.element.CollectCondition;
import com.drarenor.athena.executionengine.trans.pojo.element.DealResult;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;
import com.drarenor.athena.executionengine.trans.util.AnalysisUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @desc 聚合
 */
@Component("polymerize")
public class CollectStep extends TransAbstractStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(CollectStep.class);

    @Override
    public boolean defineCheck(StepElement stepElement) {
        // No definition checks, so a malformed condition only shows up when the step runs.
        return true;
    }

    @Override
    public DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        // 聚合规则
        try {
            Object inputData = getCurrentData(step.getPrevStepNameList());
            if(!(inputData instanceof List)){
                LOGGER.warn("聚合组件只能接受表状数据，非展平数据需要先执行展平节点！Trans执行 {} 失败，数据结构错误！",step.getName());
                dealResult.setDataNullFail();
                return dealResult;
            }
            List<Map<String, Object>> dataList =  (List<Map<String, Object>>) inputData;
            // Empty input returns a fresh empty list as success before any condition is read.
            if (CollectionUtils.isEmpty(dataList)) {
                dealResult.setSuccess(Lists.newArrayList());
                return dealResult;
            }
            StepElement stepElement = step.getStepElement();
            List<CollectCondition> collectConditionList = stepElement.getCollectConditions();
            if(CollectionUtils.isEmpty(collectConditionList)) {
                if (stepElement.isTruncateKey()){
                    List<Map<String,Object>> res = new ArrayList<>();
                    // 截取层级
                    for(Map<String, Object> record: dataList){
                        Map<String,Object> newRecord = new HashMap<>();
                        // Keys are rewritten into a new HashMap, so two keys that truncate to the
                        // same name collide and only one value survives.
                        for (String key : record.keySet()){
                            newRecord.put(AnalysisUtils.truncateKey(key), record.get(key));
                        }
                        res.add(newRecord);
                    }
                    dealResult.setSuccess(res);
                    return dealResult;
                }
                dealResult.setSuccess(dataList);
                return dealResult;
            }

            // Each condition regroups the output of the one before it, and a blank newField skips
            // only that condition.
            for(CollectCondition condition: collectConditionList){
                // 校验
                if(StringUtils.isBlank(condition.getNewField())){
                    continue;
                }
                List<String> filedList = condition.getFileds();
                // 分组
                Map<List<Object>, List<Map<String, Object>>> groupMap =
                        dataList.stream().collect(Collectors.groupingBy(map -> {
                            // The group key is the list of the fields' values in filedList order,
                            // with null for a missing field. Rows match only when every value is
                            // equal.
                            List<Object> groupKey = new ArrayList<>();
                            filedList.forEach(item -> {
                                groupKey.add(map.get(item));
                            });
                            return groupKey;
                        }));
                List<Map<String, Object>> rootList = new ArrayList<>();
                // groupingBy collects into a HashMap by default, so output rows are not guaranteed
                // to follow input order.
                for(Map.Entry<List<Object>, List<Map<String, Object>>> entry : groupMap.entrySet()) {
                    Map<String, Object> rowMap = new HashMap<>();
                    List<Object> rowElementList = new ArrayList<>();
                    for(Map<String, Object> data: entry.getValue()){
                        Map<String, Object> elementMap = new HashMap<>();
                        for(Map.Entry<String, Object> entryData : data.entrySet()) {
                            // Group-field values are copied into the output row. For rows
                            // {dept=A,name=x} and {dept=A,name=y} grouped by dept into "items",
                            // the default type gives {dept=A, items=[{name=x},{name=y}]}.
                            if(filedList.contains(entryData.getKey())){
                                String key = stepElement.isTruncateKey() ? AnalysisUtils.truncateKey(entryData.getKey()) : entryData.getKey();
                                rowMap.put(key, entryData.getValue());
                            } else if("value".equals(condition.getType())){
                                // In "value" mode the same rows give {dept=A, items=[x, y]}: the
                                // values of every non-group field from every row are flattened
                                // into one list.
                                rowElementList.add(entryData.getValue());
                            } else {
                                String key = stepElement.isTruncateKey() ? AnalysisUtils.truncateKey(entryData.getKey()) : entryData.getKey();
                                elementMap.put(key, entryData.getValue());
                            }
                        }
                        // An element map is added for every row, except in "value" mode.
                        if(!"value".equals(condition.getType())){
                            rowElementList.add(elementMap);
                        }
                    }
                    // Only in "value" mode can this list be empty, when rows hold nothing but
                    // group fields, and then newField is left out of the row.
                    if(CollectionUtils.isNotEmpty(rowElementList)){
                        rowMap.put(condition.getNewField(), rowElementList);
                    }
                    rootList.add(rowMap);
                }
                // Replaces the working list, so later conditions group the nested rows built here.
                dataList = rootList;
            }
            dealResult.setSuccess(dataList);
            return dealResult;
        } catch (Exception e){
            LOGGER.error("执行聚合组件出现异常");
            // Rethrown to TransEngine.run, which logs it and returns 0, halting the run.
            throw e;
        }
    }
}
