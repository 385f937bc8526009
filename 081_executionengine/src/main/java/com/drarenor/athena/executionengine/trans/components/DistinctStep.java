/*
 * Removes duplicate rows from the table-shaped data of the previous steps and keeps the first row
 * for each combination of configured field values. doDealData checks that the input is a list. It
 * returns early when the data is empty or no fields are configured. Otherwise it hands the rows to
 * distinctByFieldMap, which filters them with a stateful predicate from distinctByKey. Unless
 * returnAll is set, it then cuts each surviving row down to only the configured fields, in the
 * configured order.
 */
package com.drarenor.athena.executionengine.trans.components;

import com.drarenor.athena.executionengine.model.trans.DealResult;
import com.drarenor.athena.executionengine.model.trans.StepElement;
import com.drarenor.athena.executionengine.trans.Step;
import com.drarenor.athena.executionengine.trans.TransAbstractStep;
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

/**
 * 数据去重组件
 **/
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
            Object inputData = getCurrentData(step.getPrevStepNameList());
            if (!(inputData instanceof List)) {
                LOGGER.warn("数据去重组件只能接受表状数据，非展平数据需要先执行展平节点！Trans执行 {} 失败，数据结构错误！", step.getName());
                dealResult.setDataNullFail();
                return dealResult;
            }
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) inputData;
            if(CollectionUtils.isEmpty(dataList)){
                dealResult.setSuccess(Lists.newArrayList());
                return dealResult;
            }
            //获取字段列表
            List<String> fieldList = step.getStepElement().getFields();
            //字段列表为空，则直接返回原始结果
            if (CollectionUtils.isEmpty(fieldList)) {
                LOGGER.warn("对应的distinct元素中没有field字段");
                dealResult.setSuccess(dataList);
                return dealResult;
            }
            //去重
            dealResult.setSuccess(distinctByFieldMap(dataList,fieldList,step.getStepElement().isReturnAll()));
            return dealResult;
        } catch (Exception e) {
            //发生异常，直接抛出
            throw e;
        }
    }

    /**
     * Each row is matched by a key map built from its chosen fields. The stream keeps the first
     * row seen for each key, in list order. Example: with fields [a], the rows {a:1,b:x} and
     * {a:1,b:y} give one result, {a:1,b:x}, or {a:1} when returnAll is false.
     */
    private List<Map<String, Object>> distinctByFieldMap(List<Map<String, Object>> dataList, List<String> fieldList, boolean returnAll) {
        //根据指定字段取map去重，去重后全量字段
        List<Map<String, Object>> collect = dataList.stream()
                //根据定义的distinct函数去重
                .filter(distinctByKey(map -> createFunction(map, fieldList)))
                .collect(Collectors.toList());
        //如果返回全部字段，则直接返回
        if (returnAll) {
            return collect;
        }
        //重新构造结果集
        List<Map<String, Object>> resultList = new ArrayList<>();
        //遍历指定字段，构造结果集
        collect.forEach(value -> {
            // LinkedHashMap keeps the output columns in fieldList order, and a field missing from
            // the source row is written as null.
            Map<String, Object> rowMap = new LinkedHashMap<>();
            fieldList.forEach(field -> rowMap.put(field, value.get(field)));
            resultList.add(rowMap);
        });
        return resultList;
    }

    private Map<String,Object> createFunction(Map<String, Object> map,List<String> fieldList){
        Map<String, Object> fieldMap = new HashMap<>();
        fieldList.forEach(field -> {
            // Values are compared by their String.valueOf text, so the integer 1 and the string
            // "1" count as the same key. A missing field becomes the text "null".
            fieldMap.put(field, String.valueOf(map.get(field)));
        });
        return fieldMap;
    }

    public static <T> Predicate<T> distinctByKey(Function<? super T, Object> keyExtractor) {
        // ConcurrentHashMap can't store the null
        Map<Object, Boolean> map = new ConcurrentHashMap<>();
        // putIfAbsent returns null only the first time a key is stored, so the predicate is true
        // exactly once per distinct key. The backing map belongs to the returned predicate, so
        // each call to distinctByKey starts with an empty set. createFunction never returns null,
        // so the ConcurrentHashMap never receives a null key.
        return t -> map.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }
}
