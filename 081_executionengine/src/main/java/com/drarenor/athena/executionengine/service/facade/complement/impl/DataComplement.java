/*
 * Fills gaps in a time series held under the "data" key of a result map. The expected time points
 * come from a "start#end" range in the first API parameter map, expanded by DateUtils at the
 * definition's granularity. Points absent from the rows' missing-field values get filler rows
 * whose columns, read from the first row, default to "" or 0. The merged rows are sorted by that
 * field and written back under "data", changing the caller's map in place.
 */
package com.drarenor.athena.executionengine.service.facade.complement.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.executionengine.model.DataItem;
import com.drarenor.athena.executionengine.model.IncrementalDefinition;
import com.drarenor.athena.executionengine.service.facade.complement.IDataComplement;
import com.drarenor.athena.executionengine.trans.util.DateUtils;
import com.drarenor.athena.executionengine.util.JsonUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service("dataComplement")
public class DataComplement implements IDataComplement {

    /**
     * 补齐字段
     *
     * @param incrementalDefinition
     * @param valueMap
     * @param apiParams
     */
    @Override
    public void replenish(IncrementalDefinition incrementalDefinition, Object valueMap, List<Map<String, Object>> apiParams) {
        // valueMap must be a Map; its "data" entry is replaced at the end.
        Map<String, Object> dataMap = (Map) valueMap;
        Object data = dataMap.get("data");
        if (!(data instanceof List)) {
            return;
        }
        String dateFormat = incrementalDefinition.getGranularity();

        // 计算时间列表
        Set<String> timeList = calTimeList(incrementalDefinition.getIncrease(), dateFormat, apiParams);

        List<Object> dataList = (List) data;

        if(CollectionUtils.isEmpty(dataList)){
            return;
        }
        JSONArray dataArray = (JSONArray) JSON.toJSON(dataList);

        // Example: rows with field values m1 and m3 against time list {m1, m2, m3} give missing
        // [m2].
        List<String> missingDates = findMissingMonths(dataArray, timeList, incrementalDefinition.getMissingField());

        List<DataItem> dataItems = analyseMetaData(dataArray);
        List<Map> completedData = JsonUtil.getList(JsonUtil.getJsonString(dataList), Map.class);
        missingDates.forEach(item->{
            // 补齐字段
            Map<String, Object> map = new HashMap<>();
            // Each filler column gets "" or 0 according to the type seen in the first row.
            dataItems.forEach(dataItem -> map.put(dataItem.getName(), getValue(dataItem.getType())));
            map.put(incrementalDefinition.getMissingField(), item);
            completedData.add(map);
        });
        // Keys must be non-null and mutually comparable; strings sort lexically.
        completedData.sort(Comparator.comparing(item -> (Comparable) item.get(incrementalDefinition.getMissingField())));
        dataMap.put("data", completedData);
    }

    private Object getValue(String type) {
        if ("string".equalsIgnoreCase(type)) {
            return "";
        } else if ("number".equalsIgnoreCase(type)) {
            return 0;
        }
        return "";
    }

    private List<String> findMissingMonths(List<Object> dataList, Set<String> timeList, String missingField) {
        Set<String> srcDateSet = new HashSet<>();
        // Values of missingField are cast to String, so they must be strings.
        dataList.forEach(item -> srcDateSet.add((String) ((Map) item).get(missingField)));
        return timeList.stream().filter(item -> !srcDateSet.contains(item)).collect(Collectors.toList());
    }

    private List<DataItem> analyseMetaData(List<Object> dataList) {
        // Column names and types come from the first row only.
        Map<String, Object> map = (Map) dataList.get(0);
        List<DataItem> dataItems = new ArrayList<>();
        map.forEach((k, v) -> dataItems.add(new DataItem(k, getType(v))));
        return dataItems;
    }

    private String getType(Object v) {
        if (v instanceof Number) {
            return "number";
        }
        return "string";
    }

    private Set<String> calTimeList(String increase, String dateFormat, List<Map<String, Object>> apiParams) {
        Map<String, Object> inputParam = apiParams.get(0);
        // The value must hold a start and an end joined by "#", or times[1] throws.
        String date = (String) inputParam.get(increase);
        String[] times = date.split("#");
        return DateUtils.getTimeListByBetweenTime(times[0], times[1], dateFormat);
    }

}
