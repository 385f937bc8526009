/*
 * Thin fastjson wrappers: any object to a JSON string, and a JSON object string to a map.
 */
package com.drarenor.athena.smartdata.sdk.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Json 工具类
 */
public class DataSourceJsonUtil {

    public static String getJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static Map<String, Object> json2Map(String json) {
        return JSON.parseObject(json);
    }
}
