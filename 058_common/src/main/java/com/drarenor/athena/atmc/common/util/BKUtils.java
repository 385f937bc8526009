/*
 * Static helpers that turn business-object field maps into key-sorted maps and into "key:value"
 * index strings. sortMap and recursionToTreeMap copy entries into TreeMaps so keys come out in
 * natural order. convertBkIndex and convertBkIndexSimple wrap each value in a one-entry map under
 * "index". bkObjectToIndex orders entries by the length of their value text, longest first, and
 * bkObjectToIndexList applies it to each map in a list.
 */
package com.drarenor.athena.atmc.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 商机地图业务对象处理工具类
 *
 */
public class BKUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(BKUtils.class);

    private static final String KEY_VALUE_SPLIT = ":";

    private static final String INDEX_STR = "index";

    private BKUtils() {

    }

    /**
     * map转treeMap
     *
     * @param map
     * @return
     */
    public static TreeMap sortMap(Map map) {
        // Natural ordering needs keys that compare with each other: a null key or keys of mixed
        // types make put throw.
        TreeMap treeMap = new TreeMap();
        map.forEach((k, v) -> treeMap.put(k, v));
        return treeMap;
    }

    /**
     * 处理map，将其本身及值为map的项转化为treeMap
     *
     * @param map
     * @return
     */
    public static TreeMap recursionToTreeMap(Map<String, Object> map) {
        TreeMap tempTreeMap = new TreeMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Only direct map values are re-sorted; maps nested deeper, or inside lists, are
            // copied unchanged.
            if (entry.getValue() instanceof Map) {
                tempTreeMap.put(entry.getKey(), sortMap((Map) entry.getValue()));
            } else {
                tempTreeMap.put(entry.getKey(), entry.getValue());
            }
        }
        return tempTreeMap;
    }

    public static List<Map<String, Object>> convertBkIndex(Map<String, Object> bkObject) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (MapUtils.isEmpty(bkObject)) {
            return list;
        }
        for (Map.Entry<String, Object> entry : bkObject.entrySet()) {
            // Collection and map values are skipped, so {"b1":"D129","items":[...]} gives only
            // [{"index":"b1:D129"}]; a null value gives "b1:null".
            if (entry.getValue() instanceof Collection || entry.getValue() instanceof Map) {
                continue;
            }
            Map<String, Object> tempMap = new HashMap<String, Object>(1);
            tempMap.put(INDEX_STR, entry.getKey() + KEY_VALUE_SPLIT + entry.getValue());
            list.add(tempMap);
        }
        return list;
    }

    /**
     * 简单转化bi对象
     *
     * @param object atmc商机Id/业务对象桶名称
     * @return list
     */
    public static List<Map<String, Object>> convertBkIndexSimple(Object object) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // A null object gives an empty list; otherwise the single entry is the object's text, e.g.
        // 42 becomes "42".
        if (null != object) {
            Map<String, Object> tempMap = new HashMap<String, Object>(1);
            tempMap.put(INDEX_STR, String.valueOf(object));
            list.add(tempMap);
        }
        return list;
    }

    /**
     * 判断是否为json
     *
     * @param jsonStr string
     * @return true or false
     */
    public static boolean checkJsonStr(String jsonStr) {
        // The brace check runs before the parse, so text with spaces around the braces is
        // rejected. A null argument throws here.
        if (jsonStr.startsWith("{") && jsonStr.endsWith("}")) {
            try {
                JSONObject.fromObject(jsonStr);
                return true;
            } catch (Exception e) {
                LOGGER.warn("string :{}is not json", jsonStr, e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 根据长度对bk对象进行排序，拆分成b1:D129,b2:12
     * @param param
     * @return
     */
    public static List<String> bkObjectToIndex(Map<String, Object> param) {
        // A null map throws here; an empty one logs and returns an immutable empty list.
        if (param.isEmpty()) {
            LOGGER.warn("bk object is empty with initial param:{}", param);
            return Collections.emptyList();
        }
        List<Map.Entry<String,Object>> list = new ArrayList<>(param.entrySet());
        // Value text is compared by length, longest first, and equal lengths keep map order
        // because the sort is stable. For {b2:12, b1:D129}, "D129" (4 chars) beats "12" (2),
        // giving ["b1:D129", "b2:12"]; a null value counts as "null", length 4.
        Collections.sort(list, (o1, o2) -> {
            int length1 = String.valueOf(o1.getValue()).length();
            int length2 = String.valueOf(o2.getValue()).length();
            return length2 - length1;
        });
        List<String> indexList = new ArrayList<>();
        list.forEach(x -> {
            indexList.add(x.getKey() + KEY_VALUE_SPLIT + x.getValue());
        });
        return indexList;
    }

    /**
     * 根据长度对bk对象list进行排序，拆分成b1:D129,b2:12
     * @param bkList bkList
     * @return list
     */
    public static List<List<String>> bkObjectToIndexList(List<Map> bkList) {
        if (null == bkList || bkList.isEmpty()) {
            LOGGER.warn("bk object list is empty with initial param:{}", bkList);
            return Collections.emptyList();
        }
        List<List<String>> bkIndexList = new ArrayList<>();
        for (Map map: bkList) {
            List<String> tempList = bkObjectToIndex((Map<String, Object>) map);
            // Empty maps yield empty lists and are dropped, so result positions may not match
            // bkList positions.
            if (tempList.isEmpty()) {
                continue;
            }
            bkIndexList.add(tempList);
        }
        return bkIndexList;
    }
}
