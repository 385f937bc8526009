/*
 * Expands a nested structure of maps and lists into a list of flat rows whose keys join the
 * nesting path with '#', such as items#name. flatten picks one List value, or failing that one Map
 * value, recurses into it and prefixes each resulting row's keys with that value's key. The
 * remaining fields are copied into every row, with Map values spread one level under a prefixed
 * key. Each call expands only one list, so sibling lists stay as plain values in the output rows.
 */
package com.drarenor.athena.executionengine.service.facade.transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class FlattenerImpl implements IFlattener{

    public FlattenerImpl(){

    }

    @Override
    public List<Map<String, Object>> flatten(String mapKey, Map<String, Object> cMap) {
        boolean hasList = findListInMap(cMap);
        boolean hasMap = findMapInMap(cMap);
        // 不存在数组和json对象的，就是最末级的子元素了
        if (!hasList && !hasMap) {
            //进入最终出口
            List<Map<String, Object>> rtn = new ArrayList<Map<String, Object>>();
            // The input map itself is returned, not a copy, so at the top level the caller gets
            // its own map back.
            rtn.add(cMap);
            return rtn;
        }

        if (hasList) {
            // When several lists exist, the first in the map's iteration order is expanded, and
            // the others pass through as values.
            String listKey = existListKeyInMap(cMap);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            // Elements are treated as maps when the first one is, and each is flattened on its
            // own; a list of scalars is wrapped so each value becomes one row.
            if (findMapInList((List<Object>) cMap.get(listKey))) {
                for (Object obj : (List<Object>) cMap.get(listKey)) {
                    list.addAll(this.flatten(listKey, (Map<String, Object>) obj));
                }
            } else {
                list.addAll(this.setMapList((List<Map<String, Object>>) cMap.get(listKey)));
            }
            Map<String, Object> otherFields = this.spreadObjectInFields(cMap, listKey);
            // Example: {id:1, items:[{name:a},{name:b}]} yields [{items#name:a, id:1},
            // {items#name:b, id:1}].
            return this.insteadOf(cMap, list, listKey, otherFields);
        } else {
            String listKey = existMapKeyInMap(cMap);
            List<Map<String, Object>> list = this.flatten(listKey, (Map<String, Object>) cMap.get(listKey));
            Map<String, Object> otherFields = this.spreadObjectInFields(cMap, listKey);
            return this.insteadOf(cMap, list, listKey, otherFields);
        }
    }

    private List<Map<String, Object>> setMapList(List<Map<String, Object>> list) {
        List<Map<String, Object>> rtn = new ArrayList<Map<String, Object>>();
        for(Object obj: list){
            Map<String, Object> field = new HashMap<>();
            // The empty key makes setPathKey drop the separator, so tags:[x,y] turns into the rows
            // {tags:x} and {tags:y}.
            field.put("", obj);
            rtn.add(field);
        }
        return rtn;
    }

    private Map<String, Object> spreadObjectInFields(Map<String, Object> mMap, String listKey) {
        Map<String, Object> otherFields = this.getOtherFields(mMap, listKey);
        // 如果otherFiles带有map对象，则要将它展开
        Map<String, Object> rtn;
        if (this.findMapInMap(otherFields)) {
            rtn = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : otherFields.entrySet()) {
                // Only one level is spread: {addr:{city:c}} becomes addr#city, but a map nested
                // inside addr stays as a value.
                if (entry.getValue() instanceof Map) {
                    rtn.putAll(this.setFatherKeyIntoObjectKey(entry.getKey(), (Map<String, Object>) entry.getValue()));
                } else {
                    rtn.put(entry.getKey(), entry.getValue());
                }
            }
        } else {
            rtn = otherFields;
        }
        return rtn;
    }

    private List<Map<String, Object>> insteadOf(Map<String, Object> mMap, List<Map<String, Object>> list, String listKey, Map<String, Object> otherFields) {
        List<Map<String, Object>> rtn = new ArrayList<Map<String, Object>>(list.size());
        for (Map<String, Object> obj : list) {
            rtn.add(this.concatMap(this.setFatherKeyIntoObjectKey(listKey, obj), otherFields));
        }
        //如果数组带字段但字段里的数组是空的，我们要把这个数据保留
        if (list.size() == 0) {
            Map<String, Object> tmpMap = new HashMap<String, Object>();
            tmpMap.put(listKey, null);
            rtn.add(this.concatMap(tmpMap, otherFields));
        }
        return rtn;
    }

    private Map<String, Object> concatMap(Map<String, Object> subMap, Map<String, Object> otherFields) {
        // otherFields is written last, so on a key clash the parent's value replaces the nested
        // one; subMap is always a fresh map from setFatherKeyIntoObjectKey, so changing it touches
        // no input.
        subMap.putAll(otherFields);
        return subMap;
    }

    private Map<String, Object> getOtherFields(Map<String, Object> mMap, String cleanKey) {
        Map<String, Object> cMap = new HashMap<String, Object>(mMap.size() - 1);
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            if (entry.getKey().equals(cleanKey)){
                continue;
            }
            cMap.put(entry.getKey(), entry.getValue());
        }
        return cMap;
    }

    // 仅根据第一个元素判断列表中是否为map对象
    private boolean findMapInList(List<Object> mList) {
        // An empty list counts as holding no maps, which sends it to setMapList and then to the
        // null row in insteadOf.
        Iterator<Object> iterator = mList.iterator();
        if (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof Map) {
                return true;
            }
        }
        return false;
    }

    private boolean findListInMap(Map<String, Object> mMap) {
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            if (entry.getValue() instanceof List) {
                return true;
            }
        }
        return false;
    }

    private boolean findMapInMap(Map<String, Object> mMap) {
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            if (entry.getValue() instanceof Map) {
                return true;
            }
        }
        return false;
    }

    private String existListKeyInMap(Map<String, Object> mMap) {
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            if (entry.getValue() instanceof List) {
                return entry.getKey();
            }
        }
        return "";
    }

    private String existMapKeyInMap(Map<String, Object> mMap) {
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            if (entry.getValue() instanceof Map) {
                return entry.getKey();
            }
        }
        return "";
    }

    private Map<String, Object> setFatherKeyIntoObjectKey(String fatherKey, Map<String, Object> mMap) {
        Map<String, Object> rtn = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            rtn.put(this.setPathKey(fatherKey, entry.getKey()), entry.getValue());
        }
        return rtn;
    }

    private String setPathKey(String fatherKey, String currentKey) {
        String symbol = "#";
        // Example: (items, name) gives items#name, while (tags, "") gives tags and ("", id) gives
        // id.
        if (fatherKey.isEmpty() || currentKey.isEmpty()) {
            symbol = "";
        }
        return fatherKey + symbol + currentKey;
    }
}
