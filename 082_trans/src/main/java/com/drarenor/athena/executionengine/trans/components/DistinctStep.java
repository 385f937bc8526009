/*
 * Keeps the first row for each distinct combination of the configured field values in the previous
 * step's table-shaped output (a list of row maps), and can cut each kept row down to just those
 * fields. doDealData checks the input and the field list. It then hands off to distinctByFieldMap,
 * which uses createFunction to build a key for each row and filters the stream with the stateful
 * predicate that distinctByKey returns.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
import com.drarenor.athena.executionengine.trans.pojo.element.DealResult;
import com.drarenor.athena.executionengine.trans.pojo.element.StepElement;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("distinct")
public class DistinctStep extends TransAbstractStep {
    private static final Logger LOGGER = LoggerFactory.getLogger(DistinctStep.class);

    @Override
    public boolean defineCheck(StepElement stepElement) {
        return true;
    }
    @Override
    public DealResult doDealData(Step step) {
        DealResult dealResult = new DealResult();
        try {
            //取出上一节点数据
            Object inputData = this.getCurrentData(step.getPrevStepNameList());
            // Input that is not a list is reported through setDataNullFail instead of throwing, so
            // a step that has not been flattened fails softly.
            if(!(inputData instanceof List)){
                LOGGER.warn("数据去重组件只能接受表状数据，非展平数据需要先执行展平节点！Trans执行 {} 失败，数据结构错误！",step.getName());
                dealResult.setDataNullFail();
                return dealResult;
            }
            List<Map<String, Object>> dataList = (List<Map<String, Object>>)inputData;
            // An empty row list succeeds with a new empty list and skips the field handling.
            if(CollectionUtils.isEmpty(dataList)){
                dealResult.setSuccess(Lists.newArrayList());
                return dealResult;
            }

            //准备过滤的field
            List<String> fieldList = step.getStepElement().getFields();
            // With no fields configured, the input list itself is returned unchanged.
            if(CollectionUtils.isEmpty(fieldList)){
                LOGGER.warn("对应的distinct元素中没有field字段");
                dealResult.setSuccess(dataList);
                return dealResult;
            }
            //做过滤
            dealResult.setSuccess(distinctByFieldMap(dataList, fieldList, step.getStepElement().isReturnAll()));
        }catch (Exception e) {
            throw e;
        }
        return dealResult;
    }

    /**
     * 根据指定的fields字段名称集合，进行去重
     * @param returnAll true保留原始map结构，false只保留field字段
     */
    private List<Map<String,Object>> distinctByFieldMap(List<Map<String, Object>> dataList, List<String> fieldList, boolean returnAll) {
        // The stream keeps input order, and the predicate records a key on its first sight, so the
        // earliest row of each group survives.
        List<Map<String, Object>>  collect = dataList.stream()
                .filter(distinctByKey(map -> createFunction(map, fieldList)))
                .collect(Collectors.toList());
        if(returnAll){
            return collect;
        }else{
            // When returnAll is false, each kept row is rebuilt in field-list order; a field the
            // row lacks becomes a null entry.
            List<Map<String, Object>> resultList = new ArrayList<>();
            collect.forEach(value ->{
                Map<String, Object> rowMap = new LinkedHashMap<>();
                fieldList.forEach(field->{
                    rowMap.put(field, value.get(field));
                });
                resultList.add(rowMap);
            });
            return resultList;
        }
    }
    private Map<String,Object> createFunction(Map<String, Object> map, List<String> fieldList) {
        Map<String, Object> fieldMap = new HashMap<>();
        fieldList.forEach(field->{
            // Values are turned into strings, so Integer 1 and String "1" give the same key. For
            // example, with fields [a], the rows {a:1,b:x} and {a:"1",b:y} keep only the first.
            fieldMap.put(field, String.valueOf(map.get(field)));
        });
        return fieldMap;
    }

    public static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        // Each call creates its own seen-key map, so keys never leak between steps; putIfAbsent
        // returns null only for a key's first row.
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        return t ->  map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
}
