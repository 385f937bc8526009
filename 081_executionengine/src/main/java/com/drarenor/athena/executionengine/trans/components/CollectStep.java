/*
 * Groups table rows by the fields a rule names and nests each group's remaining data under a new
 * field. doDealData reads the previous step's rows and applies each collect condition in turn, so
 * the output of one condition is the input of the next. Without conditions the rows pass through,
 * optionally with their keys passed through AnalysisUtils.truncateKey. defineCheck accepts every
 * definition.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.model.trans.CollectCondition;
import com.drarenor.athena.executionengine.model.trans.DealResult;
import com.drarenor.athena.executionengine.model.trans.StepElement;
import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.util.AnalysisUtils;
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

/*
* @className: CollectStep
* @description: 聚合组件，主要是聚合table型的数据
**/

@Component("polymerize")
public class CollectStep extends TransAbstractStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(CollectStep.class);

    @Override
    public boolean defineCheck(StepElement stepElement) {
        return true;
    }

    @Override
    public DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        try{
            Object inputData = getCurrentData(step.getPrevStepNameList());
            // Only a List is accepted. Element types are not checked before grouping.
            if(!(inputData instanceof List)){
                LOGGER.warn("\u805a\u5408\u7ec4\u4ef6\u53ea\u80fd\u63a5\u53d7\u8868\u72b6\u6570\u636e\uff0c\u975e\u5c55\u5e73\u6570\u636e\u9700\u8981\u5148\u6267\u884c\u5c55\u5e73\u8282\u70b9\uff01Trans\u6267\u884c {} \u5931\u8d25\uff0c\u6570\u636e\u7ed3\u6784\u9519\u8bef\uff01", step.getName());
                dealResult.setDataNullFail();
                return dealResult;
            }
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) inputData;
            if(CollectionUtils.isEmpty(dataList)) {
                // An empty table succeeds with a new empty list.
                dealResult.setSuccess(Lists.newArrayList());
                return dealResult;
            }
            StepElement stepElement = step.getStepElement();
            List<CollectCondition> collectConditionList = stepElement.getCollectConditions();
            // 未定义聚合规则时，直接返回输入数据，需要时截取key
            if(CollectionUtils.isEmpty(collectConditionList)) {
                // When truncating, new maps are built so the input rows stay unchanged. Keys that
                // truncate to the same text overwrite one another.
                if (stepElement.isTruncateKey()) {
                    List<Map<String, Object>> res = new ArrayList<>();
                    for (Map<String, Object> item : dataList) {
                        Map<String, Object> newItem = new HashMap<>();
                        for (String key : item.keySet()) {
                            newItem.put(AnalysisUtils.truncateKey(key), item.get(key));
                        }
                        res.add(newItem);
                    }
                    dealResult.setSuccess(res);
                    return dealResult;
                }
                dealResult.setSuccess(dataList);
                return dealResult;
            }

            // 按聚合规则依次对数据分组聚合
            for (CollectCondition condition : collectConditionList) {
                // A condition with a blank newField is skipped, leaving dataList as it was.
                if (StringUtils.isBlank(condition.getNewField())) {
                    //当前聚合规则定义不正确，忽略当前聚合规则
                    continue;
                }
                // The group key is the list of a row's values for these fields, in field order. A
                // missing field gives null in the key. Groups come from Collectors.groupingBy's
                // HashMap, so output row order does not follow the input.
                final List<String> filedList = condition.getFileds();
                // 按照规则中filedList的字段值分组
                Map<List<Object>, List<Map<String, Object>>> groupMap = dataList.stream().collect(Collectors.groupingBy(
                        map -> filedList.stream().map(item -> map.get(item)).collect(Collectors.toList())));
                // 聚合后的全部行数据
                List<Map<String, Object>> rootList = new ArrayList<>();

                for (Map.Entry<List<Object>, List<Map<String, Object>>> entry : groupMap.entrySet()) {
                    // 单行数据结果
                    Map<String, Object> rowMap = new HashMap<>();
                    // 当前分组的明细数据
                    List<Object> rowElementList = new ArrayList<>();

                    // Example: rows {dept:A, name:x} and {dept:A, name:y}, grouped by [dept] with
                    // newField staff, give {dept:A, staff:[{name:x}, {name:y}]}. With type value
                    // they give {dept:A, staff:[x, y]}.
                    for (Map<String, Object> data : entry.getValue()) {
                        Map<String, Object> elementMap = new HashMap<>();
                        for (Map.Entry<String, Object> entryData : data.entrySet()) {
                            // 分组字段放到行数据中
                            if(filedList.contains(entryData.getKey())){
                                String key = stepElement.isTruncateKey()
                                        ? AnalysisUtils.truncateKey(entryData.getKey()) : entryData.getKey();
                                // Group fields hold the same values across the group, so the
                                // repeated puts keep one copy.
                                rowMap.put(key, entryData.getValue());
                            }else if("value".equals(condition.getType())){
                                rowElementList.add(entryData.getValue());
                            }else {
                                // 非分组字段放到明细数据中
                                String key = stepElement.isTruncateKey()
                                        ? AnalysisUtils.truncateKey(entryData.getKey()) : entryData.getKey();
                                elementMap.put(key, entryData.getValue());
                            }
                        }
                        if(!"value".equals(condition.getType())){
                            // Added even when empty, so for types other than value the new field
                            // is always set.
                            rowElementList.add(elementMap);
                        }
                    }

                    // rowElementList gets one map per source row, or the non-group values when the
                    // rule type is value.
                    if (CollectionUtils.isNotEmpty(rowElementList)) {
                        rowMap.put(condition.getNewField(), rowElementList);
                    }
                    rootList.add(rowMap);
                }
                // The grouped rows replace dataList, so the next condition groups these rows,
                // including their nested lists.
                dataList = rootList;
            }
            dealResult.setSuccess(dataList);
            return dealResult;
        }catch (Exception e){
            LOGGER.error("\u6267\u884c\u805a\u5408\u7ec4\u4ef6\u51fa\u73b0\u5f02\u5e38");
            // Rethrown after logging. TransEngine.run catches it and returns 0.
            throw e;
        }
    }
}
