/*
 * Serializes objects to JSON with fastjson, and INSTANCE holds one shared BaseConverterImpl.
 */
package com.drarenor.athena.convertor;

import com.alibaba.fastjson.JSON;

/**
 * 通用转换
 */
public abstract class BaseConverter {

    public static final BaseConverter INSTANCE = new BaseConverterImpl();

    public String serialize(Object obj) {
        return JSON.toJSONString(obj);
    }
}
