/*
 * Rebuilds nested records from the flat '#'-keyed rows that the flattener produces, one level at a
 * time, using a field tree taken from API parameter metadata. analyzeAPIMetaData turns the
 * ParamElement tree into a map from parameter name to MetaNode, with depth starting at 1. Callers
 * pass that map and a maxDepth into processAggregation, starting at level 1. At each level,
 * genPolymerizationInfo takes the leaf names at that depth as grouping fields and a non-leaf name
 * as the field that collects everything else; aggregatedData then groups or splits the rows, and
 * each nested list or object is processed at the next level. The passed JSONObject is shared
 * scratch space: each level writes its output to temp_<level>, the calling level reads it back at
 * once, and level 1 stores the final rows under result.
 */
package com.drarenor.athena.executionengine.service.facade.transform;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.model.ParamElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AggregatorImpl implements IAggregator{


    @Override
    public void processAggregation(JSONObject json,List<Map<String, Object>> polyData, int level, int maxDepth, Map<String, MetaNode> nodeMap) {
        // Only one nested field is chosen per level; when no non-leaf node sits at this depth,
        // newField is null and the else branch passes the rows back unchanged.
        Polymerization polymerization = genPolymerizationInfo(level, nodeMap);
        if (level < maxDepth && !StringUtils.isEmpty(polymerization.getNewField())) {
            List<Map<String, Object>> result = aggregatedData(polymerization, polyData, nodeMap);
            // This is written before the empty check, so the parent level always finds
            // temp_<level> set, even to an empty list; an empty result also returns before level 1
            // can set result.
            json.put("temp_" + level, result);
            if(CollectionUtils.isEmpty(result)){
                return;
            }
            for (Map<String, Object> stringObjectMap : result) {
                Object data = stringObjectMap.get(polymerization.getNewField());
                List<Map<String, Object>> nextPolyData = null;
                if(data instanceof List){
                    // Each row's recursion overwrites temp_<level+1>, so the value must be read
                    // back right after the call; reading it later would give every row the last
                    // row's children.
                    nextPolyData = (List)stringObjectMap.get(polymerization.getNewField());
                    processAggregation(json, nextPolyData, level + 1, maxDepth, nodeMap);
                    stringObjectMap.put(polymerization.getNewField(), json.get("temp_" + (level+1)));
                }else if(data instanceof Map){
                    processAggregationMap(json, (Map)data, level + 1, maxDepth, nodeMap);
                }
            }
            // Only the outermost call publishes result; deeper calls leave just their temp
            // entries.
            if(level == 1){
                json.put("result", result);
            }
        }else{
           // At maxDepth, or when the level has no nested field, the rows pass through untouched;
           // if this happens at level 1, no result key is written.
           json.put("temp_" + level,  polyData);
        }
    }

    /**
     * Works on one nested object in place. When this level's nested field is an array, it splits
     * the map and descends into each new element; otherwise it keeps the map as it is and moves to
     * the next depth. It stops once level reaches maxDepth or the level has no nested field.
     */
    private void processAggregationMap(JSONObject json,Map<String, Object> map, int level, int maxDepth, Map<String, MetaNode> nodeMap) {
        Polymerization polymerization = genPolymerizationInfo(level, nodeMap);
        if (level < maxDepth && !StringUtils.isEmpty(polymerization.getNewField())) {
            if(nodeMap.get(polymerization.getNewField()) != null && nodeMap.get(polymerization.getNewField()).isArray()){
                aggregatedMapData(polymerization, map, nodeMap);
                // An empty input map never gains the newField key, so this value is null and the
                // walk stops here.
                List<Map<String, Object>> polyData = (List)map.get(polymerization.getNewField());
                if(CollectionUtils.isEmpty(polyData)){
                    return;
                }
                for (Map<String, Object> stringObjectMap : polyData) {
                    processAggregationMap(json, stringObjectMap, level + 1, maxDepth, nodeMap);
                }
            }else{
                processAggregationMap(json, map, level+1, maxDepth, nodeMap);
            }
        }
    }

    /**
     *
     * 将map中的聚合字段保留在当前行，其余字段收集为新字段下的元素列表
     *
     * @param polymerization
     * @param map
     * @param nodeMap
     */
    private void aggregatedMapData(Polymerization polymerization, Map<String, Object> map,  Map<String, MetaNode> nodeMap) {
        // Example with fields [id] and newField items: {id:1, name:a} becomes {id:1,
        // items:[{name:a}]}; if the map holds only grouping fields, the list stays empty.
        Map<String, Object> rowMap = new HashMap<>();
        Map<String, Object> elementMap = new HashMap<>();
        List<Object> rowElementList = new ArrayList<>();

        List<String> polymerizationFields = polymerization.getPolymerizationFields();
        for (Map.Entry<String, Object> entryData : map.entrySet()) {
            // 进行字段压平操作
            if (polymerizationFields.contains(entryData.getKey())) {
                String key = truncateKey(entryData.getKey());
                rowMap.put(key, entryData.getValue());
            } else {
                // 处理非聚合字段
                String key = truncateKey(entryData.getKey());
                elementMap.put(key, entryData.getValue());
            }
            rowMap.put(polymerization.getNewField(), rowElementList);
        }
        if (MapUtils.isNotEmpty(elementMap)) {
            rowElementList.add(elementMap);
        }

        // Clearing and refilling, instead of returning a new map, keeps the parent's reference
        // valid, so the change shows through to the caller.
        map.clear();
        map.putAll(rowMap);
    }

    @Override
    public Map<String, MetaNode> analyzeAPIMetaData(List<ParamElement> paramElements) {
        Map<String, MetaNode> nodeMap = new HashMap<>();
        analyzeParameters(nodeMap,  1, "", paramElements);
        return nodeMap;
    }


    // 递归函数来分析参数
    private void analyzeParameters(Map<String, MetaNode> nodeMap, int depth, String parentPath, List<ParamElement> paramElements) {
        for (ParamElement paramElement : paramElements) {
            // Paths are dot-joined from the root, for example order.items.name for a parameter two
            // levels below order.
            String currentPath = parentPath.isEmpty() ? paramElement.getParamName() : parentPath + "." + paramElement.getParamName();
            boolean isLeaf = CollectionUtils.isEmpty(paramElement.getChildElements());
            // Keys are bare parameter names, not paths, so two parameters with the same name at
            // any depth overwrite each other, and the last one visited wins.
            nodeMap.put(paramElement.getParamName(), new MetaNode(paramElement.getParamName(), depth, currentPath, paramElement.getValueType().getType(), isLeaf, paramElement.getArray()));
            if (!isLeaf) {
                analyzeParameters(nodeMap, depth + 1, currentPath, paramElement.getChildElements());
            }
        }
    }

    private Polymerization genPolymerizationInfo(int level, Map<String, MetaNode> nodeMap) {
        // Every node at this depth is considered, whatever its parent; when several non-leaf nodes
        // share the depth, the last one in the map's iteration order becomes newField.
        List<MetaNode> collect = nodeMap.values().stream().filter(n -> n.getDepth() == level).collect(Collectors.toList());
        List<String> fields = new ArrayList<>();
        String newField = null;
        for (MetaNode node : collect) {
            if (node.isLeaf()) {
                fields.add(node.getName());
            } else {
                newField = node.getName();
            }
        }
        Polymerization polymerization = new Polymerization(fields, newField);
        return polymerization;
    }


    /**
     * 分组后，将数据转换成聚合格式
     *
     * @param polymerization
     * @param dataList
     * @param nodeMap
     * @return
     */
    private List<Map<String, Object>> aggregatedData(Polymerization polymerization, List<Map<String, Object>> dataList, Map<String, MetaNode> nodeMap) {
        List<String> polymerizationFields = polymerization.getPolymerizationFields();
        List<Map<String, Object>> rootList = new ArrayList<>();
        // 如果是非数组字段，则不用执行分组操作，直接压平即可
        if(nodeMap.get(polymerization.getNewField()) != null && !nodeMap.get(polymerization.getNewField()).isArray()){
            for (Map<String, Object> data : dataList) {
                Map<String, Object> rowMap = new HashMap<>();
                Map<String, Object> elementMap = new HashMap<>();
                for (Map.Entry<String, Object> entryData : data.entrySet()) {
                    // 进行字段压平操作
                    if (polymerizationFields.contains(entryData.getKey())) {
                        String key = truncateKey(entryData.getKey());
                        rowMap.put(key, entryData.getValue());
                    } else {
                        String key = truncateKey(entryData.getKey());
                        elementMap.put(key, entryData.getValue());
                    }
                }
                // Rows that hold only grouping fields are dropped here, unlike in the grouped
                // branch, which keeps every group.
                if(MapUtils.isNotEmpty(elementMap)){
                    rowMap.put(polymerization.getNewField(), elementMap);
                    rootList.add(rowMap);
                }
            }
        }else{
            // 数据分组后，将数据转换成聚合格式
            Map<List<String>, List<Map<String, Object>>> groupMap = dataList.stream().collect(Collectors.groupingBy(map ->
                polymerizationFields.stream().map(item -> String.valueOf(map.get(item))).collect(Collectors.toList())
            ));

            // Group keys are the String.valueOf of each grouping field, so null and the text null,
            // or 1 and "1", fall into the same group; groupingBy collects into a HashMap, so
            // output rows do not follow input order.
            for (Map.Entry<List<String>, List<Map<String, Object>>> entry : groupMap.entrySet()) {
                // 一个分组的数据转换成一行数据
                Map<String, Object> rowMap = new HashMap<>();
                // 构建分组数据行集合， 表示一个新的聚合字段集合
                List<Object> rowElementList = new ArrayList<>();
                // Example with fields [id] and newField items: rows {id:1, items#name:a} and
                // {id:1, items#name:b} become one row {id:1, items:[{name:a},{name:b}]}.
                for (Map<String, Object> data : entry.getValue()) {
                    //一行数据中分离出父类数据和非聚合的字段数据
                    Map<String, Object> elementMap = new HashMap<>();
                    for (Map.Entry<String, Object> entryData : data.entrySet()) {
                        // 进行字段压平操作
                        if (polymerizationFields.contains(entryData.getKey())) {
                            String key = truncateKey(entryData.getKey());
                            // Every row in the group rewrites the grouping-field values; they are
                            // equal as strings, and the last row's value is the one kept.
                            rowMap.put(key, entryData.getValue());
                        } else {
                            String key = truncateKey(entryData.getKey());
                            elementMap.put(key, entryData.getValue());
                        }
                    }
                    if(MapUtils.isNotEmpty(elementMap)){
                        rowElementList.add(elementMap);
                    }
                }
                // 将聚合字段集合放入父类数据中
                if(CollectionUtils.isNotEmpty(rowElementList)){
                    rowMap.put(polymerization.getNewField(), rowElementList);
                }
                // A group whose rows have no other fields is still added, only without the
                // newField key.
                rootList.add(rowMap);
            }
        }
        return rootList;
    }

    /**
     * Keeps the text after the last '#', so items#name becomes name; keys that differ only in
     * their prefix then collide, and the later entry in iteration order wins. Blank keys are
     * returned unchanged.
     */
    private String truncateKey(String key){
        if(StringUtils.isBlank(key)){
            return key;
        }
        String[] keyArray = key.split("\\#");
        return keyArray[keyArray.length-1];
    }

}
