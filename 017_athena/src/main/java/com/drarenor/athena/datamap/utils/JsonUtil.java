package com.drarenor.athena.datamap.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }
}
