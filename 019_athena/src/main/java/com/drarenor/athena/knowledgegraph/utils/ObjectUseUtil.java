/*
 * Reads a value out of an object with a fastjson JSONPath expression and returns early when the
 * object is empty.
 */
package com.drarenor.athena.knowledgegraph.utils;

import com.alibaba.fastjson.JSONPath;

import org.springframework.util.ObjectUtils;

public class ObjectUseUtil {

    /**
     * @desc 从当前对象中，根据 JSONPath 取得参数值；对象为空时返回空字符串
     * @param path  JSONPath 表达式
     */
    public static Object getValueFromObject(Object currentObj ,String path) {
        // Spring's ObjectUtils.isEmpty treats null, empty strings, arrays, collections and maps as
        // empty, so these return an empty string instead of going through JSONPath.eval.
        if (ObjectUtils.isEmpty(currentObj)) {
            return "";
        } else{
            Object result = JSONPath.eval(currentObj, path);
            return result;
        }
    }
}
