package com.drarenor.athena.ai.generate.tools.db.handler;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.handlers.AbstractJsonTypeHandler;

import java.lang.reflect.Field;

/**
 * Stores an object field as a JSON text column and reads it back as the field's declared type.
 */
public class ObjectJsonHandler extends AbstractJsonTypeHandler<Object> {

    public ObjectJsonHandler(Class<?> type) {
        super(type);
    }

    /**
     * Pass the field so that parse can use the field's declared type instead of the raw type.
     */
    public ObjectJsonHandler(Class<?> type, Field field) {
        super(type, field);
    }

    @Override
    public Object parse(String json) {
        // The result is converted to the field's declared type, so a typed field comes back as
        // that type.
        return JSON.parseObject(json, getFieldType());
    }

    @Override
    public String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
