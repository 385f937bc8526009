/*
 * Deep-copies an object through a fastjson round trip, so the copy comes back as a generic parsed
 * JSON value rather than the source's class.
 */
package com.drarenor.athena.executionengine.trans.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * 复制工具类
 */
public class CloneUtil {

    /**
     * 深度复制（经 JSON 序列化再解析，保留 null 值）
     */
    public static Object clone(Object source){
        String string = JSON.toJSONString(source, SerializerFeature.WriteMapNullValue);
        return JSON.parse(string);
    }

}
