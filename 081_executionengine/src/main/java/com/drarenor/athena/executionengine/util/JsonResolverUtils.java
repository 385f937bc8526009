package com.drarenor.athena.executionengine.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;

public class JsonResolverUtils {

    /**
     * Keeps null values, so a request body sends every mapped field.
     */
    public static String toJsonString(Map<String, Object> map) {
        // With detection off, an object reached twice is written out again instead of as a $ref
        // path.
        return JSON.toJSONString(map, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }
}
