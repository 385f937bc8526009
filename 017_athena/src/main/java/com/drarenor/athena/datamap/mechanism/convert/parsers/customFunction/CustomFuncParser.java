/*
 * Contract for parsers chosen by a custom function name: accept tests the name, parse works on a
 * variable and a JSON row list, and getOutPutTypeByName returns an output type for a name.
 */
package com.drarenor.athena.datamap.mechanism.convert.parsers.customFunction;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.mechanism.common.MechanismVariable;

/**
 * <p>
 * 自定义函数解析器
 * </p>
 */
public interface CustomFuncParser {
    public boolean accept(String funcName);

    public Object parse(MechanismVariable var, JSONArray metaDataList);

    public String getOutPutTypeByName(String funcName);
}
